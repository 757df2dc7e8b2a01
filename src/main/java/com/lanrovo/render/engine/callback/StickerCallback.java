package com.lanrovo.render.engine.callback;

/**
 * Told of the render engine's sticker events.
 */
public interface StickerCallback {
    void onStickerEvent(int event);
}
