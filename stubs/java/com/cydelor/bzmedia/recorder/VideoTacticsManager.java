// Stand-in for the video codec's size policy (not rebuilt here): videos are 720 wide.
package com.cydelor.bzmedia.recorder;

public class VideoTacticsManager {

    public static class VideoSize {
        public int getVideoWidth() {
            return 720;
        }
    }

    public static VideoSize getFitVideoSize(int screenWidth, int screenHeight) {
        return new VideoSize();
    }
}
