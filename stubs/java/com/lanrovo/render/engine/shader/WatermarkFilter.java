// Stand-in for the render engine's watermark shader (the GPU is not here): it draws the input and
// the watermark over it into the bound framebuffer.
package com.lanrovo.render.engine.shader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class WatermarkFilter {
    private Bitmap watermark;
    private Matrix matrix = new Matrix();
    private Texture input;

    public void setWatermarkBitmap(Bitmap bitmap) {
        watermark = bitmap;
    }

    public void setWatermarkMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setInputTexture(Texture texture) {
        input = texture;
    }

    public void draw() {
        FBO target = FBO.getBound();
        if (target == null || input == null || input.getBitmap() == null) {
            return;
        }
        Canvas canvas = new Canvas(target.getTexture().getBitmap());
        canvas.drawBitmap(input.getBitmap(), null, new Rect(0, 0, target.getWidth(), target.getHeight()), null);
        if (watermark != null) {
            canvas.drawBitmap(watermark, matrix, null);
        }
    }

    public void recycle() {
        watermark = null;
    }
}
