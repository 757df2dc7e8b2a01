package com.evdarel.advanceditor.shop.mvp.model;

import android.content.Context;
import android.util.Log;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the download of a store package known by its resource path (the list that showed it
 * registers it), and hears of cancelled downloads.
 */
public class ProgressReporter {
    private static final String TAG = "ProgressReporter";
    private static final Map<String, ShopResourcePackageV2> packages = new HashMap<>();

    private Context context;

    public ProgressReporter(Context context) {
        this.context = context;
    }

    public static void register(ShopResourcePackageV2 resource) {
        packages.put(ResourcePaths.getResourcePath(resource), resource);
    }

    /**
     * Downloads and unpacks the package through the listener; with ads the progress is paced
     * (CompositeProgressListener). An unknown path fails at once.
     */
    public void startDownload(String path, boolean adEnabled, ProgressListener listener) {
        ShopResourcePackageV2 resource = packages.get(path);
        if (resource == null) {
            listener.onError("unknown resource " + path);
            return;
        }
        CompositeProgressListener composite = new CompositeProgressListener(resource, listener);
        composite.setAdEnabled(adEnabled);
        composite.setStartTime(System.currentTimeMillis());
        composite.onPrepare();
        new ResourceDownloadTask(context, composite).execute(resource);
    }

    public void onDownloadCancelled(ShopResourcePackageV2 resource) {
        Log.i(TAG, "download cancelled: " + (resource == null ? null : resource.getEventname()));
    }
}
