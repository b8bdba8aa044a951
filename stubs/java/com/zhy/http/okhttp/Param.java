// Stand-in for com.zhy.http.okhttp.Param, not the real library: one request parameter (key and value)
// that BcjmHttp puts in the query string or the form body.
package com.zhy.http.okhttp;

public class Param {

    final String key;
    final String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
