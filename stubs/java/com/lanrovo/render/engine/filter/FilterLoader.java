// Stand-in for the render engine's filter loader (a GL engine, not rebuilt here): it records that it ran;
// its built-in list holds, once the app or the camera loads them, the bundle folders under assets/filter
// (plain pass-through bundles here); the extra list starts empty.
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterLoader {
    private static boolean loaded = false;
    private static final List<Filter> filters = new ArrayList<Filter>();
    private static final List<Filter> extraFilters = new ArrayList<Filter>();

    public static List<Filter> getFilterList() {
        return filters;
    }

    public static List<Filter> getExtraFilterList() {
        return extraFilters;
    }

    public static void init(Context context) {
        loaded = true;
        loadBundled(context);
    }

    /**
     * The built-in filters: one for each bundle folder under the assets' "filter" folder (the
     * share-to-unlock ones under its "share" folder), in name order, where the list is empty.
     */
    public static synchronized void loadBundled(Context context) {
        if (!filters.isEmpty()) {
            return;
        }
        try {
            for (String dir : new String[]{"filter", "filter/share"}) {
                String[] names = context.getAssets().list(dir);
                if (names == null) {
                    continue;
                }
                java.util.Arrays.sort(names);
                for (String name : names) {
                    // Robolectric's list names files ("Warm/config.json"): a bundle is the first part, once
                    String bundle = name.split("/")[0];
                    Filter filter = new Filter(context, dir + "/" + bundle);
                    if (!"share".equals(bundle) && !filters.contains(filter)) {
                        filters.add(filter);
                    }
                }
            }
        } catch (java.io.IOException e) {
            // no bundled filters
        }
    }

    public static void loadFilters() {
        loaded = true;
    }

    /** The filters loaded, as a new list. */
    public static List<Filter> getFilters() {
        return new ArrayList<Filter>(filters);
    }

    // The camera's and pre-editor's calls: a filter's key is its bundle's English name.
    public static List<Filter> getBuiltinFilters() {
        return filters;
    }

    public static List<Filter> getLocalFilters() {
        return extraFilters;
    }

    public static int getFilterCount() {
        return filters.size() + extraFilters.size();
    }

    public static String getKey(Filter filter) {
        return filter == null ? null : filter.getEnglishName();
    }

    public static String getFilterId(Filter filter) {
        return getKey(filter);
    }

    public static String getResourceId(Filter filter) {
        return getKey(filter);
    }

    public static boolean isAdEntrance(Filter filter) {
        return false;
    }

    public static boolean isSpecialFilter(Filter filter) {
        return false;
    }

    public static List<Filter> getNewFilters() {
        return new ArrayList<Filter>();
    }

    public static String getFilterKey(Filter filter) {
        return filter.getParentName() + "_" + filter.getEnglishName();
    }

    /** The name a filter's shop resource goes by. */
    public static String getResourceName(Filter filter) {
        return filter == null ? "" : filter.getEnglishName().toLowerCase();
    }

    public static boolean isOriginal(Filter filter) {
        return filter == null || "Origin".equalsIgnoreCase(filter.getEnglishName());
    }

    public static void release() {
    }
}
