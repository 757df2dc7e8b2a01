package com.seltezo.selfie.editor.advance;

import android.graphics.Bitmap;

/**
 * Hands the cut-out from the cut-out screen to the cut composer.
 */
public class CutBitmapHolder {
    public static Bitmap bitmap = null;
}
