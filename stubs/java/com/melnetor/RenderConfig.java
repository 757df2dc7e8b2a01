// Stand-in for the render engine's settings (a GL engine, not rebuilt here): pictures go in as bitmaps.
package com.melnetor;

public class RenderConfig {
    public static boolean isNv21Input() {
        return false;
    }

    public static int getRenderFlags(boolean offscreen, boolean combine) {
        return 0;
    }
}
