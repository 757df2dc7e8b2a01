/*
 * Holds a single SurfaceView and places it on screen from the camera preview size, the rotation
 * and a mirrored flag. setPreViewSize stores the size. setRotation or updatePreviewRect then works
 * out the preview rect against the screen size from AppContext, and writes its size into the
 * surface's layout params. onLayout puts the surface at that rect. The preview-rect listener hears
 * of the new rect only in the portrait case.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.melnetor.util.DisplayUtil;
import com.melnetor.selfie.AppContext;
import com.lanrovo.render.engine.view.FilterView;
import com.lanrovo.render.engine.view.RenderSurface;

public class SurfaceLayout extends RelativeLayout {
    private AppContext appConfig =AppContext.getInstance();
    private SurfaceView surfaceView =null;
    private Context context =null;
    private RectF previewRect = null;
    private FilterView.PreviewDisplayRectDoneListener previewRectListener = null;
    private int previewWidth =0;
    private int previewHeight =0;
    private int rotation =0;
    private boolean mirrored =false;
    private RenderSurface.LayoutDoneCallback layoutDoneCallback = null;

    public SurfaceLayout(Context context) {
        super(context);
        this.context =context;
        initSurface();
    }


    public SurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
        initSurface();
    }


    private void initSurface(){
        // A 1x1 rect at the origin holds the surface until real sizes are known.
        previewRect = new RectF(0, 0, 1, 1);
        surfaceView =new SurfaceView(context);
        addView(surfaceView, (int)previewRect.width(), (int)previewRect.height());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

        public void addSurfaceCallback(SurfaceHolder.Callback callback){
           surfaceView.getHolder().addCallback(callback);
        }


    public void setPreviewDisplayRectDoneListener(FilterView.PreviewDisplayRectDoneListener previewDisplayRectListener) {
        this.previewRectListener = previewDisplayRectListener;
    }

    public void setPreViewSize(int width, int height){
        this.previewWidth =width;
        this.previewHeight =height;
    }

    /**
     * Recomputes the rect with the last mirrored flag.
     */
    public void setRotation(int rotation){
        this.rotation =rotation;
        updatePreviewRect(mirrored);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layout bounds given are ignored; the surface goes only where previewRect says.
        surfaceView.layout((int)previewRect.left, (int)previewRect.top, (int)previewRect.right, (int)previewRect.bottom);
        if (this.layoutDoneCallback != null){
            this.layoutDoneCallback.onLayoutDone();
            // Cleared after use, so a set callback fires on one layout only.
            this.layoutDoneCallback =null;
        }
    }



    protected boolean updatePreviewRect(boolean mirrored) {
        this.mirrored =mirrored;
        int textureWidth = previewWidth;
        int textureHeight = previewHeight;

        // With no preview size or no screen size, it returns false and leaves the rect and params
        // as they were.
        if (textureWidth == 0 || textureHeight == 0) {
            return false;
        }

        int viewWidth = appConfig.screenWidth;
        int viewHeight = appConfig.screenHeight;

        if (viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        // At 90 or 270 degrees the sides swap, so a 1280x720 preview is treated as 720x1280.
        if (rotation % 180 != 0) {
            int temp = textureWidth;
            textureWidth = textureHeight;
            textureHeight = temp;
        }

        previewRect = new RectF(0, 0, textureWidth, textureHeight);
        // A wider-than-tall texture keeps the rect at texture size at the origin, and the listener
        // is not told.
        if (textureWidth <= textureHeight) {
         if (mirrored) {
             // A 3:4-wide box at full screen height, centred; a 1080x1920 screen gives a width of
             // 1440, from -180 to 1260.
             int temp = viewHeight * 3 / 4;
             previewRect.set((viewWidth - temp) / 2, 0, (viewWidth + temp) / 2, viewHeight);
         } else {
             int bottomPadding = DisplayUtil.dpToPx(context,111f);
             int topPadding = DisplayUtil.dpToPx(context,46f);
             int rectOffsetX = 0;
             // The preview's height is screen width times the texture ratio, placed just above a
             // 111dp bottom bar. For a 1080x1920 screen at density 3 and a 720x960 texture, the
             // height is 1440 and the top is 1920-333-1440 = 147.
             int rectOffsetY = viewHeight -bottomPadding-(viewWidth* textureHeight/textureWidth);
             // If that top would fall under the 46dp top bar, the rect is pinned to the screen
             // top; a 720x1280 texture gives -333, so it becomes 0..1920.
             if (rectOffsetY < topPadding){
                 previewRect.set(rectOffsetX, 0, rectOffsetX + viewWidth, viewWidth* textureHeight/textureWidth);
             } else {
                 previewRect.set(rectOffsetX, rectOffsetY, rectOffsetX + viewWidth, rectOffsetY + ((viewWidth* textureHeight/textureWidth)));
             }
             if (textureWidth==textureHeight) {
                 // A square preview is lifted by a sixth of the screen width, 180 px on a 1080 px
                 // screen.
                 previewRect.offset(0,-viewWidth/6);
             }
         }

            if (previewRectListener != null) {
                previewRectListener.onPreviewDisplayRectDone(previewRect);
            }
        }

        // Only the size goes into the params; the position is applied in onLayout after
        // requestLayout.
        LayoutParams surfaceViewLayoutParams = (LayoutParams) surfaceView.getLayoutParams();
        surfaceViewLayoutParams.width = (int) previewRect.width();
        surfaceViewLayoutParams.height = (int) previewRect.height();
        requestLayout();
        return true;
    }

}
