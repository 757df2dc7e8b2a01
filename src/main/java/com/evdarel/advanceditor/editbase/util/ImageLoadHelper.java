package com.evdarel.advanceditor.editbase.util;

import android.app.Activity;

/** ThreadUtil under the name EditorCutActivity uses; its job is a LoadCallback. */
public class ImageLoadHelper extends ThreadUtil {

    public interface LoadCallback {
        void doLoad();
    }

    public static Thread start(Activity activity, String title, String message, final LoadCallback callback) {
        return ThreadUtil.start(activity, title, message, new Job() {
            @Override
            public void execute() {
                callback.doLoad();
            }
        });
    }
}
