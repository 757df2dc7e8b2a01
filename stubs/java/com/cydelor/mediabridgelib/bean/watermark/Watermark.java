// Stand-in for the MediaBridge media library's watermark bean (not rebuilt here): its thumbnail and image.
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Watermark {
    public int mThumbResId;
    public int mImageResId;

    public Watermark(int thumbResId, int imageResId) {
        mThumbResId = thumbResId;
        mImageResId = imageResId;
    }

    public Bitmap getImage(Resources resources) {
        return BitmapFactory.decodeResource(resources, mImageResId);
    }
}
