/*
 * Caches one Filter per bundle path in a single shared helper, so asking for a path again returns
 * the same object instead of building a new one.
 */
package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Filters by bundle path, each made once and shared.
 */
public class FilterMapHelper {
    private static FilterMapHelper instance;

    private final Context context;
    private final Map<String, Filter> filters = new HashMap<>();

    private FilterMapHelper(Context context) {
        // Keeps the application context rather than the caller's, which may be an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FilterMapHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls ignore theirs.
            instance = new FilterMapHelper(context);
        }
        return instance;
    }

    public synchronized Filter getFilterByPath(String path) {
        // Both methods are synchronized, so two threads asking for the same new path still create
        // a single Filter.
        Filter filter = filters.get(path);
        if (filter == null) {
            filter = new Filter(context, path);
            filters.put(path, filter);
        }
        return filter;
    }
}
