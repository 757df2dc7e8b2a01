// Stand-in for the WeChat share (not rebuilt here): it shares where the WeChat app is installed.
package com.evdarel.share.module.social;

import android.content.Context;

import com.melnetor.util.NetworkUtil;

public class WechatShare {
    private static WechatShare instance = null;
    private final Context context;

    private WechatShare(Context context) {
        this.context = context;
    }

    public static synchronized WechatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShare(context.getApplicationContext());
        }
        return instance;
    }

    /** True when the share went to WeChat (its app is installed). */
    public boolean shareApp() {
        return NetworkUtil.isAppInstalled(context, "com.tencent.mm");
    }
}
