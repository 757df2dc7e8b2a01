/*
 * Image-editing render view that shows a bitmap on an EditSurface. It keeps imageArea, the centred
 * aspect-fit rectangle of the processed image inside this view. imageArea is recomputed when a
 * bitmap is set and on each layout refresh. refreshLayout either stretches the surface over the
 * whole view or sizes and offsets it to exactly imageArea, depending on surfaceSizeFixed. Size
 * changes of the view call refreshLayout automatically.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.render.constant.ScaleType;
import com.cydelor.render.constant.SrcType;
import com.cydelor.ui.scaledview.ScaledTextureView;

public class EditRenderView extends RenderViewBase<EditSurface> {

    /**
     * Null until a size and image are both known; getImageArea returns an empty rectangle until
     * then.
     */
    private RectF imageArea;
    /**
     * true fills the whole view with the surface; false fits the surface to the image rectangle.
     */
    private boolean surfaceSizeFixed = true;

    public EditRenderView(Context context) {
        super(context, false, SrcType.IMG_TEX);
    }

    public EditRenderView(Context context, AttributeSet attrs) {
        super(context, attrs, false, SrcType.IMG_TEX);
    }

    @Override
    public void setupSurface(boolean isServer, int engineType) {
        surface = new EditSurface(getContext());
    }

    /**
     * The area is recomputed at once, but the surface's layout is not refreshed here.
     */
    public void setImage(Bitmap bitmap) {
        surface.setImage(bitmap);
        updateImageArea();
    }

    /**
     * Takes effect on the next refreshLayout.
     */
    public void setSurfaceViewSizeFixed(boolean fixed) {
        surfaceSizeFixed = fixed;
    }

    /**
     * Returns the negation of the surface's isNotBound result for the given tool step.
     */
    public boolean isOutsideImage(int toolStep) {
        return !surface.isNotBound(toolStep);
    }

    public void setRenderScaleType(ScaleType scaleType) {
        surface.setRenderScaleType(scaleType);
    }

    public int getImageWidth() {
        return surface.getProcWidth();
    }

    public int getImageHeight() {
        return surface.getProcHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil2.debug("EditRenderView", "onSizeChanged w " + w + " h " + h + " sw " + getWidth() + " sh " + getHeight());
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLayout();
    }

    /**
     * Does nothing until both the view and the processed image have non-zero sizes.
     */
    public void refreshLayout() {
        LogUtil2.debug("EditRenderView", "refreshLayout Surface w " + surface.getProcWidth() + " h "
                + surface.getProcHeight() + " w " + getWidth() + " h " + getHeight() + " fixed " + surfaceSizeFixed);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (surface == null || surface.getProcHeight() == 0 || surface.getProcWidth() == 0) {
            return;
        }
        updateImageArea();
        // Assumes the surface sits in a FrameLayout; another parent type makes this cast fail.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
        if (surfaceSizeFixed) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
        } else {
            // The right margin copies the left one, so the horizontal margins stay symmetric.
            params.leftMargin = (int) imageArea.left;
            params.topMargin = (int) imageArea.top;
            params.rightMargin = (int) imageArea.left;
            params.width = (int) imageArea.width();
            params.height = (int) imageArea.height();
        }
        // The surface layout request is posted to run after the current pass instead of being made
        // from within it.
        post(new Runnable() {
            @Override
            public void run() {
                surface.requestLayout();
            }
        });
    }

    /**
     * Maps the image rectangle onto the view with CENTER aspect-fit. Example: a 1000x500 image in
     * a 1080x1920 view scales by 1.08 to 1080x540, centred at top 690, giving (0, 690, 1080,
     * 1230).
     */
    private void updateImageArea() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (surface == null || surface.getProcHeight() == 0 || surface.getProcWidth() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, surface.getProcWidth(), surface.getProcHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        Matrix drawMat = new Matrix();
        drawMat.setRectToRect(src, target, Matrix.ScaleToFit.CENTER);
        drawMat.mapRect(src);
        imageArea = src;
    }

    /**
     * Never returns null; a rectangle created here stays empty until updateImageArea replaces it.
     */
    public RectF getImageArea() {
        if (imageArea == null) {
            imageArea = new RectF();
        }
        return imageArea;
    }

    /**
     * The surface itself is the scalable view, so gestures applied to it act on the rendered
     * image.
     */
    public ScaledTextureView getScaleView() {
        return surface;
    }

}
