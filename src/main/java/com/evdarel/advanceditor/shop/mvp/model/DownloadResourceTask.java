/*
 * Shared AsyncTask flow for one ShopResourcePackageV2, reporting to a ProgressListener. In the
 * background it runs the subclass's processPackage when ResourcePaths says the resource is not on
 * disk yet; otherwise it only simulates progress. The UI-thread callbacks forward progress and
 * then onComplete or onError, unless the listener reports cancellation.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import android.content.Context;
import android.util.Log;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.mediabridgelib.util.CommonUtil;

public abstract class DownloadResourceTask extends BaseDownloadTask<ShopResourcePackageV2, ProgressListener> {
    /**
     * Starts empty and is set only in onCancelled, so a plain failure reports an empty message.
     */
    private String errorMessage = "";

    public DownloadResourceTask(Context context, ProgressListener listener) {
        super(context, listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onPreExecute");
        }
    }

    @Override
    protected Boolean doInBackground(ShopResourcePackageV2... params) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "doInBackground");
        }
        // Only the first argument is used.
        ShopResourcePackageV2 resource = params[0];

        if (!ResourcePaths.isDownloaded(context, resource)) {
            boolean done = processPackage(resource);
            if (!done) {
                // a failed or cancelled download leaves no half-unpacked folder
                ResourcePaths.delete(resource);
            }
            return done;
        } else {
            return simulateProgress();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onProgressUpdate: " + values[0]);
        }
        if(listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onPostExecute");
        }
        // A cancelled listener gets neither completion nor error from here. If it is a
        // CompositeProgressListener, the isCancelled call behind shouldCancel sends the cancel
        // report itself.
        if (shouldCancel()) {
            if (CommonUtil.DEBUG) {
                Log.e("DownloadResourceT", "onPostExecute ensureCancelDownload cancel");
            }
            return;
        }
        if (listener != null) {
            if (result) {
                listener.onComplete();
            } else {
                listener.onError(errorMessage);
            }
        }
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onCancelled");
        }
        super.onCancelled(aBoolean);
        errorMessage = "Cancelled";

        if (listener != null) {
            listener.onError(errorMessage);
        }
    }

    @Override
    protected boolean shouldCancel() {
        // With a null listener the task never cancels itself.
        return listener == null ? false : listener.isCancelled();
    }
}
