// Stand-in for the particle engine's resource parser (a native engine, not rebuilt here): it records that it was initialized.
package com.cydelor.particlelib.util;

import android.content.Context;

public class BZResourceParserUtil {
    private static boolean initialized = false;

    public static void init(Context context) {
        initialized = true;
    }
}
