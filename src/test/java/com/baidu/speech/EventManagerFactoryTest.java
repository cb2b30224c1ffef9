/*
 * Robolectric tests of EventManagerFactory. Most use the "slot" manager: its upload of words to
 * the server, a listener removing itself during the finish, and the error numbers reported when
 * the server refuses the upload or cannot be reached. The last test covers which names give no
 * manager and which give one that publishes nothing. Each test runs against a BaiduServer set up
 * as proxy and passed to Host.stopBaidu afterwards.
 */
package com.baidu.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.replacement.BaiduServer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class EventManagerFactoryTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BaiduServer server;

    public EventManagerFactoryTest() throws Exception {
        server = new BaiduServer().useAsProxy();
    }

    @After
    public void stopServer() {
        Host.stopBaidu(server);
    }

    /**
     * Starts one upload on a fresh slot manager and returns the finish event's params as JSON,
     * which carry "error" and "desc".
     */
    private JSONObject uploadSlot(String params) throws Exception {
        EventManager slot = EventManagerFactory.create(activity, "slot");
        List<String> events = Host.events(slot);
        slot.send("slot.start", params, null, 0, 0);
        return new JSONObject(Host.event(events, "slot.finish").substring("slot.finish ".length()));
    }

    @Test
    public void uploadsTheSlotWordsToTheWordsServer() throws Exception {
        // The comma-separated words reach the server as a list under the slot's name:
        // "noodles,fried rice" gives ["noodles", "fried rice"].
        JSONObject finish = uploadSlot("{\"name\":\"dishes\",\"words\":\"noodles,fried rice\",\"pid\":\"1536\",\"uid\":\"\"}");

        assertEquals(0, finish.getInt("error"));
        assertEquals("success", finish.getString("desc"));
        assertEquals(Arrays.asList("noodles", "fried rice"), server.slots.get("dishes"));
    }

    @Test
    public void aListenerThatUnregistersOnFinishLeavesTheFinishToTheOthers() throws Exception {
        EventManager slot = EventManagerFactory.create(activity, "slot");
        slot.registerListener(new EventListener() {
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if (name.equals("slot.finish")) {
                    // A listener removing itself inside onEvent must not keep the finish from the
                    // listener that Host.events registers after it.
                    slot.unregisterListener(this);
                }
            }
        });
        List<String> events = Host.events(slot);
        slot.send("slot.start", "{\"name\":\"dishes\",\"words\":\"noodles\",\"pid\":\"1536\"}", null, 0, 0);

        assertNotNull(Host.event(events, "slot.finish"));
    }

    @Test
    public void anUploadTheServerRefusesFinishesWithItsErrorNumber() throws Exception {
        // Unlike the first test these params have no pid and a non-empty uid; the server refuses
        // them with error 1, "fail", and stores no slot.
        JSONObject finish = uploadSlot("{\"name\":\"dishes\",\"words\":\"noodles\",\"uid\":\"player-7\"}");

        assertEquals(1, finish.getInt("error"));
        assertEquals("fail", finish.getString("desc"));
        assertTrue(server.slots.isEmpty());
    }

    @Test
    public void anUploadThatFailsFinishesWithTheException() throws Exception {
        // With the server stopped the connection fails, and the finish reports -1 with the
        // exception's name in desc.
        server.stop();

        JSONObject finish = uploadSlot("{\"name\":\"dishes\",\"words\":\"noodles\",\"pid\":\"1536\"}");

        assertEquals(-1, finish.getInt("error"));
        assertTrue(finish.getString("desc"), finish.getString("desc").contains("ConnectException"));
    }

    @Test
    public void createAnswersNullWithoutContextOrNameAndTheNoOpManagerForTtsAndUnknownNames() {
        assertNull(EventManagerFactory.create(null, "asr"));
        assertNull(EventManagerFactory.create(activity, null));
        // An empty name is treated like a missing one.
        assertNull(EventManagerFactory.create(activity, ""));

        for (String name : new String[] {"tts", "nlu"}) {
            EventManager manager = EventManagerFactory.create(activity, name);
            List<String> events = Host.events(manager);
            // A slot.start sent to these managers must produce no event, even after the main
            // looper has run.
            manager.send("slot.start", "{\"name\":\"dishes\",\"words\":\"noodles\"}", null, 0, 0);
            ShadowLooper.idleMainLooper();
            assertTrue(events.isEmpty());
            // Both are instances of a class nested in EventManagerFactory.
            assertEquals(EventManagerFactory.class, manager.getClass().getEnclosingClass());
        }
    }
}
