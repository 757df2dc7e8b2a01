/*
 * Wraps a SeekBarView and a triangle indicator image, both inflated from a layout, and turns
 * seek-bar progress into a brightness fraction for an optional listener. Each progress change
 * during a drag is converted to a float and reported. It then posts an update that moves the
 * indicator to the reported y position and picks its icon by whether the bar is adsorbed. When
 * tracking stops, the listener is told the change finished, and the indicator is hidden 500 ms
 * later.
 */
package com.seltezo.selfie.camera.display;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.selfie.R;
import com.cydelor.common.ui.view.SeekBarView;

public class BrightNessSeekBarWrap extends FrameLayout {
    private ImageView indicatorImage;
    private SeekBarView seekBar;
    private RelativeLayout.LayoutParams indicatorParams;
    private Handler handler;
    private OnBrightNessChangedListener listener;

    public BrightNessSeekBarWrap(Context context) {
        this(context, null);
    }

    public BrightNessSeekBarWrap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightNessSeekBarWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnBrightNessChangedListener(OnBrightNessChangedListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.bar_brightness_layout, this);
        // Created on the constructing thread, so the delayed hide runs on that thread's looper.
        handler = new Handler();
        seekBar = findViewById(R.id.bright_seekbar);
        seekBar.setSaveAdsorbState(false);
        indicatorImage = findViewById(R.id.image_show);
        indicatorParams = (RelativeLayout.LayoutParams) indicatorImage.getLayoutParams();
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setProgressRange(new SeekBarView.ProgressRange(0, -5, 5));
        // Measured once with unspecified specs so getMeasuredHeight is non-zero before the first
        // layout pass; the placement code in onProgressChanged skips moving the indicator while it
        // is zero.
        indicatorImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        seekBar.setAdSorbColor(Color.parseColor("#FF6BC4"));
    }

    private SeekBarView.OnSeekBarChangeListener seekBarListener = new SeekBarView.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBarView seekBarView) {

        }

        @Override
        public void onProgressChanged(SeekBarView seekBarView, int brightNess, final int y) {
            if (listener != null) {
                float brightnessFloat;
                if (brightNess < 0) {
                    // Both branches yield |max − progress| / (max − min). If the bar reports max 5
                    // and min -5, progress -3 gives 8/10 = 0.8 and progress 3 gives 2/10 = 0.2, so
                    // the value falls as progress rises.
                    brightnessFloat = Math.abs(brightNess - seekBarView.getMax()) * 1.0f / (seekBarView.getMax() - seekBarView.getMin());
                } else {
                    brightnessFloat = Math.abs(seekBarView.getMax() - brightNess) * 1.0f / (seekBarView.getMax() - seekBarView.getMin());
                }
                listener.onBrightnessChanged(brightnessFloat);
            }
            // Posted so the indicator change runs on the view's thread after the current callback
            // returns.
            indicatorImage.post(new Runnable() {
                @Override
                public void run() {
                    // A y of zero or less leaves the indicator where it is, but its icon is still
                    // refreshed below.
                    if (y > 0 && indicatorImage.getMeasuredHeight() > 0) {
                        indicatorImage.setVisibility(VISIBLE);
                        // Centres the indicator on y; clearing CENTER_VERTICAL lets the top margin
                        // take effect instead of the centring rule.
                        indicatorParams.topMargin = y - indicatorImage.getMeasuredHeight() / 2;
                        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        indicatorImage.setLayoutParams(indicatorParams);
                    }
                    if (seekBar.isAdsorbed()) {
                        indicatorImage.setImageResource(R.drawable.icon_triangle_right_yellow);
                    } else {
                        indicatorImage.setImageResource(R.drawable.icon_triangle_right_white);
                    }
                }
            });
        }

        @Override
        public void onStopTrackingTouch(SeekBarView seekBarView) {
            hideIndicator();
            if (listener != null) {
                listener.onBrightnessChangeFinished();
            }
        }

        private void hideIndicator() {
            // The hide is delayed by 500 ms, so the indicator stays visible briefly after the
            // finger lifts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorImage.setVisibility(GONE);
                }
            }, 500);
        }
    };

    public interface OnBrightNessChangedListener {
        void onBrightnessChanged(float brightNess);

        void onBrightnessChangeFinished();
    }
}
