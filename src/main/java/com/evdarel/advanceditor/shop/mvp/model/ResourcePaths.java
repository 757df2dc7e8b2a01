package com.evdarel.advanceditor.shop.mvp.model;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;

import android.content.Context;

import java.io.File;

/**
 * Where a store package is unpacked: files/makeup_v2/&lt;name&gt; for makeup (category 16), else
 * files/shop_res/&lt;category&gt;/&lt;name&gt;.
 */
public class ResourcePaths {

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
        String folder = resource.getCategory() == 16 ? "makeup_v2" : "shop_res/" + resource.getCategory();
        return root + "/" + folder + "/" + resource.getEventname();
    }
}
