/*
 * Checks the server for a newer app version and takes the user through downloading and installing
 * it. checkUpdate sends the common signed parameters with the platform and app type, compares the
 * returned code with the installed version code, and uses the forced field to choose between an
 * optional dialog and a forced one. The optional path downloads in the background and asks before
 * installing. The forced path shows a non-cancellable progress dialog and installs as soon as the
 * file arrives, and leaving it quits the app. Every dialog is hosted by the activity passed to the
 * constructor, and several steps return early once that activity is finishing.
 */
package com.garmenia.muniu.doctor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.FileProvider7;
import com.and.base.util.FileSizeUtil;
import com.and.base.util.Logger;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CheckUpdateUtil {
    private static final String TAG = CheckUpdateUtil.class.getSimpleName();

    /**
     * Held for the life of this object. It hosts the dialogs and is used to read the installed
     * version code.
     */
    private Activity context;
    public CheckUpdateUtil(Activity context){
        this.context = context;
    }

    /**
     * 检查更新
     */
    public void checkUpdate(){
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(context));  //公共参数
        params.add(new Param("os","android"));
        params.add(new Param("apptype","doctor"));
        BcjmHttp.getAsyn(HttpUrls.updateUrl, params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG,"检查更新失败:"+e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // A missing field or a null data object throws inside this try and is only
                // printed, so no dialog appears. Example: a server code of 12 against an installed
                // 11 shows a dialog, while 11 against 11 shows nothing.
                try{
                    JsonObject data = response.getData();
                    int serverNewestCode = data.get("code").getAsInt();
                    if (serverNewestCode > SystemUtils.getVersionCode(context)){
                        String downloadUrl = data.get("download").getAsString();
                        String desc = data.get("desc").getAsString();
                        // A forced value of 0 gives a dialog the user can dismiss; any other value
                        // gives the modal dialog.
                        if (data.get("forced").getAsInt() == 0){
                            showUpdateDialog(desc,downloadUrl);
                        }else{
                            showForceUpdateDialog(desc,downloadUrl);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 弹出更新提示dialog
     * @param desc
     * @param downloadUrl
     */
    private void showUpdateDialog(String desc,final String downloadUrl){
        if (context == null || context.isFinishing()){
            return;
        }
        DialogUtil.showConfirmDialog(context, "发现新版本", desc, "下载", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts in the background, and the toast appears right away without
                // waiting for it.
                download(downloadUrl);
                ToastUtil.toasts(context,"后台下载中...");
            }
        }, null);
    }

    /**
     * 强制下载弹出dialog(调用后用户无法取消)
     * @param desc
     * @param downloadUrl
     */
    private void showForceUpdateDialog(String desc,final String downloadUrl){
        if (context == null || context.isFinishing()){
            return;
        }
        // The exit button finishes the activity and quits the whole app, so in a forced update the
        // user either downloads or leaves.
        DialogUtil.showConfirmModalDialog(context, "发现新版本", desc, "下载", "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始下载
                downloadWithProgress(downloadUrl);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    context.finish();
                }
                MyApplication.getApplication().quitApp();

            }
        });
    }

    /**
     * 下载APK
     * @param downloadUrl
     */
    private void download(String downloadUrl){
        // The string passed to the callback is used as the path of the saved file when installing.
        BcjmHttp.downloadAsyn(downloadUrl, FileCacheUtil.getInstance().getRootCacheDir(), new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG,"安装包下载失败:"+e.getMessage());
            }

            @Override
            public void onResponse(final String response) {
                // A null response leaves nothing to install, and a finishing activity gets no
                // dialog.
                if (response != null) {
                    if (context == null || context.isFinishing()) {
                        return;
                    }
                    DialogUtil.showConfirmDialog(context, "下载完成", "新版本已下载完成，马上安装?", "安装", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installApk(response);
                        }
                    }, null);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * 强制更新时的下载进度处理
     * @param downloadUrl
     */
    private void downloadWithProgress(final String downloadUrl){
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress_layout,null);
        final Dialog dialog = new Dialog(context,R.style.loading_dialog);
        // The dialog cannot be dismissed by the back key or by outside touches, so its only way
        // out is the quit button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        title.setText("下载中..");
        btn_cancel.setText("退出");
        //设置对话框大小
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.8); //设置宽度
        // The dialog is 80 percent of the screen width; for example, a 1080-pixel-wide screen
        // gives 864 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(rootView,layoutParams);
        dialog.show();
        //dialog按钮点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The download is cancelled by its URL before the activity finishes and the app
                // quits.
                BcjmHttp.cancel(downloadUrl);
                if (context != null) {
                    context.finish();
                }
                MyApplication.getApplication().quitApp();
            }
        });
        //开始下载
        BcjmHttp.downloadAsyn(downloadUrl, FileCacheUtil.getInstance().getRootCacheDir(), new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG,"安装包下载失败:"+e.getMessage());
                // On failure only the title changes. The dialog stays up, and the quit button is
                // the only remaining way out.
                title.setText("安装包下载失败");
            }
            @Override
            public void onResponse(String response) {
                // Installs as soon as the file arrives, with no further prompt.
                if (response != null) {
                    //开始安装
                    installApk(response);
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onProgress(long total, long current, long percent) {
                super.onProgress(total, current, percent);
                // The title shows the percentage followed by the current and total sizes, and the
                // bar takes the percentage cast to int.
                StringBuffer sb = new StringBuffer();
                sb.append("正在下载:").append(percent).append("%");
                sb.append("(");
                sb.append(FileSizeUtil.FormetFileSize(current,3)).append("/");
                sb.append(FileSizeUtil.FormetFileSize(total,3));
                sb.append("MB)");
                title.setText(sb.toString());
                progressBar.setProgress((int)percent);
            }
        });
    }

    /**
     * 安装apk
     * @param filePath
     */
    private void installApk(String filePath){
        // Does nothing when the activity is gone or finishing, and shows a toast when no file
        // exists at the path.
        if (context == null || context.isFinishing()) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtil.toasts(context, "要安装的文件不存在，请检查路径");
            return;
        }
        // NEW_TASK is set on the view intent, and FileProvider7 fills in the file data with the
        // APK MIME type before the installer is launched.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProvider7.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", file, true);
        context.startActivity(intent);
    }
}
