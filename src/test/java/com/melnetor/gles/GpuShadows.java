package com.melnetor.gles;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.View;
import android.view.TextureView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The GPU's stand-in on Robolectric (registered in robolectric.properties, with the EGL stand-in in
 * com.google.android.gles_jni): a GLSurfaceView or TextureView gets its surface when it is attached
 * to a window; GL calls do nothing and hand out names, except that a texture keeps the bitmap
 * uploaded to it and glReadPixels reads back the texture attached to the bound framebuffer.
 */
public class GpuShadows {
    private static final Map<Integer, Bitmap> textures = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> attachments = new ConcurrentHashMap<>();
    private static volatile int boundTexture = 0;
    private static volatile int boundFramebuffer = 0;

    @Implements(GLES20.class)
    public static class ShadowGles extends ShadowGLES20 {
        @Implementation
        protected static void glBindTexture(int target, int texture) {
            boundTexture = texture;
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] names, int offset) {
            for (int i = 0; i < n; i++) {
                textures.remove(names[offset + i]);
            }
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            boundFramebuffer = framebuffer;
        }

        @Implementation
        protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
            attachments.put(boundFramebuffer, texture);
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            Integer texture = attachments.get(boundFramebuffer);
            Bitmap bitmap = texture == null ? null : textures.get(texture);
            if (bitmap != null) {
                Bitmap.createBitmap(bitmap, x, y, width, height).copyPixelsToBuffer((ByteBuffer) pixels);
            }
        }
    }

    @Implements(GLUtils.class)
    public static class ShadowGlUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            textures.put(boundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** GLSurfaceView's GL: a GL10 that does nothing (the JVM's EGL context cannot hand one over). */
    @Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
    public static class ShadowEglHelper {
        @Implementation
        protected GL createGL() {
            return (GL) Proxy.newProxyInstance(GL.class.getClassLoader(), new Class<?>[]{GL.class, GL10.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getReturnType() == int.class ? (Object) 0 : null;
                        }
                    });
        }
    }

    /** A GLSurfaceView's surface: created and sized once the view is attached to a window. */
    @Implements(GLSurfaceView.class)
    public static class ShadowGLSurface extends ShadowGLSurfaceView {
        @RealObject
        private GLSurfaceView view;

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            view.surfaceCreated(view.getHolder());
            view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        }
    }

    /** A TextureView's surface: handed to its listener once the view is attached to a window. */
    @Implements(TextureView.class)
    public static class ShadowTexture extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void onAttachedToWindow() {
            reflector(TextureReflector.class, view).onAttachedToWindow();
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureReflector {
        @Direct
        void onAttachedToWindow();
    }

    /** Shows the view as an activity's content, so it gets its size and surface. */
    public static void attach(View view) {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the latch, running the main looper meanwhile; fails after five seconds. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Assert.assertEquals(0, latch.getCount());
    }

    /** An 8x6 picture whose every pixel differs. */
    public static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 48; i++) {
            bitmap.setPixel(i % 8, i / 8, Color.rgb(i * 5, 255 - i * 5, i * 3));
        }
        return bitmap;
    }
}
