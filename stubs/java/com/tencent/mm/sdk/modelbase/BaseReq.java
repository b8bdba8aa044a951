// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq, not the real SDK: the
// base type of a request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
