package com.seltezo.selfie.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;

/**
 * The photo, fitted to the view; saving puts the watermark in its bottom-right corner, a quarter
 * of its width.
 */
public class ScaledImageView extends ImageView {

    public interface ViewClickListener {
        void onViewClick(View v);
    }

    private Watermark watermark;

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnViewClickListener(final ViewClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v);
            }
        });
    }

    /** A null watermark (index 0) is none. */
    public void setWaterMark(Watermark watermark, int index) {
        this.watermark = watermark;
    }

    /** A copy of the photo with the watermark in its corner; the photo itself when there is none. */
    public Bitmap composeWithWatermark(Bitmap bitmap) {
        if (watermark == null || bitmap == null) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Drawable mark = getResources().getDrawable(watermark.mImageResId, null);
        int w = result.getWidth() / 4;
        int h = mark.getIntrinsicWidth() > 0 ? w * mark.getIntrinsicHeight() / mark.getIntrinsicWidth() : w;
        mark.setBounds(result.getWidth() - w, result.getHeight() - h, result.getWidth(), result.getHeight());
        mark.draw(canvas);
        return result;
    }
}
