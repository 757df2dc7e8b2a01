/*
 * Builds its views into the minor_adjust_point_view container: a full-size point view, an apply
 * label at the bottom right, a tip across the top and a full-size help. The help is added last, so
 * it draws over the others. Face points come in from the engine through refreshFacePoints and are
 * edited in place by touches on the point view. Apply hands them back to the engine, hides the
 * overlays, asks the activity to show its makeup top and then calls the callback. The help and tip
 * follow the order show, then onShown, then hide.
 */
package com.seltezo.selfie.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarel.beautyedit.bean.FaceInfo;
import com.evdarel.engine.MakeUpEngine;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.seltezo.selfie.makeup.MakeupActivity;

/**
 * Fine-tunes the face points on the photo, on the minor_adjust_point_view overlay: a touch moves
 * the nearest point; apply hands the points to the engine and re-applies the template. A help
 * (until the user closes it once) and a tip come with it.
 */
public class MakeupAdjustPanel {

    public interface PanelCallback {
        void onApply();
    }

    public ImageView previewImage;
    public View helpView;
    public View tipView;

    private final MakeupActivity activity;
    private final MakeUpEngine engine;
    private final PanelCallback callback;
    /**
     * Face points are stored as x, y pairs in the image's drawable coordinates. The array starts
     * empty, so drawing and touches do nothing until refreshFacePoints runs.
     */
    private float[] points = new float[0];

    public MakeupAdjustPanel(MakeupActivity activity, MakeUpEngine engine, PanelCallback callback) {
        this.activity = activity;
        this.engine = engine;
        this.callback = callback;
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.minor_adjust_point_view);
        previewImage = new PointView(activity);
        container.addView(previewImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView apply = label(activity, R.string.makeup_adjust_apply);
        apply.setId(R.id.makeup_adjust_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        container.addView(apply, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        tipView = label(activity, R.string.makeup_adjust_tip);
        // hideOnClick is declared further down, but instance field initializers run before the
        // constructor body, so it is already set here.
        tipView.setOnClickListener(hideOnClick);
        container.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        helpView = label(activity, R.string.makeup_adjust_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false makes show keep the help hidden from then on; this tap is the only
                // place that writes the key.
                AppContext.getInstance().putBoolean("key_makeup_help_view", false);
                v.setVisibility(View.GONE);
            }
        });
        container.addView(helpView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the help and the tip are hidden here; the point view and the apply label stay
        // visible.
        hide();
    }

    private final View.OnClickListener hideOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setVisibility(View.GONE);
        }
    };

    private static TextView label(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        // The padding is in raw pixels, not dp.
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    public void setBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    /** The help shows until the user has closed it once. */
    public void show() {
        // The key defaults to true, so the help keeps appearing until its own click listener
        // stores false.
        helpView.setVisibility(AppContext.getInstance().getBoolean("key_makeup_help_view", true) ? View.VISIBLE : View.GONE);
    }

    public void onShown() {
        // The tip appears only when the help is not covering the screen. For that reason this must
        // run after show has set the help's visibility.
        if (helpView.getVisibility() != View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        helpView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
    }

    /** Takes the engine's face points; may run off the main thread. */
    public void refreshFacePoints() {
        FaceInfo face = engine.getFaceInfo();
        // The clone means drags edit this copy, not the engine's FaceInfo. When there is no face,
        // the array is empty and touches and drawing do nothing.
        points = face == null ? new float[0] : face.points.clone();
        // postInvalidate is used rather than invalidate because this may run off the main thread.
        previewImage.postInvalidate();
    }

    private void apply() {
        // The engine gets its own clone, so later drags in the view do not change the array it was
        // given.
        engine.setFaceInfo(new FaceInfo(points.clone()));
        hide();
        activity.showMakeupTop();
        callback.onApply();
    }

    public void release() {
        previewImage.setImageBitmap(null);
    }

    /** The photo with the face points; a touch moves the nearest point there. */
    private class PointView extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PointView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            paint.setColor(Color.GREEN);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The image matrix maps drawable coordinates to view coordinates. Its inverse brings
            // the touch into the points' coordinate space.
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            // Picks the pair with the smallest squared distance; comparing squared distances needs
            // no square root. Example: with points {10,10, 50,50} and a touch at (45,40), the
            // first pair gives 35*35+30*30 = 2125 and the second gives 5*5+10*10 = 125. So nearest
            // is 2, and that point moves to (45,40).
            int nearest = -1;
            float best = Float.MAX_VALUE;
            // The condition i + 1 < length skips a trailing unpaired value.
            for (int i = 0; i + 1 < points.length; i += 2) {
                float d = (points[i] - p[0]) * (points[i] - p[0]) + (points[i + 1] - p[1]) * (points[i + 1] - p[1]);
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
            if (nearest >= 0) {
                points[nearest] = p[0];
                points[nearest + 1] = p[1];
                invalidate();
            }
            // Every event is consumed, so down, each move and up all reach this view, and a drag
            // keeps moving whichever point is nearest at each step.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws on a mapped copy so the stored points keep drawable coordinates. The circle
            // radius is 6 dp.
            float[] shown = points.clone();
            getImageMatrix().mapPoints(shown);
            for (int i = 0; i + 1 < shown.length; i += 2) {
                canvas.drawCircle(shown[i], shown[i + 1], 6 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
