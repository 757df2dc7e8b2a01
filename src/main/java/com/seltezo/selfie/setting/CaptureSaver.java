/*
 * Saves a captured camera picture. savePicture starts a worker thread that checks storage, then
 * calls renderToFile. renderToFile queues a one-off RenderEngine job on the camera view's GL
 * thread and blocks on a lock until that job has written the JPEG and filled in its size. On the
 * two-step path the JPEG is decoded and cropped into an NV21 buffer, and applyEffects copies
 * filter, beauty, face and sticker state into the engine; otherwise the JPEG goes to the engine
 * directly. Success registers the file with the gallery, the media scanner and the feedback list,
 * then calls onSaved on the UI thread; failure calls onSaveFailed on the worker thread.
 */
package com.seltezo.selfie.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.melnetor.RenderConfig;
import com.melnetor.util.ExifUtils;
import com.melnetor.util.PathUtils;
import com.melnetor.util.StorageUtils;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.trans.ImageTransUtil;
import com.edmodo.cropper.CropUtil;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.camera.view.FaceCameraView;
import com.seltezo.selfie.setting.feedback.FeedbackFiles;
import com.evdarel.sticker.info.StickerInfoManager;
import com.evdarel.watermark.WatermarkProvider;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.view.FilterView;
import com.cydelor.common.utils.JpegUtils;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.detect.DetectUtils;

import java.io.File;
import java.util.List;

public abstract class CaptureSaver {
    /**
     * Set once in the constructor to a fixed label and not read by the code here.
     */
    private final String modeName;

    private CameraActivity cameraActivity;

    /**
     * Receives the failure message (what 4100, arg1 the save-failed string resource) sent when
     * rendering yields no usable size.
     */
    private Handler handler;
    private FaceCameraView cameraView;

    public CaptureSaver(CameraActivity activity, Handler uiHandler, FaceCameraView cameraView) {
        modeName = "FastSelfieMode";
        cameraActivity = activity;
        handler = uiHandler;
        this.cameraView = cameraView;
    }

    /**
     * Returns at once and does all saving on a new thread, because renderToFile blocks until the
     * GL thread finishes. The timestamp taken first names the file and is also passed to the
     * gallery insert.
     */
    public void savePicture(final byte[] data, final float rate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long dataTake = System.currentTimeMillis();

                // check sdcard
                if (!StorageUtils.isSdcardAvailable()) {
                    // Runs on the worker thread, not the UI thread, as in the other failure path
                    // below.
                    onSaveFailed();
                    return;
                }
                String path = PathUtils.getSavePath(dataTake);
                android.graphics.Point point = renderToFile(data, path, rate);
                // Read before the size check, so it is fetched even when rendering failed.
                int orientation = ExifUtils.getOrientation(path);
                // A null or non-positive size means nothing usable was written. An interrupted
                // wait in renderToFile can leave the point at 0,0 and also end up here.
                if (point == null || point.x <= 0 || point.y <= 0) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = R.string.save_failed_tips;
                    msg.arg2 = 0;
                    msg.what = 4100;
                    handler.sendMessage(msg);
                    onSaveFailed();
                } else {
                    // The size argument is the pixel count, e.g. a 1080 x 1444 picture passes
                    // 1559520.
                    StorageUtils.insertImage(path, dataTake, orientation, point.x * point.y, null, cameraActivity.getContentResolver()); // gallery
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(path));
                    mediaScanIntent.setData(contentUri);
                    cameraActivity.sendBroadcast(mediaScanIntent);
                    FeedbackFiles.getInstance(cameraActivity.getApplicationContext()).addFile(path);

                    // onSaved is posted to the UI thread, unlike onSaveFailed, which runs on this
                    // thread.
                    cameraActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSaved();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * An index of 0 means no watermark and returns null; a positive index picks that entry from
     * the provider's list.
     */
    public Watermark getWatermark() {
        Watermark wm=null;
        int index = AppContext.getInstance().getWatermarkIndex();
        if (index > 0) {
            List<Watermark> watermarkList = WatermarkProvider.getWatermarks();
            wm = watermarkList.get(index);
        }
        return wm;
    }

