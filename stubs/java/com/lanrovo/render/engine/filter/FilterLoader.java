// Stand-in for the render engine's filter loader (a GL engine, not rebuilt here): it records that it ran; it loads no filter bundles, so its list is empty.
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterLoader {
    private static boolean loaded = false;
    private static List<Filter> filters = new ArrayList<Filter>();

    public static void init(Context context) {
        loaded = true;
    }

    public static void loadFilters() {
        loaded = true;
    }

    /** The filters loaded, as a new list. */
    public static List<Filter> getFilters() {
        return new ArrayList<Filter>(filters);
    }

    /** The name a filter's shop resource goes by. */
    public static String getResourceName(Filter filter) {
        return filter == null ? "" : filter.getEnglishName().toLowerCase();
    }

    public static boolean isOriginal(Filter filter) {
        return filter == null || "Origin".equalsIgnoreCase(filter.getEnglishName());
    }
}
