// Stand-in for the native particle engine (not rebuilt here): it records that it was initialized.
package com.cydelor.particlelib;

import android.content.Context;

public class BZParticleUtil {
    private static boolean initialized = false;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static void particlesOnDrawFrame(int count, int texture) {
    }
}
