package com.melnetor.base;

/** UnlockManager under the name the camera panel uses. */
public class LockStateUtil extends UnlockManager {

    public static int getLockState(int type, String key) {
        return getUnlockStatus(type, key);
    }
}
