// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth, not the real SDK: the
// sign-in request, with its scope and state, and its answer, with the sign-in code and the request's state.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
