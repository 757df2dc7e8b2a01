package com.evdarel.advanceditor.shop.mvp.model;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;

/**
 * Where a store package is unpacked: files/makeup_v2/&lt;name&gt; for makeup (category 16), else
 * files/shop_res/&lt;category&gt;/&lt;name&gt;.
 */
public class ResourcePaths {

    public static String getResourcePath(ResourceInfo resource) {
        String root = AdvanceEditorSdk.getInstance().context.getFilesDir().getAbsolutePath();
        String folder = resource.getCategory() == 16 ? "makeup_v2" : "shop_res/" + resource.getCategory();
        return root + "/" + folder + "/" + resource.getEventname();
    }
}
