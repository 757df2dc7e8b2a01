package com.evdarel.advanceditor.stampdata;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker sets on the device: the time stamps, the sets in the assets ("stamp/") and those
 * downloaded from the shop (files/stamp/).
 */
public class StampCategoryManager {
    private static final StampCategoryManager instance = new StampCategoryManager();

    public static StampCategoryManager getInstance() {
        return instance;
    }

    /**
     * The names of the asset folder's children (each once: an asset manager that lists the files
     * below them gives their first path part).
     */
    public static List<String> listAssets(Context context, String folder) {
        List<String> names = new ArrayList<>();
        try {
            String[] paths = context.getAssets().list(folder);
            if (paths != null) {
                for (String path : paths) {
                    String name = path.split("/")[0];
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    public static List<StampCategory> loadCategories(Context context) {
        List<StampCategory> categories = new ArrayList<>();
        categories.add(new DisplayStampCategory(context, "timestamp"));
        for (String name : listAssets(context, "stamp")) {
            categories.add(new StampCategory(context, "stamp/" + name));
        }
        File[] downloaded = new File(context.getFilesDir(), "stamp").listFiles();
        if (downloaded != null) {
            for (File folder : downloaded) {
                if (folder.isDirectory()) {
                    categories.add(new StampCategory(context, folder.getAbsolutePath()));
                }
            }
        }
        return categories;
    }
}
