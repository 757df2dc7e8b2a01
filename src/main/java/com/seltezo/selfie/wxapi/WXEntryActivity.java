/*
 * Receives callbacks from the WeChat OpenSDK. onCreate and onNewIntent pass the delivering intent
 * to the IWXAPI, which calls back onReq or onResp. Both callbacks finish the activity, so it lives
 * only while one event is processed.
 */
package com.seltezo.selfie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent matches what the SDK is given; a reused instance
        // would otherwise keep returning its first intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        String tag = resp.transaction;

        // map the WeChat error code to a share result
        int result = 0;
        // Example: a user cancel gives -1, success gives 5, code -4 gives -2, and any other code
        // gives -3; the result only reaches the log.
        switch (resp.errCode) {
            case -4:
                result = -2;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = -1;
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = 5;
                break;
            default:
                result = -3;
        }
        Log.d("onResp", "result=" + result + " " + resp.errStr + " "
                + resp.transaction.substring(0, 2));
        finish();
    }

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // The API object must exist before handleIntent runs, and onNewIntent depends on this
        // field being set here.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }
}
