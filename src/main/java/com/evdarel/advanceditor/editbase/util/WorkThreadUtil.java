package com.evdarel.advanceditor.editbase.util;

import android.app.Activity;

/** ThreadUtil under the name EditorActivity uses; its job is a Task. */
public class WorkThreadUtil extends ThreadUtil {

    public interface Task {
        void run();
    }

    public static Thread start(Activity activity, String title, String message, final Task task) {
        return ThreadUtil.start(activity, title, message, new Job() {
            @Override
            public void execute() {
                task.run();
            }
        });
    }
}
