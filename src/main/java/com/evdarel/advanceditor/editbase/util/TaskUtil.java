package com.evdarel.advanceditor.editbase.util;

/** ThreadUtil under the name EditorCutActivity uses. */
public class TaskUtil extends ThreadUtil {

    public static void joinThread(Thread thread) {
        join(thread);
    }
}
