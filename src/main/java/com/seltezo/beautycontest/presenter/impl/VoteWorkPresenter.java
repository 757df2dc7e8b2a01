/*
 * Handles the voting screen: addLike sends a like for one work in a campaign and only logs the
 * outcome, while loadVoteWorks fetches batches of random photos for a campaign and moves its own
 * page counter forward after each successful batch. Logging happens only when AppFlags.enabled is
 * set. Each view callback checks for null because detach clears the view while requests may still
 * be pending.
 */
package com.seltezo.beautycontest.presenter.impl;

import android.util.Log;

import com.seltezo.beautycontest.AppFlags;
import com.seltezo.beautycontest.ui.view.ViewContracts.VoteWorkView;
import com.seltezo.beautycontest.v2model.response.ResponseTypes.RandomPhotosResponse;
import com.seltezo.beautycontest.v2model.response.ResponseTypes.ReportResponse;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoteWorkPresenter extends BasePresenter {

    private VoteWorkView view = null;

    public VoteWorkPresenter(VoteWorkView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        view = null;
    }

    @Override
    public void addLike(CampaignInfo campaignInfo,final DetailWorkInfo workInfo,final int likeCnt) {
        // Either missing argument ends the call quietly with no request and nothing shown, since
        // the request needs both the campaign id and the photo id.
        if(campaignInfo == null){
            return;
        }
        if(workInfo == null) {
            return;
        }

        // likeCnt is passed through unchanged and otherwise appears only in log messages; the view
        // is never told whether the like succeeded.
        apiManager.likePhoto(campaignInfo.getId(), workInfo.getPid(), likeCnt, new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().isSuccess()) {
                        String msg = response.body().getData();
                        if(AppFlags.enabled){
                            Log.e("devlog","addLike type = "+likeCnt + " onResponse success"+msg);
                        }

                    } else {
                        if(AppFlags.enabled){
                            Log.e("devlog","addLike  type = "+likeCnt + " onResponse "+ response.body().getErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                if(AppFlags.enabled){
                    Log.e("devlog","addLike  type = "+likeCnt +" onFailure Message = "+t.toString());
                }
            }
        });
    }

    /**
     * Shared by every loadVoteWorks call on this presenter; it starts at 1 and is never reset, so
     * each request goes on from the page after the last successful one.
     */
    private int mPage = 1;

    @Override
    public void loadVoteWorks(CampaignInfo campaignInfo) {
        // Falls back to campaign id 1 when no campaign is supplied, e.g. a null campaign on the
        // first call requests campaign 1 with page 1.
        int campaignId = 1;
        if(campaignInfo != null){
            campaignId = campaignInfo.getId();
        }
        apiManager.fetchRandomPhotos(campaignId, 50, mPage, new Callback<RandomPhotosResponse>() {
            @Override
            public void onResponse(Call<RandomPhotosResponse> call, Response<RandomPhotosResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().isSuccess()) {
                        List<DetailWorkInfo> list = response.body().getData();
                        // A successful body carrying a null list shows nothing, yet the page still
                        // advances below.
                        if (list != null && view != null) {
                            view.showWorks(list);

                        }
                        if(AppFlags.enabled){
                            Log.e("devlog","getVoteWorkList onResponse success mPage = "+mPage);
                        }
                        // Incremented only on success, so a rejected or failed request is retried
                        // with the same page number on the next call.
                        mPage++;
                    } else {
                        if (view != null) {
                            view.showWorks(null);
                        }
                        if(AppFlags.enabled){
                            Log.e("devlog","getVoteWorkList onResponse "+ response.body().getErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RandomPhotosResponse> call, Throwable t) {
                if(view!=null){
                    view.showWorks(null);
                }
                if(AppFlags.enabled){
                    Log.e("devlog","getVoteWorkList onFailure Message = "+t.toString());
                }
            }
        });
    }

}
