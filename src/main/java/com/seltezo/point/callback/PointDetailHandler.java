/*
 * Keeps the PointDetailCallback given at construction. pendingTags is static, so every instance
 * shares one list for the whole process.
 */
package com.seltezo.point.callback;

import com.seltezo.point.PointCallbacks.PointDetailCallback;

import java.util.ArrayList;
import java.util.List;

public class PointDetailHandler extends PointCallbackBase {

    private PointDetailCallback callback = null;

    private static List<String> pendingTags = new ArrayList<>();

    public PointDetailHandler(PointDetailCallback callback) {
        this.callback = callback;
    }
}
