/*
 * Builds the item in code as layers of a FrameLayout. The first layer is a vertical column: a
 * square thumbnail over a one-line white name. A download icon sits at the top-right corner and a
 * horizontal progress bar runs across the middle; both start hidden. The adapter drives the item
 * through the setters: the thumbnail by resource or bitmap, the visibility of the two marks, the
 * progress and the selected frame.
 */
package com.seltezo.selfie.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One entry of the makeup list: the template's thumbnail and name, with a download mark and the
 * download's progress for shop packages; the store entry opens the shop.
 */
public class MakeListItemView extends FrameLayout {
    private final ImageView thumbView;
    private final TextView nameView;
    private final ImageView downIcon;
    private final ProgressBar progressBar;

    public MakeListItemView(Context context) {
        this(context, null);
    }

    public MakeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumbnail side is 64 dp turned into pixels. On a screen with density 2 it is 128
        // pixels, and the name and the progress bar take the same width.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(thumbView, new LinearLayout.LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine(true);
        column.addView(nameView, new LinearLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT));
        addView(column);
        downIcon = new ImageView(context);
        downIcon.setImageResource(android.R.drawable.stat_sys_download);
        downIcon.setVisibility(GONE);
        addView(downIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, setDownloadProgress takes a percentage; for example, 45 fills 45
        // percent of the bar.
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(size, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public void setMakeupThumb(int resId) {
        thumbView.setImageResource(resId);
    }

    public void setMakeupThumb(Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    public void setMakeUpName(String name) {
        nameView.setText(name);
    }

    /**
     * Hides both marks, whatever a recycled item showed before.
     */
    public void setAsStoreItem() {
        downIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; the same holds for
     * setProgressDownloadVisible.
     */
    public void setDownIconVisible(int visibility) {
        downIcon.setVisibility(visibility);
    }

    public void setProgressDownloadVisible(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** The selected template is framed. */
    public void setItemSelected(boolean selected) {
        // Sets the selected state as well as the background. Clearing it returns the background to
        // transparent, so a recycled item drops the frame.
        setSelected(selected);
        setBackgroundColor(selected ? 0xFFE91E63 : Color.TRANSPARENT);
    }
}
