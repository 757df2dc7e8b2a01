/*
 * Groups the view interfaces that presenters call back into; the presenters pass null to
 * showCampaign or showWorks when a request fails or is rejected, while the profile and contest
 * views declare no callbacks at all.
 */
package com.seltezo.beautycontest.ui.view;

import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

public class ViewContracts {

    public interface ProfileView {

    }

    public interface ContestView {

    }

    public interface DetailView {
        void showSubmitResult(boolean isSuccess);
    }

    public interface CampaignView {
        void showCampaign(CampaignInfo info);
        void showWorks(List<DetailWorkInfo> infos);
    }
    public interface VoteWorkView{
        void showWorks(List<DetailWorkInfo> infos);
    }
}
