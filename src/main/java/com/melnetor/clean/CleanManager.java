package com.melnetor.clean;

import android.app.Application;

/**
 * Holds the application for the cache clean-up while the home screen lives.
 */
public class CleanManager {
    private static CleanManager instance = null;

    private Application application = null;

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager();
        }
        return instance;
    }

    public void init(Application app) {
        application = app;
    }

    public void release() {
        application = null;
    }
}
