/*
 * Retrofit endpoint for the app config. Its reply reuses CountryResponse, whose code AppRegServer
 * checks.
 */
package com.evdarel.service.user;

import com.evdarel.service.country.CountryResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppSignService {

    @GET("getConfig/photo.editor.beauty.cam")
    Call<CountryResponse> getAppCode();


}
