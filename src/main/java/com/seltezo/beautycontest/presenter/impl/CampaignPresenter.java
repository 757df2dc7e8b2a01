/*
 * Drives the campaign screen: start fetches the current campaign, shows it, and then chains a
 * request for that campaign's photos, so works are requested only after a campaign arrives. Both
 * replies come back through callbacks that check the view first, because detach nulls it and a
 * reply can land after the screen is gone. Any unsuccessful reply or network failure reaches the
 * view as null.
 */
package com.seltezo.beautycontest.presenter.impl;

import com.seltezo.beautycontest.ui.view.ViewContracts.CampaignView;
import com.seltezo.beautycontest.v2model.response.ResponseTypes.ActivityPhotosResponse;
import com.seltezo.beautycontest.v2model.response.ResponseTypes.CampaignResponse;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampaignPresenter extends BasePresenter {
    private CampaignView view = null;

    public CampaignPresenter(CampaignView view) {
        this.view = view;
    }

    public void start() {
        super.start();

        loadCampaign();
        
    }

    public void detach() {
        view = null;
    }

    @Override
    public void loadCampaign() {
        apiManager.fetchActivityInfo(new Callback<CampaignResponse>() {
            @Override
            public void onResponse(Call<CampaignResponse> call, Response<CampaignResponse> response) {
                // Success needs a response, a body and the body's success flag together; a missing
                // body or a false flag falls to the null branch.
                if(response != null && response.body() != null && response.body().isSuccess()) {
                    if(view!=null){
                        CampaignInfo info = response.body().getData();
                        view.showCampaign(info);
                        // The campaign is shown even when the data is null, but the photo request
                        // runs only with a real campaign, e.g. a campaign with id 5 leads to
                        // fetchActivityPhotos(5, 1, 10).
                        if(info != null){
                            loadPage(info.getId());
                        }
                    }
                } else {
                    if(view!=null){
                        view.showCampaign(null);
                    }
                }
            }
            @Override
            public void onFailure(Call<CampaignResponse> call, Throwable t) {
                if(view!=null){
                    view.showCampaign(null);
                }
            }
        });
    }
    @Override
    public void loadPage(int campaignId) {

        // Passes the fixed values 1 and 10 after the campaign id and keeps no counter, so every
        // call sends the same request for a given campaign.
        apiManager.fetchActivityPhotos(campaignId,1,10,new Callback<ActivityPhotosResponse>() {
            @Override
            public void onResponse(Call<ActivityPhotosResponse> call, Response<ActivityPhotosResponse> response) {

                if(response != null && response.body() != null && response.body().isSuccess()){
                    List<DetailWorkInfo> listWorks = response.body().getData();
                    if(view!=null){
                        view.showWorks(listWorks);
                    }
                }else{
                    if(view!=null){
                        view.showWorks(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivityPhotosResponse> call, Throwable t) {
                if(view!=null){
                    view.showWorks(null);
                }
            }
        });
    }


}
