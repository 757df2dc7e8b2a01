package com.seltezo.point.response;

import com.seltezo.point.presenter.PointResourceInfo;

import java.util.List;

/**
 * A group of response data for backend APIs.
 */
public class PointResponses {

    /**
     * The subclass fixes the element type as PointResourceInfo, so Gson can build the list items.
     */
    public class PointListResponse extends BaseResponse<List<PointResourceInfo>> {
    }

}
