/*
 * Asks a config endpoint whether the app should be closed and keeps the answer as a stored
 * boolean. getAppSign sends the request asynchronously and writes the flag in its callback.
 * closeApp reads the flag back later. canRequestThisTime limits requests to one per calendar day
 * by storing the date of the last allowed request.
 */
package com.evdarel.service.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.AppGlobals;
import com.melnetor.selfie.AppContext;
import com.evdarel.service.country.CountryResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppRegServer {
    private static final String HOST = "https://api.photoapp.example";
    private static final String BETA = "https://api.photoapp.example";
    /**
     * Read only when the constructor builds Retrofit, so setUseBetaHost must run before
     * construction to matter.
     */
    private static String mHost = HOST;
    private static final String KEY_CLOSE_APP = "spkey_close_app";
    public static final String KEY_REFUSH_CLOSE_APP = "spkey_refush_close_app_key";
    private static final String KEY_ONEDAYREQUEST = "spkey_onedayrequest_appsigncode";

    private Context mContext = null;
    private AppSignService mService = null;


    /**
     * Each instance builds its own Retrofit client with a 30-second connect timeout.
     */
    public AppRegServer(Context context) {
        mContext = context;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mHost)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();

        mService = retrofit.create(AppSignService.class);
    }

    public static void setUseBetaHost(boolean b) {
        mHost = (!b) ? HOST : BETA;
    }

    /**
     * The result arrives on a Retrofit callback, so closeApp may return the old value until it
     * completes.
     */
    public void getAppSign() {

        mService.getAppCode().enqueue(new Callback<CountryResponse>() {
            @Override
            public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                CountryResponse item = response.body();
                if (item != null) {
                    // Only code 500 sets the close flag. Any other code clears it.
                    boolean closeapp = item.getCode() == 500 ? true : false;
                    saveAppSwitch(closeapp);
                    Log.e("AppRegServer", "code:" + item.getCode());
                } else {
                    // A missing body counts as "keep the app open", and so does a network failure
                    // below.
                    saveAppSwitch(false);
                    Log.e("AppRegServer", "body is null");
                }

            }

            @Override
            public void onFailure(Call<CountryResponse> call, Throwable t) {
                Log.e("AppRegServer", "call back is Fail!");
                saveAppSwitch(false);
            }
        });
    }

    /**
     * Calling this uses up the day's allowance: on true, today's date is stored before any request
     * is made. When the network is down it returns false and stores nothing, so a later call the
     * same day can still pass. Dates are compared ignoring case.
     */
    public boolean canRequestThisTime() {
        String todayAccountDate = AppGlobals.getTodayDate();
        String lastTimeGetCountryCode = AppContext.getInstance().getString(KEY_ONEDAYREQUEST, null);

        if (AppGlobals.isNetworkAvailable(mContext)) {
            // new Day requset
            if (TextUtils.isEmpty(lastTimeGetCountryCode)
                    || !lastTimeGetCountryCode.equalsIgnoreCase(todayAccountDate)) {
                AppContext.getInstance().putString(KEY_ONEDAYREQUEST, todayAccountDate);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false until getAppSign has stored a value.
     */
    public boolean closeApp() {
        return AppContext.getInstance().getBoolean(KEY_CLOSE_APP, false);
    }

    public void saveAppSwitch(boolean close) {
        AppContext.getInstance().putBoolean(KEY_CLOSE_APP, close);
    }
}
