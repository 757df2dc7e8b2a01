/*
 * Lists the time stamp folders in the assets and turns each into a DisplayStampItem, using its
 * folder name parsed as an integer for the type.
 */
package com.evdarel.advanceditor.stampdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The time stamp set (assets "timestamp/"): one folder per format, named by it.
 */
public class DisplayStampCategory extends StampCategory {

    public DisplayStampCategory(Context context, String path) {
        super(context, path);
    }

    @Override
    public List<StampItem> getItems() {
        List<StampItem> items = new ArrayList<>();
        List<String> names = StampCategoryManager.listAssets(context, mRoot);
        // String order, so a folder "10" comes before "2"; a name that is not an integer throws in
        // parseInt.
        Collections.sort(names);
        for (String name : names) {
            items.add(new DisplayStampItem(context, mRoot + "/" + name, Integer.parseInt(name)));
        }
        return items;
    }
}
