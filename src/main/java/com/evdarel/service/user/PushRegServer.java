/*
 * Drives the country requests at startup. The country code request is passed to
 * CountryCodeManager. The list of country strings is fetched here through CountryCodeService,
 * filtered, and handed to CountryCodeManager as a set. A once-per-day gate, stored under its own
 * key, decides whether a request should run today.
 */
package com.evdarel.service.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.CountryCodeManager;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.LogUtil;
import com.melnetor.util.VersionUtil;
import com.melnetor.selfie.AppContext;
import com.evdarel.service.country.BlackCountryReponse;
import com.evdarel.service.country.CountryCodeService;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushRegServer {
    private static final String HOST = "https://api.photoapp.example/";
    private static final String BETA = "http://203.0.113.10:9090/";
    /**
     * Static and read only by the constructor, so switching hosts affects instances created
     * afterwards.
     */
    private static String mHost = HOST;

    private static final String KEY_ONEDAYREQUEST = "spkey_onedayrequest_countrycode";

    private Context mContext = null;
    private CountryCodeService mService = null;


    /**
     * Each instance builds its own Retrofit client with a 30-second connect timeout and the host
     * current at that moment.
     */
    public PushRegServer(Context context) {
        mContext = context;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mHost)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();

        mService = retrofit.create(CountryCodeService.class);
    }

    public static void setUseBetaHost(boolean b) {
        mHost = (!b) ? HOST : BETA;
    }

    /**
     * Delegates entirely. The log lines mark only the call, not the completion of any request.
     */
    public void getCountryCode() {
        LogUtil.debug("code", "getCountryCode >>>>>>");
        CountryCodeManager.getInstance(mContext).requestCountryCode();
        LogUtil.debug("code", "getCountryCode <<<<<<<");
    }

    /**
     * The request is queued asynchronously, so the closing log line runs before any response is
     * handled.
     */
    public void getBlackCountrySet() {
        LogUtil.debug("code", "getBlackCountrySet >>>>>>");
        // The app's version code is sent as the appVersion query value.
        mService.getBlackCountryList(VersionUtil.getVersionCode(mContext)).enqueue(new Callback<BlackCountryReponse>() {
            @Override
            public void onResponse(Call<BlackCountryReponse> call, Response<BlackCountryReponse> response) {
                BlackCountryReponse item = response.body();
                if (item != null) {
                    List<String> cs = item.getData();

                    HashSet<String> set = new HashSet<>();
                    // Empty and null entries and duplicates are dropped. For ["a", "", "a", null]
                    // the saved set is {a}.
                    if (cs != null && !cs.isEmpty()) {
                        for (String country : cs) {
                            if (!TextUtils.isEmpty(country)) {
                                set.add(country);
                            }
                        }
                        // If nothing usable remains, or the body or its list is null, the stored
                        // set is left as it was.
                        if (set.size() > 0) {
                            Log.e("code", "saveCountryCodeSet >>>>>>");
                            CountryCodeManager.getInstance(mContext).saveCountryCodeSet(set);
                        }
                    }
                }
            }

            // Failures are ignored, so the previously saved set stays in effect.
            @Override
            public void onFailure(Call<BlackCountryReponse> call, Throwable t) {

            }
        });
        LogUtil.debug("code", "getBlackCountrySet <<<<<<<");
    }

    /**
     * Same once-per-day gate as AppRegServer, but stored under a different key, so the two gates
     * count separately. A true result records today's date immediately.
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

}
