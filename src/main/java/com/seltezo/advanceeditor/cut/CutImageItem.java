/*
 * An editor display that wraps a bitmap and carries a CutItemInfo. clone delegates to copy. copy
 * builds a new item from the same bitmap with a copied info, placement, style and touch state,
 * shifted by 50 px on each axis.
 */
package com.seltezo.advanceeditor.cut;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;

public class CutImageItem extends EditorDisplay {


    private CutItemInfo cutInfo;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public CutImageItem(Context c, Bitmap bmp) {
        super(c, bmp);
    }

    public void setCutInfo(CutItemInfo cutInfo) {
        this.cutInfo = cutInfo;
    }

    public CutItemInfo getCutInfo() {
        return cutInfo;
    }

    @Override
    public EditorDisplay copy() {
        // Returns null when there is no bitmap. The cut info must be set, or the copy call below
        // throws.
        CutImageItem sticker = null;
        if (getBitmap() != null) {
            sticker = new CutImageItem(context, getBitmap());
            sticker.setCutInfo(getCutInfo().copy());
            sticker.setMatrix(getElement().getMatrix());
            sticker.setDisplayRect(getDisplayRect());
            sticker.setStyle(getElement().getStyle());
            sticker.setTouchState(getTouchHandler().getTouchState());
            // Points the copied touch handler at the new item so that gestures move the copy and
            // not the original.
            sticker.getTouchHandler().setTarget(sticker);
            sticker.getElement().offset(50.0F, 50.0F);
            sticker.updateBounds();
            sticker.updateIconPositions();
        }

        return sticker;
    }
}
