package com.seltezo.unlock;

import android.app.Activity;
import android.widget.Toast;

import com.melnetor.stat.StatApi;

/** After a share that unlocks (1: the collages, 2: the filters), the unlock is told and counted. */
public class ShareUnlockHelper {

    public static void onUnlocked(Activity activity, int type) {
        StatApi.onEvent(activity.getApplicationContext(), "share_to_unlock_done", "type", String.valueOf(type));
        Toast.makeText(activity, android.R.string.ok, Toast.LENGTH_SHORT).show();
    }
}
