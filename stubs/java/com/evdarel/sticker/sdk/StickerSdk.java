// Stand-in for the sticker SDK (a native engine, not rebuilt here): it keeps the application that the app gives it.
package com.evdarel.sticker.sdk;

import android.app.Application;

public class StickerSdk {
    private static StickerSdk instance = null;

    private Application application;

    public static synchronized StickerSdk getInstance() {
        if (instance == null) {
            instance = new StickerSdk();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    /** The camera's call: the activity's application. */
    public void init(android.app.Activity activity) {
        init(activity.getApplication());
    }
}
