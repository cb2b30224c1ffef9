/*
 * Turns continuous recognition into wake-word detection. "wp.start" keeps the lower-cased words
 * and the params and starts the wrapped "asr" recognition. Each "asr.partial" is scanned for a
 * whole-word match, and a match is published as "wp.data". Each "asr.exit" restarts recognition
 * with the same params until "wp.stop" clears the flag and cancels, so the words, params and flag
 * are shared by the send path and the recognition's listener.
 */
package com.baidu.speech;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "wp" (wake-up) manager. "wp.start" with the wake words ("words", comma-separated, as
 * slot.start takes them) listens through the "asr" recognition, again and again, and publishes
 * "wp.data" with the word when a recognised phrase holds one; "wp.stop" ends it.
 */
public class EventManagerWp extends EventManagerFactory.AbsStreamManager {

    /**
     * Owned recognition; its events reach onAsrEvent through the listener registered in the
     * constructor, not this manager's own listeners.
     */
    private final EventManagerAsrWrapper asr;
    private String[] words;
    private String params;
    /**
     * Set by wp.start and cleared by wp.stop; an asr.exit restarts recognition only while it is
     * true.
     */
    private boolean listening;

    EventManagerWp(Context context) {
        super(context);
        asr = new EventManagerAsrWrapper(context);
        asr.registerListener(new EventListener() {
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                onAsrEvent(name, params);
            }
        });
    }

    void sendOnUiThread(String name, String params, byte[] data, int offset, int length) {
        if ("wp.start".equals(name)) {
            try {
                // Lower-cased here so matching ignores case: "Back,Forward" becomes ["back",
                // "forward"]. If "words" is missing or the params are not JSON, nothing is changed
                // and nothing starts.
                words = new JSONObject(params).getString("words").toLowerCase(Locale.ROOT).split(",");
            } catch (Exception e) {
                EventManagerFactory.logger.warning("wp.start without words: " + e);
                return;
            }
            this.params = params;
            listening = true;
            asr.send("asr.start", params, null, 0, 0);
        } else if ("wp.stop".equals(name)) {
            listening = false;
            asr.send("asr.cancel", null, null, 0, 0);
        }
    }

    private void onAsrEvent(String name, String params) {
        if ("asr.partial".equals(name)) {
            try {
                JSONArray results = new JSONObject(params).getJSONArray("results_recognition");
                for (int i = 0; i < results.length(); i++) {
                    // Padding with spaces makes only whole words match, even at either end: " go
                    // forward ten " contains " forward " but would not contain it for "forwards".
                    String heard = " " + results.getString(i).toLowerCase(Locale.ROOT) + " ";
                    for (String word : words) {
                        if (heard.contains(" " + word.trim() + " ")) {
                            Map<String, Object> wakeUp = new HashMap<>();
                            wakeUp.put("word", word.trim());
                            wakeUp.put("errorCode", 0);
                            publishEvent("wp.data", new JSONObject(wakeUp).toString(), null, 0, 0);
                            // Only the first match in a partial result is published, with
                            // errorCode 0.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                EventManagerFactory.logger.warning("asr.partial: " + e);
            }
        } else if ("asr.exit".equals(name) && listening) {
            asr.send("asr.start", this.params, null, 0, 0);
        }
    }
}
