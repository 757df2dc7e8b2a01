package com.evdarel.advanceditor.shop.mvp.model;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import android.content.Context;

import java.io.File;

/**
 * Where a store package is unpacked: files/makeup_v2/&lt;name&gt; for makeup (category 16),
 * files/stamp/&lt;name&gt; for stickers (7, where the sticker pages read them), else
 * files/shop_res/&lt;category&gt;/&lt;name&gt;; the alternate path is the same with ".new".
 */
public class ResourcePaths {

    public static String getResourcePath(ShopResourcePackageV2 resource) {
        String root = AdvanceEditorSdk.getInstance().context.getFilesDir().getAbsolutePath();
        String folder = resource.getCategory() == 16 ? "makeup_v2" : resource.getCategory() == 7 ? "stamp" : "shop_res/" + resource.getCategory();
        return root + "/" + folder + "/" + resource.getEventname();
    }

    /** Where a resource of the editor lives once downloaded. */
    public static String getPath(ResourceInfo resource) {
        return getResourcePath(resource);
    }

    public static String getLocalPath(ResourceInfo resource) {
        return getResourcePath(resource);
    }

    public static String getDownloadPath(ResourceInfo resource) {
        return getResourcePath(resource);
    }

    public static boolean isLocalExists(Context context, ResourceInfo resource) {
        return new File(getResourcePath(resource)).isDirectory();
    }

    public static String getResourcePath(ResourceInfo resource) {
        String root = AdvanceEditorSdk.getInstance().context.getFilesDir().getAbsolutePath();
        String folder = resource.getCategory() == 16 ? "makeup_v2" : resource.getCategory() == 7 ? "stamp" : "shop_res/" + resource.getCategory();
        return root + "/" + folder + "/" + resource.getEventname();
    }

    public static String getAltPath(ShopResourcePackageV2 resource) {
        return getResourcePath(resource) + ".new";
    }

    /** 2 when the package is already unpacked at its alternate path, else 0. */
    public static int getDownloadState(ShopResourcePackageV2 resource) {
        return new File(getAltPath(resource)).isDirectory() ? 2 : 0;
    }

    /** True when the package's folder holds files. */
    public static boolean isDownloaded(Context context, ShopResourcePackageV2 resource) {
        String[] files = new File(getResourcePath(resource)).list();
        return files != null && files.length > 0;
    }

    /** Removes the package's folder and zip, as a failed download leaves them. */
    static void delete(ShopResourcePackageV2 resource) {
        String path = getResourcePath(resource);
        deleteTree(new File(path));
        new File(path + ".zip").delete();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** The folder of a package of an editor page's list. */
    public static String getPackagePath(ShopResourcePackageV2 resource) {
        return getResourcePath(resource);
    }

    /** The package's state for an editor page's list (2: unpacked at its alternate path). */
    public static int getState(Context context, ShopResourcePackageV2 resource) {
        return getDownloadState(resource);
    }
}
