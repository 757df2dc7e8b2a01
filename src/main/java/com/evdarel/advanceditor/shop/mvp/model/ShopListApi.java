package com.evdarel.advanceditor.shop.mvp.model;

import com.evdarel.advanceditor.shop.mvp.model.resp.ShopListResourceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShopListApi {
    /** The packages of a category; every category's when it is null. */
    @GET("store/ncrnau/store/list")
    Call<ShopListResourceResponse> fetchList(@Query("category") Integer category);
}
