// Stand-in for the Facebook SDK's share (not rebuilt here): the app's link goes out through an Android send intent.
package com.evdarel.share.module.social;

import android.app.Activity;
import android.content.Intent;

public class FacebookShare {

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
