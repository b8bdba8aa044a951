// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, not the real SDK and
// not rebuilt: the IWXAPI it makes talks to no WeChat app and sends nothing anywhere; it only writes each
// registration and sign-in request to the log (tag "WXAPI"), where a run or a test can see it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                Log.i("WXAPI", "registerApp " + appId);
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    SendAuth.Req auth = (SendAuth.Req) req;
                    Log.i("WXAPI", "sendReq SendAuth scope=" + auth.scope + " state=" + auth.state);
                }
                return false;
            }
        };
    }
}
