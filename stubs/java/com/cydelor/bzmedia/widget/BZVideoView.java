// Stand-in for the BZMedia native video player view: a VideoView that opens and plays the given file.
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.cydelor.bzmedia.bean.ViewPort;

/**
 * Plays through Android's VideoView; setPrepareSyn is ignored, and the reported viewport has the
 * view's width and the video's aspect, or the view's height when fitting.
 */
public class BZVideoView extends BZBaseGLSurfaceView {
    private boolean loop = false;
    private boolean fitFullView = false;
    private OnViewportCalcCompleteListener viewportListener;

    public BZVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(loop);
                if (viewportListener != null) {
                    ViewPort port = new ViewPort();
                    port.width = getWidth();
                    port.height = fitFullView ? getHeight() : getWidth() * mp.getVideoHeight() / Math.max(1, mp.getVideoWidth());
                    viewportListener.onViewportCalcCompleteListener(port);
                }
            }
        });
    }

    public void setPlayLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPrepareSyn(boolean sync) {
    }

    public void setDataSource(String path) {
        setVideoPath(path);
    }

    public void setOnViewportCalcCompleteListener(OnViewportCalcCompleteListener listener) {
        viewportListener = listener;
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    public void release() {
        stopPlayback();
    }
}
