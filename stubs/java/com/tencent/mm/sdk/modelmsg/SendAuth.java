// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth, not the real SDK: the
// sign-in request, with its scope and state.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
