/*
 * Sends a report on a photo through loadDetail, passing the photo id, user id and reason to the
 * API manager, and tells the detail view whether the report went through.
 */
package com.seltezo.beautycontest.presenter.impl;

import com.seltezo.beautycontest.ui.view.ViewContracts.DetailView;
import com.seltezo.beautycontest.v2model.response.ResponseTypes.ReportResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailWorkPresenter extends BasePresenter {
    private final String tag = "DetailWksPagePsImpl";

    private DetailView view = null;

    public DetailWorkPresenter(DetailView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    @Override
    public void loadDetail(int pid,int uid,String reason) {
        apiManager.reportPhoto(pid,uid,reason,new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                // A reply without a body reaches the view not at all, while a network failure
                // reports false; a body is reported by its own success flag.
                if(response != null && response.body() != null){
                    if(view!=null){
                        view.showSubmitResult(response.body().isSuccess());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                if(view!=null){
                    view.showSubmitResult(false);
                }
            }
        });
    }


}
