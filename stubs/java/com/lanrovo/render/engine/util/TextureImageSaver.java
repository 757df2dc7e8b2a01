// Stand-in for the render engine's texture saver (the GPU is not here): it writes the texture's
// picture to a file, PNG for a ".png" path and JPEG otherwise.
package com.lanrovo.render.engine.util;

import android.graphics.Bitmap;

import com.cydelor.mediabridgelib.gles.Texture;

import java.io.FileOutputStream;

public class TextureImageSaver {
    protected int width;
    protected int height;
    private Texture texture;

    public void bindTexture(Texture texture) {
        this.texture = texture;
    }

    /**
     * 1 when the file was written, at the saver's size.
     */
    public int readPixelsToFile(String path) {
        if (texture == null || texture.getBitmap() == null) {
            return 0;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            Bitmap picture = Bitmap.createScaledBitmap(texture.getBitmap(), width, height, true);
            picture.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public void recycle() {
        texture = null;
    }
}