    /**
     * Renders the picture into path and returns its written width and height. The calling thread
     * waits on notifyLocker until the GL job sets rendered[0]. The flag is checked in a loop, so a
     * wakeup that comes before the job has finished leads to another wait. If the wait is
     * interrupted, the method returns early with whatever the point holds, which is 0,0 if the job
     * has not yet copied the size.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private Point renderToFile(final byte[] data, final String path, final float rate) {
        final Object notifyLocker = new Object();
        final boolean[] rendered = new boolean[1];
        final android.graphics.Point point = new android.graphics.Point();

        // render on the GL thread and block until the picture is written
        cameraView.renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // A two-step save feeds a cropped NV21 frame plus face and sticker data through
                // applyEffects; otherwise the raw JPEG is passed in and the camera view sets the
                // sticker. The flag also gives the engine's last constructor argument, as its
                // negation.
                boolean using2Step = RenderConfig.isTwoStepSave();
                RenderEngine engine = new RenderEngine(
                        cameraView.getContext(), RenderConfig.create(true, false), !using2Step);
                engine.setFrontCamera(cameraView.getCameraId() == Facing.FRONT.value());

                engine.setRotationEnabled(false);

                // Mirroring applies unless the activity disables it; applyEffects uses this flag
                // to choose where the rotation comes from.
                boolean needReverseH = !cameraActivity.isMirrorDisabled();
                if (using2Step) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Only the bounds are decoded, so no bitmap is allocated for this step.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                    int srcWidth = opt.outWidth;
                    int srcHeight = opt.outHeight;
                    int rotate = JpegUtils.getRotation(data);
                    // swap width and height for rotated pictures
                    if (rotate % 180 != 0) {
                        int tmp = srcWidth + srcHeight;
                        srcHeight = tmp - srcHeight;
                        srcWidth = tmp - srcHeight;
                    }

                    CropUtil cropUtil = new CropUtil();

                    Rect rect = PreviewEditorFilterView.getCropRect(
                            srcWidth, srcHeight, rate);
                    int destWidth = rect.width();
                    int destHeight = rect.height();
                    int reduce = 4;
                    // Both sides are rounded down to multiples of 4, and the rect is shrunk to
                    // match, so the NV21 buffer size comes out exact. For example, a 1083 x 1445
                    // crop becomes 1080 x 1444, and the buffer holds 1080 * 1444 * 3 / 2 = 2339280
                    // bytes: a full luma plane plus half that again for the interleaved chroma.
                    destWidth = destWidth / reduce * reduce;
                    destHeight = destHeight / reduce * reduce;
                    rect.right = rect.left + destWidth;
                    rect.bottom = rect.top + destHeight;
                    byte[] yuv = new byte[destWidth * destHeight * 3 / 2]; // alloc
                    int yuv_w = destWidth;
                    int yuv_h = destHeight;

                    Bitmap bmp = cropUtil.cropToBitmap(data, rect);
                    // compress
                    ImageTransUtil.compressJpegToNv21(bmp, yuv, 0, yuv_w, yuv_h);
                    // set to engine
                    engine.setNv21Data(yuv, yuv_w, yuv_h);
                    applyEffects(cameraView, engine, rate, needReverseH, yuv, yuv_w, yuv_h);
                    engine.setBeauty(cameraView.getBeauty());

                } else {
                    engine.setJpegData(data, cameraView.getBeauty());
                    cameraView.setEngineSticker(engine, rate, needReverseH);
                    engine.setBeauty(cameraView.getBeauty());
                }

                engine.setSlimFaceStrength(cameraView.getSlimFaceStrength());
                engine.setEnlargeEyeStrength(cameraView.getEnlargeEyeStrength());
                // The ratio is passed to the engine only when it differs from 0.75.
                if (rate != 0.75) {
                    engine.setAspectRatio(rate);
                }
                engine.setSaveMode(true);

                // getWatermark repeats the index check, so wm stays null when the stored index is
                // 0.
                Watermark wm=null;
                if(AppContext.getInstance().getWatermarkIndex()>0) {
                    wm=getWatermark();
                }
                engine.setWatermark(wm);
                engine.setOutputToFile(true);
                // Writes the file on this GL thread; the returned size is copied into the shared
                // point before the waiting thread is woken.
                Point tempPoint = engine.saveToFile(path, null);
                point.x = tempPoint.x;
                point.y = tempPoint.y;

                // A new engine is created for each save and released before the waiter is
                // signalled.
                engine.release();
                // The flag is set under the same lock the waiter holds, so a notify that comes
                // before the waiter starts waiting is not lost: the waiter sees the flag and skips
                // the wait.
                synchronized (notifyLocker) {
                    rendered[0] = true;
                    notifyLocker.notify();
                }
            }
        });
        try {
            synchronized (notifyLocker) {
                while (!rendered[0]) {
                    notifyLocker.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Copies the view's beauty, filter, particle, vignette, blur and brightness settings into the
     * engine. It then takes sticker and face data from StickerInfoManager, sized to the NV21
     * frame. The face marks are converted for the crop rate so that they line up with the cropped
     * yuv buffer.
     */
    public void applyEffects(final FilterView mFilterView, final RenderEngine engine, final float rate, final boolean needReverseH,
                             byte[] yuv, int yuv_w, int yuv_h) {
        engine.setBeauty(mFilterView.getBeauty());
        // A first rotation of 0; it is replaced below when the view has a renderView.
        engine.setRotation(0, mFilterView.isFlipEnabled());
        engine.setFilter(mFilterView.getFilter(), cameraActivity.getFilterParam());
        engine.setPreviewRotation(0);
        engine.setParticles(mFilterView.getParticles());
        engine.setFilterStrength(mFilterView.getFilterStrength());
        engine.setVignette(mFilterView.getVignette());
        engine.setBlur(mFilterView.getBlur());
        engine.setBrightness(mFilterView.getBrightness());
        engine.setFaceRect(mFilterView.getFaceRect());

        StickerSaveInfo stickerSaveInfo = StickerInfoManager.getInstance().getStickerInfo();
        stickerSaveInfo.setPictureSize(yuv_w, yuv_h);
        float[][] faceMarks = stickerSaveInfo != null ? stickerSaveInfo.getConvertMarks(rate) : null;
        float[][] face3DMark = stickerSaveInfo != null ? stickerSaveInfo.getConvert66Marks(rate) : null;
        float[][] faceNewMark = stickerSaveInfo != null ? stickerSaveInfo.getConvert3DMarks(rate) : null;
        float[][] convertTrans = stickerSaveInfo != null ? stickerSaveInfo.getConvertTrans(rate) : null;
        if (mFilterView.renderView != null) {
            FacialShapeLevel facialShapeLevel = new FacialShapeLevel();
            facialShapeLevel.set(mFilterView.renderView.getFacialShapeLevel());
            engine.setFacialShapeLevel(facialShapeLevel);
            if (engine != null) {
                engine.setStickerEnabled(true);
                // With mirroring, the rotation comes from the saved sticker info. Without it, the
                // view's image rotation plus DetectUtils.IMAGE_ORIENT is used, wrapped into
                // 0..359, so a sum of 450 becomes 90.
                if (needReverseH) {
                    if (stickerSaveInfo != null) {
                        engine.setRotation(stickerSaveInfo.getRotation(), mFilterView.isMirrorEnabled());
                    }
                } else {
                    engine.setRotation((mFilterView.getImageRotation() + DetectUtils.IMAGE_ORIENT) % 360,
                            mFilterView.isMirrorEnabled());
                }

                // When mirroring is off, flip is always set to true.
                engine.setFlip(mFilterView.isMirrorEnabled() ? mFilterView.isFlipEnabled() : true);
                if (stickerSaveInfo != null) {
                    engine.setPictureOrientation(stickerSaveInfo.getPicOrientation());
                    android.graphics.Point convertPicSize = stickerSaveInfo.getConvertPictureSize(rate);
                    engine.setPreviewRotation(stickerSaveInfo.getPreviewRotation());
                    engine.setPictureSize(convertPicSize.x, convertPicSize.y);
                    engine.setMainRotation(stickerSaveInfo.getPreviewRotation());

                    engine.setFaceRect(stickerSaveInfo.getFaceRect());
                    engine.setSticker(stickerSaveInfo.getCurrentStickerRes(), null);
                    // The face data uses the same NV21 buffer and size that were set as the
                    // engine's input.
                    engine.setFaceData(yuv, yuv_w, yuv_h, faceMarks,
                            stickerSaveInfo.getEulerAngel(), face3DMark,
                            faceNewMark, convertTrans,
                            stickerSaveInfo.getImageScale(), 0);
                    int[][] currentShow = stickerSaveInfo.getCurrentShow();
                    // currentShow is optional and is passed only when present.
                    if (currentShow != null) {
                        engine.setCurrentShow(currentShow);
                    }
                }
            }
        }
    }

    /**
     * Called on the UI thread after the file has been written and registered.
     */
    protected abstract void onSaved();

    /**
     * Called on the saving thread when storage is unavailable or rendering produced no usable
     * size.
     */
    protected abstract void onSaveFailed();
}
