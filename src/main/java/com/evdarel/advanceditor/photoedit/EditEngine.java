package com.evdarel.advanceditor.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.engine.EditorEngine;

/**
 * A page engine that draws on a canvas: the photo fitted in the view (imageRect in view
 * coordinates, imageMatrix from the photo to the view), under what its subclass adds; with the
 * parameters of the feature it edits.
 */
public class EditEngine extends EditorEngine {

    /** The feature (tool mode) the engine edits. */
    public static class EditParam {
        private final int featureId;

        public EditParam(int featureId) {
            this.featureId = featureId;
        }

        public int getFeatureId() {
            return featureId;
        }
    }

    protected Context context;
    private final EditParam editParam;
    protected RectF viewRect;
    protected RectF imageRect;
    protected Matrix imageMatrix = new Matrix();

    public EditEngine(Context context, EditorData editorData) {
        super(editorData);
        this.context = context;
        this.editParam = new EditParam(editorData.getEditMode());
    }

    public EditParam getEditParam() {
        return editParam;
    }

    public void setViewSize(int width, int height) {
        viewRect = new RectF(0, 0, width, height);
        updateMatrix(fitMatrix());
    }

    private Matrix fitMatrix() {
        Matrix matrix = new Matrix();
        if (getImage() != null && getImage().getWidth() > 0 && viewRect != null) {
            matrix.setRectToRect(new RectF(0, 0, getImage().getWidth(), getImage().getHeight()), viewRect, Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    public void updateMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        if (getImage() != null) {
            imageRect = new RectF(0, 0, getImage().getWidth(), getImage().getHeight());
            imageMatrix.mapRect(imageRect);
        }
    }

    public void draw(Canvas canvas) {
        Bitmap bitmap = getImage() == null ? null : getImage().getBitmap();
        if (bitmap != null && !bitmap.isRecycled() && imageRect != null) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean updateImage(Bitmap bitmap) {
        data.setImage(bitmap);
        if (viewRect != null) {
            updateMatrix(fitMatrix());
        }
        return true;
    }

    public void setPaused(boolean paused) {
    }

    public void updateParams(float threshold, float velocity) {
    }

    public boolean hasItems() {
        return false;
    }

    /** The view the engine draws in, which its items redraw. */
    public void setDisplayView(View view) {
    }
}
