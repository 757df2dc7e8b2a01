/*
 * Retrofit declarations for the country lookups, one taking version numbers and a country code and
 * one fetching a list of country strings.
 */
package com.evdarel.service.country;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountryCodeService {


    /**
     * The three query values are sent as ver, appVersion and code, relative to the base URL of the
     * Retrofit instance.
     */
    @GET("common/country/getCountryCode")
    Call<CountryResponse> getCountryCode(@Query("ver") int ver, @Query("appVersion") int versionCode, @Query("code") String countryCode);

    /**
     * get black country list
     */
    @GET(" store/ncrnau/blackList/countryList")
    Call<BlackCountryReponse> getBlackCountryList(@Query("appVersion") int ver);

}
