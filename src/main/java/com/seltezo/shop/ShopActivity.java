/*
 * Fetches one category's package list with Retrofit, keeps it in packages and draws each row
 * through ShopAdapter, which derives the row's text, progress bar and button from three checks: a
 * running download (an entry in progress), the lock state and whether the package is on disk.
 * Every button tap goes through onAction, which, in that order, cancels a running download, routes
 * a locked package to the subscribe screen, uses a downloaded one, or starts a download. Running
 * downloads are keyed by resource path in downloads and progress. DownloadListener changes both
 * maps only on the UI thread and removes its entry when it ends.
 */
package com.seltezo.shop;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.shop.mvp.model.ProgressReporter;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.evdarel.advanceditor.shop.mvp.model.ShopListApi;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.evdarel.advanceditor.shop.mvp.model.resp.ShopListResourceResponse;
import com.evdarel.shop.extension.model.ShopModelConfig;
import com.melnetor.base.ProductInfo;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.seltezo.selfie.subscribe.SubscribeManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The store's packages of one category ("packageCategoryId"; every category without it): thumbnail,
 * name and state. A free package downloads with progress (a second tap cancels), a downloaded one
 * is used: the shop posts the ProductInfo and ResourceInfo events (action 1 downloaded, 2 use),
 * returns the result extras the callers read and closes. A paid package stays locked and opens the
 * subscribe screen.
 */
public class ShopActivity extends BaseActivity {
    private static final String TAG = "ShopActivity";

    /**
     * -1 stands for "no category given". loadPackages then sends null to fetchList instead of a
     * number.
     */
    protected int category = -1;
    private TextView messageView;
    private final List<ShopResourcePackageV2> packages = new ArrayList<>();
    /** Progress of the running downloads, by resource path. */
    private final Map<String, Integer> progress = new HashMap<>();
    /**
     * An entry here is what makes the next tap on that package cancel rather than start a
     * download.
     */
    private final Map<String, DownloadListener> downloads = new HashMap<>();
    private ShopAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        category = getIntent().getIntExtra("packageCategoryId", -1);
        messageView = (TextView) findViewById(R.id.shop_message);
        findViewById(R.id.shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ShopAdapter();
        ((ListView) findViewById(R.id.shop_list)).setAdapter(adapter);
        // This runs after the adapter is created because onPackagesLoaded calls
        // adapter.notifyDataSetChanged.
        loadPackages();
    }

