// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, not the real SDK: a sign-in
// service with no WeChat app behind it, so registerApp and sendReq answer false and send nothing.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
