package com.evdarel.service.homebutton;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The A/B test values of the config server, key to value. They are asked for once, when first
 * used; until they have come, and for a key they do not name, the caller's default holds.
 */
public class AbTestManager {
    private static final String HOST = "https://api.photoapp.example/";
    private static AbTestManager instance = null;

    interface AbTestService {
        @GET("abTest/getConfig")
        Call<Map<String, String>> getConfig();
    }

    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public static synchronized AbTestManager getInstance() {
        if (instance == null) {
            instance = new AbTestManager();
            instance.load();
        }
        return instance;
    }

    /**
     * Asks the server for the values; its reply replaces the ones held.
     */
    public void load() {
        AbTestService service = new Retrofit.Builder().baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(AbTestService.class);
        service.getConfig().enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Map<String, String> reply = response.body();
                if (reply == null) {
                    Log.e("AbTestManager", "no reply: " + response.code());
                    return;
                }
                values.clear();
                for (Map.Entry<String, String> entry : reply.entrySet()) {
                    if (entry.getValue() != null) {
                        values.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                Log.e("AbTestManager", "failed: " + t);
            }
        });
    }

    public String getValue(String key, String defValue) {
        String value = values.get(key);
        return value != null ? value : defValue;
    }

    /** Empty when the key is not named. */
    public String getValue(String key) {
        return getValue(key, "");
    }

    public String getConfig(String key, String defValue) {
        return getValue(key, defValue);
    }
}
