// Stand-in for the media library's native video encoder (camera frames to a video file): each segment's file holds one line a frame it was given.
package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoEncoder implements IEncodeInterface {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Long> segments = new ArrayList<>();
    private final StringBuilder frames = new StringBuilder();
    private VideoRecorderCallBack callback;
    private String path;
    private long start;
    private int maxMillis;

    @Override
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    @Override
    public void init() {
    }

    @Override
    public synchronized void startRecord(Context context, String path, int rotation) {
        this.path = path;
        start = SystemClock.uptimeMillis();
        frames.setLength(0);
        frames.append("rotation ").append(rotation).append('\n');
    }

    @Override
    public synchronized void stopRecord() {
        if (path == null) {
            return;
        }
        final long millis = SystemClock.uptimeMillis() - start;
        String written = path;
        path = null;
        try (FileOutputStream out = new FileOutputStream(written)) {
            out.write(frames.append("end ").append(millis).append('\n').toString().getBytes("UTF-8"));
            segments.add(millis);
        } catch (IOException e) {
            written = "";
        }
        final VideoRecorderCallBack target = callback;
        final String done = written;
        if (target != null) {
            target.onProcess(millis);
            // The file is told as the encoder's thread finishes it: after the call that stopped it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onVideoStop(done);
                }
            });
        }
    }

    @Override
    public synchronized void resetRecord() {
        path = null;
    }

    @Override
    public synchronized boolean attachEdgeTime() {
        long total = path == null ? 0 : SystemClock.uptimeMillis() - start;
        for (long millis : segments) {
            total += millis;
        }
        return maxMillis > 0 && total >= maxMillis;
    }

    @Override
    public synchronized void updateTexture(Context context, Texture texture, int width, int height, int fps) {
        if (path == null) {
            return;
        }
        frames.append("frame ").append(width).append('x').append(height).append(' ').append(fps).append('\n');
        if (callback != null) {
            callback.onProcess(SystemClock.uptimeMillis() - start);
        }
    }

    @Override
    public void setWaterMark(Watermark watermark) {
    }

    @Override
    public void setVideoRecorderCallBack(VideoRecorderCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
    }

    @Override
    public synchronized void release() {
        path = null;
        segments.clear();
    }

    @Override
    public void setMaxRecordDuration(int millis) {
        maxMillis = millis;
    }

    @Override
    public synchronized void delVideo() {
        if (!segments.isEmpty()) {
            segments.remove(segments.size() - 1);
        }
    }

    @Override
    public synchronized void finish() {
        segments.clear();
    }
}
