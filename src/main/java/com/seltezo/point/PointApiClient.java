/*
 * Lazily builds one shared Retrofit client for the points backend. It offers two separate
 * services: an asynchronous request for the goods list, and saving or loading that list as JSON in
 * shared preferences. getInstance creates the client on its first call and returns that same
 * object afterwards, so the base URL it was built with stays fixed.
 */
package com.seltezo.point;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.point.response.PointResponses;
import com.cydelor.common.utils.JsonUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class PointApiClient {

    interface GoodsService {
        @GET("integralApi/listGoods")
        Call<PointResponses.PointListResponse> listGoods(@Query("type") int type);
    }

    private static PointApiClient instance = null;

    private static String baseUrl = "https://api.points-service.example/";
    private Retrofit retrofit = null;
    private GoodsService service = null;

    private PointApiClient() {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build();
        // Retrofit generates the GoodsService implementation from the annotated interface, and the
        // Gson converter maps the JSON body onto PointListResponse.
        service = retrofit.create(GoodsService.class);
    }

    public static PointApiClient getInstance() {
        if (instance == null) {
            instance = new PointApiClient();
        }
        return instance;
    }

    /**
     * Chooses the test server instead of the production one.
     * Only affects a client created afterwards.
     * @param onTestMode whether to use the test server
     */
    public static void setTestMode(boolean onTestMode) {
        if (onTestMode)
            baseUrl = "http://203.0.113.10:9090/";
        else
            baseUrl = "https://api.points-service.example/";

    }

    public void fetchGoods(Callback<PointResponses.PointListResponse> callback) {
        Call<PointResponses.PointListResponse> listCall = service.listGoods(1);
        // enqueue sends the request in the background and reports to the callback later. The goods
        // type is always 1.
        listCall.enqueue(callback);
    }

    public void savePoints(Context context, List<PointResourceInfo> points) {
        // Mode 0 is Context.MODE_PRIVATE. The list is stored as one JSON string under a single
        // key, replacing any earlier list, and apply writes it to disk asynchronously.
        SharedPreferences pref = context.getSharedPreferences("sp_name_point_user", 0);
        SharedPreferences.Editor edit = pref.edit();
        String pointStr = JsonUtil.toJson(points);
        edit.putString("sp_key_point_list", pointStr);
        edit.apply();
    }

    public List<PointResourceInfo> loadPoints(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sp_name_point_user", 0);
        String listString = pref.getString("sp_key_point_list", "");
        // When nothing has been saved yet, the empty default comes back and the method returns
        // null rather than an empty list, so callers must check for null.
        if (TextUtils.isEmpty(listString)) {
            return null;
        }
        List<PointResourceInfo> points = JsonUtil.toList(listString, PointResourceInfo.class);
        return points;
    }
}
