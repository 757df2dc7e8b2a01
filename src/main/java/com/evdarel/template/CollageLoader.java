package com.evdarel.template;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The templates on the device: the assets under "collage" and the ones downloaded to
 * files/new_collage_list or by the shop to files/shop_res/9. A template fits when its name carries the photo count; one photo fits
 * every template.
 */
public class CollageLoader {
    public static List<CollageItem> loadCollages(Context context, int photoCount) {
        List<CollageItem> items = new ArrayList<>();
        try {
            for (String name : context.getAssets().list("collage")) {
                if (photoCount == 1 || CollageUtil.parseCount(name) == photoCount) {
                    items.add(new CollageItem(context, "collage/" + name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String folder : new String[]{"new_collage_list", "shop_res/9"}) {
            File[] downloaded = new File(context.getFilesDir(), folder).listFiles();
            for (File dir : downloaded == null ? new File[0] : downloaded) {
                if (dir.isDirectory() && (photoCount == 1 || CollageUtil.parseCount(dir.getName()) == photoCount)) {
                    items.add(new CollageItem(context, dir.getAbsolutePath()));
                }
            }
        }
        return items;
    }
}
