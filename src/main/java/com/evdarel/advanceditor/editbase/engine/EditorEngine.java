package com.evdarel.advanceditor.editbase.engine;

import android.graphics.Bitmap;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.EditorHistory;
import com.evdarel.advanceditor.editbase.EditorImage;
import com.evdarel.beautyedit.BeautyEditManager;

/**
 * The engine of an editor page: it runs a tool's effect on the photo through the beauty engine,
 * and reads the history of the photo it edits.
 */
public class EditorEngine {
    protected EditorData data;

    public EditorEngine(EditorData data) {
        this.data = data;
    }

    public EditorHistory getHistory() {
        return data.getHistory();
    }

    public EditorImage getImage() {
        return data.getImage();
    }

    /** The effect of the tool effectId at strength 0..1 on source, as a new bitmap. */
    public Bitmap applyEffect(int effectId, float strength, Bitmap source) {
        return BeautyEditManager.getInstance().applyEffect(effectId, strength, source);
    }

    /** The picture that a save writes. */
    public Bitmap getResultBitmap() {
        return data.getImage().getBitmap();
    }

    /** Drops what the engine holds of an effect not committed. */
    public void reset() {
    }

    public void release() {
    }
}
