/*
 * Robolectric tests of EventManagerVad with an EnergyVad, run without a server. The owner is a
 * stub that records each event as "name params" and collects the bytes of every "vad.data".
 * feedUntil streams audio through vad.send. The tests check where speech begins and ends, that a
 * restart numbers sentences from 1 again, and that silence past the begin-point timeout gives
 * error 6.
 */
package com.baidu.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class EventManagerVadTest {

    /**
     * Copy-on-write because events may arrive from another thread while the test streams over the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private final EventManagerVad vad = new EventManagerVad(RuntimeEnvironment.getApplication(), new EnergyVad());

    public EventManagerVadTest() {
        vad.setOwner(new EventManager() {
            public void send(String name, String params, byte[] bytes, int offset, int length) {
                if (name.equals("vad.data")) {
                    data.write(bytes, offset, length);
                }
                events.add(name + " " + params);
            }

            public void registerListener(EventListener listener) {
            }

            public void unregisterListener(EventListener listener) {
            }
        });
    }

    /** Feeds the audio, then silence, in 100 ms chunks behind a header, until the event comes. */
    private String feedUntil(byte[] audio, String event) throws Exception {
        // The audio sits 100 bytes in, so each chunk is sent with offset 100. The 3300 bytes
        // copied from at then hold audio[at..at+3200] past that offset, which also checks that the
        // manager honours the offset.
        byte[] headed = new byte[100 + audio.length];
        System.arraycopy(audio, 0, headed, 100, audio.length);
        // Ends after 20 seconds' worth of chunks (20 × 32000 bytes, 200 chunks of 3200) or as soon
        // as the event is recorded.
        for (int at = 0; at < 20 * 32000 && events.stream().noneMatch(e -> e.startsWith(event)); at += 3200) {
            // copyOfRange pads with zeros past the array's end, so the last partial chunk ends in
            // silence, and chunks after the audio are all zeros.
            byte[] chunk = at < audio.length ? Arrays.copyOfRange(headed, at, at + 3300) : new byte[3300];
            vad.send("vad.data", "{}", chunk, 100, 3200);
            Thread.sleep(1);
        }
        // The loop can end before the event is delivered, so this waits for it.
        Host.await(() -> events.stream().anyMatch(e -> e.startsWith(event)));
        return events.stream().filter(e -> e.startsWith(event)).findFirst().orElse(null);
    }

    @Test
    public void findsWhereTheSpeechBeginsAndEnds() throws Exception {
        vad.send("vad.start", "{}", null, 0, 0);

        byte[] audio = Host.goForward();
        String end = feedUntil(audio, "vad.end");
        // The begin must not be the first event recorded, and it carries sentence id 1.
        assertTrue(events.toString(), events.indexOf("vad.begin {\"sentence-id\":1}") > 0);
        // the silence before the begin, then the speech, and all of it under the begin's sentence id
        assertTrue(data.size() > 20 * 3200);
        // The forwarded bytes must equal the recording from its first byte on.
        assertArrayEquals(Arrays.copyOf(audio, data.size()), data.toByteArray());
        assertEquals(Collections.singleton("1"), events.stream().filter(e -> e.matches("vad\\.(data|end) .*"))
                .map(e -> e.replaceAll(".*\"sentence-id\":(\\d+).*", "$1")).collect(Collectors.toSet()));
        JSONObject times = new JSONObject(end.substring("vad.end ".length()));
        // The recording's speech is expected to start near 500 and end near 2400, with 100 and 200
        // of slack.
        assertEquals(500, times.getLong("begin"), 100);
        assertEquals(2400, times.getLong("end"), 200);
    }

    @Test
    public void aStartAfterAStopListensAfresh() throws Exception {
        vad.send("vad.start", "{}", null, 0, 0);
        feedUntil(Host.goForward(), "vad.end");
        vad.send("vad.stop", "{}", null, 0, 0);
        events.clear();

        vad.send("vad.start", "{}", null, 0, 0);
        feedUntil(Host.goForward(), "vad.end");
        // After stop and start, sentence ids begin at 1 again.
        assertTrue(events.toString(), events.contains("vad.begin {\"sentence-id\":1}"));
    }

    @Test
    public void silencePastTheBeginPointTimeoutIsErrorSix() throws Exception {
        vad.send("vad.start", "{\"vad.beginpoint-timeout\":2000}", null, 0, 0);

        // Empty audio means every chunk is zeros. With a begin-point timeout of 2000 the error
        // comes as the string "6", and no begin is sent.
        String error = feedUntil(new byte[0], "vad.error");
        assertEquals("6", new JSONObject(error.substring("vad.error ".length())).getString("error"));
        assertTrue(events.stream().noneMatch(e -> e.startsWith("vad.begin")));
    }
}
