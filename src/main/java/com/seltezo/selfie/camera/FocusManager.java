/*
 * Turns a tap on the preview into a focus square in a -1000 to 1000 sensor space and animates it
 * on screen. setMirrored, setRotation and setFocusArea each rebuild a sensor-to-view matrix and
 * keep its inverse; focusAt builds a square centered on the tap, maps it through the inverse,
 * clamps it and passes it to the FocusListener. setFocusArea must be called first, since focusAt
 * does nothing until a preview area is known.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.lanrovo.camerabase.util.DensityUtil;

public class FocusManager {
    private Context context = null;
    private boolean mirrored = false;
    private int rotation = 0;
    private RectF focusArea = null;
    private Matrix matrix = null;
    private int focusSize = 0;
    private FocusRenderView focusView = null;

    private FocusListener focusListener;

    public FocusManager(Context context, FocusListener listener) {
        this.context = context;
        // Square side is 110 dp converted to pixels.
        focusSize = DensityUtil.dpToPx(context, 110.0F);
        matrix = new Matrix();
        focusListener = listener;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        updateMatrix();
    }

    public void setRotation(int degree) {
        this.rotation = degree;
        updateMatrix();
    }

    public void setFocusArea(RectF rect) {
        this.focusArea = new RectF(rect);
        updateMatrix();
    }

    private void updateMatrix() {
        if (focusArea == null) {
            return;
        }

        Matrix matrix = new Matrix();
        // Mirroring is applied before rotation, so for 90 and 270 degrees the flip goes on the y
        // axis, which the rotation turns into a horizontal flip.
        if (rotation % 180 == 0) {
            matrix.setScale(mirrored ? -1.0F : 1.0F, 1.0F);
        } else {
            matrix.setScale(1.0F, mirrored ? -1.0F : 1.0F);
        }

        matrix.postRotate(rotation);
        // Sensor space spans 2000 units, so scaling by size/2000 and shifting by half the size and
        // the area's origin maps -1000..1000 onto the area. Example: area 1000x2000 at the origin,
        // no rotation or mirror, view x 750 maps back to sensor x 500.
        matrix.postScale(focusArea.width() / 2000, focusArea.height() / 2000);
        matrix.postTranslate(focusArea.width() / 2, focusArea.height() / 2);
        matrix.postTranslate(focusArea.left, focusArea.top);

        // If the matrix cannot be inverted, as with a zero-sized area, invert returns false and
        // the previous inverse stays.
        matrix.invert(this.matrix);
    }

    public void focusAt(float x, float y) {
        if (focusArea == null) {
            return;
        }

        // 聚焦框的起始坐标
        float startX = x - focusSize / 2.0F, startY = y - focusSize / 2.0F;
        float endX = startX + focusSize, endY = startY + focusSize;
        RectF rect=new RectF(startX, startY, endX, endY);
        if(focusView!=null){
            focusView.startFocusAnimation(rect);
        }

        x = startX;
        y = startY;
        endX = x + focusSize;
        endY = y + focusSize;
        rect.set(x, y, endX, endY);
        // mapRect replaces rect with the bounding box of its mapped corners, now in sensor units.
        matrix.mapRect(rect);

        // A tap near the border can map past the sensor range, so each edge is clamped, e.g. -1100
        // becomes -1000.
        x = clampCoordinate(rect.left);
        y = clampCoordinate(rect.top);
        endX = clampCoordinate(rect.right);
        endY = clampCoordinate(rect.bottom);
        rect.set(x, y, endX, endY);

        // 通知手动聚焦处理
        if(focusListener!=null) {
            focusListener.onFocusArea(rect);
        }
    }

    public void setFocusView(FocusRenderView v){
        focusView=v;
    }

    // 确保坐标在取景框的区域内
    private float clampCoordinate(float c) {
        if (c < -1000.0F) {
            c = -1000.0F;
        } else if (c > 1000.0F) {
            c = 1000.0F;
        }
        return c;
    }

    public interface FocusListener {
        void onFocusArea(RectF rect);
    }
}
