/*
 * Builds the item in code as a vertical stack. On top is a frame holding the picture, with the
 * badge drawn over the picture's top-right corner. Below the frame is a centered label. The
 * setters change the picture, its size and the label after construction. The badge view is handed
 * out so callers can show or hide it.
 */
package com.seltezo.selfie.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * A home menu button: its picture with a "new" badge at the top right corner, and its name below.
 * A tap goes to the ClickListener.
 */
public class HomeBtnItem extends LinearLayout {

    public interface ClickListener {
        void onClick();
    }

    /** The button's place in the menu, 1 to 6. */
    public int position = 0;
    private ImageView image;
    private ImageView newImage;
    private TextView text;

    public HomeBtnItem(Context context) {
        super(context);
        init(context);
    }

    public HomeBtnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so an inflated item gets the same children. The frame is added
     * before the label, which keeps the picture above the text. The badge is added to the frame
     * after the picture, so it draws on top of it.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout frame = new FrameLayout(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        newImage = new ImageView(context);
        newImage.setImageResource(R.drawable.home_btn_new_badge);
        frame.addView(newImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The picture is a square of the given side. */
    public void setImageSize(int size) {
        // The image's parent is the frame made in init, so sizing the frame sizes the badge's area
        // as well. Example: setImageSize(120) makes the frame 120 by 120 pixels, and FIT_CENTER
        // scales the picture inside it.
        View frame = (View) image.getParent();
        frame.getLayoutParams().width = size;
        frame.getLayoutParams().height = size;
        // Layout params changed in place take effect only after requestLayout.
        frame.requestLayout();
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    public void setClickListeren(final ClickListener listener) {
        // This sets the view's single OnClickListener, so a later call replaces the earlier one.
        // The listener must not be null, because it is called on every tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    /**
     * The badge is visible from init until a caller changes its visibility through this view.
     */
    public View getmNewImage() {
        return newImage;
    }
}
