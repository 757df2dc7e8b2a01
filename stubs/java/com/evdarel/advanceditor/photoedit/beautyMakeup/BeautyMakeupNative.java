// Stand-in for the native makeup engine (facebeautify/adedit_makeup libraries, not rebuilt here): it keeps the photo it is given, finds a face only where the photo holds a region unlike its top-left corner, and draws no makeup (the result is the photo as given).
package com.evdarel.advanceditor.photoedit.beautyMakeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evdarel.advanceditor.editbase.face.FaceEditor;

import java.util.HashMap;
import java.util.Map;

public class BeautyMakeupNative {
    private static final Map<Long, Bitmap> photos = new HashMap<Long, Bitmap>();
    private static long nextHandle = 1;

    static synchronized long init(Bitmap src) {
        long handle = nextHandle++;
        photos.put(handle, src.copy(Bitmap.Config.ARGB_8888, false));
        return handle;
    }

    static synchronized int unInit(long handle) {
        photos.remove(handle);
        return 0;
    }

    static synchronized int detectFace(Context context, long handle) {
        FaceEditor tracker = new FaceEditor();
        tracker.setBitmap(photos.get(handle));
        return tracker.getFaceData() == null ? 0 : 1;
    }

    static void faceBeaty(Context context, long handle) {
    }

    static synchronized void getOri(long handle, Bitmap bmp) {
        copy(photos.get(handle), bmp);
    }

    static synchronized void getDst(long handle, Bitmap bmp) {
        copy(photos.get(handle), bmp);
    }

    static void makeupFirstLut(Context context, long handle, Bitmap res) {
    }

    static synchronized void makeupLastLut(long handle, Bitmap raw, Bitmap res) {
        copy(photos.get(handle), raw);
    }

    static void makeupLastLutWithOutDst(long handle, Bitmap res) {
    }

    static void restorepng(Bitmap bmp) {
    }

    static void makeupFacePart(long handle, Bitmap part, FaceEle ele) {
    }

    static synchronized void makeupFacePartWithDst(long handle, Bitmap part, FaceEle ele, Bitmap dst) {
        copy(photos.get(handle), dst);
    }

    private static void copy(Bitmap from, Bitmap to) {
        if (from == null || to == null || from == to) {
            return;
        }
        new Canvas(to).drawBitmap(from, 0, 0, null);
    }
}
