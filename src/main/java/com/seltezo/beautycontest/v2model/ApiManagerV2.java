/*
 * Wraps a Retrofit client for the contest HTTP API. A single lazily created instance builds
 * Retrofit with Gson conversion and a 30-second connect timeout, then derives the ApiService proxy
 * from it. Each public fetch, like or report method maps its arguments onto one ApiService call
 * and enqueues it. The result therefore arrives asynchronously through the caller's Retrofit
 * Callback.
 */
package com.seltezo.beautycontest.v2model;

import com.seltezo.beautycontest.v2model.response.ResponseTypes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiManagerV2 {

    /**
     * Static state that is read only by the constructor.
     */
    private static String baseUrl = "http://api.photoapp.example/";

    private Retrofit retrofit = null;

    private static ApiManagerV2 instance = null;

    private ApiService apiService = null;

    /**
     * Retrofit must be built before create(), because the ApiService proxy takes its base URL,
     * converter and OkHttp client from it.
     */
    private ApiManagerV2() {
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ApiManagerV2 getInstance() {
        if (instance == null) {
            instance = new ApiManagerV2();
        }
        return instance;
    }

    /**
     * The chosen host applies only to a Retrofit built afterwards. Since getInstance builds at
     * most one, only a call made before the first getInstance changes the endpoint.
     */
    public static void setUseTestServer(boolean useTestServer) {
        baseUrl = useTestServer ? "http://203.0.113.10:9090/" : "http://api.photoapp.example/";
    }

    /**
     * 点赞或取消点赞接口 1点赞 2取消点赞
     */
    public enum TYPE {
        /**
         * Values are the raw integers sent as the type query parameter. The like pair, the report
         * pair and the gender triple reuse 1 and 2, so a value has meaning only together with the
         * call it is passed to.
         */
        ADDLIKE(1),
        ADDUNLIKE(2),
        REPORTSEXY(1),
        REPORTVIOLENCE(2),

        GENDERNONE(0),
        GENDERMAN(1),
        GENDERFEMAL(2);

        /**
         * The -1 default is overwritten by every constant's constructor.
         */
        int value = -1;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 获取当前活动详细信息
     */
    public void fetchActivityInfo(Callback<ResponseTypes.CampaignResponse> callback) {
        // The default locale's language code, for example "en" or "zh", is sent as the language
        // query parameter.
        String language = Locale.getDefault().getLanguage();
        apiService.getActivityInfo(language).enqueue(callback);
    }

    /**
     * 获取活动作品列表
     */
    public void fetchActivityPhotos(int acId, int page, int pageSize, Callback<ResponseTypes.ActivityPhotosResponse> callback) {
        apiService.getActivityPhotos(acId, page, pageSize).enqueue(callback);
    }

    /**
     * 获取随机作品列表
     */
    public void fetchRandomPhotos(int acId, int n, int page, Callback<ResponseTypes.RandomPhotosResponse> callback) {
        apiService.getRandPhotos(acId, n, page).enqueue(callback);
    }

    /**
     * 点赞或取消点赞
     */
    public void likePhoto(int acId, int pid, int type, Callback<ResponseTypes.ReportResponse> callback) {
        // Arguments are reordered to fit clickLike's (acId, type, pid) order. Per the enum's note,
        // type is 1 to like and 2 to remove a like.
        apiService.clickLike(acId, type, pid).enqueue(callback);
    }

    /**
     * 上报不雅信息或者暴力内容
     */
    public void reportPhoto(int type, int pid, String detail, Callback<ResponseTypes.ReportResponse> callback) {
        // Although this is a POST, detail is a @Query parameter, so Retrofit URL-encodes it into
        // the request address instead of sending it in a body.
        apiService.postReport(type, pid, detail).enqueue(callback);
    }

    interface ApiService {
        @GET("activityApi/activityInfo")
        Call<ResponseTypes.CampaignResponse> getActivityInfo(@Query("language") String language);

        @GET("activityApi/activityPhotos")
        Call<ResponseTypes.ActivityPhotosResponse> getActivityPhotos(@Query("acId") int acId,
                                                                     @Query("page") int page,
                                                                     @Query("pageSize") int pageSize);

        @GET("activityApi/randPhotos")
        Call<ResponseTypes.RandomPhotosResponse> getRandPhotos(@Query("acId") int acId,
                                                               @Query("n") int num,
                                                               @Query("page") int page);

        @GET("photoApi/clickLike")
        Call<ResponseTypes.ReportResponse> clickLike(@Query("acId") int acId,
                                                     @Query("type") int type,
                                                     @Query("pid") int pid);

        @POST("photoReportApi/postData")
        Call<ResponseTypes.ReportResponse> postReport(@Query("type") int type,
                                                      @Query("pid") int pid,
                                                      @Query("detail") String detail);
    }
}
