// Stand-in for the face-tune GL view (a native GL engine, not rebuilt here): it shows its renderer's picture; queued GL tasks run at once.
package com.cydelor.facetune.gles;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView showing the renderer's bitmap; queued tasks run at once on the calling thread,
 * scale stays 1, and sizing and lifecycle calls do nothing.
 */
public class GLTextureViewImpl extends ImageView {
    private EffectRender renderer;
    private boolean canTouch;
    private boolean moveFlag;
    private Handler handler;

    public GLTextureViewImpl(Context context) {
        super(context);
    }

    public GLTextureViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setMoveFlag(boolean moveFlag) {
        this.moveFlag = moveFlag;
    }

    public void setRenderer(EffectRender renderer) {
        this.renderer = renderer;
        setImageBitmap(renderer.getBitmap());
    }

    public void setPicSize(int width, int height) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void queueEvent(Runnable task) {
        task.run();
    }

    public float getScale() {
        return 1f;
    }

    public boolean onTouch(View view, MotionEvent event) {
        return canTouch;
    }

    public void requestRender() {
        invalidate();
    }

    public void resetView() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        renderer = null;
    }
}
