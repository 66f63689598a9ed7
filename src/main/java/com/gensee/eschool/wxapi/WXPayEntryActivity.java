/*
 * Receives payment results from the WeChat SDK when it returns to this activity and forwards them
 * to GSLive. Both onCreate and onNewIntent hand the current intent to the IWXAPI, which then calls
 * onResp on this activity; only payment-type responses are passed on.
 */
package com.gensee.eschool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gensee.core.GSLive;
import com.gensee.eschool.R;
import com.gensee.utils.GenseeLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        GenseeLog.i(TAG, "onCreate");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GenseeLog.i(TAG, "onNewIntent");
        // setIntent keeps getIntent() in step with the newest result intent rather than the one
        // that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        GenseeLog.i(TAG, "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The SDK error code is passed on as its decimal string, e.g. errCode 0 becomes "0";
            // responses of any other type are ignored.
            GSLive.getIns().onPayResp("2", resp.errCode + "");
        }
    }
}
