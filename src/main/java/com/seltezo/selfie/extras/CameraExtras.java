package com.seltezo.selfie.extras;

/** What the camera opens the gallery for: photos (false) or videos. */
public class CameraExtras {
    private boolean video;

    public boolean getMode() {
        return video;
    }
}
