/*
 * Chooses between beta and formal servers once and passes the same flag to each client that has a
 * host switch: shop models, contest API, event entry, points, query, sticker server and push
 * registration. Beta applies when AppGlobals.debug is set or the version code is 10000 or more.
 */
package com.seltezo.selfie.hostconfig;

import android.content.Context;
import android.util.Log;

import com.melnetor.util.AppGlobals;
import com.melnetor.util.VersionUtil;
import com.evdarel.service.query.QueryBuilder;
import com.evdarel.service.user.PushRegServer;
import com.evdarel.shop.extension.model.ShopModelConfig;
import com.evdarel.sticker.server.StickerServerHost;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.point.PointApiClient;
import com.seltezo.selfie.events.ValentineEntry;

public class HostModeConfigurer {

    public static void configureHostMode(Context context) {

        int versionCode = VersionUtil.getVersionCode(context);
        // For example, versionCode 10012 selects beta even with debug off, while 312 with debug
        // off selects formal.
        boolean isDebugServer = AppGlobals.debug || versionCode >= 10000;
        if (isDebugServer) {
            Log.e("HostProperty", "HostProperty mode = BETA");
        } else {
            Log.e("HostProperty", "HostProperty mode = FORMAL");
        }
        // Every client receives the same value, so all of them use the same server tier.
        ShopModelConfig.setBetaMode(isDebugServer);
        ApiManagerV2.setUseTestServer(isDebugServer);
        ValentineEntry.useTestServer(isDebugServer);
        PointApiClient.setTestMode(isDebugServer);
        QueryBuilder.setUseBetaHost(isDebugServer);

        StickerServerHost.setUseBetaHost(isDebugServer);
        PushRegServer.setUseBetaHost(isDebugServer);

    }
}
