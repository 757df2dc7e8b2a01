/*
 * Requests the goods list through the shared PointApiClient. It hands the caller's
 * PointListCallback either a non-empty list or null, so the callback never inspects the HTTP
 * response.
 */
package com.seltezo.point.callback;

import com.seltezo.point.PointApiClient;
import com.seltezo.point.PointCallbacks.PointListCallback;
import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.point.response.PointResponses.PointListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointListLoader {

    private PointListCallback callback = null;

    public PointListLoader(PointListCallback callback) {
        this.callback = callback;
    }

    public void load() {
        final Callback<PointListResponse> listCallback = new Callback<PointListResponse>() {
            @Override
            public void onResponse(Call<PointListResponse> call, Response<PointListResponse> response) {
                // Only a response whose code check passes and whose data holds at least one item
                // counts. A null body, a failing code, or a null or empty list all fall through to
                // the null report below.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    List<PointResourceInfo> list = response.body().getData();
                    if (list != null && list.size() > 0) {
                        if (callback != null) {
                            callback.onPointsLoaded(list);
                        }
                        // Returning here stops the null report from also firing after a list was
                        // delivered.
                        return;
                    }
                }
                if (callback != null) {
                    callback.onPointsLoaded(null);
                }
            }
            @Override
            public void onFailure(Call<PointListResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onPointsLoaded(null);
                }
            }
        };

        PointApiClient.getInstance().fetchGoods(listCallback);
    }
}
