package com.melnetor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtil {

    /**
     * True when some app opens this app's market page.
     */
    public static boolean canOpenMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
