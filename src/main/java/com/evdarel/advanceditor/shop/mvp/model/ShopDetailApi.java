/*
 * Retrofit endpoint that fetches a store detail by sending the theme id as the id query parameter.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import com.evdarel.advanceditor.shop.mvp.model.resp.ShopDetailResourceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShopDetailApi {
    @GET("store/ncrnau/store/detail")
    Call<ShopDetailResourceResponse> fetchDetail(@Query("id") int themeId);
}
