/*
 * A static initializer fills one list when the class loads, and the subclasses share it through
 * getWatermarks.
 */
package com.evdarel.watermark;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.melnetor.selfie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's watermarks. Index 0 is "no watermark"; callers store and read the index.
 */
public class WatermarkProvider {
    private static final List<Watermark> watermarks = new ArrayList<Watermark>();

    static {
        // The none entry passes 0 as its second value, while the others repeat their drawable id.
        watermarks.add(new Watermark(R.drawable.watermark_none, 0));
        watermarks.add(new Watermark(R.drawable.watermark_1, R.drawable.watermark_1));
        watermarks.add(new Watermark(R.drawable.watermark_2, R.drawable.watermark_2));
        watermarks.add(new Watermark(R.drawable.watermark_3, R.drawable.watermark_3));
    }

    /**
     * Returns the shared list itself, so a change by any caller reaches every user.
     */
    public static List<Watermark> getWatermarks() {
        return watermarks;
    }
}
