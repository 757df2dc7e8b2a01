/*
 * Requests one category's package list over HTTP on the TaskExecutor worker, parses it with Gson,
 * and posts to the main thread even after a caught error. The listener field is read at delivery
 * time, so a listener set after load() still hears the result if it is set before the reply
 * arrives.
 */
package com.evdarel.shop.extension.loader;

import android.app.Activity;
import android.util.Log;

import com.evdarel.shop.extension.callback.load.ShopLoadListener;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.executor.TaskExecutor;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Loads the store's package list of a category (GET store/ncrnau/store/category/&lt;id&gt;) and
 * hands it to the listener on the main thread; an empty answer or an error hands null.
 */
public class ShopLoader {
    private static final String TAG = "ShopLoader";
    private static final String BASE_URL = "http://store.vendor.example/store/ncrnau/store/category/";

    private final Activity activity;
    private ShopLoadListener listener;

    static class Response {
        /**
         * Binds the list to the reply's data key.
         */
        @SerializedName("data")
        List<ShopResourcePackageV2> data;
    }

    public ShopLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ShopLoadListener listener) {
        this.listener = listener;
    }

    public void load(final int category) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on any caught exception, so the listener gets null rather than an
                // empty list.
                List<ShopResourcePackageV2> packages = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + category).openConnection();
                    Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    Response response;
                    try {
                        response = new Gson().fromJson(reader, Response.class);
                    } finally {
                        reader.close();
                    }
                    // Gson returns null for an empty body, and that becomes a null list here.
                    packages = response == null ? null : response.data;
                } catch (Exception e) {
                    Log.e(TAG, "load " + category, e);
                }
                // Copied to a final local because the anonymous runnable can capture only
                // effectively final variables, and packages is reassigned above.
                final List<ShopResourcePackageV2> result = packages;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPackagesLoaded(result, category);
                        }
                    }
                });
            }
        });
    }
}
