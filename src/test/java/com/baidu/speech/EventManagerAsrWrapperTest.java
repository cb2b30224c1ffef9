/*
 * Robolectric tests of the "asr" and "wp" managers, run against a BaiduServer set up as proxy,
 * with Host.microphone given the Host.goForward recording. They check the order of events for one
 * recognition and its final text, and that bad start params end in a client error each time. They
 * also check that wake-up reports the word the recording holds. Host.stopBaidu runs after each
 * test.
 */
package com.baidu.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.speech.SpeechRecognizer;

import com.baidu.replacement.BaiduServer;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class EventManagerAsrWrapperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BaiduServer server;

    public EventManagerAsrWrapperTest() throws Exception {
        server = new BaiduServer().useAsProxy();
        Host.microphone(Host.goForward());
    }

    @After
    public void stopServerAndMicrophone() {
        Host.stopBaidu(server);
    }

    @Test
    public void recognisesWhatTheMicrophoneHearsThroughTheServer() throws Exception {
        EventManager asr = EventManagerFactory.create(activity, "asr");
        List<String> events = Host.events(asr);
        asr.send("asr.start", "{\"language\":\"en-US\"}", null, 0, 0);

        // Entries are the event name, a space, then its params, so the name is the text before the
        // first space.
        Host.event(events, "asr.exit");
        assertEquals("[asr.ready, asr.begin, asr.end, asr.partial, asr.finish, asr.exit]",
                events.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList()).toString());
        JSONObject finish = new JSONObject(Host.event(events, "asr.finish").substring("asr.finish ".length()));
        assertEquals(0, finish.getInt("error"));
        assertEquals("go forward ten meters", finish.getJSONArray("results_recognition").getString(0));
        assertEquals(0, finish.getJSONObject("origin_result").getInt("err_no"));
    }

    @Test
    public void aStartWithBadParamsFinishesWithAClientError() throws Exception {
        EventManager asr = EventManagerFactory.create(activity, "asr");
        List<String> events = Host.events(asr);
        // A begin-point timeout of 100 is refused as a bad begin point, and params that are not
        // JSON fail as well. The test expects four events, with the finishes at 0 and 2 and the
        // last an exit.
        asr.send("asr.start", "{\"vad.beginpoint-timeout\":100}", null, 0, 0);
        Host.event(events, "asr.exit");
        asr.send("asr.start", "language=en-US", null, 0, 0);
        Host.await(() -> events.size() == 4);

        for (String finish : new String[] {events.get(0), events.get(2)}) {
            assertTrue(finish, finish.startsWith("asr.finish "));
            assertEquals(SpeechRecognizer.ERROR_CLIENT, new JSONObject(finish.substring("asr.finish ".length())).getInt("error"));
        }
        assertTrue(events.get(0).contains("bad begin point"));
        assertTrue(events.get(3).startsWith("asr.exit"));
    }

    @Test
    public void wakesUpOnAWakeWordAndStops() throws Exception {
        EventManager wp = EventManagerFactory.create(activity, "wp");
        List<String> events = Host.events(wp);
        // Of the two words only "forward" is in the recording's text, so it is the one reported.
        wp.send("wp.start", "{\"words\":\"back,forward\"}", null, 0, 0);

        String wakeUp = Host.event(events, "wp.data");
        assertEquals("forward", new JSONObject(wakeUp.substring("wp.data ".length())).getString("word"));
        wp.send("wp.stop", null, null, 0, 0);
        // Lets the main looper handle the queued stop before teardown.
        ShadowLooper.idleMainLooper();
    }
}
