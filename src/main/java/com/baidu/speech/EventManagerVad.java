/*
 * Runs voice activity detection between an event manager and a pluggable detector. Start, stop and
 * cancel messages check the timeouts and set up or free the detector. Data messages are read as
 * little-endian 16-bit samples, and the detector's query-string result decides the path. Silent
 * chunks wait in a small rolling cache, so when speech begins the begin event is followed by
 * cached audio, then live audio, all under one sentence id. Silence counters raise the no-speech
 * error and the finish event. Data is only processed after a successful start, and the inited flag
 * is static, so it is shared by every instance.
 */
package com.baidu.speech;

import android.content.Context;
import android.net.Uri;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EventManagerVad implements EventManagerSubModule {
    private static final String TAG = "vad";
    protected final static Logger logger = Logger.getLogger(TAG);
    private final static byte[] CACHE_BUFFER = new byte[32 * 1024];
    /**
     * An endpoint timeout equal to this value turns off both the no-speech error and the finish
     * event in detect.
     */
    private final static int VAD_ENDPOINT_TIMEOUT_IGNORE = 0;
    private final static int VAD_BEGINPOINT_TIMEOUT_DEFAULT = 8000;
    private final static int VAD_ENDPOINT_TIMEOUT_DEFAULT = 8000;
    private final VadInterface easr;
    /**
     * Holds silent chunks, at most 12, so audio just before speech can be replayed after the begin
     * event.
     */
    private LinkedList<byte[]> caches = new LinkedList<byte[]>();
    private int mVadBeginPointTimeOut = VAD_BEGINPOINT_TIMEOUT_DEFAULT;
    private int mVadEndPointTimeOut = VAD_ENDPOINT_TIMEOUT_DEFAULT;
    /**
     * These grow by length / 36 per silent chunk, so a 3600-byte chunk adds 100.
     */
    private int mVadBeginPointSilentMills = 0;
    private int mVadEndPointSilentMills = 0;
    /**
     * Set once a begin event has gone out for the current sentence, and cleared after its end
     * event.
     */
    private boolean calledStart;
    private boolean calledEnd;
    private Context context;
    private String prefInput;
    private String prefOutput;
    private EventManager mOwner;
    private boolean mAccept;
    private static volatile boolean mModelVadInited = false;
    /**
     * Counts sentences since start; zero means silence still counts toward the begin-point
     * timeout.
     */
    private int mSentenceIndex = 0;

    /**
     * prefInput is put before bare incoming names, and prefOutput before every event this class
     * emits.
     */
    EventManagerVad(Context context, String prefInput, String prefOutput, VadInterface easr) {
        this.context = context;
        this.prefInput = prefInput;
        this.prefOutput = prefOutput;
        this.easr = easr;

    }

    EventManagerVad(Context context, VadInterface easr) {
        this(context, TAG, TAG, easr);
    }

    EventManagerVad(Context context, String pref, VadInterface easr) {
        this(context, pref, pref, easr);
    }

    @Override
    public void setOwner(EventManager owner) {
        mOwner = owner;
    }

    @Override
    public void registerListener(EventListener listener) {

    }

    @Override
    public void unregisterListener(EventListener listener) {

    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        try {
            JSONObject json = new JSONObject(params);
            send(name, json, data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            EventManagerMessagePool.offer(mOwner, prefOutput + ".error", 
                    new JSONObject(new HashMap() {{
                        String desc = "" + e;
                        put("desc", desc);
                        // Takes the digits after '#' as the error code, falling back to 7. For
                        // example, "java.lang.Exception: #6, No speech input." yields "6".
                        Pattern pattern = Pattern.compile(".*?#(\\d+)[\t]*,.+");
                        Matcher matcher = pattern.matcher(desc);
                        put("error", matcher.find() ? matcher.group(1) : 7 + "");
                    }}).toString(), data, offset, length);
        }
    }


    public void send(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        // Names are matched by substring, so one name can trigger several of the branches below,
        // in the order start, stop, cancel, data.
        if (!name.contains(".")) {
            name = prefInput + "." + name;
        }
        if (name.contains("start")) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".start-calling");
            // The begin-point timeout must lie within 2000..60000. The endpoint timeout has only
            // an upper bound of 8000, and 0 disables the timeout handling.
            mVadBeginPointTimeOut = params.optInt("vad.beginpoint-timeout", VAD_BEGINPOINT_TIMEOUT_DEFAULT);
            if (mVadBeginPointTimeOut < 2000) {
                throw new Exception("bad begin point");
            }
            if (mVadBeginPointTimeOut > 60000) {
                throw new Exception("begin point too large");
            }
            mVadEndPointTimeOut = params.optInt("vad.endpoint-timeout", VAD_ENDPOINT_TIMEOUT_DEFAULT);
            if (mVadEndPointTimeOut > VAD_ENDPOINT_TIMEOUT_DEFAULT) {
                throw new Exception("endpoint too large");
            }
            // Any previous detector is freed before re-initialising, so a repeated start does not
            // keep the old one, nor the silence, sentence and cached audio of the last session.
            // The inited flag stays false if initialisation fails.
            mVadBeginPointSilentMills = 0;
            mVadEndPointSilentMills = 0;
            mSentenceIndex = 0;
            calledStart = false;
            calledEnd = false;
            caches.clear();
            easr.AudioSegFree();
            mModelVadInited = false;
            int result = easr.AudioSegInitial(context, params);
            if (result != 0) {
                throw new Exception("AudioSegInitial=" + result);
            }
            mModelVadInited = true;
            mAccept = true;
            EventManagerMessagePool.offer(mOwner, prefOutput + ".start-called");
        }
        if (name.contains("stop")) {
            // An end event is sent only if speech began and no end was reported yet, so a sentence
            // is never left without one.
            if (calledStart == true && calledEnd == false) {
                Map map = new HashMap();
                EventManagerMessagePool.offer(mOwner, prefOutput + ".end", new JSONObject(map), data, offset, length);
                calledEnd = true;
            }
            EventManagerMessagePool.offer(mOwner, prefOutput + ".stop-calling");
            easr.AudioSegFree();
            mModelVadInited = false;
            mAccept = false;
            EventManagerMessagePool.offer(mOwner, prefOutput + ".stop-called");
            // Pushes end silence far past any allowed timeout, so the final detect call below
            // emits finish. This does not happen if the timeout is 0 or that call reports speech,
            // which resets the counter.
            mVadEndPointSilentMills += 3600000;
            detect(new byte[0], 0, 0, true);
        }
        if (name.contains("cancel")) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".cancel-calling");
            easr.AudioSegFree();
            mModelVadInited = false;
            mAccept = false;
            EventManagerMessagePool.offer(mOwner, prefOutput + ".cancel-called");
        }
        if (name.contains("data")) {
            // Data before start, after stop or cancel, or after a timeout is dropped with only a
            // warning.
            if (!mAccept) {
                logger.warning(String.format("mAccept=%s, skip message %s", mAccept, name + ", " + params));
            } else {
                if(!mModelVadInited) {
                    logger.warning(String.format("mModelVadInited=%s, skip message %s",
                            mModelVadInited, name+", "+params));
                } else {
                    detect(data, offset, length, false);
                }
            }
        }

    }

    private void detect(byte[] data, int offset, int length, boolean lastOne) throws Exception {
        // chunk is a copy of just the given slice, so cached audio does not depend on the caller's
        // buffer.
        byte[] chunk = Arrays.copyOfRange(data, offset, offset + length);
        // An odd trailing byte is ignored: 3201 bytes give 1600 samples.
        int sampleCount = length / 2;
        short[] samples = new short[sampleCount];
        ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples, 0, sampleCount);
        String result = easr.AudioSegDetectWithPause(samples, samples.length, lastOne);
        // The result is read as a query string by putting a dummy URL in front. If spSt or spEd is
        // missing, parseLong throws, and the public send turns that into an error event.
        Uri parse = Uri.parse("http://localhost/?" + result);
        long spSt = Long.parseLong(parse.getQueryParameter("spSt"));
        long spEd = Long.parseLong(parse.getQueryParameter("spEd"));
        // -4 is handled the same way as -1 for the start point.
        if (spSt == -4) {
            spSt = -1;
        }
        if (spSt == -1 && spEd == -1) {
            // no speech
            caches.add(chunk);
            // Drops the oldest chunks so only the 12 most recent are replayed.
            while (caches.size() > 12) {
                caches.removeFirst();
            }
            // Once a sentence has begun, silence counts toward the endpoint; before that, it
            // counts toward the begin point.
            if (mSentenceIndex > 0) {
                mVadEndPointSilentMills += length / 36;
            } else if (mSentenceIndex == 0) {
                mVadBeginPointSilentMills += length / 36;
            }
        } else if (spSt > -1 && spEd == -1) {
            // speech continue
            mVadEndPointSilentMills = 0;
            // On the first speech chunk of a sentence, the sentence id is bumped and a begin event
            // is sent with the whole data array.
            if (calledStart == false) {
                mSentenceIndex++;
                Map beginMap = new HashMap();
                beginMap.put("sentence-id", mSentenceIndex);
                EventManagerMessagePool.offer(mOwner, prefOutput + ".begin", new JSONObject(beginMap), data, 0, data.length);
                // The cached chunks, the live data and the end are sent under the same sentence id
                // as the begin event.
                while (caches.size() > 0) {
                    byte[] cached = caches.removeFirst();
                    Map dataMap = new HashMap();
                    dataMap.put("sentence-id", mSentenceIndex);
                    EventManagerMessagePool.offer(mOwner, prefOutput + ".data", new JSONObject(dataMap), cached, 0, cached.length);
                }
                calledStart = true;
            }
            Map dataMap = new HashMap();
            dataMap.put("sentence-id", mSentenceIndex);
            EventManagerMessagePool.offer(mOwner, prefOutput + ".data", new JSONObject(dataMap), chunk, 0, length);
        } else if (spSt > -1 && spEd > -1) {
            // speech end
            mVadEndPointSilentMills = 0;
            // The end event carries the detector's begin and end positions. Afterwards, the cache
            // and flags are reset so the next speech opens a new sentence.
            if (calledEnd == false) {
                Map map = new HashMap();
                map.put("sentence-id", mSentenceIndex);
                map.put("begin", spSt);
                map.put("end", spEd);
                EventManagerMessagePool.offer(mOwner, prefOutput + ".end", new JSONObject(map), data, offset, length);
                calledEnd = true;
            }
            caches.clear();
            /* begin new speech */
            calledStart = false;
            calledEnd = false;
        }
        // Begin silence only grows while no sentence has begun. Passing the timeout stops
        // accepting data and throws "#6", which becomes error code 6.
        if (mVadBeginPointSilentMills > mVadBeginPointTimeOut) {
            if (mVadEndPointTimeOut != VAD_ENDPOINT_TIMEOUT_IGNORE) {
                mAccept = false;
                throw new Exception("#6, No speech input.");
            }
        }
        if (mVadEndPointSilentMills > 0) {
            // Finish fires 1000 before the timeout: with a timeout of 8000, a counter of 7001
            // gives 8001 > 8000.
            if (mVadEndPointSilentMills + 1000> mVadEndPointTimeOut) {
                if (mVadEndPointTimeOut != VAD_ENDPOINT_TIMEOUT_IGNORE) {
                    EventManagerMessagePool.offer(mOwner, prefOutput + ".finish", new JSONObject(), null, 0, 0);
                    mAccept = false;
                }
            }
        }
    }

    /**
     * Detector backend; this class calls only AudioSegInitial, AudioSegDetectWithPause and
     * AudioSegFree, and a nonzero AudioSegInitial result is treated as failure.
     */
    interface VadInterface {
        int AudioSegInitial(Context context, JSONObject params) throws Exception;
        int AudioSegReset();
        String AudioSegDetect(short[] data, int length, boolean isLastSamples) throws Exception;
        String AudioSegDetectWithPause(short[] data, int length, boolean isLastSamples) throws Exception;
        int AudioSegFree();
    }
}
