/*
 * Keeps the ExchangeCallback passed to its constructor and defines no other behavior of its own.
 */
package com.seltezo.point.callback;

import com.seltezo.point.PointCallbacks.ExchangeCallback;

public class ExchangeHandler extends PointCallbackBase {


    private ExchangeCallback callback = null;

    public ExchangeHandler(ExchangeCallback callback) {
        this.callback = callback;
    }
}
