package com.lanrovo.render.engine.sticker;

import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.data.StickerConfigInfo;

/**
 * Follows the faces under the loaded sticker and tells its callback the face count each time it
 * changes while the sticker is visible. A new sticker starts with no faces.
 */
public class StickerStateHelper {
    private StickerCallback callback;
    private int faceCount = 0;

    public void loadConfig(StickerConfigInfo config, StickerCallback callback) {
        this.callback = callback;
        faceCount = 0;
    }

    public void updateFaces(float[][] faceRects, boolean visible, int faceMode) {
        int count = 0;
        if (faceRects != null) {
            for (float[] rect : faceRects) {
                if (rect != null) {
                    count++;
                }
            }
        }
        if (visible && count != faceCount && callback != null) {
            callback.onStickerEvent(count);
        }
        faceCount = count;
    }
}
