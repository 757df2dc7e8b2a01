/*
 * Fetches a country code from the server and stores it, with a set of black countries, in one
 * private preferences file. One shared instance holds the application context, which the
 * asynchronous callback later uses to write. requestCountryCode returns at once. Retrofit handles
 * the reply later, and the code is written only when the reply carries a non-empty code.
 */
package com.melnetor.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdarel.service.country.CountryCodeService;
import com.evdarel.service.country.CountryResponse;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the server for the user's country code and keeps it, with the list of black countries.
 */
public class CountryCodeManager {
    private static final String HOST = "https://api.photoapp.example/";
    private static final String PREFS_NAME = "country_code";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_BLACK_COUNTRIES = "black_countries";

    private static CountryCodeManager instance = null;

    private final Context context;

    private CountryCodeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CountryCodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new CountryCodeManager(context);
        }
        return instance;
    }

    /**
     * Sends the device's country; the code in the reply is stored.
     */
    public void requestCountryCode() {
        // A new Retrofit client and service are built on every call, and Gson turns the reply into
        // a CountryResponse.
        CountryCodeService service = new Retrofit.Builder().baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(CountryCodeService.class);
        // The request carries the fixed value 1, the app's version code and the locale's country,
        // not the SIM country that DeviceInfo reads.
        service.getCountryCode(1, VersionUtil.getVersionCode(context), Locale.getDefault().getCountry())
                .enqueue(new Callback<CountryResponse>() {
                    @Override
                    public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                        CountryResponse body = response.body();
                        // A missing body or an empty code leaves the stored code as it was, and a
                        // failed call changes nothing either.
                        if (body != null && !TextUtils.isEmpty(body.getData())) {
                            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                    .putString(KEY_COUNTRY_CODE, body.getData()).apply();
                        }
                    }

                    @Override
                    public void onFailure(Call<CountryResponse> call, Throwable t) {
                    }
                });
    }

    public void saveCountryCodeSet(HashSet<String> countries) {
        // Replaces the whole stored set; an empty set is stored as empty.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_BLACK_COUNTRIES, countries).apply();
    }
}
