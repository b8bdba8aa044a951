// Stand-in for com.zhy.http.okhttp.ResultCallback, not the real library: the callback of a BcjmHttp call.
// The reply is turned into the type argument of the subclass (the raw body for String, a gson parse
// for any other type, nested generic types included). BcjmHttp calls every method on the main thread,
// and onFinish after onResponse or onError.
package com.zhy.http.okhttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ResultCallback<T> {

    final Type mType;

    public ResultCallback() {
        Type superclass = getClass().getGenericSuperclass();
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);

    public void onFinish() {
    }

    /** Download progress: bytes in all, bytes so far, and percent (0..100). */
    public void onProgress(long total, long current, long percent) {
    }
}
