/*
 * Holds process-wide state and stateless helpers. A lazily made singleton keeps the application
 * context that init(Context) stores. getVersionTag and loadConfig read that context and quietly do
 * nothing useful before init(Context) has run. The static flags and transferBitmap are plain
 * fields that any caller can read or replace. The remaining methods check the network, layout
 * direction, installed packages and preview aspect ratios, open links, and write files.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide flags and small helpers that need the application context.
 */
public class AppGlobals {
    public static boolean debug = false;
    /** A bitmap handed from one screen to the next it starts (too large for an Intent). */
    public static Bitmap transferBitmap = null;

    private static AppGlobals instance = null;

    public Context context = null;

    public static synchronized AppGlobals getInstance() {
        if (instance == null) {
            instance = new AppGlobals();
        }
        return instance;
    }

    public static void init(Context context) {
        // Stores the application context, not the one passed in, so holding it does not keep an
        // activity alive.
        getInstance().context = context.getApplicationContext();
    }

    /** Makes the instance; its context is the one init(Context) gave. */
    public static void init() {
        // Creates the singleton only; its context stays null until init(Context) runs, so
        // getVersionTag returns "" and loadConfig does nothing.
        getInstance();
    }

    public static ConfigInfo getConfigInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ConfigInfo(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Today's date as yyyy-MM-dd, the unit of the once-a-day requests.
     */
    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever the device language, so stored day strings
        // compare equal across locales.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or a network that is not
        // connected.
        return info != null && info.isConnected();
    }

    /** True on a 2G mobile connection (GPRS, EDGE, CDMA, 1xRTT, iDEN). */
    public static boolean is2gNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Wi-Fi and every non-mobile type return false before the subtype is read.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        int type = info.getSubtype();
        return type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE
                || type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT
                || type == TelephonyManager.NETWORK_TYPE_IDEN;
    }

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Billing needs the Play Store on the device.
     */
    public static boolean isBillingAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An activity that is neither finishing nor gone. */
    public static boolean isContextValid(Activity activity) {
        // A null activity counts as invalid, so callers may pass one that was never set.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void openFacebook(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
    }

    public static void openInstagram(Activity activity, String user) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + user)));
    }

    // The camera's calls: aspect ratios of a preview (width over height, either way round), the
    // version tag of once-per-version flags, writing a picture, loading the settings.
    private static float portrait(float ratio) {
        // Folds a ratio to its portrait form at most 1: 16:9 gives 1.777, folded to 0.5625; 4:3
        // gives 0.75 either way round.
        return ratio > 1f ? 1f / ratio : ratio;
    }

    /** 16:9 or longer. */
    public static boolean isTallRatio(float ratio) {
        // The ratio > 0 test matters because a zero ratio would fold to 0, which is below 0.6 and
        // would count as tall; 16:9 folds to 0.5625 and passes.
        return ratio > 0f && portrait(ratio) < 0.6f;
    }

    public static boolean isFullScreenRatio(float ratio) {
        return isTallRatio(ratio);
    }

    /** 4:3. */
    public static boolean isStandardRatio(float ratio) {
        // Accepts folded ratios within 0.01 of 0.75, so a preview of 1440x1080 (1.333) matches.
        return Math.abs(portrait(ratio) - 0.75f) < 0.01f;
    }

    /** 1:1. */
    public static boolean isSquareRatio(float ratio) {
        // Uses the raw ratio, because a square reads the same in either orientation.
        return Math.abs(ratio - 1f) < 0.01f;
    }

    public static boolean isRtl() {
        return isRtlLayout();
    }

    public static String getVersionTag() {
        Context ctx = getInstance().context;
        try {
            // Returns "" before init(Context) or when the lookup throws, so callers get "" rather
            // than an exception.
            return ctx == null ? "" : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void loadConfig() {
        // Skipped until init(Context) has stored a context.
        if (getInstance().context != null) {
            ConfigLoader.getInstance(getInstance().context).load();
        }
    }

    public static boolean writeFile(byte[] data, String path) {
        java.io.FileOutputStream out = null;
        try {
            // FileOutputStream replaces any existing file at path.
            out = new java.io.FileOutputStream(path);
            out.write(data);
            return true;
        } catch (java.io.IOException e) {
            return false;
        } finally {
            // Closes in finally whether the write succeeded or not; a failure to close is
            // swallowed and does not change the result.
            closeQuietly(out);
        }
    }
}
