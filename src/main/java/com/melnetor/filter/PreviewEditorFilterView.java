package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.lanrovo.render.engine.view.FilterView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The pre-editor's view of a photo just taken: the JPEG goes to the RenderSurface with the
 * camera's effects, the picture is laid out at the photo's aspect, and a save writes the photo
 * cut to that aspect (the render engine keeps the pixels as they are).
 */
public class PreviewEditorFilterView extends FilterView {
    private static final String TAG = "PreviewEditorFilterView";
    private byte[] jpeg;
    private float aspect = 0.75f;
    private boolean fromGallery;
    private boolean cameraMode;
    private boolean scaleToFit;
    private boolean modified;
    private CropHandler cropHandler;

    public PreviewEditorFilterView(Context context) {
        this(context, null);
    }

    public PreviewEditorFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The crop of a w x h picture to width over height rate, centred. */
    public static Rect getCropRect(int w, int h, float rate) {
        if (rate <= 0 || w <= 0 || h <= 0) {
            return new Rect(0, 0, w, h);
        }
        if (w * 1f / h > rate) {
            int cw = (int) (h * rate);
            return new Rect((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
        }
        int ch = (int) (w / rate);
        return new Rect(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setFromGallery(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }

    public void enterCameraMode() {
        cameraMode = true;
    }

    public void setScaleToFit(boolean fit) {
        scaleToFit = fit;
    }

    public void setSurfaceRotation(int rotation, boolean front, boolean mirror) {
        renderView.setRotation(rotation, mirror, false);
        renderView.setIsPreviewMirror(mirror);
    }

    public void setStickerSaveInfo(StickerSaveInfo info) {
        renderView.setStickerSaveInfo(info);
    }

    public void setInitEnableEffect(boolean enable) {
        renderView.setInitEnableEffect(enable);
    }

    /** Reads the photo; false when it cannot be read. Its place is reported once laid out. */
    public boolean loadImage(Uri uri) {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                jpeg = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "load " + uri + ": " + e);
            return false;
        }
        if (BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length) == null) {
            return false;
        }
        renderView.setImage(jpeg);
        post(new Runnable() {
            @Override
            public void run() {
                reportLayout();
            }
        });
        return true;
    }

    /** The original shown to compare with: the same photo. */
    public void loadOriginal(Uri uri) {
        renderView.setInitEnableEffect(false);
    }

    private void reportLayout() {
        int w = getWidth();
        int h = w == 0 ? 0 : (int) (w / aspect);
        int top = Math.max(0, (getHeight() - h) / 2);
        RectF rect = new RectF(0, top, w, top + Math.min(h, getHeight()));
        if (displayRectListener != null) {
            displayRectListener.onPreviewDisplayRectDone(rect);
        }
        if (imageLayoutListener != null) {
            imageLayoutListener.onImageLayoutDone(rect);
        }
    }

    public void resumeRender() {
        renderView.onResume();
    }

    public void pauseRender() {
        renderView.onPause();
    }

    public void release() {
        jpeg = null;
    }

    public boolean canSave() {
        return jpeg != null;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setCropHandler(CropHandler handler) {
        cropHandler = handler;
    }

    /**
     * Writes the photo, cut to the aspect, as a JPEG at path; returns its size (0 x 0 when
     * nothing could be written). The watermark is drawn by the render engine, which keeps the
     * pixels as they are here.
     */
    public Point saveTo(String path, Watermark watermark) {
        if (jpeg == null) {
            return new Point(0, 0);
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opt);
        Rect rect = getCropRect(opt.outWidth, opt.outHeight, aspect);
        byte[] data = cropHandler == null ? jpeg : cropHandler.crop(jpeg, rect);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return new Point(0, 0);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "save " + path + ": " + e);
            return new Point(0, 0);
        }
        return new Point(bitmap.getWidth(), bitmap.getHeight());
    }

    /** A fling shows the next filter of the list (or the one before). */
    public void showNextEffect() {
        stepFilter(1);
    }

    public void showPreviousEffect() {
        stepFilter(-1);
    }

    private void stepFilter(int step) {
        List<Filter> filters = FilterLoader.getFilterList();
        if (filters.isEmpty()) {
            return;
        }
        int index = filters.indexOf(getFilter());
        index = ((index + step) % filters.size() + filters.size()) % filters.size();
        setFilter(filters.get(index), 0);
    }
}
