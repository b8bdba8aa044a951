// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, not the real SDK and
// not rebuilt: a sign-in service with no WeChat app or server behind it. A sign-in request (SendAuth.Req) is
// answered as WeChat does when its user agrees: it starts the app's <package>.wxapi.WXEntryActivity with the
// answer (ERR_OK, a new code, the request's state and an openId that stays the same for one app id and
// device), which handleIntent reads back and hands to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                SendAuth.Req auth = (SendAuth.Req) req;
                String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String openId = "o" + UUID.nameUUIDFromBytes((appId + "/" + device).getBytes(StandardCharsets.UTF_8));
                Intent answer = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wxapi_errCode", BaseResp.ErrCode.ERR_OK)
                        .putExtra("wxapi_code", UUID.randomUUID().toString())
                        .putExtra("wxapi_state", auth.state)
                        .putExtra("wxapi_openId", openId);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wxapi_errCode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("wxapi_errCode", BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra("wxapi_code");
                resp.state = intent.getStringExtra("wxapi_state");
                resp.openId = intent.getStringExtra("wxapi_openId");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
