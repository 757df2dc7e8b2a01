package com.melnetor.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import com.melnetor.trans.ImageTransUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

/**
 * The camera device on Robolectric (registered in robolectric.properties): two cameras (0 back,
 * sensor at 90 degrees; 1 front, at 270); a started preview sends one NV21 frame of the picture,
 * a focus succeeds, and a picture is the JPEG of the image file that the system property
 * "camera.image" names, else a plain generated frame. createSurfaces gives the preview's
 * SurfaceView its surface.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
    public static final String IMAGE_PROPERTY = "camera.image";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback previewCallback;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = cameraId == 1 ? 270 : 90;
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        previewCallback = callback;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        final Camera.PreviewCallback callback = previewCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isPreviewing()) {
                        callback.onPreviewFrame(previewFrame(), camera);
                    }
                }
            });
        }
    }

    @Override
    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, camera);
            }
        });
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    jpeg.onPictureTaken(pictureData(), camera);
                }
            });
        }
    }

    /** The picture: the named image file's bytes when it is a JPEG, else that image (or a frame) as JPEG. */
    public static byte[] pictureData() {
        String path = System.getProperty(IMAGE_PROPERTY);
        try {
            if (path != null) {
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
                    return bytes;
                }
                Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (image != null) {
                    return jpeg(image);
                }
            }
        } catch (Exception e) {
            // a file that cannot be read gives the generated frame
        }
        return jpeg(generatedFrame());
    }

    private static Bitmap generatedFrame() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / WIDTH, y * 255 / HEIGHT, 128));
            }
        }
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A preview frame of the current preview size, in NV21: the picture scaled to it. */
    private byte[] previewFrame() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size == null ? WIDTH : size.width / 2 * 2;
        int h = size == null ? HEIGHT : size.height / 2 * 2;
        byte[] jpeg = pictureData();
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        byte[] frame = new byte[w * h * 3 / 2];
        ImageTransUtil.compressBitmapToNv21(Bitmap.createScaledBitmap(picture, w, h, true), frame);
        return frame;
    }

    /**
     * Creates (and sizes) the surface of every SurfaceView under root, as a device does once the
     * window shows: Robolectric's SurfaceView holder only keeps its callbacks.
     */
    public static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            SurfaceView view = (SurfaceView) root;
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new java.util.ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
