package com.lanrovo.render.engine.util;

import android.content.Context;

/**
 * Settings the camera saved that the engine restores.
 */
public class RestoreUtil {

    /**
     * The bundle path of the filter last chosen in the camera, or null.
     */
    public static String getFilter(Context context) {
        return context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE).getString("lastFilterPath", null);
    }
}
