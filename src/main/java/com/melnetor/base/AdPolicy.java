package com.melnetor.base;

/** UnlockManager under the name the pre-editor uses (2 and 3 are the ad and share unlocks). */
public class AdPolicy extends UnlockManager {

    public static int getPolicy(int type, String key) {
        return getUnlockStatus(type, key);
    }
}
