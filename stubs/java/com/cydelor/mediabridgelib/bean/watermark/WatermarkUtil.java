// Stand-in for the media library's watermark placement (not rebuilt here): the watermark takes a
// quarter of the picture's width in its bottom-right corner.
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

public class WatermarkUtil {

    public static Matrix getFilterWatermarkMatrix(Resources resources, Watermark watermark, Rect picture) {
        Bitmap image = watermark.getImage(resources);
        float scale = picture.width() / 4f / image.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(picture.right - image.getWidth() * scale, picture.bottom - image.getHeight() * scale);
        return matrix;
    }
}
