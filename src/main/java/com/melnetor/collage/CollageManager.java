/*
 * Builds the camera's collage list once from the assets and keeps it in one shared instance.
 * getList loads on first use: it collects the template folders, reads each collage.json, sorts the
 * folders by "order" and makes a CollageItem for each. release empties the list and the listeners
 * so the next getList reads the assets again.
 */
package com.melnetor.collage;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera's collages: one for each template folder under the assets' "camera_collage" folder, in the
 * order its collage.json gives ("order"). The list is read again after release().
 */
public class CollageManager {
    private static final String TAG = "CollageManager";
    /**
     * Shared by every caller of getInstance.
     */
    private static CollageManager instance;
    private final Context context;
    private final List<CollageItem> list = new ArrayList<CollageItem>();
    private final List<OnCollageChangeListener> listeners = new ArrayList<OnCollageChangeListener>();

    public interface OnCollageChangeListener {
        void onCollageChanged();
    }

    private CollageManager(Context context) {
        // Keeps the application context so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context only matters on the first call; later calls return the instance already made.
     */
    public static synchronized CollageManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollageManager(context);
        }
        return instance;
    }

    /**
     * Returns the live list itself, so a later release empties what callers hold. If loading found
     * nothing, every call tries again.
     */
    public synchronized List<CollageItem> getList() {
        if (list.isEmpty()) {
            load();
        }
        return list;
    }

    private void load() {
        try {
            String[] files = context.getAssets().list("camera_collage");
            if (files == null) {
                return;
            }
            // A host may list the files inside the folders ("4_3_1_1/collage.json"): one name a folder.
            java.util.Set<String> folders = new java.util.LinkedHashSet<String>();
            for (String file : files) {
                // For example, "4_3_1_1/collage.json" and "4_3_1_1" both give "4_3_1_1", and the
                // set keeps one entry in first-seen order.
                folders.add(file.split("/")[0]);
            }
            String[] names = folders.toArray(new String[0]);
            // Each config is read once here so the comparator does not open files on every
            // comparison.
            final java.util.Map<String, JSONObject> configs = new java.util.HashMap<String, JSONObject>();
            for (String name : names) {
                configs.put(name, readConfig("camera_collage/" + name));
            }
            // Sorts by ascending "order", where a missing key counts as 0. Arrays.sort on objects
            // is stable, so ties keep the listing order.
            Arrays.sort(names, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return configs.get(a).optInt("order") - configs.get(b).optInt("order");
                }
            });
            for (String name : names) {
                list.add(new CollageItem(context, "camera_collage/" + name, configs.get(name).optInt("lock", 0)));
            }
        } catch (IOException e) {
            // Items added before the failure stay in the list.
            Log.e(TAG, "no collages: " + e.getMessage());
        }
    }

    /**
     * Any failure, such as a missing file or bad JSON, gives an empty object, so that template
     * sorts with order 0 and lock 0.
     */
    private JSONObject readConfig(String path) {
        try {
            InputStream in = context.getAssets().open(path + "/collage.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void addListener(OnCollageChangeListener listener) {
        // Adding the same listener twice keeps a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int indexOf(CollageItem item) {
        // Matching uses CollageItem's equality and gives -1 when absent. It may trigger the first
        // load.
        return getList().indexOf(item);
    }

    /**
     * The next getList reloads from the assets.
     */
    public synchronized void release() {
        list.clear();
        listeners.clear();
    }
}
