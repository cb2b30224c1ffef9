/*
 * Wraps the Mixpanel Android SDK behind methods that take plain strings, with key and value lists
 * each packed into one string with "*##*" between items. Every method uses the static mixpanel
 * instance, which only mixpanelSetToken assigns, so that call must come first or the others throw
 * NullPointerException. The property methods split both lists and pair them by position into a
 * JSONObject, so "a*##*b" with "1*##*2" becomes {"a":"1","b":"2"}.
 */
package com.ixrelia.fs.mixpanelutils;

import android.app.Activity;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelUtils {

    /**
     * Static, so all MixpanelUtils objects share one instance; it stays null until
     * mixpanelSetToken runs.
     */
    public static MixpanelAPI mixpanel;

    public void mixpanelSetToken(Activity mActivity, String mixToken) {
        mixpanel = MixpanelAPI.getInstance(mActivity, mixToken);
    }

    public void mixpanelSetSuperProperties(Activity mActivity, String superKeys, String superValues) {
        try {
            JSONObject props = new JSONObject();
            String spliter = "\\*##\\*";
            // The regex escapes '*' so the separator matches literally; the limit -1 keeps trailing
            // empty tokens, so "a*##*" yields two.
            String[] keyTokens = superKeys.split(spliter, -1);
            String[] valueTokens = superValues.split(spliter, -1);

            // Pairs are added only when the counts match; otherwise an empty object is still
            // registered below. A repeated key keeps its last value.
            if (keyTokens.length == valueTokens.length) {
                for (int i = 0; i < keyTokens.length; i++) {
                    String key = keyTokens[i];
                    String value = valueTokens[i];
                    props.put(key, value);
                }
            }
            mixpanel.registerSuperProperties(props);
        } catch (JSONException e) {
            Log.e(Tag, "Unable to add properties to JSONObject", e);
        }

    }

    public void mixpanelTrack(Activity mActivity, String eventName) {
        mixpanel.track(eventName);
    }

    public void mixpanelTrackWithProps(Activity mActivity, String eventName, String propsKeys, String propsValues) {
        try {
            JSONObject props = new JSONObject();
            String spliter = "\\*##\\*";
            String[] keyTokens = propsKeys.split(spliter, -1);
            String[] valueTokens = propsValues.split(spliter, -1);
            if (keyTokens.length == valueTokens.length) {
                for (int i = 0; i < keyTokens.length; i++) {
                    String key = keyTokens[i];
                    String value = valueTokens[i];
                    props.put(key, value);
                }
            } else {
                // On a count mismatch, such as keys "a*##*b" with values "1", an extra "Invalid
                // key value set" event carries both raw strings, and eventName is then tracked
                // with those same two fields.
                props.put("keys", propsKeys);
                props.put("values", propsValues);

                mixpanel.track("Invalid key value set", props);
            }
            mixpanel.track(eventName, props);
        } catch (JSONException e) {
            Log.e(Tag, "Unable to add properties to JSONObject", e);
        }

    }

    /**
     * Sets the distinct id on both the event tracker and the People profile before the paired
     * properties are set on that profile.
     */
    public void mixpanelUpdateProfile(Activity mActivity, String distinct_id, String propsKeys, String propsValues) {
        try {
            Log.d(Tag, "mixpanelUpdateProfile:" + distinct_id);
            mixpanel.identify(distinct_id);
           mixpanel.getPeople().identify(distinct_id);
            JSONObject props = new JSONObject();
            String spliter = "\\*##\\*";
            String[] keyTokens = propsKeys.split(spliter, -1);
            String[] valueTokens = propsValues.split(spliter, -1);

            if (keyTokens.length == valueTokens.length) {
                for (int i = 0; i < keyTokens.length; i++) {
                    String key = keyTokens[i];
                    String value = valueTokens[i];
                    props.put(key, value);
                }
            }
            mixpanel.getPeople().set(props);

        } catch (JSONException e) {
            Log.e(Tag, "Unable to add properties to JSONObject", e);
        }

    }




    /**
     * The token goes to whatever distinct id the instance holds now, which is the one
     * mixpanelUpdateProfile last set, if it ran.
     */
    public void mixpanelSetPushToken(Activity mActivity, String pushToken) {
        Log.d(Tag, "mixpanelSetPushToken:" + pushToken);
        MixpanelAPI.People people = mixpanel.getPeople();
        String distinct_id = mixpanel.getDistinctId();
        people.identify(distinct_id);
        people.initPushHandling(pushToken);
        Log.d(Tag, "mixpanelSetPushToken1:" + pushToken + ":" + distinct_id);
    }

    private static final String Tag = "MixpanelUtils";

}
