/*
 * Builds a black vertical panel: a bar with a delete (cut) button and a close button, then one
 * check box per sticker in data. setData replaces the stickers and drops checked entries that are
 * no longer present, but the boxes change only when refresh rebuilds them, so callers follow
 * setData with refresh. Each box's click adds its sticker to checked or removes it, and
 * getCheckedStickers returns that same live list. The listener hears onActionClick only while
 * something is checked, and onCloseClick on every press of close.
 */
package com.seltezo.selfie.menu.sticker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evdarel.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager of the downloaded stickers: each can be checked; the action button asks to delete
 * the checked ones, the close button leaves.
 */
public class StickerDownloadManagerView extends LinearLayout {

    public interface OnDownloadViewListener {
        void onActionClick();

        void onCloseClick();
    }

    private OnDownloadViewListener listener;
    private final List<Sticker> data = new ArrayList<Sticker>();
    private final List<Sticker> checked = new ArrayList<Sticker>();
    private final LinearLayout list;

    public StickerDownloadManagerView(Context context) {
        this(context, null);
    }

    public StickerDownloadManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        Button delete = new Button(context);
        delete.setText(android.R.string.cut);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set or nothing checked, the press does nothing.
                if (listener != null && !checked.isEmpty()) {
                    listener.onActionClick();
                }
            }
        });
        Button close = new Button(context);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        bar.addView(delete);
        bar.addView(close);
        addView(bar);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        addView(list);
    }

    public void setmListeren(OnDownloadViewListener listener) {
        this.listener = listener;
    }

    public void setData(List<Sticker> stickers) {
        data.clear();
        data.addAll(stickers);
        // Matching uses Sticker equality: checked {A, B} with new data {B, C} leaves {B}.
        checked.retainAll(data);
    }

    public List<Sticker> getCheckedStickers() {
        // Returns the live list, not a copy, so it keeps changing as boxes are ticked.
        return checked;
    }

    public void refresh() {
        // Every box is recreated from data, so repeated calls don't stack rows, and each box's
        // tick is restored from checked.
        list.removeAllViews();
        for (final Sticker sticker : data) {
            CheckBox box = new CheckBox(getContext());
            box.setText(String.valueOf(sticker.getResId()));
            box.setTextColor(Color.WHITE);
            box.setChecked(checked.contains(sticker));
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        checked.add(sticker);
                    } else {
                        checked.remove(sticker);
                    }
                }
            });
            list.addView(box);
        }
    }
}
