/*
 * Android Service with no work of its own: its start command only decides whether to log in again,
 * and it stays sticky.
 */
package com.garmenia.muniu.doctor.xmpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.utils.LoginUtils;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;

/**
 * 用户登录期间保持 XMPP 推送连接的后台服务: 由 MainActivity 启动，注销、被踢下线或
 * 登录失效时停止。连接断开后的重连由 XmppEventNotifyManager 在空闲状态时发起；本服务
 * 被系统杀掉后重新创建(intent 为 null)时，若仍有已登录的用户则重新登录。
 */
public class BackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when it is started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MainActivity 启动本服务时自己已经处理了登录，只有系统重启本服务时才需要重新登录
        if (intent == null && !XmppMSGManager.getInstence().isLogined()
                && !TextUtils.isEmpty(MyApplication.getApplication().getUid())) {
            LoginUtils.getInstance(null).loginByVerify();
        }
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand with a null intent, which is the case checked above.
        return START_STICKY;
    }
}
