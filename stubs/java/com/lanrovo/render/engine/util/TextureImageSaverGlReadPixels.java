// Stand-in for the render engine's glReadPixels texture saver (the GPU is not here).
package com.lanrovo.render.engine.util;

public class TextureImageSaverGlReadPixels extends TextureImageSaver {

    public TextureImageSaverGlReadPixels(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
