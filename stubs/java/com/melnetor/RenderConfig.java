// Stand-in for the render engine's settings (a GL engine, not rebuilt here): pictures go in as bitmaps.
package com.melnetor;

public class RenderConfig {
    public static boolean isNv21Input() {
        return false;
    }

    public static int getRenderFlags(boolean offscreen, boolean combine) {
        return 0;
    }

    /** The components of a camera picture's save: filter, shape, sticker. */
    public static com.lanrovo.render.engine.component.ComponentType[] create(boolean offscreen, boolean combine) {
        return new com.lanrovo.render.engine.component.ComponentType[0];
    }

    /** Pictures are saved from their JPEG in one step. */
    public static boolean isTwoStepSave() {
        return false;
    }
}
