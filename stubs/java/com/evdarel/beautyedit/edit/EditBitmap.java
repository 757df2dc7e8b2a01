// Stand-in for the beauty editor SDK's face detector (a native engine, not rebuilt here): it finds no face.
package com.evdarel.beautyedit.edit;

import android.graphics.Bitmap;

import com.evdarel.beautyedit.bean.FaceInfo;

public class EditBitmap {
    private Bitmap bitmap;

    public EditBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public FaceInfo[] detectFaces() {
        return new FaceInfo[0];
    }

    public void release() {
        bitmap = null;
    }
}
