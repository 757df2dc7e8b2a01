package com.evdarel.ad;

import com.evdarel.ad.server.AdItem;
import com.evdarel.ad.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The ad config from the ad server: which network fills each ad slot. It is asked for once, when
 * first used; until it has come, and for a slot it does not name, the slot is off (channel 0).
 */
public class AdConfig {
    private static final String HOST = "https://api.photoapp.example/";
    private static AdConfig instance = null;

    interface AdConfigService {
        @GET("adConfig")
        Call<List<AdItem>> getAdConfig();
    }

    private final AdConfigService service;
    private final Map<Integer, AdItem.AdInfo> slots = new ConcurrentHashMap<Integer, AdItem.AdInfo>();

    private AdConfig() {
        service = new Retrofit.Builder().baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(AdConfigService.class);
    }

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
            instance.load();
        }
        return instance;
    }

    /**
     * Asks the server for the config; its reply replaces the one held.
     */
    public void load() {
        service.getAdConfig().enqueue(new Callback<List<AdItem>>() {
            @Override
            public void onResponse(Call<List<AdItem>> call, Response<List<AdItem>> response) {
                List<AdItem> items = response.body();
                if (items == null) {
                    Logger.error("ad config: no reply (%d)", response.code());
                    return;
                }
                slots.clear();
                for (AdItem item : items) {
                    if (item.info != null) {
                        slots.put(item.id, item.info);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AdItem>> call, Throwable t) {
                Logger.error("ad config: %s", t.toString());
            }
        });
    }

    public AdItem.AdInfo getAdInfo(int slot) {
        AdItem.AdInfo info = slots.get(slot);
        return info != null ? info : new AdItem.AdInfo();
    }

    public boolean isPlacementClosed(int slot) {
        return getAdInfo(slot).channelId == 0;
    }
}
