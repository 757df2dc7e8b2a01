// Stand-in for the MediaBridge media library's watermark bean (not rebuilt here): its thumbnail and image.
package com.cydelor.mediabridgelib.bean.watermark;

public class Watermark {
    public int mThumbResId;
    public int mImageResId;

    public Watermark(int thumbResId, int imageResId) {
        mThumbResId = thumbResId;
        mImageResId = imageResId;
    }
}
