/*
 * Uploads one local file through UploadTools, tagged with the current user's uid and the file's
 * name. The result goes to an UpLoadListener on the thread where the singleton was created. The
 * upload library's callbacks become a fixed sequence, onSuccess or onFail followed by onFinish,
 * posted together through one shared Handler. The singleton is created lazily on the first
 * getInstance call, so that call must happen on a thread with a Looper, normally the main thread.
 */
package com.garmenia.muniu.doctor.utils;

import android.os.Handler;

import com.and.base.util.FileHelper;
import com.and.base.util.upload.OnUploadListener;
import com.and.base.util.upload.UploadTools;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.constants.HttpUrls;

import java.util.HashMap;
import java.util.Map;

public class FileUploadUtils {
    private static FileUploadUtils fileUploadUtils;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, which is where every
     * listener callback below runs. Constructing it on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * get one.
     */
    public static FileUploadUtils getInstance() {
        if (fileUploadUtils == null) {
            fileUploadUtils = new FileUploadUtils();
        }
        return fileUploadUtils;
    }

    private FileUploadUtils() {

    }

    /**
     * @param path           文件路径
     * @param upLoadListener 上传回调接口
     */
    public void uploadFile(String path, String oss_dir, UpLoadListener upLoadListener) {
        // These form fields are sent with the upload: the logged-in uid from the application
        // object and the bare file name taken from the path.
        Map<String, String> params = new HashMap<>();
        params.put("uid", MyApplication.getApplication().getUid());
        params.put("filename", FileHelper.getName(path));
        UploadTools.getInstance().uploadFile(path, HttpUrls.fileUploadUrl, params, oss_dir,
                new OnUploadListener() {
                    // Start and progress events are ignored, so this class never calls
                    // UpLoadListener.onInit or onProgress.
                    @Override
                    public void initUpload(int fileSize) {
                    }

                    @Override
                    public void onUploadProcess(int uploadSize) {
                    }

                    @Override
                    public void onUploadDone(int responseCode, final String message, String extra) {
                        // A response code of 1 counts as success and passes the server message to
                        // onSuccess; every other code is reported through onFail. Both paths then
                        // call onFinish in the same posted task.
                        if (responseCode == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (upLoadListener != null) {
                                        upLoadListener.onSuccess(message);
                                        upLoadListener.onFinish();
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (upLoadListener != null) {
                                        upLoadListener.onFail();
                                        upLoadListener.onFinish();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onUploadCancer(Object extra) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (upLoadListener != null) {
                                    upLoadListener.onFail();
                                    upLoadListener.onFinish();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Every callback has an empty default, so callers override only the ones they need.
     */
    public abstract static class UpLoadListener {
        public void onInit(int fileSize) {

        }

        public void onProgress(int uploadSize) {

        }

        public void onSuccess(String fileName) {

        }

        public void onFinish() {
        }

        public void onFail() {

        }
    }
}
