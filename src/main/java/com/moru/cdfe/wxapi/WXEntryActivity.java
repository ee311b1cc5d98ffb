package com.moru.cdfe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lemon.share.ShareEventReceiver;
import com.lemon.share.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a share (it calls <package>.wxapi.WXEntryActivity): the answer goes to
 * ShareManager's callback, then the page closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true makes the SDK check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(this, ShareEventReceiver.WECHAT_APP_ID, true);
        // An intent WeChat's SDK does not handle brings nothing more, so the page closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, as a fresh start would.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served here. The page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every answer, success, cancel or failure, reaches ShareManager with WeChat's code and
        // text.
        ShareManager.getInstance().onResult(resp.errCode, resp.errStr);
        finish();
    }
}
