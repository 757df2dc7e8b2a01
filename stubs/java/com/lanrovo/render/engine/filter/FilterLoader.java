// Stand-in for the render engine's filter loader (a GL engine, not rebuilt here): it records that it ran.
package com.lanrovo.render.engine.filter;

import android.content.Context;

public class FilterLoader {
    private static boolean loaded = false;

    public static void init(Context context) {
        loaded = true;
    }
}
