// Stand-in for com.zhy.http.okhttp.BcjmHttp, not the real library: a thin layer over okhttp3 and gson.
// GET sends the params as a query string, POST as a form body; the reply goes to the callback on the
// main thread, parsed into the callback's type argument. Every call is tagged with its URL for cancel().
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BcjmHttp {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static void getAsyn(String url, List<Param> params, ResultCallback<?> callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Param param : params) {
            builder.addQueryParameter(param.key, param.value);
        }
        enqueue(new Request.Builder().url(builder.build()).tag(url).build(), callback);
    }

    public static void postAsyn(String url, List<Param> params, ResultCallback<?> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Param param : params) {
            body.add(param.key, param.value);
        }
        enqueue(new Request.Builder().url(url).post(body.build()).tag(url).build(), callback);
    }

    /** Saves the file at url into destDir (named after the URL's last path segment); onResponse gets its path. */
    public static void downloadAsyn(final String url, final String destDir, final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(url).tag(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file;
                try {
                    checkCode(response);
                    List<String> segments = request.url().pathSegments();
                    file = new File(destDir, segments.get(segments.size() - 1));
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    long current = 0;
                    long lastPercent = -1;
                    byte[] buf = new byte[8192];
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long percent = total > 0 ? current * 100 / total : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                deliverProgress(total, current, percent, callback);
                            }
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    deliverError(request, e, callback);
                    return;
                } finally {
                    response.close();
                }
                deliverResponse(file.getAbsolutePath(), callback);
            }
        });
    }

    /** Cancels the queued and running calls made for this URL. */
    public static void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static void enqueue(final Request request, final ResultCallback<?> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    checkCode(response);
                    String body = response.body().string();
                    result = callback.mType == String.class ? body : gson.fromJson(body, callback.mType);
                } catch (Exception e) {
                    deliverError(request, e, callback);
                    return;
                } finally {
                    response.close();
                }
                deliverResponse(result, callback);
            }
        });
    }

    private static void checkCode(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
    }

    private static void deliverError(final Request request, final Exception e, final ResultCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onFinish();
            }
        });
    }

    private static <T> void deliverResponse(final Object result, final ResultCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callback.onResponse((T) result);
                callback.onFinish();
            }
        });
    }

    private static void deliverProgress(final long total, final long current, final long percent,
                                        final ResultCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(total, current, percent);
            }
        });
    }
}
