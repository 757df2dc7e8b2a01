package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.bean.Filter;

/**
 * Filters the engine uses on its own.
 */
public class FilterUtil {

    /**
     * A filter with no bundle: it draws the picture as it is.
     */
    public static Filter getEmptyFilter() {
        return new Filter(null, null);
    }
}