    private void loadPackages() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ShopModelConfig.getConfig().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(ShopListApi.class).fetchList(category == -1 ? null : category)
                .enqueue(new Callback<ShopListResourceResponse>() {
                    @Override
                    public void onResponse(Call<ShopListResourceResponse> call, final Response<ShopListResourceResponse> response) {
                        // runOnUiThread keeps the list and view updates on the UI thread,
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShopListResourceResponse body = response.body();
                                // A missing body, as on an error response, is handled like a
                                // failed request.
                                onPackagesLoaded(body == null ? null : body.data);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ShopListResourceResponse> call, Throwable t) {
                        Log.e(TAG, "list failed: " + t);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPackagesLoaded(null);
                            }
                        });
                    }
                });
    }

    private void onPackagesLoaded(List<ShopResourcePackageV2> loaded) {
        // On failure the previously shown packages stay as they are and only the message changes.
        if (loaded == null) {
            messageView.setText(R.string.shop_load_failed);
            return;
        }
        packages.clear();
        packages.addAll(loaded);
        for (ShopResourcePackageV2 p : packages) {
            ProgressReporter.register(p);
        }
        // An empty string clears an earlier failure or empty-list message.
        messageView.setText(packages.isEmpty() ? getString(R.string.shop_empty) : "");
        adapter.notifyDataSetChanged();
    }

    private boolean isLocked(ShopResourcePackageV2 p) {
        // Shoptype 2 and above is paid: for example, shoptype 3 is locked until the user
        // subscribes, while shoptype 1 is never locked.
        return p.getShoptype() >= 2 && !SubscribeManager.getInstance().isSubscribed(this);
    }

    private void onAction(ShopResourcePackageV2 p) {
        String path = ResourcePaths.getResourcePath(p);
        // The running download is checked first because getView labels the button "cancel"
        // whenever a progress entry exists, so the tap must cancel even when the package is also
        // locked or already downloaded.
        DownloadListener running = downloads.get(path);
        if (running != null) {
            // This only sets the flag that isCancelled and onPrepare read. The entries in
            // downloads and progress go away only when the listener's finished runs.
            running.cancelled = true;
        } else if (isLocked(p)) {
            Router.getInstance().build("subsribeact").exec(this);
        } else if (ResourcePaths.isDownloaded(this, p)) {
            use(p);
        } else {
            DownloadListener listener = new DownloadListener(p);
            downloads.put(path, listener);
            // Progress 0 makes the row show its bar and cancel button at once, before the first
            // onProgress arrives.
            progress.put(path, 0);
            adapter.notifyDataSetChanged();
            new ProgressReporter(this).startDownload(path, false, listener);
        }
    }

    private void use(ShopResourcePackageV2 p) {
        // The use event (action 2) is posted before the result is set and the screen closes.
        postEvent(p, 2);
        setResult(RESULT_OK, buildResult(p));
        finish();
    }

    /** The event as the collage and makeup screens (ProductInfo) and the editor pages (ResourceInfo) take it. */
    private void postEvent(ShopResourcePackageV2 p, int action) {
        // The same category and event name go into both events, so either kind of receiver can
        // match the package.
        EventBus.getDefault().post(new ProductInfo<>(p.getCategory(), p.getEventname())
                .setResourceName(p.getEventname()).setAction(action));
        ResourceInfo info = new ResourceInfo(p.getCategory(), p.getEventname());
        info.setEventname(p.getEventname());
        EventBus.getDefault().post(info.setAction(action));
    }

    /**
     * The extras that the callers and MainActivity (request 71) read: filters and makeup name the
     * screen to reopen, collage templates their photo count, stickers and makeup their folder name.
     */
    private Intent buildResult(ShopResourcePackageV2 p) {
        Intent data = new Intent();
        data.putExtra("packageCategoryId", p.getCategory());
        // Any category other than 4, 7, 9 and 16 gets only packageCategoryId.
        switch (p.getCategory()) {
            case 4:
                data.setComponent(new ComponentName(getPackageName(), "com.seltezo.selfie.camera.CameraActivity"));
                data.putExtra("shopNewFilterEn", true);
                break;
            case 7:
                data.putExtra("sticker_type", p.getEventname());
                break;
            case 9:
                // The photo count is every digit of the event name joined: "collage4" gives 4. A
                // name with no digits adds no count extra.
                String count = p.getEventname().replaceAll("\\D", "");
                if (!count.isEmpty()) {
                    data.putExtra("the_number_of_collage_limit", Integer.parseInt(count));
                }
                break;
            case 16:
                data.setComponent(new ComponentName(getPackageName(), "com.seltezo.selfie.makeup.MKCameraActivity"));
                data.putExtra("makeup_resfolder_name", p.getEventname());
                break;
            default:
                break;
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        // Raising the flags makes isCancelled report true to every download still running when the
        // screen goes away.
        for (DownloadListener listener : downloads.values()) {
            listener.cancelled = true;
        }
        super.onDestroy();
    }

    /** Follows one download on the screen; it may be told from the download's thread. */
    private class DownloadListener extends ProgressListener {
        private final ShopResourcePackageV2 resource;
        private final String path;
        /**
         * Volatile because the UI thread sets it while the download's thread reads it through
         * isCancelled and onPrepare.
         */
        volatile boolean cancelled = false;

        DownloadListener(ShopResourcePackageV2 resource) {
            this.resource = resource;
            this.path = ResourcePaths.getResourcePath(resource);
        }

        @Override
        public void onPrepare() {
            // A download cancelled before it prepares clears its row straight away.
            if (cancelled) {
                finished(null);
            }
        }

        @Override
        public void onProgress(final int value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress map is written only on the UI thread, the same thread that
                    // reads it in getView.
                    progress.put(path, value);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onComplete() {
            // The row is cleared on the UI thread, while the downloaded event (action 1) is posted
            // from whatever thread calls onComplete.
            finished(null);
            postEvent(resource, 1);
        }

        @Override
        public void onError(String errorMessage) {
            Log.e(TAG, "download failed: " + resource.getEventname() + " " + errorMessage);
            finished(getString(R.string.shop_download_failed));
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Every removal goes through the UI thread. A null message ends the download without a
         * toast, as on completion or cancel.
         */
        private void finished(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloads.remove(path);
                    progress.remove(path);
                    adapter.notifyDataSetChanged();
                    if (message != null) {
                        Toast.makeText(ShopActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private class ShopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row has every view and the click listener set again, so nothing is left
            // over from the package it showed before.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.shop_item, parent, false);
            final ShopResourcePackageV2 p = packages.get(position);
            // A non-null value means this package has a running download.
            Integer value = progress.get(ResourcePaths.getResourcePath(p));
            boolean downloaded = ResourcePaths.isDownloaded(ShopActivity.this, p);
            boolean locked = isLocked(p);

            Glide.with(ShopActivity.this).load(p.getThumburl()).into((ImageView) view.findViewById(R.id.shop_item_thumb));
            ((TextView) view.findViewById(R.id.shop_item_name)).setText(p.getTitle());
            ((TextView) view.findViewById(R.id.shop_item_state)).setText(locked ? R.string.shop_locked
                    : value != null ? R.string.shop_downloading : downloaded ? R.string.shop_downloaded : R.string.shop_free);
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.shop_item_progress);
            bar.setVisibility(value == null ? View.GONE : View.VISIBLE);
            bar.setProgress(value == null ? 0 : value);
            Button action = (Button) view.findViewById(R.id.shop_item_action);
            action.setText(value != null ? R.string.shop_cancel : locked ? R.string.shop_unlock
                    : downloaded ? R.string.shop_use : R.string.shop_download);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction(p);
                }
            });
            return view;
        }
    }
}
