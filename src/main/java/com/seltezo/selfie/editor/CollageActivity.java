/*
 * Turns a set of captured photos and their per-photo edit settings, passed in as intent extras,
 * into a collage shown in a CollageView, then saves it for sharing or hands it back to the calling
 * camera screen. A hidden GLSurfaceView supplies a GL context: its first surface creation starts a
 * render thread that builds the layout, decodes the images and queues their off-screen rendering
 * on the GL thread. That thread waits for the rendering, then crops each image to its cell's
 * aspect ratio and stamps emojis. Saving and the message 12289 both join that thread first, so
 * they run only after every image is ready.
 */
package com.seltezo.selfie.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.collage.CollageLayout;
import com.melnetor.collage.CollageView;
import com.melnetor.filter.BlingEffect;
import com.melnetor.log.EventLogger;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.stat.StatApi;
import com.melnetor.trans.ImageTransUtil;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PathUtil;
import com.melnetor.util.StorageChecker;
import com.melnetor.util.UriUtil;
import com.melnetor.util.VipChecker;
import com.evdarel.sticker.info.StickerInfoManager;
import com.seltezo.share.ShareActivity;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.cydelor.facebeauty.BeautyUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.Texture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CollageActivity extends BaseActivity implements CollageView.OnCollageClickListener, Runnable{
    /**
     * Only used to post and cancel the task that hides the save toast, so repeated toasts can
     * cancel the pending hide.
     */
    private static Handler toastHandler = new Handler();
    private Runnable hideToastTask;
    /**
     * Parallel per-image arrays: index i in imageUris, bitmaps, the filter settings, mirrors,
     * particles, faceRects, emojis and stickerInfos all describe the same collage cell.
     */
    private Uri[] imageUris = null;
    private String collageData = null;
    private int retakeTimes = 0;
    private Bitmap[] bitmaps = null;
    private float[] strengths = null;
    private float[] blurs = null;
    private float[] vignettes = null;
    private float[] brightnesses = null;
    private float[] beautyLevels = null;
    private boolean[] mirrors = null;
    private int[] filterDegrees = null;
    private String[] filters = null;
    private float[][] particles = null;
    private CollageLayout collageLayout = null;
    public CollageView collageView = null;
    /**
     * Stays null until the GL surface first exists; saveCollage treats null as nothing rendered
     * yet and otherwise joins this thread.
     */
    private Thread renderThread = null;
    private RectF[] faceRects = null;
    private AppContext selfieSettings = AppContext.getInstance();
    private String[] emojis = null;
    private Uri shareUri;
    private String sharePath;
    private StickerSaveInfo[] stickerInfos = null;
    private int topOffset = 0;
    /**
     * Its renderer draws nothing; it exists so processImages can run renderer work on its GL
     * thread through queueEvent.
     */
    private GLSurfaceView dummyGlView = null;
    private CollageEditorMode editPanel;
    private boolean startedFromCamera = false;
    public boolean stickerRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        immersiveEnabled = true;
        super.onCreate(savedInstanceState);

        // Must run before initViews, because the edit panel is built with startedFromCamera, which
        // is read from the intent here.
        readIntentExtras();
        setContentView(R.layout.activity_collage);
        initViews();
    }

    @Override
    public void onResume(){
        EventLogger.log(getApplicationContext(), "preedit_onresume");
        dummyGlView.onResume();
        // The context is ignored; this only prepares the ad for the id that shareCollage later
        // checks with isReady.
        recordEvent(AppContext.getInstance().appContext, "16015_58448");
        super.onResume();
    }

    public void recordEvent(Context context, String actId) {
        AdManager.prepare(actId);
    }

    @Override
    public void onPause(){
        dummyGlView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        editPanel.release();
    }

