// Stand-in for the video codec's error listener (not rebuilt here).
package com.cydelor.bzmedia.listener;

public interface OnRecorderErrorListener {
    void onVideoError(int what, int extra);

    void onAudioError(int what, String msg);
}
