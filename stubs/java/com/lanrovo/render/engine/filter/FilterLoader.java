// Stand-in for the render engine's filter loader (a GL engine, not rebuilt here): it records that it ran.
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterLoader {
    private static boolean loaded = false;
    private static final List<Filter> FILTERS = new ArrayList<>(Arrays.asList(new Filter(null, "filter/basic/Original"),
            new Filter(null, "filter/basic/Warm"), new Filter(null, "filter/share/Retro")));

    /** The filter bundles the engine has. */
    public static List<Filter> getFilters() {
        return FILTERS;
    }

    public static List<Filter> getNewFilters() {
        return new ArrayList<>();
    }

    public static String getFilterKey(Filter filter) {
        return filter.getParentName() + "_" + filter.getEnglishName();
    }

    public static void init(Context context) {
        loaded = true;
    }
}