//-------------------------------- Initializations -----------------------------------------------//

    private void initViews() {
        collageView = (CollageView)findViewById(R.id.collage_view);
        collageView.setOnCollageClickListener(this);

        dummyGlView = (GLSurfaceView)findViewById(R.id.collage_dummy_glview);
        dummyGlView.setEGLContextClientVersion(2);        // GL ES 2.0 required...

        if (android.os.Build.VERSION.SDK_INT >= 8) {
            dummyGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);    // RGBA8888
        } else {
            dummyGlView.setEGLConfigChooser(new com.melnetor.filter.EglConfigChooser(8, 8, 8, 8, 16, 0));    // RGBA8888
        }

        dummyGlView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // onSurfaceCreated can be called again when the GL context is recreated, so this
                // guard keeps the collage from being built twice.
                if (renderThread != null)
                    return;
                renderThread = new Thread(CollageActivity.this);
                renderThread.start();
                // Message 12289 is intercepted in dispatchMessage, which shows progress while
                // joining the render thread just started.
                handler.sendEmptyMessage(12289);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }
        });
        // With an empty onDrawFrame and on-demand rendering, the surface never draws; it only
        // keeps the GL thread alive for queued events.
        dummyGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        editPanel = new CollageEditorMode(this, startedFromCamera);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.base_pannelr_rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(editPanel.getView(), params);
    }

    /**
     * Runs on renderThread. The layout must exist before fitImagesToAspect and drawEmojis read
     * cell ratios and emojis, and processImages blocks until the GL thread has rendered every
     * bitmap.
     */
    public void run() {
        setupCollage();
        if (!loadBitmaps()) {
            // Decoding failed for some image: the invalid_file string id goes in arg1 of message
            // 4100, then message 4098 follows, and the later steps are skipped.
            Message message = Message.obtain(handler, 4100, R.string.invalid_file, 0);
            handler.sendMessage(message);

            handler.sendEmptyMessage(4098);
            return;
        }
        processImages();
        fitImagesToAspect();
        drawEmojis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                collageView.showCell(0);
            }

        });
    }

    /**
     * The uri array fixes the image count; the faceRect, cameraId and mirror extras are indexed by
     * the same position and must have at least that many entries.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        collageData = intent.getStringExtra("collage");
        mirrors = intent.getBooleanArrayExtra("mirror");
        Parcelable[] uris = intent.getParcelableArrayExtra("uri");
        Parcelable[] rects = intent.getParcelableArrayExtra("faceRect");
        int[] cameras = intent.getIntArrayExtra("cameraId");
        imageUris = new Uri[uris.length];
        faceRects = new RectF[rects.length];
        particles = new float[uris.length][];
        for (int i = 0; i < uris.length; i++) {
            imageUris[i] = (Uri)uris[i];
            faceRects[i] = (RectF)rects[i];
            // If image is captured from front camera, and mirrored, mirror faceRect as well
            if (faceRects[i] != null && cameras[i] == Camera.CameraInfo.CAMERA_FACING_FRONT && mirrors[i]) {
                // Mirrors a rect in 0..1 coordinates about x = 0.5: left 0.1, right 0.3 becomes
                // -0.4, -0.2, then 0.4, 0.2, then 0.9, 0.7, which mapRect sorts into left 0.7,
                // right 0.9.
                Matrix matrix = new Matrix();
                matrix.postTranslate(-0.5f, -0.5f);
                matrix.postScale(-1, 1);
                matrix.postTranslate(0.5f, 0.5f);
                matrix.mapRect(faceRects[i]);
            }
            // Read per image under keys "particles0", "particles1" and so on; a missing key leaves
            // that entry null.
            particles[i] = intent.getFloatArrayExtra("particles" + i);
        }
        filters = intent.getStringArrayExtra("filter");
        strengths = intent.getFloatArrayExtra("strength");
        blurs = intent.getFloatArrayExtra("blur");
        vignettes = intent.getFloatArrayExtra("vignette");
        brightnesses = intent.getFloatArrayExtra("brightness");
        beautyLevels = intent.getFloatArrayExtra("beauty");
        filterDegrees = intent.getIntArrayExtra("filterDegree");
        emojis = intent.getStringArrayExtra("emoji");

        // Comes from a shared singleton, not the intent; processImages reads it by image index and
        // treats a null entry as no sticker data.
        stickerInfos = StickerInfoManager.getInstance().getStickerInfos();
        startedFromCamera = intent.getBooleanExtra("camera_start_from_what_intent", false);
        topOffset = intent.getIntExtra("height_top_offset", 0);
        retakeTimes = intent.getIntExtra("retake_times", 0);
    }

    private void setupCollage() {
        // The posted task runs later on the UI thread, so it null-checks collageLayout, which is
        // assigned only on the lines below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (collageLayout != null && collageLayout.needsPanelUpdate()){
                    editPanel.updateForCollage();
                }
            }
        });
        collageLayout = new CollageLayout(appState.appContext, collageData);
        collageView.setCollage(collageLayout);
    }

    private boolean loadBitmaps() {
        // Screens 480 px wide or less get smaller decode limits: 1024 versus 1280, or 800 versus
        // 1024 when there are more than two images.
        boolean isSmallScreen = selfieSettings.screenWidth <= 480;
        bitmaps = new Bitmap[imageUris.length];
        int maxSize = isSmallScreen ? 1024 : 1280;
        // Sample images smaller when there are more than two cells
        if (bitmaps.length > 2){
            maxSize = isSmallScreen ? 800 : 1024;
        }
        for (int i = 0; i < imageUris.length; i++) {
            Bitmap bitmap = com.melnetor.util.BitmapUtil.decodeUri(imageUris[i], this, maxSize, maxSize);
            if (bitmap != null && !bitmap.isRecycled()) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Width and height are rounded down to multiples of 4, e.g. 1023 x 767 becomes
                // 1020 x 764; when the size is already a multiple, createBitmap can hand back the
                // source, so recycling is skipped.
                int row = w / 4;
                int col = h / 4;
                if (row != 0 || col != 0) { // clip images to multiples of 4
                    Bitmap clipped = Bitmap.createBitmap(bitmap, 0, 0, row * 4, col * 4);
                    if (clipped != bitmap) {
                        bitmap.recycle();
                        bitmap = clipped;
                    }
                }
            }
            bitmaps[i] = bitmap;
            boolean mirror = mirrors[i];
            // Any image that fails to decode makes the whole load report false.
            if (bitmaps[i] == null)
                return false;
        }
        return true;
    }

    /**
     * Draws each cell's emoji into a bottom-left square sized from the width: for 1000 x 800,
     * margin 50 and side 200 give the rect 50, 550, 250, 750. Immutable bitmaps are first copied
     * to ARGB_8888, since Canvas needs a mutable bitmap.
     */
    private void drawEmojis() {
        if (emojis == null)
            return;

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            Bitmap emoji = collageLayout.getEmoji(emojis[i]);
            Bitmap oldBitmap = null;
            if (!bitmap.isMutable()) {
                oldBitmap = bitmap;
                bitmaps[i] = bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(bitmap);
            float w = bitmap.getWidth();
            float margin = w / 20.0f;
            float length = w / 5.0f;
            float bottom = bitmap.getHeight() - margin;
            RectF rect = new RectF(margin, bottom - length, margin + length, bottom);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(emoji, null, rect, paint);

            // The view receives the array holding the copy before the old bitmap is recycled, so
            // it is not left showing a recycled bitmap.
            collageView.setImages(bitmaps);

            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
        }
    }

    /**
     * Renderer calls need the GL context, so the work is queued to the GL thread while this thread
     * waits. The one-element array is a final holder the runnable can set. The wait loop also
     * covers the case where the flag was set before waiting began.
     */
    private void processImages() {
        // Render every bitmap on the GL thread and wait until it is done
        final boolean[] lock = {false};
        dummyGlView.queueEvent(new Runnable() {
            public void run() {

                try {
                    // In NV21 mode each bitmap is converted to a buffer of w*h*3/2 bytes, e.g.
                    // 1280 x 960 gives 1,843,200. Otherwise the bitmap itself is the source, with
                    // beauty applied to it in place when the level exceeds 0.01, scaled to a
                    // percentage (0.5 becomes 50).
                    boolean reuseBuffer = com.melnetor.RenderConfig.isNv21Input();
                    BeautyUtil.beautifySetIsEditor(true);
                    BeautyUtil.beautifyUseBeauty4JNI(false);
                    for (int i = 0; i < bitmaps.length; i++) {
                        boolean combine = false;
                        // A new renderer is built for each image and released at the end of its
                        // iteration.
                        com.lanrovo.render.engine.ImageRenderer editor = new com.lanrovo.render.engine.ImageRenderer(appState.appContext, com.melnetor.RenderConfig.getRenderFlags(true, combine), !reuseBuffer);
                        editor.setRealtime(false);
                        int w = bitmaps[i].getWidth();
                        int h = bitmaps[i].getHeight();
                        // Rounds down to multiples of 4 again so the NV21 buffer size matches the
                        // clipped bitmap.
                        w = w / 4 * 4;
                        h = (h / 4) * 4;

                        // Prepare preview buffer for render
                        byte[] picture = null;
                        if (reuseBuffer) {
                            picture = new byte[w * h * 3 / 2];
                            ImageTransUtil.compressBitmapToNv21(bitmaps[i], picture);
                        } else {
                            BeautyUtil.beautifyUnInitJNI();
                            BeautyUtil.beautifySetIsEditor(true);
                            if (beautyLevels[i] > 0.01) {
                                BeautyUtil.beautifyBitmapJNI(bitmaps[i], (int) (beautyLevels[i] * 100));
                            }
                            editor.setSourceBitmap(bitmaps[i]);
                        }

                        StickerSaveInfo info = stickerInfos[i];
                        if (info != null)
                            editor.setAspect(info.getAspect());
                        // Defaults for images without sticker data; a present StickerSaveInfo
                        // overrides rotation and mirroring below.
                        editor.setRotation(0, mirrors[i]);
                        editor.setPreviewRotation(0);
                        Filter filter = new Filter(appState.appContext, filters[i]);
                        editor.setFilter(filter, filterDegrees[i]);
                        editor.setParticles(particles[i]);
                        editor.setFaceRect(faceRects[i]);
                        editor.setStrength(strengths[i]);
                        editor.setVignette(vignettes[i]);
                        editor.setBlur(blurs[i]);
                        editor.setBrightness(brightnesses[i]);
                        BlingEffect.enabled = false;
                        if (info != null) {
                            editor.setPicOrientation(info.getPicOrientation());
                            // Landmarks and transforms are converted for the sticker's aspect; the
                            // NV21 path passes the buffer with the clipped size, while the bitmap
                            // path passes no data and the converted picture size.
                            info.setPictureSize(w, h);

                            float[][] stickerMarks = null;
                            if (info != null)
                                stickerMarks = info.getConvertMarks(info.getAspect());

                            float[][] sticker66 = null;
                            if (info != null)
                                sticker66 = info.getConvert66Marks(info.getAspect());

                            float[][] sticker3d = null;
                            if (info != null)
                                sticker3d = info.getConvert3DMarks(info.getAspect());

                            float[][] convertTrans = null;
                            if (info != null) {
                                convertTrans = info.getConvertTrans(info.getAspect());
                            }

                            // Sets a static orientation value used during detection, chosen from
                            // the preview mirror flag.
                            DetectUtils.IMAGE_ORIENT = VipChecker.getImageOrient(appState.appContext, info.isPreviewMirror() ? 1 : 0);
                            editor.setRotation(info.getRotation(), info.isPreviewMirror());
                            // Front-camera shots keep their recorded save-mirror choice; other
                            // shots always get true.
                            editor.setSaveMirror(info.isFrontCamera() ? info.isSaveMirror() : true);
                            Point pictureSize = info.getConvertPictureSize(info.getAspect());
                            editor.setPreviewRotation(info.getPreviewRotation());
                            editor.setPictureSize(pictureSize.x, pictureSize.y);
                            editor.setSticker(info.getCurrentStickerRes(), (StickerCallback) null);
                            FacialShapeLevel item = new FacialShapeLevel();
                            item.set(info.getFacialShapeLevel());
                            editor.setFacialShapeLevel(item);
                            if (reuseBuffer) {
                                editor.setFrameData(picture, w, h, stickerMarks, info.getEulerAngel(), sticker66, sticker3d, convertTrans, info.getImageScale(), info.getRotation());
                            } else {
                                editor.setFrameData(null, pictureSize.x, pictureSize.y, stickerMarks, info.getEulerAngel(), sticker66, sticker3d, convertTrans, info.getImageScale(), info.getRotation());
                            }

                            editor.setBeauty(beautyLevels[i]);
                            int[][] currentShow = info.getCurrentShow();
                            if (currentShow != null) {
                                editor.setCurrentShow(currentShow);
                            }
                        } else if (reuseBuffer) {
                            // Without sticker data, the NV21 path still needs its frame buffer,
                            // passed with no landmarks and rotation 0.
                            editor.setFrameData(picture, w, h, null, null, null, null, null, null, 0);
                        }
                        if (info != null) {
                            editor.setSlimFaceStrength(info.getSlimFaceStrength());
                            editor.setEnlargeEyeStrength(info.getEnlargeEyeStrength());
                        }
                        editor.setOffscreen(true);

                        // With sticker data the output is sized from the rendered texture, so a
                        // new bitmap replaces and recycles the source; otherwise the result is
                        // drawn back into the existing bitmap.
                        Texture texture = editor.renderTexture(true);
                        if (info != null) {
                            Bitmap result = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
                            editor.renderTo(result);
                            if (result != null) {
                                Bitmap bitmap = bitmaps[i];
                                if (bitmap != null && !bitmap.isRecycled())
                                    bitmap.recycle();
                                bitmaps[i] = result;
                            }
                        } else {
                            editor.renderTo(bitmaps[i]);
                        }
                        editor.release();
                    }
                } catch (Exception e) {
                }
                // Reached even if rendering throws, so the waiting render thread is always
                // released.
                collageView.setImages(bitmaps);
                synchronized (lock) {
                    lock[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!lock[0]) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Center-crops each bitmap to its cell's aspect ratio, skipping those within 0.01. For 1200 x
     * 900 (ratio 1.333) into a 1.0 cell, the unit rect 0..1 scales by 900 and centers, cropping
     * 150, 0, 900 x 900.
     */
    private void fitImagesToAspect() {
        for (int i = 0; i < bitmaps.length; i++) {
            float to = (float) collageLayout.getAspectRatio(i);
            Bitmap bitmap = bitmaps[i];
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float from = w / ((float)h);
            float offset = from - to;
            if (offset > -0.01f && offset < 0.01f)
                continue;

            Matrix matrix = new Matrix();
            RectF fromRect = new RectF(0, 0, to, 1);
            RectF toRect = new RectF(0, 0, w, h);
            matrix.setRectToRect(fromRect, toRect, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(fromRect);

            bitmaps[i] = Bitmap.createBitmap(bitmap, (int)fromRect.left, (int)fromRect.top, (int)fromRect.width(), (int)fromRect.height());
            // The view gets the cropped bitmap before the uncropped one is recycled.
            collageView.setImages(bitmaps);
            bitmap.recycle();
        }
    }

// -------------------------------------- Share and Save --------------------------------------------------//

    public void shareCollage() {
        saveCollage(new SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                shareUri = uri;
                sharePath = path;

                // The ad for this id is prepared in onResume. A ready ad is shown over the share
                // screen, which the user is on once the ad is closed.
                if (AdManager.isReady("16015_58448")) {
                    startShare();
                    AdManager.show("16015_58448");
                } else {
                    startShare();
                }
            }
        });

    }

    private void startShare() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(shareUri);
        intent.putExtra("shareImagePath", sharePath);
        // Request code 233 is what onActivityResult checks before honouring a "toback" class name.
        startActivityForResult(intent, 233);
    }

    interface SaveCallback {
        void onSaved(String path, Uri uri);
    }
    /** False when the save could not start (no storage or permission yet, or no rendering). */
    boolean saveCollage(final SaveCallback callback) {
        // Storage is checked first; a null renderThread means the GL surface never came up, so
        // there are no images to save yet.
        if (!StorageChecker.check(this))
            return false;

        if (renderThread == null)
            return false;
        NetworkUtil.runWithProgress(this, new Runnable() {
            @Override
            public void run() {
                try {
                    // Joining the render thread keeps the save from running before every image has
                    // been processed and cropped.
                    renderThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // When several output URIs are given, the loop keeps the last one as uri; its path
                // replaces the timestamp path only when resolvable: file scheme, or any scheme on
                // API 24 and up.
                ArrayList<Uri> uris = selfieSettings.getOutputUris();

                long timestamp = System.currentTimeMillis();
                String filePath = PathUtil.getSavePath(timestamp);
                MediaStoreUtil.getBackupPhotoInfo();

                String fileUriPath = null;
                Uri uri = null;
                if (uris != null && uris.size() > 0) {
                    for (Uri uriItem : uris) {
                        uri = uriItem;
                        if (uriItem.getScheme().equals("file")) {
                            fileUriPath = uriItem.getPath();
                        } else if (Build.VERSION.SDK_INT >= 24) {
                            fileUriPath = UriUtil.getPath(CollageActivity.this, uriItem);
                        }
                    }
                }


                if (!TextUtils.isEmpty(fileUriPath)) {
                    filePath = fileUriPath;
                }

                collageView.save(filePath);

                // A media store entry is made unless the save came from the camera start on API 24
                // or higher, in which case uri remains the caller's output URI.
                if(!startedFromCamera || Build.VERSION.SDK_INT < 24){
                    uri = MediaStoreUtil.insertImage(filePath, timestamp, 0, 0, null, getContentResolver());
                }
                if (!startedFromCamera) {
                    final Uri uriCopy = uri;
                    final String pathCopy = filePath;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(pathCopy, uriCopy);
                        }
                    });
                } else {
                    // Wait until the saved file exists before reading it back
                    int timeOut = 5000;

                    while (timeOut > 10) {
                        File file = new File(filePath);

                        if (file.exists()) {
                            break;
                        }

                        --timeOut;
                    }

                    // A file that cannot be decoded ends the activity without setting a result.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                    if (bitmap == null) {
                        finishWithoutAnimation();
                        return;
                    }

                    // Content-scheme outputs get a JPEG copy at quality 90; file-scheme outputs
                    // are not written here.
                    for (Uri u : uris) {
                        if (u != null) {
                            if (u.getScheme().equals("content")) {
                                OutputStream out = null;
                                try {
                                    out = getContentResolver().openOutputStream(u);

                                    if (out != null) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } finally {
                                    AppGlobals.closeQuietly(out);
                                }
                            }
                        }
                    }

                    Intent resultIntent = new Intent();
                    if (uri != null)
                        resultIntent.setData(uri);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finishWithoutAnimation();
                    return;
                }
            }
        }, handler);

        // Statistics
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("collage_path", collageData);
        map.put("water_mark", "" + selfieSettings.getWatermark());
        map.put("cell_count", "" + collageLayout.getCellCount());
        map.put("retake_times", "" + retakeTimes);
        map.put("water_mark_index", "" + selfieSettings.getWatermark());
        StatApi.onEvent(selfieSettings.appContext, "collage_click_save", map);
        return true;
    }

    // ---------- Click on collage------------------------------------------//
    @Override
    public void onCollageClick(CollageView view, int position) {
        // Returns the tapped cell index to the caller with the camera screen as the "toback"
        // target, then closes.
        Intent intent = new Intent();
        intent.putExtra("replace", position);
        intent.putExtra("toback", "com.seltezo.selfie.camera.CameraActivity");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // ---------- CollageEditorMode interfaces-------------------------------//
    @Override
    public void dismissPanel() {
        if(editPanel != null) {
            editPanel.hideWatermarkList();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Slides the toast up 100 dp while fading in from 0.1 over 150 ms. Removing the pending hide
     * task first makes repeated saves restart the 1000 ms timer instead of stacking hides; message
     * 4098 follows 500 ms later.
     */
    void showSaveToast() {
        findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);
        int offset = DisplayUtil.dpToPx(this, 100f);
        TranslateAnimation animation = new TranslateAnimation(0, 0, offset, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(150);
        alphaAnimation.setDuration(150);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animation);
        as.addAnimation(alphaAnimation);
        as.setFillEnabled(true);
        findViewById(R.id.pre_edit_save_toast_text).setAnimation(as);
        as.startNow();

        if (hideToastTask == null) {
            hideToastTask = new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.GONE);
                }
            };
        }
        toastHandler.removeCallbacks(hideToastTask);
        toastHandler.postDelayed(hideToastTask, 1000);
        handler.sendEmptyMessageDelayed(4098, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data, the request code and the result code are both ignored.
        if (data == null)
            return;

        if (requestCode == 233 && data != null && data.hasExtra("toback")) {
            String cls = data.getStringExtra("toback");
            // A "toback" naming another class is passed on to this activity's caller; the switch
            // below still runs afterward.
            if ( ! this.getClass().getCanonicalName().equals(cls)) {
                Intent intent = new Intent();
                intent.putExtra("toback", data.getStringExtra("toback"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        // Return type 1 stays here, 2 closes without a result, 3 only records that stickers were
        // requested, 4 and 5 are forwarded to the caller before closing; any other value goes to
        // the base class.
        switch (data.getIntExtra("shareActivityReturnType", 0)){
            case 1:
                break;
            case 2:
                finish();
                break;
            case 3:
                Log.v("CollageActivity", "RETURN_TYPE_OPEN_STICKER");
                this.stickerRequested = true;
                break;
            case 4: {
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 4);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
                break;
            case 5: {
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 5);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back on key up is offered to the edit panel first; it consumes the key when it
            // returns true.
            if (editPanel.handleBack())
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void dispatchMessage(Message msg) {
        // Only message 12289 is intercepted; renderThread is already started by then because
        // onSurfaceCreated starts it before sending.
        if (msg.what != 12289) {
            super.dispatchMessage(msg);
            return;
        }

        // The join keeps a progress indicator up until the render thread has finished preparing
        // every image.
        NetworkUtil.runWithProgress(this, new Runnable() {
            @Override
            public void run() {
                try {
                    renderThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, handler);
    }

    @Override
    public void onPaySuccess() {
        if(editPanel != null) {
            editPanel.onPaySuccess();
        }
    }
}
