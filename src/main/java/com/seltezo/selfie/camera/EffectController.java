/*
 * Keeps an effect on/off flag for a FilterView and pushes it to the view on demand. The flag
 * starts from AppContext's isEffectOpen at construction, setEffectEnabled changes only the field,
 * and the view sees the new value when refresh, refreshEffect or applyEffectState runs.
 */
package com.seltezo.selfie.camera;

import android.os.Handler;

import com.melnetor.selfie.AppContext;
import com.lanrovo.render.engine.view.FilterView;

public class EffectController {
    public static final AppContext config = AppContext.getInstance();
    public FilterView filterView = null;
    public SurfaceLayout surfaceLayout = null;
    private Handler handler = null;
    private boolean effectEnabled = false;

    public EffectController(FilterView v, Handler handler) {
        filterView = v;
        loadEffectState();
        this.handler = handler;
    }

    private void loadEffectState() {
        this.effectEnabled = AppContext.getInstance().isEffectOpen();
    }

    public void setEffectEnabled(boolean enabled) {
        this.effectEnabled = enabled;
    }

    public boolean isEffectEnabled() {
        return this.effectEnabled;
    }

    public void setPreviewRectListener(FilterView.PreviewDisplayRectDoneListener l) {
        // While effects are enabled the listener is not installed and the view is left alone;
        // otherwise the view's effect is switched off before the listener is set.
        if (this.effectEnabled) {
            return;
        }

        filterView.setOpenEffect(false);
        filterView.setPreviewDisplayRectDoneListener(l);
    }

    public void applyIndex(int index) {
        if (this.effectEnabled) {
            return;
        }
    }

    public void refreshEffect(boolean finalRefresh) {
        // Refreshes the view, schedules a redraw with postInvalidate, which may be called off the
        // UI thread, then reapplies the stored flag.
        filterView.refresh(finalRefresh);
        filterView.postInvalidate();
        filterView.setOpenEffect(effectEnabled);
    }

    public void applyEffectState() {
        filterView.setOpenEffect(effectEnabled);
    }

    /** The controller draws no preview frame of its own, so hiding it keeps the effects as they are. */
    public void setHidden(boolean hidden) {
    }

    public void refresh() {
        applyEffectState();
    }

    /** The controller draws nothing of its own, so the style changes nothing here. */
    public void setLightStyle(boolean light) {
    }
}
