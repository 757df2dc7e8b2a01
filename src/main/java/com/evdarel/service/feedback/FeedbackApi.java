/*
 * Supplies one lazily built Retrofit client for uploading feedback as a multipart POST. The list
 * of parts it sends has the type returned by MultipartFormBuilder.build, so a caller builds the
 * form there first and then passes the parts to submitFeedback.
 */
package com.evdarel.service.feedback;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class FeedbackApi {
    private static FeedbackService service = null;

    public interface FeedbackService {
        /**
         * Each part is sent as it stands, so part names and file names come from whoever built the
         * list.
         */
        @Multipart
        @POST("feedback")
        Call<Object> submitFeedback(@Part List<MultipartBody.Part> files);

    }


    /**
     * Both the null check and the creation run while holding the class monitor, so concurrent
     * first callers get the same instance. The inner block takes the same monitor again, which
     * Java permits.
     */
    public static FeedbackService getService() {
        synchronized (FeedbackApi.class) {
            if (null == service) {
                synchronized (FeedbackApi.class) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.photoapp.example/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    service = retrofit.create(FeedbackService.class);
                }
            }
        }


        return service;
    }

}
