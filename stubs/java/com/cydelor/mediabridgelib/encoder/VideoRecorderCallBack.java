// Stand-in for the video encoder's progress callback (not rebuilt here).
package com.cydelor.mediabridgelib.encoder;

public interface VideoRecorderCallBack {
    void onVideoStop(String path);

    void onProcess(long progress);
}
