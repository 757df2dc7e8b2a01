package com.melnetor.base;

/**
 * Told whether a purchase or unlock went through.
 */
public interface SubscribeCallback {
    void onResult(boolean success);
}
