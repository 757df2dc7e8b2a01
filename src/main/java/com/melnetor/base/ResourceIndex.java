/*
 * Lists the folder names of a shop category's downloaded resources, newest first by last-modified
 * time, with makeup (16) read from its own folder.
 */
package com.melnetor.base;

import com.melnetor.util.AppGlobals;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The downloaded resources of a shop category, newest first: the folders under files/makeup_v2
 * (makeup, category 16) or files/shop_res/&lt;category&gt;.
 */
public class ResourceIndex {

    public static String[] getResourceNames(int category) {
        String folder = category == 16 ? "makeup_v2" : "shop_res/" + category;
        File[] dirs = new File(AppGlobals.getInstance().context.getFilesDir(), folder).listFiles();
        // listFiles gives null when the folder is missing or unreadable, so an empty array is
        // returned then.
        if (dirs == null) {
            return new String[0];
        }
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts in descending order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        String[] names = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            names[i] = dirs[i].getName();
        }
        return names;
    }
}
