package com.seltezo.selfie.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.util.VersionUtil;

/**
 * What a feedback report tells about the app. init keeps the version that ran before this one.
 */
public class FeedbackInfo {
    private static final String PREFS_NAME = "feedback_info";
    private static final String KEY_CURRENT_VERSION = "current_version";
    private static final String KEY_PRE_VERSION = "pre_version";

    /**
     * When the installed version differs from the one stored at the last start, the stored one
     * becomes the previous version.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String current = getCurrentAppVersion(context);
        String last = prefs.getString(KEY_CURRENT_VERSION, null);
        if (!current.equals(last)) {
            SharedPreferences.Editor editor = prefs.edit().putString(KEY_CURRENT_VERSION, current);
            if (last != null) {
                editor.putString(KEY_PRE_VERSION, last);
            }
            editor.apply();
        }
    }

    public static String getCurrentAppVersion(Context context) {
        return String.valueOf(VersionUtil.getVersionCode(context));
    }
}
