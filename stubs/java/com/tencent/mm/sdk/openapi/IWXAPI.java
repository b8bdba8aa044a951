// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, not the real SDK: a sign-in
// service with no WeChat app behind it (see WXAPIFactory for what it answers).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
