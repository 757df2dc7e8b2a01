/*
 * Gathers a user feedback report and posts it to the feedback service as one multipart form.
 * sendFeedback builds a file list from the report's image paths. It then appends the primary and
 * secondary files kept by FeedbackFiles, each only when its path is non-empty and the file exists.
 * It adds the text fields, puts every collected file under the single part name "feedbackImage",
 * and enqueues the request so the method returns at once. The response or failure is only written
 * to the log, so callers get no result.
 */
package com.seltezo.selfie.setting.feedback.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdarel.service.feedback.FeedbackApi;
import com.evdarel.service.feedback.MultipartFormBuilder;
import com.seltezo.selfie.setting.feedback.FeedbackFiles;
import com.seltezo.selfie.setting.feedback.FeedbackInfo;
import com.cydelor.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 处理与服务器的通信
 */

public class FeedbackServer {

    /**
     * Nothing is returned and no network error reaches the caller; the outcome only shows up in
     * the verbose log.
     */
    public static void sendFeedback(Context context, FeedbackInfo feedbackInfo) {
        // A new list is used so appending the extra files below does not change the report's own
        // image list.
        List<String> filePathList = new ArrayList<>();
        if(feedbackInfo.getImagePaths() != null){
            filePathList.addAll(feedbackInfo.getImagePaths());
        }

        // A null or empty path skips this file silently; an existing one is appended after the
        // images.
        String path = FeedbackFiles.getInstance(context).getPrimaryFilePath();
        if (!TextUtils.isEmpty(path)) {
            Log.v("FeedbackServer", "path:" + path);
            if (FileUtils.isFileExist(path)) {
                filePathList.add(path);
            } else {
                Log.v("FeedbackServer", "isFileExist false");
            }
        }

        // Same check for the second file, which lands last when present; e.g. two images plus both
        // files give four parts under "feedbackImage".
        path = FeedbackFiles.getInstance(context).getSecondaryFilePath();
        if (!TextUtils.isEmpty(path)) {
            Log.v("FeedbackServer", "path:" + path);
            if (FileUtils.isFileExist(path)) {
                filePathList.add(path);
            } else {
                Log.v("FeedbackServer", "isFileExist false");
            }
        }

        List<MultipartBody.Part> partList
            = MultipartFormBuilder.getInstance()
            .addField("email",feedbackInfo.getEmail())
            .addField("description",feedbackInfo.getDescription())
            .addFiles("feedbackImage",filePathList)
            .addField("mobileBrand",feedbackInfo.mobileBrand)
            .addField("mobileType",feedbackInfo.mobileType)
            .addField("osVersion",feedbackInfo.osVersion)
            .addField("lang",feedbackInfo.lang)
            .addField("country",feedbackInfo.country)
            .addField("osInformation",feedbackInfo.getOsInformation())
            .addField("currentAppVersion",FeedbackInfo.getCurrentAppVersion(context))
            .addField("preAppVersion",feedbackInfo.getPreAppVersion(context))
            .build();

        // enqueue sends the request asynchronously, so the callbacks below run after sendFeedback
        // has already returned.
        FeedbackApi.getService().submitFeedback(partList)
            .enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        Log.v("FeedbackServer", "onResponse" + response.isSuccessful());
                        Log.v("FeedbackServer", "onResponse" + response.message());
                        Log.v("FeedbackServer", "onResponse" + response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    try {
                        Log.v("FeedbackServer", "onFailure" + t.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        });
    }
}
