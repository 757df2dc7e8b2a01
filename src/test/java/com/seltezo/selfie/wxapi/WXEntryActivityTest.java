/*
 * Delivers a WeChat share response to WXEntryActivity the way the SDK does. A SendMessageToWX.Resp
 * is written into a Bundle and sent with MMessageActV2 to the app's own package, and the Intent
 * that send started is taken from the application shadow. The message token is added to that
 * Intent before the activity is built from it. The test then checks three things: the Intent
 * resolves through an alias to WXEntryActivity, onResp logged its line, and the screen finishes.
 */
package com.seltezo.selfie.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aResponseFromWeChatIsLoggedAndTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "webpage1700000000";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat answers through the SDK's message channel, at <package>.wxapi.WXEntryActivity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // ActivityInfo.targetActivity is set only when the resolved component is an
        // activity-alias, so this passes only if the SDK's <package>.wxapi.WXEntryActivity name is
        // an alias whose target is this class.
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);

        // Only create() is run, so the response must already be handled and logged, and finish
        // requested, while onCreate runs.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        assertEquals("result=5 null we", ShadowLog.getLogsForTag("onResp").get(0).msg);
        assertTrue(activity.isFinishing());
    }
}
