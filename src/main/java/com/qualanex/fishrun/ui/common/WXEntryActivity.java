/*
 * Activity that receives callbacks from the WeChat SDK and turns an authorisation result into an
 * app event. On create or on a new intent it hands the intent to the SDK, which calls back onReq
 * or onResp. If the SDK reports the intent as unhandled, the activity finishes at once. onResp
 * maps the result code to a message and posts a login event carrying the auth code on success; for
 * other codes it shows a toast. It finishes after every response.
 */
package com.qualanex.fishrun.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.dialog.EventBusUtils;
import com.qualanex.fishrun.dialog.EventType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.solrebex.toolslibrary.utils.ToastUtilsKt;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        try {
            // A NullPointerException thrown during handling is only printed and leaves the
            // activity open.
            if (!wxApi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("WXEntryActivity", "onNewIntent");
        // The new intent replaces the stored one, so getIntent hands the SDK the latest callback
        // rather than the launching intent.
        setIntent(intent);
        try {
            if (!wxApi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("WXEntryActivity", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        // Each listed code maps to one message string. Unlisted codes first toast the raw number
        // and then use the unknown message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_ban;
                break;
            default:
                ToastUtilsKt.showToast(String.valueOf(resp.errCode));
                result = R.string.errcode_unknown;
                break;
        }

        if (result == R.string.errcode_success) {
            try {
                // If resp is not an auth response, the cast throws and the catch posts a share
                // event with the code instead. A null state also throws and lands there. A success
                // whose state differs from login_state posts nothing.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                if (authResp.state.equals("login_state")) {
                    // 通过事件传递code以完成登录
                    EventBusUtils.postEventWithData(EventType.WEIXIN_LOGIN, authResp.code);
                }

            } catch (Exception e) {
                EventBusUtils.postEvent(EventType.WEIXIN_SHARE, resp.errCode);
            }
        } else {

            ToastUtilsKt.showToast(getString(result));
        }
        // Runs on every path, so the activity closes after any response.
        finish();
    }
}
