/*
 * Holds one editing session: the image shown, the original, the edit history and an EditorEngine
 * built around this object. Loading decodes a file or content Uri with a power-of-two sample size
 * so the longer side ends near MAX_SIDE. The decoded bitmap is made mutable ARGB_8888 and set as
 * both original and shown image. Pages put their output into the shown image with setResult, and
 * commit pushes it into the history; refresh copies the history's current step back into the shown
 * image. Several methods are second names for others (setHost, setMode, setFaceDataManager,
 * setBackground's setImage, getEditImage, getBackgroundLayer, renderBitmap).
 */
package com.evdarel.advanceditor.editbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evdarel.advanceditor.editbase.engine.EditorEngine;
import com.evdarel.advanceditor.editbase.face.FaceDataManager;
import com.evdarel.advanceditor.editbase.face.FaceEditor;

import java.io.InputStream;

/**
 * The photo being edited: the original as loaded, the image now shown, and the history of the
 * committed edits, with the engine that the pages run their effects through.
 */
public class EditorData {
    /** Longest side of a loaded photo. */
    public static final int MAX_SIDE = 1600;

    private final Context context;
    private Activity host;
    private FaceEditor faceEditor;
    private int editMode;
    /**
     * After a load, image and original hold the same Bitmap object.
     */
    private final EditorImage image = new EditorImage();
    private final EditorImage original = new EditorImage();
    private final EditorHistory history = new EditorHistory();
    /**
     * Created with this object in the constructor; release() passes straight through to it.
     */
    private final EditorEngine engine;

    public String filterName;
    public Float filterStrength;
    public String filter;
    public String makeup;
    public String stickers;
    public String smooth;
    public String lighten;
    public String slim;
    public String bigEye;
    public String removeDarkCircles;
    public String lightEyes;
    public String cleanTeeth;

    public EditorData(Context context) {
        this.context = context;
        this.engine = new EditorEngine(this);
    }

    public void attach(Activity activity) {
        this.host = activity;
    }

    public void setHost(Activity activity) {
        attach(activity);
    }

    public Activity getHost() {
        return host;
    }

    public Context getContext() {
        return context;
    }

    public void setFaceEditor(FaceEditor faceEditor) {
        this.faceEditor = faceEditor;
    }

    public void setFaceDataManager(FaceDataManager manager) {
        setFaceEditor(manager);
    }

    public FaceEditor getFaceEditor() {
        return faceEditor;
    }

    public void setEditMode(int mode) {
        this.editMode = mode;
    }

    public void setMode(int mode) {
        setEditMode(mode);
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Returns false for a null path or an undecodable file.
     */
    public boolean loadImage(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled, no pixels; for an
        // unreadable file they come back -1, sampleSize then gives 1, the second decode returns
        // null and the method returns false.
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        return setLoaded(BitmapFactory.decodeFile(path, opts));
    }

    public boolean loadImage(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it; any exception,
            // including a null stream on close, makes the method return false.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
            opts.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return setLoaded(bitmap);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Doubles until the longer side divided by the sample is at most MAX_SIDE: 4000x3000 goes 1 →
     * 2 (2000 > 1600) → 4 (1000), so it decodes at about 1000x750.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private boolean setLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // Copies when the decoder gave an immutable bitmap or another pixel format, so the loaded
        // image can be drawn on and is always 4 bytes per pixel.
        if (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        original.setBitmap(bitmap);
        image.setBitmap(bitmap);
        return true;
    }

    public boolean isImageLoaded() {
        return image.getBitmap() != null;
    }

    public EditorImage getImage() {
        return image;
    }

    /**
     * Changes only the image shown; the history is not touched until commit().
     */
    public void setImage(Bitmap bitmap) {
        image.setBitmap(bitmap);
    }

    public EditorImage getOriginalImage() {
        return original;
    }

    public EditorImage getEditImage() {
        return image;
    }

    public EditorImage getBackgroundLayer() {
        return image;
    }

    /** The cut composer's background: the picture shown, and the original it starts from. */
    public boolean setBackground(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // Unlike setLoaded, the bitmap is used as given, with no ARGB_8888 copy.
        setImage(bitmap);
        original.setBitmap(bitmap);
        return true;
    }

    /** A page's result becomes the image shown; commit() then adds it to the history. */
    public void setResult(Bitmap bitmap) {
        setImage(bitmap);
    }

    /**
     * Each call adds a step even if the bitmap is unchanged; after an undo, this drops the undone
     * steps.
     */
    public void commit() {
        history.commit(image.getBitmap());
    }

    public EditorHistory getHistory() {
        return history;
    }

    public EditorEngine getEngine() {
        return engine;
    }

    /** The picture to save: what the page's engine renders, else the image shown. */
    public Bitmap renderResult(EditorEngine pageEngine) {
        // A page engine with no result yet falls back to the shown image.
        if (pageEngine != null && pageEngine.getResultBitmap() != null) {
            return pageEngine.getResultBitmap();
        }
        return image.getBitmap();
    }

    public Bitmap renderBitmap(EditorEngine pageEngine) {
        return renderResult(pageEngine);
    }

    public void refresh() {
        // After undo or redo, this shows the history's current step; with no steps and no original
        // set in the history, the shown image becomes null.
        image.setBitmap(history.getCurrent());
    }

    public void release() {
        engine.release();
    }
}
