package com.seltezo.event;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The event pages' WebViewClient; the screen overrides what it handles.
 */
public class EventWebViewClient extends WebViewClient {
    protected Context context;

    public EventWebViewClient(Context context) {
        this.context = context;
    }
}
