package com.evdarel.shop.extension.model;

import android.app.Activity;
import android.content.Context;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.ResourceStore;


import java.io.File;

/**
 * Start-up of the shop module: keeps the application context for the shop's resources, which are
 * unpacked under files/shop_res/&lt;category&gt;/&lt;event name&gt;.
 */
public class ShopInitializer {
    private static Context appContext = null;
    /** The folder of the makeup packages (category 16), with a trailing "/". */
    public static String resourceRootPath = null;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        resourceRootPath = appContext.getFilesDir().getAbsolutePath() + "/makeup_v2/";
    }

    /** Where a package is unpacked: files/makeup_v2/&lt;event name&gt; for makeup, else files/shop_res/&lt;category&gt;/&lt;event name&gt;. */
    public static String getResourcePath(ShopResourcePackageV2 resource) {
        if (resource.getCategory() == 16) {
            return resourceRootPath + resource.getEventname();
        }
        return appContext.getFilesDir().getAbsolutePath() + "/shop_res/" + resource.getCategory() + "/" + resource.getEventname();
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
        File dir = resource.getCategory() == 16
                ? new File(context.getFilesDir(), "makeup_v2/" + resource.getEventname())
                : new File(context.getFilesDir(), "shop_res/" + resource.getCategory() + "/" + resource.getEventname());
        return dir.isDirectory();
    }

    /** 2: the package is unpacked already; 0: not yet. */
    public static int getPackageState(Context context, ShopResourcePackageV2 resource) {
        return hasLocalResource(context, resource) ? 2 : 0;
    }

    /** The download order of a product: its category. */
    public static int getPriority(com.melnetor.base.ProductInfo product) {
        return product.getCategory();
    }

    /** 2 when the package is downloaded already, else 0. */
    public static int getPurchaseState(Activity activity, ShopResourcePackageV2 pkg) {
        ProductInfo info = pkg.getResourceInfo();
        return ResourceStore.isDownloaded(info.getCategory(), info.getName()) ? 2 : 0;
    }

    public static ProductInfo toPurchasePackage(ShopResourcePackageV2 pkg) {
        return pkg.getResourceInfo();
    }

    public static ProductInfo toPurchasePackage(ProductInfo info) {
        return info;
    }

    /** Where the shop unpacked a resource: files/shop_res/&lt;category&gt;/&lt;name&gt;. */
    public static String toPackageInfo(ProductInfo info) {
        return new File(appContext.getFilesDir(), "shop_res/" + info.getCategory() + "/" + info.getName()).getAbsolutePath();
    }

    /** The package of a shop resource the editor has (for its download). */
    public static ShopResourcePackageV2 getResourcePackage(ProductInfo info) {
        return new ShopResourcePackageV2(info);
    }
}
