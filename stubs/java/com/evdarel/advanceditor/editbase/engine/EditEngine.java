// Stand-in for the beauty engine's edit engine (a native engine, not rebuilt here): it holds the picture it is given.
package com.evdarel.advanceditor.editbase.engine;

import android.graphics.Bitmap;

public class EditEngine {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
