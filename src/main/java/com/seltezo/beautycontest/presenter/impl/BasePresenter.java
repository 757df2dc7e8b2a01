/*
 * Gives every presenter empty default actions so each screen presenter overrides only the calls it
 * needs, plus a shared apiManager field for its requests. start here only runs the activity check.
 * Presenters that keep a view clear it in their own detach, which stays empty here.
 */
package com.seltezo.beautycontest.presenter.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.seltezo.beautycontest.presenter.Presenter;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.lang.ref.WeakReference;

public class BasePresenter implements Presenter {

    public static final String DEV_FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/.DEV/bct.dev";

    protected String pendingTag = null;
    protected ApiManagerV2 apiManager = ApiManagerV2.getInstance();
    /**
     * Held weakly so a presenter that outlives its screen does not keep a destroyed Activity from
     * being garbage collected.
     */
    private WeakReference<Activity> activityRef = null;
    private Dialog progressDialog = null;
    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void start(){
        isActive();
    }
    public void loadCampaign() {

    }
    public void loadPage(int mPage) {}
    public void loadDetail(int pid,int uid,String reason) {

    }
    public void loadVoteWorks(CampaignInfo campaignInfo) {

    }
    public void addLike(CampaignInfo campaignInfo, DetailWorkInfo workInfo,int likeStmt) {

    }

    public void detach(){

    }

    // Always reports the presenter as active.
    public boolean isActive() {
        return true;
    }



}
