package com.seltezo.init;

import android.content.Context;

import com.lanrovo.render.engine.filter.FilterLoader;

/** The camera's modules at its start: the filter list. */
public class ModuleInitializer {

    public static void init(Context context) {
        FilterLoader.init(context);
    }
}
