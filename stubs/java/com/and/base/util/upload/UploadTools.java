// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util.upload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
 * Upload protocol (the server stand-in implements the same):
 *
 * Request: POST <url>, Content-Type multipart/form-data, with these parts:
 *   - one form field per entry of the params map (the app sends "filename", and "uid" from
 *     FileUploadUtils);
 *   - the form field "dir" = the folder argument of uploadFile ("file" for voice recordings,
 *     "image" or "video" from FileUploadUtils);
 *   - the file part "file": filename = the file's name, Content-Type application/octet-stream.
 *
 * Reply: HTTP 200, Content-Type application/json; charset=UTF-8
 *   success: {"result":1,"data":{"url":"<absolute http URL of the stored file>"},"error":null}
 *   failure: {"result":0,"data":null,"error":{"code":"<code>","msg":"<text for the user>"}}
 *
 * What the listener gets, in onUploadDone(code, message, extra); extra is always the reply body:
 *   result 1                      -> (1, data.url, body)
 *   result other than 1           -> (result, error.msg, body)
 *   HTTP status other than 2xx    -> (the HTTP status, "上传失败(<status>)", body)
 *   no connection / unreadable    -> (-1, "上传失败", body or null)
 */

/** Uploads one file with its form fields to a URL, on a worker thread of its own. */
public class UploadTools {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static UploadTools instance;

    private final OkHttpClient client = new OkHttpClient();

    private UploadTools() {
    }

    public static synchronized UploadTools getInstance() {
        if (instance == null) {
            instance = new UploadTools();
        }
        return instance;
    }

    public void uploadFile(String path, String url, Map<String, String> params, String dir,
                           OnUploadListener listener) {
        uploadFile(new File(path), url, params, dir, listener);
    }

    public void uploadFile(final File file, final String url, final Map<String, String> params, final String dir,
                           final OnUploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, url, params, dir, listener);
            }
        }, "UploadTools").start();
    }

    private void upload(File file, String url, Map<String, String> params, String dir,
                        OnUploadListener listener) {
        listener.initUpload((int) file.length());
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        builder.addFormDataPart("dir", dir);
        builder.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        Call call = client.newCall(new Request.Builder().url(url).post(builder.build()).build());
        String body = null;
        try {
            Response response = call.execute();
            try {
                body = response.body().string();
                if (!response.isSuccessful()) {
                    listener.onUploadDone(response.code(), "上传失败(" + response.code() + ")", body);
                    return;
                }
            } finally {
                response.close();
            }
            JSONObject reply = new JSONObject(body);
            int result = reply.optInt("result", -1);
            if (result == 1) {
                listener.onUploadDone(1, reply.getJSONObject("data").getString("url"), body);
            } else {
                JSONObject error = reply.optJSONObject("error");
                listener.onUploadDone(result, error == null ? "上传失败" : error.optString("msg", "上传失败"), body);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            listener.onUploadDone(-1, "上传失败", body);
        }
    }
}
