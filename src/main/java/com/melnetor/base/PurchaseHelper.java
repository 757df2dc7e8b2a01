package com.melnetor.base;

/** UnlockManager under the names the pre-editor uses. */
public class PurchaseHelper extends UnlockManager {

    public static int getLockType(int type, String key) {
        return getUnlockStatus(type, key);
    }

    public static void unlock(int state, int type, String key) {
        recordUnlock(state, type, key);
    }
}
