// Stand-in for the render engine's GL filter program (the GPU is not here): drawing copies its
// texture into the bound framebuffer as it is; its parameters are kept.
package com.lanrovo.render.engine.program;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FilterProgram {
    private Texture texture;
    private float[] params;

    public FilterProgram(Filter filter) {
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void draw() {
        FBO target = FBO.getBound();
        if (target == null || texture == null || texture.getBitmap() == null || target.getTexture().getBitmap() == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(target.getTexture().getBitmap()).drawBitmap(texture.getBitmap(), null,
                new Rect(0, 0, target.getWidth(), target.getHeight()), paint);
    }

    public void setParams(float[] params) {
        this.params = params;
    }

    public float[] getParams() {
        return params;
    }

    public void recycle() { }
    public void updateSize(int width, int height) { }
    public void beginDraw() { }
    public void setAspectRatio(float ratio) { }
    public void setIntensity(float intensity) { }
    public void setRegion(RectF region) { }
    public void setOrientation(int orientation) { }
    public void prepare() { }
}
