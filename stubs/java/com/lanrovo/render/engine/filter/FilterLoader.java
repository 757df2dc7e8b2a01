// Stand-in for the render engine's filter loader (a GL engine, not rebuilt here): it records that it ran; it lists three filter bundles, one under share/ that a share unlocks.
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterLoader {
    private static boolean loaded = false;
    private static List<Filter> filters = new ArrayList<Filter>(Arrays.asList(new Filter(null, "filter/basic/Original"),
            new Filter(null, "filter/basic/Warm"), new Filter(null, "filter/share/Retro")));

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

    public static List<Filter> getNewFilters() {
        return new ArrayList<Filter>();
    }

    public static String getFilterKey(Filter filter) {
        return filter.getParentName() + "_" + filter.getEnglishName();
    }
}
