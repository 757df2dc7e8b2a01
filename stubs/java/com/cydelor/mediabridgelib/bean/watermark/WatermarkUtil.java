// Stand-in for the media library's watermark placement (not rebuilt here): the watermark takes a
// quarter of the picture's width in its bottom-right corner.
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class WatermarkUtil {

    public static Matrix getFilterWatermarkMatrix(Resources resources, Watermark watermark, Rect picture) {
        Bitmap image = watermark.getImage(resources);
        float scale = picture.width() / 4f / image.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(picture.right - image.getWidth() * scale, picture.bottom - image.getHeight() * scale);
        return matrix;
    }

    /**
     * The watermark's place on a collage width px wide and width * aspect high, by the same rule.
     */
    public static RectF getCollageWatermarkPosition(int width, float aspect, Watermark watermark, Resources resources) {
        float side = width / 4f;
        float height = width * aspect;
        return new RectF(width - side, height - side, width, height);
    }
}
