/*
 * Binds BaseResponse's type parameter for each endpoint. The campaign reply carries a
 * CampaignInfo, the photo listings carry lists of DetailWorkInfo, and like and report replies
 * carry a String. This gives Retrofit and Gson a concrete data type to parse into.
 */
package com.seltezo.beautycontest.v2model.response;

import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

public class ResponseTypes {
    public class CampaignResponse extends BaseResponse<CampaignInfo> {
    }

    public class ActivityPhotosResponse extends BaseResponse<List<DetailWorkInfo>> {
    }

    public class RandomPhotosResponse extends BaseResponse<List<DetailWorkInfo>> {
    }

    public class ReportResponse extends BaseResponse<String> {
    }
}
