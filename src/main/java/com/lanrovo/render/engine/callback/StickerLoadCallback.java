package com.lanrovo.render.engine.callback;

/**
 * Told when a sticker's resources are loaded; the code passes none.
 */
public interface StickerLoadCallback {
    void onStickerLoaded(String path);
}
