/*
 * Receives a chosen watermark together with its index in the watermark list.
 */
package com.evdarel.watermark.listener;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;

public interface OnWatermarkSelectedListener {
    void onWatermarkSelected(Watermark watermark, int position);
}
