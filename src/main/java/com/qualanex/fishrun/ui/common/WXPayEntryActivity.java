/*
 * Activity that receives WeChat SDK callbacks for payments and forwards the payment result code to
 * the rest of the app as an event. Intents from creation and from onNewIntent are both handed to
 * the SDK, which calls back onResp.
 */
package com.qualanex.fishrun.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualanex.fishrun.dialog.EventBusUtils;
import com.qualanex.fishrun.dialog.EventType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信SDK响应
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is handled directly. setIntent keeps getIntent in step for any later
        // reads.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Only pay responses post WEIXIN_PAY with the error code and close the activity. Any other
        // response type leaves the activity open.
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBusUtils.postEvent(EventType.WEIXIN_PAY, resp.errCode);
            finish();
        }
    }
}
