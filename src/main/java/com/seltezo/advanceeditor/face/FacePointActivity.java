/*
 * Collects three face points from taps on a cached photo and returns them to the caller. onCreate
 * fetches the bitmap by the intent's key and builds the guide, the photo view and a cancel and
 * confirm bar in code. Each tap in PointView is mapped from view coordinates back to bitmap pixels
 * and passed to addPoint, which stores it and enables confirm once the third is placed. confirm
 * wraps a copy of the points in a FaceInfo under resultKey(), which subclasses can change, and
 * drops the cached bitmap.
 */
package com.seltezo.advanceeditor.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.beautyedit.bean.FaceInfo;
import com.seltezo.advanceeditor.BaseActivity;
import com.seltezo.advanceeditor.EditorCache;
import com.seltezo.advanceeditor.R;

/**
 * Where the user marks the face on a photo in which none was found: a tap places each of the
 * points (left eye, right eye, mouth) on the photo that EditorCache holds under the extra
 * "editoract_uniq_key". Confirm returns them as "face_info", with "target_mode" as given.
 */
public class FacePointActivity extends BaseActivity {
    /**
     * Each point is an x, y pair, so points holds six floats in tap order.
     */
    public static final int POINT_COUNT = 3;

    private Bitmap bitmap;
    private int cacheKey;
    private final float[] points = new float[POINT_COUNT * 2];
    /**
     * How many points are placed, 0 to POINT_COUNT; onDraw draws only this many.
     */
    private int pointCount = 0;
    private PointView pointView;
    private TextView confirmView;
    private TextView guideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheKey = getIntent().getIntExtra("editoract_uniq_key", 0);
        bitmap = EditorCache.getInstance().getBitmap(cacheKey);
        // A missing key reads as 0. With no bitmap cached under the key there is nothing to mark,
        // so the page closes before building any view.
        if (bitmap == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        guideView = new TextView(this);
        guideView.setText(R.string.face_point_guide);
        guideView.setVisibility(EditorCache.getInstance().shouldShowFacePointGuide() ? View.VISIBLE : View.GONE);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
                // Hiding the guide also turns it off in EditorCache for later visits.
                EditorCache.getInstance().disableFacePointGuide();
            }
        });
        root.addView(guideView);
        pointView = new PointView();
        // Zero height with weight 1 lets the photo take the space left by the guide and the bar.
        root.addView(pointView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        TextView cancel = new TextView(this);
        cancel.setId(R.id.editor_button_cancel);
        cancel.setText(R.string.editor_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        confirmView = new TextView(this);
        confirmView.setId(R.id.editor_button_confirm);
        confirmView.setText(R.string.editor_ok);
        confirmView.setEnabled(false);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirmView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);
    }

    /** Places the next point at (x, y) of the photo, in its pixels. */
    public void addPoint(float x, float y) {
        // Taps after the third point are ignored.
        if (pointCount >= POINT_COUNT) {
            return;
        }
        // The point is clamped into the bitmap, so a tap in the letterbox lands on the nearest
        // edge: on a 640 px wide photo, x -12 becomes 0 and x 700 becomes 639.
        points[pointCount * 2] = Math.max(0, Math.min(bitmap.getWidth() - 1, x));
        points[pointCount * 2 + 1] = Math.max(0, Math.min(bitmap.getHeight() - 1, y));
        pointCount++;
        confirmView.setEnabled(pointCount == POINT_COUNT);
        pointView.invalidate();
    }

    private void confirm() {
        Intent data = new Intent();
        // The clone keeps the returned FaceInfo apart from the array the view draws from.
        data.putExtra(resultKey(), new FaceInfo(points.clone()));
        data.putExtra("target_mode", getIntent().getIntExtra("target_mode", 0));
        setResult(RESULT_OK, data);
        EditorCache.getInstance().removeBitmap(cacheKey);
        finish();
    }

    /** The extra the points go back under. */
    protected String resultKey() {
        return "face_info";
    }

    /** The photo with the points placed; a tap places the next one. */
    private class PointView extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PointView() {
            super(FacePointActivity.this);
            setScaleType(ScaleType.FIT_CENTER);
            setImageBitmap(bitmap);
            paint.setColor(Color.GREEN);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Matrix inverse = new Matrix();
                // The image matrix maps bitmap pixels to view pixels under FIT_CENTER; its inverse
                // takes the tap back into bitmap pixels for addPoint.
                getImageMatrix().invert(inverse);
                float[] p = {event.getX(), event.getY()};
                inverse.mapPoints(p);
                addPoint(p[0], p[1]);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Stored points are in bitmap pixels, so a copy is mapped forward through the image
            // matrix to where the photo is shown, leaving the stored values as they are.
            float[] shown = points.clone();
            getImageMatrix().mapPoints(shown);
            for (int i = 0; i < pointCount; i++) {
                // The radius is 8 dp, e.g. 24 px at density 3.
                canvas.drawCircle(shown[i * 2], shown[i * 2 + 1], 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
