package com.evdarel.shop.extension.model;

import android.content.Context;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;

import com.melnetor.base.ProductInfo;

import java.io.File;

/**
 * Start-up of the shop module: keeps the application context for the shop's resources, which are
 * unpacked under files/shop_res/&lt;category&gt;/&lt;event name&gt;.
 */
public class ShopInitializer {
    private static Context appContext = null;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The name a package's resources go by: its event name. */
    public static String getEventName(ShopResourcePackageV2 resource) {
        return resource.getEventname();
    }

    /** The name of a package that is unpacked already: "local_" and its event name. */
    public static String getLocalEventName(ShopResourcePackageV2 resource) {
        return "local_" + resource.getEventname();
    }

    public static boolean hasLocalResource(Context context, ShopResourcePackageV2 resource) {
        File dir = new File(context.getFilesDir(), "shop_res/" + resource.getCategory() + "/" + resource.getEventname());
        return dir.isDirectory();
    }

    /** The package of a shop resource the editor has (for its download). */
    public static ShopResourcePackageV2 getResourcePackage(ProductInfo info) {
        return new ShopResourcePackageV2(info);
    }
}
