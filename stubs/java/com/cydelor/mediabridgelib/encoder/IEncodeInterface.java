// Stand-in for the video encoder's interface (the codec is not rebuilt here).
package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * The calls an encoder takes: GL surface, texture updates, recording, watermark, callbacks and
 * release.
 */
public interface IEncodeInterface {
    void setGLSurfaceView(GLSurfaceView view);

    void init();

    void startRecord(Context context, String path, int rotation);

    void stopRecord();

    void resetRecord();

    boolean attachEdgeTime();

    void updateTexture(Context context, Texture texture, int width, int height, int fps);

    void setWaterMark(Watermark watermark);

    void setVideoRecorderCallBack(VideoRecorderCallBack callback);

    void setOnRecorderErrorListener(OnRecorderErrorListener listener);

    void release();

    void setMaxRecordDuration(int millis);

    void delVideo();

    void finish();
}
