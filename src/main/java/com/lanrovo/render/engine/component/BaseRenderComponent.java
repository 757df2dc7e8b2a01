/*
 * Sticker-drawing step that maps render to draw and needsRedraw to needsPreprocess, and adds
 * visibility and pause flags, a face mode, an origin size and an optional listener told of a
 * sticker's filter and of four-grid changes.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

/**
 * A component that draws stickers; it tells its listener when a sticker brings its own filter.
 */
public abstract class BaseRenderComponent extends BaseComponent {

    public interface ComponentListener {
        void onFilterChanged(Filter filter, int index);

        void onFourGridChanged(boolean fourGrid);
    }

    protected boolean visible = true;
    protected boolean paused = false;
    protected int faceMode = 0;
    protected int originWidth = 0;
    protected int originHeight = 0;
    /**
     * Null until set, so subclasses must check it before calling.
     */
    protected ComponentListener componentListener = null;

    public BaseRenderComponent(Context context, ComponentType type) {
        super(context, type);
    }

    public abstract boolean draw();

    public abstract boolean needsPreprocess();

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setComponentListener(ComponentListener listener) {
        componentListener = listener;
    }

    @Override
    public boolean render() {
        return draw();
    }

    @Override
    public boolean needsRedraw() {
        return needsPreprocess();
    }
}
