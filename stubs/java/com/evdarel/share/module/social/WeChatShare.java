// Stand-in for the WeChat open SDK (not rebuilt here): it is installed where the WeChat app is.
package com.evdarel.share.module.social;

import android.content.Context;

import com.melnetor.util.NetworkUtil;

public class WeChatShare {
    private final Context context;

    private WeChatShare(Context context) {
        this.context = context;
    }

    public static WeChatShare getInstance(Context context) {
        return new WeChatShare(context);
    }

    public boolean isInstalled() {
        return NetworkUtil.isAppInstalled(context, "com.tencent.mm");
    }
}
