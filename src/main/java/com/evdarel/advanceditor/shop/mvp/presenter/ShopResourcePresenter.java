/*
 * Builds a Retrofit client with Gson conversion on each load and requests one category from the
 * store list endpoint. When the body carries data, every package is registered with
 * ProgressReporter before the list goes to the result listener. That order lets a download started
 * from the shown list find its package by resource path. Failures only log a warning.
 */
package com.evdarel.advanceditor.shop.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.evdarel.advanceditor.shop.mvp.contract.ResourceCallbacks;
import com.evdarel.advanceditor.shop.mvp.model.ProgressReporter;
import com.evdarel.advanceditor.shop.mvp.model.ShopListApi;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.evdarel.advanceditor.shop.mvp.model.resp.ShopListResourceResponse;
import com.evdarel.shop.extension.model.ShopModelConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads the store's packages of a category for an editor page and registers them for download
 * (ProgressReporter); the page hears the list on the main thread, nothing on a failure.
 */
public class ShopResourcePresenter {
    private final Activity activity;
    /**
     * Read when the reply arrives, so setting or clearing it after load still decides who hears
     * the result.
     */
    private ResourceCallbacks.ResultListener resultListener;

    public ShopResourcePresenter(Activity activity) {
        this.activity = activity;
    }

    public void setResultListener(ResourceCallbacks.ResultListener listener) {
        this.resultListener = listener;
    }

    public void load(final int category) {
        // The base URL is read from ShopModelConfig at the moment of each call.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ShopModelConfig.getConfig().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(ShopListApi.class).fetchList(category).enqueue(new Callback<ShopListResourceResponse>() {
            @Override
            public void onResponse(Call<ShopListResourceResponse> call, Response<ShopListResourceResponse> response) {
                if (response.body() == null || response.body().data == null) {
                    return;
                }
                List<ShopResourcePackageV2> packages = response.body().data;
                for (ShopResourcePackageV2 resource : packages) {
                    ProgressReporter.register(resource);
                }
                // Packages are registered even when the activity is finishing and the listener is
                // skipped.
                if (resultListener != null && !activity.isFinishing()) {
                    resultListener.onResult(packages, category);
                }
            }

            @Override
            public void onFailure(Call<ShopListResourceResponse> call, Throwable t) {
                Log.w("ShopResourcePresenter", "store list " + category + " failed", t);
            }
        });
    }
}
