package com.seltezo.point;

import com.seltezo.point.presenter.PointResourceInfo;

import java.util.List;

/**
 * Callback interfaces for the point screens. Only PointListCallback declares a method.
 */
public class PointCallbacks {

    public interface PointListCallback {
        /**
         * Called with the loaded points, or with null when loading failed.
         * @param points the loaded points or null
         */
        void onPointsLoaded(List<PointResourceInfo> points);
    }

    public interface PointDetailCallback {
    }

    public interface UserPointCallback {
    }

    public interface ExchangeCallback {
    }
}
