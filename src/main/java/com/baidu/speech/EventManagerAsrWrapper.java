/*
 * Runs one speech recognition at a time as a chain of events handled on one thread. asr.start
 * creates a Session, a thread that records from the microphone and feeds its VAD. The VAD's own
 * events come back through sendOnUiThread, which saves the speech, sets flags that the recording
 * loop polls, and decides how the session ends. A second thread sends the speech to the server and
 * posts the answer back to the handler. end then publishes only if that session is still the
 * current one, so a cancel or a newer session makes a late answer silent.
 */
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.baidu.voicerecognition.android.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The "asr" manager. "asr.start" (JSON params: "language", and the VAD's timeouts) records 16 kHz
 * 16-bit mono audio from the microphone and feeds it to an EventManagerVad, whose events come back
 * to send as "vad.*". When the VAD finds the end of speech, or on "asr.stop", the speech goes to
 * Baidu's recognition server. Listeners get asr.ready, asr.begin, asr.end, asr.partial and
 * asr.finish ("error" 0 and the results, or a SpeechRecognizer error code and "desc"), then
 * asr.exit. "asr.cancel" drops the session. One session runs at a time.
 */
public class EventManagerAsrWrapper extends EventManagerFactory.AbsStreamManager {

    static final String SERVER_URL = "http://vop.baidu.com/server_api";
    private static final int SAMPLE_RATE = 16000;
    // 100 ms of audio
    private static final int CHUNK_BYTES = 3200;
    // One recording at a time, in every manager: the VAD's inited flag is shared by all of them,
    // so a VAD is only started once the last one has stopped or cancelled.
    private static final Object MICROPHONE = new Object();

    private final Context context;
    /**
     * Binds to the creating thread's Looper, so the manager must be created on a thread that has
     * one; recognition answers are posted to it.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private Session session;

    EventManagerAsrWrapper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Every name except asr.start needs a running session; without one the event is only logged.
     */
    void sendOnUiThread(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            start(params);
        } else if (session == null) {
            EventManagerFactory.logger.fine("no session for " + name);
        } else if ("asr.stop".equals(name)) {
            session.stopped = true;
        } else if ("asr.cancel".equals(name)) {
            // Once recording is over, a request may still be in flight, so exit is published now
            // and end later finds a different session and stays silent. Before that, the flag ends
            // the recording loop, which sends vad.cancel, and vad.cancel-called publishes the
            // exit.
            if (session.recorded) {
                session = null;
                publishEvent("asr.exit", null, null, 0, 0);
            } else {
                session.cancelled = true;
            }
        } else if ("vad.start-called".equals(name)) {
            publishEvent("asr.ready", null, null, 0, 0);
        } else if ("vad.begin".equals(name) && !session.heard) {
            publishEvent("asr.begin", null, null, 0, 0);
        } else if ("vad.data".equals(name) && !session.heard) {
            session.speech.write(data, offset, length);
        } else if ("vad.end".equals(name)) {
            session.heard = true;
            // Setting stopped ends the recording loop, which then sends vad.stop; recognition
            // starts on vad.stop-called.
            session.stopped = true;
            publishEvent("asr.end", null, null, 0, 0);
        } else if ("vad.error".equals(name)) {
            try {
                JSONObject error = new JSONObject(params);
                // optString renders the value as text, so both 6 and "6" map to a speech timeout;
                // any other code becomes a client error.
                session.error = error("6".equals(error.optString("error"))
                        ? SpeechRecognizer.ERROR_SPEECH_TIMEOUT : SpeechRecognizer.ERROR_CLIENT, error.optString("desc"));
            } catch (Exception e) {
                session.error = error(SpeechRecognizer.ERROR_CLIENT, "" + e);
            }
            session.stopped = true;
        } else if ("vad.cancel-called".equals(name)) {
            session = null;
            publishEvent("asr.exit", null, null, 0, 0);
        } else if ("vad.stop-called".equals(name)) {
            session.recorded = true;
            // Checks run in order: an error from the VAD or the microphone wins, then no speech at
            // all becomes a timeout, and only then is the speech sent to the server.
            if (session.error != null) {
                end(session, session.error);
            } else if (session.speech.size() == 0) {
                end(session, error(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, "No speech input."));
            } else {
                recognize(session);
            }
        }
    }

    private void start(String params) {
        // A second asr.start while one runs is dropped, not queued.
        if (session != null) {
            EventManagerFactory.logger.warning("asr.start while a session runs, ignored");
            return;
        }
        String language;
        try {
            language = new JSONObject(params).optString("language");
        } catch (Exception e) {
            // Params that do not parse still get a finish and an exit, so listeners waiting for
            // asr.exit are released.
            publishEvent("asr.finish", error(SpeechRecognizer.ERROR_CLIENT, "bad params: " + e).toString(), null, 0, 0);
            publishEvent("asr.exit", null, null, 0, 0);
            return;
        }
        // Assigned before the thread starts, so the VAD's first events already find a session.
        session = new Session(params, language);
        session.start();
    }

    /** Sends the speech to the server on a thread of its own, then publishes the text. */
    private void recognize(final Session heard) {
        // The speech is copied into an array here on the handler thread; the request thread never
        // reads the stream.
        final byte[] speech = heard.speech.toByteArray();
        new Thread("asr-recognize") {
            public void run() {
                JSONObject finish;
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "audio/pcm;rate=" + SAMPLE_RATE);
                    String url = SERVER_URL + "?cuid=" + URLEncoder.encode(Device.getDeviceID(context), "utf-8")
                            + "&lan=" + URLEncoder.encode(heard.language, "utf-8");
                    String answer = new EventContext(context).httpRequest(url, headers, speech, true);
                    JSONObject json = new JSONObject(answer);
                    // A missing err_no counts as -1, so an answer without it is a server error
                    // whose desc is err_msg or else the whole answer.
                    if (json.optInt("err_no", -1) != 0) {
                        finish = error(SpeechRecognizer.ERROR_SERVER, json.optString("err_msg", answer));
                    } else {
                        JSONObject results = new JSONObject();
                        results.put("results_recognition", json.getJSONArray("result"));
                        results.put("result_type", "final_result");
                        results.put("origin_result", json);
                        publishEvent("asr.partial", results.toString(), null, 0, 0);
                        // Listeners get the results twice: first as asr.partial, then in
                        // asr.finish with error 0 added.
                        finish = results.put("error", 0).put("desc", "success");
                    }
                } catch (IOException e) {
                    EventManagerFactory.logger.warning("recognition server: " + e);
                    finish = error(SpeechRecognizer.ERROR_NETWORK, "" + e);
                } catch (Exception e) {
                    // Any other failure, such as an answer that is not JSON or has no "result"
                    // array, becomes a server error.
                    finish = error(SpeechRecognizer.ERROR_SERVER, "" + e);
                }
                final JSONObject result = finish;
                // Posted back so end, and all access to session, stays on the handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        end(heard, result);
                    }
                });
            }
        }.start();
    }

    /** Publishes the finish and exit of a session, unless it was cancelled meanwhile. */
    private void end(Session ended, JSONObject finish) {
        // Compared by identity, so an answer for a cancelled or replaced session is dropped.
        if (session != ended) {
            return;
        }
        session = null;
        publishEvent("asr.finish", finish.toString(), null, 0, 0);
        publishEvent("asr.exit", null, null, 0, 0);
    }

    /**
     * Builds the {"error": code, "desc": text} shape that asr.finish carries on failure.
     */
    private static JSONObject error(int error, String desc) {
        Map<String, Object> map = new HashMap<>();
        map.put("error", error);
        map.put("desc", desc);
        return new JSONObject(map);
    }

    /** One recognition: the recording thread, and what the VAD has told of it. */
    private class Session extends Thread {
        /**
         * EnergyVad marks speech over after 50 quiet 10 ms frames, so a session ends about half a
         * second after the speaker stops.
         */
        final EventManagerVad vad = new EventManagerVad(context, new EnergyVad());
        final ByteArrayOutputStream speech = new ByteArrayOutputStream();
        final String params;
        final String language;
        /**
         * These three are written on the handler thread and the recording thread and read by the
         * other, hence volatile; heard and recorded are touched only on the handler thread.
         */
        volatile boolean stopped;
        volatile boolean cancelled;
        volatile JSONObject error;
        boolean heard;
        boolean recorded;

        Session(String params, String language) {
            super("asr-record");
            this.params = params;
            this.language = language;
            vad.setOwner(EventManagerAsrWrapper.this);
        }

        public void run() {
            // Holds the lock through vad.stop or vad.cancel, so another manager's session waits
            // here until this VAD has been told to stop.
            synchronized (MICROPHONE) {
                vad.send("vad.start", params, null, 0, 0);
                AudioRecord record = null;
                try {
                    // At least 6400 bytes (two chunks), which also covers getMinBufferSize
                    // returning a negative error code.
                    int bufferSize = Math.max(CHUNK_BYTES * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    record.startRecording();
                    while (!stopped && !cancelled) {
                        byte[] chunk = new byte[CHUNK_BYTES];
                        int read = record.read(chunk, 0, chunk.length);
                        // A negative read code ends the loop through the catch below as
                        // ERROR_AUDIO; vad.stop-called then reports that error.
                        if (read < 0) {
                            throw new IllegalStateException("AudioRecord.read=" + read);
                        }
                        vad.send("vad.data", "{}", chunk, 0, read);
                    }
                } catch (RuntimeException e) {
                    error = error(SpeechRecognizer.ERROR_AUDIO, "" + e);
                } finally {
                    if (record != null) {
                        record.release();
                    }
                }
                // cancelled wins over stopped, so a cancel during recording always ends with
                // vad.cancel and an exit without a finish.
                vad.send(cancelled ? "vad.cancel" : "vad.stop", "{}", null, 0, 0);
            }
        }
    }
}
