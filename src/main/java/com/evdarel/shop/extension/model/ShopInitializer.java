package com.evdarel.shop.extension.model;

import android.content.Context;

/**
 * Start-up of the shop module: keeps the application context for the shop's resources.
 */
public class ShopInitializer {
    private static Context appContext = null;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
