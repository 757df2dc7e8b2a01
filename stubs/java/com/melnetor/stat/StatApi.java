// Stand-in for the analytics SDK (not rebuilt here): each event and lifecycle call is written to the log.
package com.melnetor.stat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatApi {
    private static final String TAG = "StatApi";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug " + debug);
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        Log.i(TAG, "event " + event + " " + key + "=" + value);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "create " + activity.getClass().getSimpleName());
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Log.i(TAG, "event " + event + " " + key + "=" + value);
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void onEventWithValue(Context context, String event, String key, String value) {
        Log.i(TAG, "event " + event + " " + key + "=" + value);
    }

    public static void report(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void report(Context context, String event, String key, String value) {
        Log.i(TAG, "event " + event + " " + key + "=" + value);
    }

    /** Fetches the online parameters; the stand-in has none. */
    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig");
    }

    /** The label that events give a resource category. */
    public static String getCategoryName(int category) {
        return "category_" + category;
    }

    public static void onEventStart(String event) {
        Log.i(TAG, "start " + event);
    }

    public static void onEventEnd(Context context, String event) {
        Log.i(TAG, "end " + event);
    }
}
