package com.seltezo.selfie.widget;

import android.app.Activity;

import com.melnetor.base.ProductInfo;
import com.melnetor.base.SubscribeCallback;

/**
 * The least that the gallery collage needs until the editor's issue brings this class: an unlock
 * by an ad or a share is not offered here, so the resource stays locked.
 */
public class ResourceUnlockUtil {
    public void unlock(Activity activity, ProductInfo info, SubscribeCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
