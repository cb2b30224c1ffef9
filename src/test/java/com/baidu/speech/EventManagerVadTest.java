package com.baidu.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class EventManagerVadTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final EventManagerVad vad = new EventManagerVad(RuntimeEnvironment.getApplication(), new EnergyVad());

    public EventManagerVadTest() {
        vad.setOwner(new EventManager() {
            public void send(String name, String params, byte[] data, int offset, int length) {
                if (!name.equals("vad.data")) {
                    events.add(name + " " + params);
                }
            }

            public void registerListener(EventListener listener) {
            }

            public void unregisterListener(EventListener listener) {
            }
        });
    }

    /** Feeds the audio, then silence, in 100 ms chunks, until the event comes. */
    private String feedUntil(byte[] audio, String event) throws Exception {
        for (int at = 0; at < 20 * 32000 && events.stream().noneMatch(e -> e.startsWith(event)); at += 3200) {
            byte[] chunk = at < audio.length ? Arrays.copyOfRange(audio, at, at + 3200) : new byte[3200];
            vad.send("vad.data", "{}", chunk, 0, chunk.length);
            Thread.sleep(1);
        }
        Host.await(() -> events.stream().anyMatch(e -> e.startsWith(event)));
        return events.stream().filter(e -> e.startsWith(event)).findFirst().orElse(null);
    }

    @Test
    public void findsWhereTheSpeechBeginsAndEnds() throws Exception {
        vad.send("vad.start", "{}", null, 0, 0);

        String end = feedUntil(Host.goForward(), "vad.end");
        assertTrue(events.toString(), events.indexOf("vad.begin {\"sentence-id\":0}") > 0);
        JSONObject times = new JSONObject(end.substring("vad.end ".length()));
        assertEquals(500, times.getLong("begin"), 100);
        assertEquals(2400, times.getLong("end"), 200);
    }

    @Test
    public void silencePastTheBeginPointTimeoutIsErrorSix() throws Exception {
        vad.send("vad.start", "{\"vad.beginpoint-timeout\":2000}", null, 0, 0);

        String error = feedUntil(new byte[0], "vad.error");
        assertEquals("6", new JSONObject(error.substring("vad.error ".length())).getString("error"));
        assertTrue(events.stream().noneMatch(e -> e.startsWith("vad.begin")));
    }
}
