package com.evdarel.shop.state;

import android.content.Context;

import com.melnetor.selfie.AppContext;

/**
 * Whether the app shows ads: not once the VIP subscription is bought.
 */
public class ShopState {

    public static boolean isAdEnabled(Context context) {
        return !AppContext.getInstance().isAdFree();
    }
}
