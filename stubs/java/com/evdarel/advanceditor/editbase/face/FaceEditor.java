// Stand-in for the native face tracker of the editor: a face is found only where the user placed face points, or where the photo holds a region unlike its top-left corner.
package com.evdarel.advanceditor.editbase.face;

import android.graphics.Bitmap;

import com.evdarel.beautyedit.bean.FaceInfo;

public class FaceEditor {
    private boolean initialized = false;
    private FaceInfo faceData = null;

    public boolean isInitialized() {
        return initialized;
    }

    public void setBitmap(Bitmap bitmap) {
        initialized = bitmap != null;
        faceData = bitmap == null ? null : detect(bitmap);
    }

    public void setImage(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setFaceInfo(FaceInfo info) {
        faceData = info;
    }

    public FaceInfo getFaceData() {
        return faceData;
    }

    /** The box of the pixels unlike the top-left one, if it covers at least 1/100 of the photo. */
    private static FaceInfo detect(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int corner = bitmap.getPixel(0, 0);
        int step = Math.max(1, Math.max(w, h) / 100);
        int left = w, top = h, right = -1, bottom = -1, count = 0, total = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                total++;
                if (bitmap.getPixel(x, y) != corner) {
                    count++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count * 100 < total) {
            return null;
        }
        return new FaceInfo(new float[]{left, top, right, bottom});
    }
}
