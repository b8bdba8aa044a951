/*
 * Sets up app-wide services when the process starts and offers helpers for login state and order
 * broadcasts. onCreate runs the base setup, then the crash handler, then initCache, then push,
 * then the image loader; initCache must come before initImageLoader because it calls
 * FileCacheUtil.init, and initImageLoader reads the picture cache path from
 * FileCacheUtil.getInstance(). Login data (uid, username, password) lives in PreferenceUtils:
 * getUid reads it and clearUserPref blanks it. beiti uses clearUserPref when the user is kicked
 * off. It finishes tracked activities, stops the background service, logs off XMPP and opens the
 * login screen.
 */
package com.garmenia.muniu.doctor;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseApplication;
import com.and.base.util.CrashHandler;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.FileHelper;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.login.LoginActivity;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.service.BackgroundService;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class MyApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before the cache, push and image loader steps, so it is already in place while
        // they run.
        CrashHandler.getInstance().init(this);
        initCache();
        JPushInit();
        initImageLoader();
    }
    public void initCache() {
        // Must run first; every FileCacheUtil.getInstance() call below and in initImageLoader
        // depends on it.
        FileCacheUtil.init(this);
        FileHelper.CreateDir(FileCacheUtil.getInstance()
                .getFileCacheDir());
        // 图片缓存文件夹
        FileHelper.CreateDir(FileCacheUtil.getInstance()
                .getPicCacheDir());
        // 视频缓存文件夹
        FileHelper.CreateDir(FileCacheUtil.getInstance()
                .getVideoCacheDir());
        // 语音缓存文件夹
        FileHelper.CreateDir(FileCacheUtil.getInstance()
                .getVoiceCacheDir());

    }

    /**
     * 获取MyApplication实例
     */
    public static MyApplication getApplication() {
        // Casts the inherited application field; a ClassCastException would follow if it held
        // another Application type.
        return (MyApplication) application;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.title_bg_color;
    }
    /**
     * 获取当前登录用户的id
     */
    public String getUid() {
        // Returns an empty string, not null, when no user has logged in or after clearUserPref.
        return PreferenceUtils.getPrefString(application, "uid", "");
    }

    /**
     * 清除用户信息相关的偏好设置
     */
    public void clearUserPref() {
        // Writes empty strings rather than removing keys, so getUid afterwards yields "" just as
        // for a user who never logged in.
        PreferenceUtils.setPrefString(application, "username", "");
        PreferenceUtils.setPrefString(application, "uid", "");
        PreferenceUtils.setPrefString(application, "password", "");
    }
    /**
     * 用于发送 指定订单
     * @param data
     */
    public void plazaNotify(PlazanotifyBean data) {
        // setPackage limits delivery to receivers inside this app; the bean goes under the "data"
        // extra, so PlazanotifyBean must be Serializable or Parcelable for putExtra to accept it.
        Intent intent = new Intent("action.order.notify");
        intent.putExtra("data", data);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /**
     * 用于发送 取消订单
     * @param data
     */
    public void cancleNotify(PlazanotifyBean data) {
        // Same shape as plazaNotify; receivers tell the two broadcasts apart only by the action
        // string.
        Intent intent = new Intent("action.order.cancle");
        intent.putExtra("data", data);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Handles being kicked offline: finishes the tracked activities, wipes saved credentials,
     * stops the XMPP service and logs off, then starts LoginActivity and shows a notice.
     */
    public void beiti() {
        List<Activity> activities = MyApplication.getApplication().getActivities();
        // A null list or null entries are skipped rather than throwing.
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        MyApplication.getApplication().clearUserPref();
        // Failures while stopping the service or logging off are only printed, so the switch to
        // the login screen below still happens.
        try {
            // 停止xmpp服务
            stopService(new Intent(MyApplication.this, BackgroundService.class));
            XmppMSGManager.getInstence().xmppLogOff();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MyApplication.this, LoginActivity.class);
        // NEW_TASK is required because this starts an activity from the Application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastUtil.toasts(MyApplication.this, "您已被踢下线，请从新登录");
    }
    private void JPushInit() {
        JPushInterface.init(this);
        // Debug mode is switched on unconditionally, whatever the build type.
        JPushInterface.setDebugMode(true);
    }
    private void initImageLoader() {
        // The disc cache folder is derived from the picture cache path; mkdirs also creates any
        // missing parents.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this,FileCacheUtil.getInstance().getPicCacheDir());
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
           Log.e("cacheDir",cacheDir.getPath());
        // Memory-cached images are capped at 480x800, three loader threads run below normal
        // priority, the disc cache holds at most 50*1024*1024 = 52,428,800 bytes, and LIFO makes
        // the most recently requested image load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheSize(50*1024*1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();//开始构建
        ImageLoader.getInstance().init(config);
    }
}
