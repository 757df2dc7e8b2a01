/*
 * Fetches the store list for one category over Retrofit and hands the parsed packages to the
 * listener. with() builds the presenter, setListener() chains onto it, and load() starts the
 * request and returns at once while the call runs in the background.
 */
package com.evdarel.shop.extension.presenter;

import android.app.Activity;
import android.util.Log;

import com.evdarel.shop.extension.model.ShopModelConfig;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.evdarel.shop.extension.view.callback.ExtensionResourceListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads the store's packages of a category (the cut composer's backgrounds, 18) from the store
 * list; the listener hears them on the main thread, nothing on a failure.
 */
public class ExtensionResourcePresenter {
    private final Activity activity;
    private ExtensionResourceListener listener;

    /**
     * The category goes out as the query parameter "category", so load(18) asks
     * store/ncrnau/store/list?category=18 relative to the config's base URL.
     */
    interface ListApi {
        @GET("store/ncrnau/store/list")
        Call<ListResponse> fetchList(@Query("category") Integer category);
    }

    /**
     * Gson fills data from the body's "data" array and skips any other field; data stays null when
     * the body has no "data".
     */
    static class ListResponse {
        List<ShopResourcePackageV2> data;
    }

    private ExtensionResourcePresenter(Activity activity) {
        this.activity = activity;
    }

    public static ExtensionResourcePresenter with(Activity activity) {
        return new ExtensionResourcePresenter(activity);
    }

    public ExtensionResourcePresenter setListener(ExtensionResourceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds a new Retrofit on every call; enqueue sends the request off the calling thread.
     */
    public void load(final int category) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ShopModelConfig.getConfig().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(ListApi.class).fetchList(category).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                // The listener field is read when the response arrives, so one set after load()
                // still hears it. A null body, as an HTTP error gives, or a finishing activity
                // drops the result.
                if (listener != null && response.body() != null && !activity.isFinishing()) {
                    listener.onResourcesLoaded(response.body().data, category);
                }
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                Log.w("ExtensionResource", "store list " + category + " failed", t);
            }
        });
    }
}
