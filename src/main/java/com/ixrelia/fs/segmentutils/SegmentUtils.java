/*
 * Wraps the Segment analytics client for calls from an Activity: analyticsSetToken builds the
 * client and installs it as the global singleton, and the other methods reach that instance
 * through Analytics.with. The track and profile calls take their keys and values as two strings,
 * split on the same "*##*" delimiter and paired by position.
 */
package com.ixrelia.fs.segmentutils;

import android.app.Activity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

public class SegmentUtils {


    public SegmentUtils() {
    }

    /**
     * Builds a client for writeKey that also reports lifecycle events and screen views on its own.
     * The later methods use this singleton, so call this one first.
     */
    public void analyticsSetToken(final Activity mActivity, final String writeKey) {
        Analytics analytics = new Analytics.Builder(mActivity, writeKey)
                .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
                .recordScreenViews() // Enable this to record screen views automatically!
                .build();

        // Set the initialized instance as a globally accessible instance.
        Analytics.setSingletonInstance(analytics);
    }

    public void analyticsTrack(final Activity mActivity, final String eventName) {

        Analytics.with(mActivity).track(eventName);

    }

    public void analyticsTrackWithProps(final Activity mActivity, final String eventName, final String propsKeys, final String propsValues) {

        Properties segProps = new Properties();

        // A regex for the literal "*##*", with the asterisks escaped because they are quantifiers.
        // For example, "level*##*score" with "3*##*120" gives level=3 and score=120.
        String spliter = "\\*##\\*";
        String[] keyTokens = propsKeys.split(spliter);
        String[] valueTokens = propsValues.split(spliter);

        // A count mismatch, such as "a*##*b" against "1", sends an "Invalid key value set" event
        // carrying both raw strings. The main event is then still tracked, with those same two
        // properties.
        if (keyTokens.length == valueTokens.length) {
            for (int i = 0; i < keyTokens.length; i++) {

                String key = keyTokens[i];
                String value = valueTokens[i];

                segProps.put(key, value);

            }
        } else {
            segProps.put("keys", propsKeys);
            segProps.put("values", propsValues);

            Analytics.with(mActivity).track("Invalid key value set", segProps);


        }


        Analytics.with(mActivity).track(eventName, segProps);

    }

    public void analyticsUpdateProfile(final Activity mActivity, final String distinct_id, final String propsKeys, final String propsValues) {
        Traits segProps = new Traits();

        String spliter = "\\*##\\*";
        String[] keyTokens = propsKeys.split(spliter);
        String[] valueTokens = propsValues.split(spliter);

        // Unlike the track variant, a count mismatch here sends no warning, and identify goes out
        // with empty traits.
        if (keyTokens.length == valueTokens.length) {
            for (int i = 0; i < keyTokens.length; i++) {

                String key = keyTokens[i];
                String value = valueTokens[i];

                segProps.put(key, value);

            }
        }

        Analytics.with(mActivity).identify(distinct_id, segProps, null);
    }
}
