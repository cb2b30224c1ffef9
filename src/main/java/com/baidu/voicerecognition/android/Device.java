package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Identifies this device to Baidu's servers. */
public class Device {

    private static final String PREFERENCES = "com.baidu.voicerecognition.device";
    private static final String DEVICE_ID = "device_id";

    /** A random id, made on first use and kept in the app's preferences, so it stays the same. */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(DEVICE_ID, null);
        // Being synchronized keeps two first calls in one process from making two ids. apply
        // updates the preferences in memory at once, so the next call already sees the id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }
}
