// Stand-in for the beauty editor SDK (an engine, not rebuilt here): it keeps the context that the app gives it.
package com.evdarel.beautyedit;

import android.content.Context;

public class BeautyEditManager {
    private static BeautyEditManager instance = null;

    private Context context;

    public static synchronized BeautyEditManager getInstance() {
        if (instance == null) {
            instance = new BeautyEditManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
