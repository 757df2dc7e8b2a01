// Stand-in for the native makeup engine and its face detector (not rebuilt here): it finds the face the photo gives (the editor's face tracker stand-in) or the user placed, crops nothing and leaves pixels as they are.
package com.evdarel.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.evdarel.advanceditor.editbase.face.FaceEditor;
import com.evdarel.beautyedit.bean.FaceInfo;

import java.io.ByteArrayOutputStream;

public class MakeUpEngine {
    public int originalWidth;
    public int originalHeight;
    public byte[] originalData;

    private final FaceEditor faceEditor = new FaceEditor();
    private Bitmap original;
    private String template;
    private float level;

    public MakeUpEngine(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        faceEditor.setBitmap(original);
    }

    /** The number of faces found: 1 or 0. */
    public int detectFaces(int mode) {
        return faceEditor.getFaceData() != null ? 1 : 0;
    }

    public void handleNoFace() {
    }

    /** The part of the photo to keep: all of it. */
    public RectF getCropRect(boolean engineCrops) {
        return original == null ? null : new RectF(0, 0, original.getWidth(), original.getHeight());
    }

    /** The part of the photo, encoded (PNG). */
    public byte[] cropImage(RectF rect) {
        Bitmap part = Bitmap.createBitmap(original, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public boolean isReady() {
        return original != null;
    }

    public void release() {
        original = null;
    }

    /** Keeps the template folder and strength; the pixels stay as they are. */
    public void applyMakeup(String templateDir, int width, int height, float level, Bitmap inOut) {
        this.template = templateDir;
        this.level = level;
    }

    public String getTemplate() {
        return template;
    }

    public float getLevel() {
        return level;
    }

    public void showOriginal(Bitmap bitmap) {
    }

    public void showEffect(Bitmap bitmap) {
    }

    public void setFaceInfo(FaceInfo info) {
        faceEditor.setFaceInfo(info);
    }

    public FaceInfo getFaceInfo() {
        return faceEditor.getFaceData();
    }
}
