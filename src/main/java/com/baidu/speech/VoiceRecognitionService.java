/*
 * Serves Android's RecognitionService by driving an "asr" manager and turning its events into the
 * framework's Callback calls. Each onStartListening creates a fresh manager and registers a
 * listener that maps ready, begin, end, partial and finish events to the callback. It then starts
 * the manager with the intent's "language" extra, and stop and cancel go to the manager made last.
 * Events with other names are ignored, and any exception while telling the callback is only
 * logged.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android's speech recognition service backed by the "asr" manager: a SpeechRecognizer bound to it
 * gets the manager's events as its listener's calls.
 */
public class VoiceRecognitionService extends RecognitionService {

    private static final String TAG = "VoiceRecognitionService";

    /**
     * Replaced on each start and null before the first one, which is why stop and cancel check it.
     */
    private EventManager asr;

    @Override
    protected void onStartListening(Intent recognizerIntent, final Callback callback) {
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(new EventListener() {
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                try {
                    tell(callback, name, params);
                } catch (Exception e) {
                    Log.w(TAG, "can't tell " + name, e);
                }
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("language", recognizerIntent.getStringExtra("language"));
        asr.send("asr.start", new JSONObject(params).toString(), null, 0, 0);
    }

    private void tell(Callback callback, String name, String params) throws Exception {
        if ("asr.ready".equals(name)) {
            callback.readyForSpeech(new Bundle());
        } else if ("asr.begin".equals(name)) {
            callback.beginningOfSpeech();
        } else if ("asr.end".equals(name)) {
            callback.endOfSpeech();
        } else if ("asr.partial".equals(name)) {
            callback.partialResults(results(new JSONObject(params)));
        } else if ("asr.finish".equals(name)) {
            JSONObject finish = new JSONObject(params);
            // getInt throws when "error" is missing; the listener then logs it and no callback is
            // made for the finish.
            int error = finish.getInt("error");
            if (error == 0) {
                callback.results(results(finish));
            } else {
                Log.w(TAG, "recognition failed: " + params);
                // The manager's error number is passed on unchanged as the framework's error code.
                callback.error(error);
            }
        }
    }

    /** The texts under RESULTS_RECOGNITION, and under "origin_result" as {"content":{"item":[...]}}. */
    private static Bundle results(JSONObject recognition) throws Exception {
        // Partial and finish events both carry their texts here; a missing key throws. For ["go
        // forward"] the origin_result is {"content":{"item":["go forward"]}}.
        JSONArray texts = recognition.getJSONArray("results_recognition");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < texts.length(); i++) {
            list.add(texts.getString(i));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
        bundle.putString("origin_result", new JSONObject().put("content", new JSONObject().put("item", texts)).toString());
        return bundle;
    }

    @Override
    protected void onStopListening(Callback callback) {
        // A stop before any start does nothing; cancel below behaves the same.
        if (asr != null) {
            asr.send("asr.stop", null, null, 0, 0);
        }
    }

    @Override
    protected void onCancel(Callback callback) {
        if (asr != null) {
            asr.send("asr.cancel", null, null, 0, 0);
        }
    }
}
