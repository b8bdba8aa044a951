// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, not the real SDK and
// not rebuilt: the IWXAPI it makes talks to no WeChat app and sends nothing anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
