/*
 * Receives the response intent sent by the WeChat SDK. onCreate creates an API object, passes the
 * launch intent to handleIntent with this activity as the handler, and then finishes without
 * showing any layout. onResp forwards only a successful SendAuth response, broadcasting its openId
 * under WithdrawActivity.ACTION_WX_OAUTH; every other response is dropped.
 */
package com.garmenia.muniu.doctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmenia.muniu.doctor.ui.management.WithdrawActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页: 授权成功时把 openId 广播给提现页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(WithdrawActivity.ACTION_WX_OAUTH);
            intent.putExtra("openId", resp.openId);
            sendBroadcast(intent);
        }
    }
}
