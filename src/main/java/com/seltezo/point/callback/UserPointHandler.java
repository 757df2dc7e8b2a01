/*
 * Stores the UserPointCallback passed in. Unlike the other handlers, it does not extend
 * PointCallbackBase.
 */
package com.seltezo.point.callback;

import com.seltezo.point.PointCallbacks.UserPointCallback;

public class UserPointHandler {

    private UserPointCallback callback = null;

    public UserPointHandler(UserPointCallback callback) {
        this.callback = callback;
    }
}
