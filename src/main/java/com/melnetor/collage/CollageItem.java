package com.melnetor.collage;

import android.content.Context;

/**
 * A collage of the camera's list: its name is the template folder's, its lock state 1 (until a
 * share unlocks it) where the template's collage.json says "lock": 1.
 */
public class CollageItem extends CollageSession {
    public String name;
    private final int lockState;

    public CollageItem(Context context, String path, int lockState) {
        super(context, path);
        this.name = path.substring(path.lastIndexOf('/') + 1);
        this.lockState = lockState;
    }

    public int getLockState() {
        if (lockState == 1 && context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE)
                .getBoolean("isCollageFaceBookUnlocked", false)) {
            return 0;
        }
        return lockState;
    }

    public double getRatio() {
        return getAspectRatio();
    }
}
