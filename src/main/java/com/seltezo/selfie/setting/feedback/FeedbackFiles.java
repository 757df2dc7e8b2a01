package com.seltezo.selfie.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last photos the camera saved, sent with a feedback report: the primary one went to the
 * gallery, the secondary one stayed in the app's files.
 */
public class FeedbackFiles {
    private static FeedbackFiles instance = null;

    private SharedPreferences prefs;

    private FeedbackFiles(Context context) {
        prefs = context.getSharedPreferences("feedback_files", Context.MODE_PRIVATE);
    }

    public static synchronized FeedbackFiles getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackFiles(context.getApplicationContext());
        }
        return instance;
    }

    public void addFile(String path) {
        setGalleryPath(path);
    }

    public void setGalleryPath(String path) {
        prefs.edit().putString("gallery_path", path).apply();
    }

    public void setLocalPath(String path) {
        prefs.edit().putString("local_path", path).apply();
    }

    public String getPrimaryFilePath() {
        return prefs.getString("gallery_path", null);
    }

    public String getSecondaryFilePath() {
        return prefs.getString("local_path", null);
    }
}
