// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler, not the real SDK:
// what IWXAPI.handleIntent hands WeChat's answer to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
