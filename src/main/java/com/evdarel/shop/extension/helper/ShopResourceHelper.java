/*
 * Fetches a category's package list on the TaskExecutor worker and parses the JSON with Gson into
 * the Response wrapper. It keeps only packages whose resource folder is missing or empty. The
 * filtered list is delivered through the activity's runOnUiThread, so the listener is read on the
 * main thread when the result arrives, not when the request starts.
 */
package com.evdarel.shop.extension.helper;

import android.app.Activity;
import android.util.Log;

import com.evdarel.shop.extension.callback.resource.ShopResourceListener;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.ShopModelConfig;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.executor.TaskExecutor;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store (store/ncrnau/store/list on ShopModelConfig's host) for a category's packages and
 * hands the listener those not downloaded yet, on the main thread; nothing when the list fails.
 */
public class ShopResourceHelper {
    private static final String TAG = "ShopResourceHelper";

    private final Activity activity;
    private ShopResourceListener listener;

    /**
     * Mirrors the reply's top-level object, and Gson fills data from the field of the same name.
     */
    static class Response {
        List<ShopResourcePackageV2> data;
    }

    public ShopResourceHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ShopResourceListener listener) {
        this.listener = listener;
    }

    public void requestResources(final int category) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Created before the try so the UI runnable can capture it as a final local.
                final List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();
                try {
                    URL url = new URL(ShopModelConfig.getConfig().getBaseUrl() + "store/ncrnau/store/list?category=" + category);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    Response response;
                    // The nested finally blocks close the reader and then disconnect, even when
                    // parsing throws.
                    try {
                        Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        try {
                            response = new Gson().fromJson(reader, Response.class);
                        } finally {
                            reader.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // A reply without data leaves response.data null and throws here. The catch
                    // then returns, so the listener hears nothing.
                    for (ShopResourcePackageV2 p : response.data) {
                        // File.list returns null when the path is not a directory, so a missing
                        // folder and an empty one both count as not downloaded. A single file
                        // inside drops the package.
                        String[] files = new File(ShopInitializer.getResourcePath(p)).list();
                        if (files == null || files.length == 0) {
                            packages.add(p);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "list of category " + category + " failed: " + e);
                    // Returning here skips the UI post entirely, so no partial list is ever
                    // delivered.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResourcesLoaded(packages, category);
                        }
                    }
                });
            }
        });
    }
}
