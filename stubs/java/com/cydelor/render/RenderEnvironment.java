// Stand-in for the render engine's start-up (a native GL engine, not rebuilt here): it keeps the application context.
package com.cydelor.render;

import android.content.Context;

public class RenderEnvironment {
    private static Context appContext = null;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
