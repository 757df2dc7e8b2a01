// Stand-in for the maker's ad trigger on a save (ads are not rebuilt here): it logs the save.
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SaveAdTrigger {
    private static SaveAdTrigger instance = null;

    public static synchronized SaveAdTrigger getInstance(Context context) {
        if (instance == null) {
            instance = new SaveAdTrigger();
        }
        return instance;
    }

    public void onSave(Activity activity, Object tag, Object callback) {
        Log.i("SaveAdTrigger", "save in " + activity.getClass().getSimpleName());
    }
}
