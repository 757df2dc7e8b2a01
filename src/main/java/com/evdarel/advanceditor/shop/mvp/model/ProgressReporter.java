package com.evdarel.advanceditor.shop.mvp.model;

import android.content.Context;

import com.evdarel.advanceditor.editbase.base.ProgressListener;

/**
 * Starts the download of a store package known by its resource path. The shop registers the
 * packages it lists; this copy knows none, so a download fails at once.
 */
public class ProgressReporter {

    private Context context;

    public ProgressReporter(Context context) {
        this.context = context;
    }

    public void startDownload(String path, boolean adEnabled, ProgressListener listener) {
        listener.onError("unknown resource " + path);
    }
}
