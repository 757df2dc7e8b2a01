// Stand-in for the render engine's four-grid blend filter (the GPU is not here): it draws its
// texture into the given quadrant (0 top-left to 3 bottom-right) of the bound framebuffer.
package com.lanrovo.render.engine.filter;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class GridBlendFilter {
    private Texture texture;

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void draw(int quadrant) {
        FBO target = FBO.getBound();
        if (target == null || texture == null || texture.getBitmap() == null || target.getTexture().getBitmap() == null) {
            return;
        }
        int w = target.getWidth() / 2;
        int h = target.getHeight() / 2;
        int left = (quadrant % 2) * w;
        int top = (quadrant / 2) * h;
        new Canvas(target.getTexture().getBitmap()).drawBitmap(texture.getBitmap(), null, new Rect(left, top, left + w, top + h), null);
    }

    public void recycle() {
    }
}
