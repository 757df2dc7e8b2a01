package com.lanrovo.render.engine.component;

/**
 * Types shared by the sticker renderers.
 */
public abstract class BaseStickerComponent {

    public interface OnPlayFinishListener {
        void onPlayFinish();
    }
}
