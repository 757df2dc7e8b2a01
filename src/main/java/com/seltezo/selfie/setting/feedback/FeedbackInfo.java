/*
 * Carries one feedback report: the user's e-mail, description and image paths, plus the device
 * brand, model, OS release and locale, read when the object is created. Separately, static init
 * tracks versions in shared preferences. Called at startup, it stores the current version code
 * and, when that code changes, moves the old one to the previous-version key that getPreAppVersion
 * reads.
 */
package com.seltezo.selfie.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnetor.util.VersionUtil;

import java.util.List;
import java.util.Locale;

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
        // On first run last is null, so only the current version is stored. For example, with 41
        // stored and 42 running, current becomes 42 and pre becomes 41. With the same version,
        // nothing is written.
        if (!current.equals(last)) {
            SharedPreferences.Editor editor = prefs.edit().putString(KEY_CURRENT_VERSION, current);
            if (last != null) {
                editor.putString(KEY_PRE_VERSION, last);
            }
            editor.apply();
        }
    }

    public static String getCurrentAppVersion(Context context) {
        // The version code is turned into text so it compares with the stored string.
        return String.valueOf(VersionUtil.getVersionCode(context));
    }

    /**
     * Like the other device fields, this is captured when the instance is created.
     */
    public String mobileBrand = Build.BRAND;
    public String mobileType = Build.MODEL;
    public String osVersion = Build.VERSION.RELEASE;
    public String lang = Locale.getDefault().getLanguage();
    public String country = Locale.getDefault().getCountry();
    private String email;
    private String description;
    private List<String> imagePaths;

    public FeedbackInfo(String email, String description, List<String> imagePaths) {
        this.email = email;
        this.description = description;
        // The list is kept by reference, so later changes to the caller's list show here.
        this.imagePaths = imagePaths;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public String getOsInformation() {
        // Combines the release name with the numeric SDK level, in the form "Android <release>
        // (API <level>)".
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Null until the app has been updated once.
     */
    public String getPreAppVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PRE_VERSION, null);
    }
}
