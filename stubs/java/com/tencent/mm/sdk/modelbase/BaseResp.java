// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp, not the real SDK: the
// base type of an answer that WeChat hands back to the app's IWXAPIEventHandler.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String openId;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
