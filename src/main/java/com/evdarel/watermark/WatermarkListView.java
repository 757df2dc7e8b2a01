/*
 * Builds its views in code: a vertical layout with the down button on top and, below it, a
 * horizontal RecyclerView of the shared watermark list driven by a WatermarkAdapter. Callers set
 * the selected index, the close action and a selection listener, which is adapted to the adapter's
 * own listener type.
 */
package com.evdarel.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.evdarel.watermark.listener.OnWatermarkSelectedListener;
import com.melnetor.selfie.R;

/**
 * The watermark picker of an editor panel: a close button over a row of the watermarks.
 */
public class WatermarkListView extends LinearLayout {
    private final ImageView downButton;
    private final WatermarkAdapter adapter;

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        downButton = new ImageView(context);
        downButton.setId(R.id.watermark_list_down);
        downButton.setImageResource(R.drawable.watermark_list_down);
        downButton.setContentDescription(context.getString(R.string.watermark_list_close));
        addView(downButton);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // WatermarkData inherits getWatermarks from WatermarkProvider, so every picker shows the
        // same static list.
        adapter = new WatermarkAdapter(context, WatermarkData.getWatermarks());
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The index is a position in that watermark list, where 0 is the no-watermark entry.
     */
    public void setCurrentIndex(int index) {
        adapter.setSelectedPosition(index);
    }

    public void setDownClickListener(View.OnClickListener listener) {
        downButton.setOnClickListener(listener);
    }

    /**
     * The two listener interfaces differ only in type, so each tap is forwarded with the same
     * watermark and position.
     */
    public void setOnWaterSelectedListener(final OnWatermarkSelectedListener listener) {
        adapter.setOnWatermarkSelectListener(new WatermarkAdapter.OnWatermarkSelectListener() {
            @Override
            public void onWatermarkSelected(Watermark watermark, int position) {
                listener.onWatermarkSelected(watermark, position);
            }
        });
    }
}
