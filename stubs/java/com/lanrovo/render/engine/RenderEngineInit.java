// Stand-in for the render engine's native start-up (a GL engine, not rebuilt here): it records that it ran.
package com.lanrovo.render.engine;

import android.content.Context;

public class RenderEngineInit {
    private static boolean initialized = false;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }
}
