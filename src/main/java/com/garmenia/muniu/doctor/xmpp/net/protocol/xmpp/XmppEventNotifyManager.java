/*
 * Routes XMPP events from any thread to listener callbacks on the main thread. notifyAllListener
 * wraps a LocalData in a Handler message bound to the application's main looper; handleMessage
 * unwraps it, and startNotifyUIListener switches on its type to one method of the inner
 * Notifymethod. That method walks the registered IXmppNotify list and calls the matching callback
 * on each listener whose XmppIsCallbackEnable returns true. Some handlers do extra work first: new
 * chat messages and group offline counts are written to SQLite, a "conflict" connection loss sets
 * isbeiti and calls MyApplication's beiti(), and an idle connection state schedules a re-login
 * after ten seconds unless isbeiti is set. The manager is a lazily created singleton that clear
 * tears down so the next getInstence builds a fresh one.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.sqlite.SQLiteDBService;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.utils.LoginUtils;
import com.garmenia.muniu.doctor.xmpp.bean.ChatMessage;
import com.garmenia.muniu.doctor.xmpp.bean.SimpleMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.pojo.LocalData;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;

import java.util.ArrayList;

public class XmppEventNotifyManager {
    /**
     * The message "what" code that handleMessage matches; messages carrying any other code fall
     * through the switch and are dropped.
     */
    private final int NOTIFY_UI_XMPP_EVENT_OCCURED = 10086;

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread no matter which
     * thread called notifyAllListener, and events are delivered one at a time in the order they
     * were posted.
     */
    private Handler mHandler = new Handler(MyApplication.getInstance().getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NOTIFY_UI_XMPP_EVENT_OCCURED:
                    // msg.obj always holds the LocalData placed there by notifyAllListener; no
                    // other code in this class posts with this "what" value.
                    LocalData ld = (LocalData) msg.obj;
                    startNotifyUIListener(ld);
                    break;
            }
        }

        ;
    };

    /**
     * Created lazily by getInstence and reset to null by clear, so one instance at a time serves
     * all callers.
     */
    private static XmppEventNotifyManager instence;

    /**
     * Registered listeners in registration order; each event is delivered to them in that order.
     * clear sets it to null, which is why every dispatch loop in Notifymethod checks for null
     * before iterating.
     */
    private ArrayList<IXmppNotify> XmpplistenerList;
    /**
     * Single dispatcher that does the per-event work. Every event read from the handler queue goes
     * through it, so it must be non-null whenever a message is handled.
     */
    private Notifymethod notifymethod;

    /**
     * Private so instances come only from getInstence; each new instance starts with an empty
     * listener list and a fresh Notifymethod whose isbeiti flag is false.
     */
    private XmppEventNotifyManager() {
        XmpplistenerList = new ArrayList<IXmppNotify>();

        notifymethod = new Notifymethod();
    }

    /**
     * Creates the instance on the first call and after every clear. Later calls return the same
     * object until clear runs again.
     */
    public static XmppEventNotifyManager getInstence() {
        if (instence == null) {
            Mylog.e("XmppEventNotifyManager----------instance");
            instence = new XmppEventNotifyManager();
        }

        return instence;
    }

    /**
     * Tears down the current instance. If no instance exists yet, the first getInstence call here
     * creates one, and that new instance is then torn down at once.
     */
    public static void clear() {
        Mylog.e("XmppEventNotifyManager----------clear");
        // Clearing the list before dropping it also removes the references held for callers that
        // still hold the returned list from getIXmppEventListeners.
        if (XmppEventNotifyManager.getInstence().XmpplistenerList != null) {

            XmppEventNotifyManager.getInstence().XmpplistenerList.clear();
            XmppEventNotifyManager.getInstence().XmpplistenerList = null;
        }
        // events still queued for the main thread would find no notifymethod
        XmppEventNotifyManager.getInstence().mHandler.removeCallbacksAndMessages(null);
        // After this line and the next, the old object has a null list and dispatcher. Callers
        // must fetch a new instance through getInstence rather than keep using a reference
        // obtained before clear.
        XmppEventNotifyManager.getInstence().notifymethod = null;
        // Dropping the static reference makes the next getInstence build a fresh manager,
        // including a new Notifymethod with isbeiti reset to false.
        XmppEventNotifyManager.instence = null;
    }

    /**
     * 注册监听器
     */
    public void registerListener(IXmppNotify iXmppNotify) {
        // contains uses equals, so registering the same listener twice has no effect and it still
        // receives each event once.
        if (!XmpplistenerList.contains(iXmppNotify)) {
            Mylog.i("register Xmpp Event Listener for " + iXmppNotify.XmppGetItemName());
            XmpplistenerList.add(iXmppNotify);
        }
    }

    /**
     * 反注册监听器
     */
    public void unRegisterListener(IXmppNotify iXmppNotify) {
        // Unregistering a null or unknown listener is a silent no-op. Do not call this from inside
        // a callback while a dispatch loop is iterating the list, because ArrayList's for-each
        // iterator throws ConcurrentModificationException on structural changes.
        if (iXmppNotify != null && XmpplistenerList.contains(iXmppNotify)) {
            Mylog.i("unregister Xmpp Event Listener for " + iXmppNotify.XmppGetItemName());
            XmpplistenerList.remove(iXmppNotify);
        }
    }

    /**
     * 通知监听器
     */
    public void notifyAllListener(LocalData ld) {
        // obtainMessage reuses a pooled Message tagged with this handler. The LocalData travels as
        // obj and is only read later on the main thread, so the caller should not change it after
        // posting.
        Message msg = mHandler.obtainMessage(NOTIFY_UI_XMPP_EVENT_OCCURED);
        msg.obj = ld;
        mHandler.sendMessage(msg);
    }

    /**
     * 返回监听器列表，没有监听器时返回 null
     */
    public ArrayList<IXmppNotify> getIXmppEventListeners() {
        // Returns the internal list itself, not a copy, so changes through it affect dispatch. An
        // empty list is reported as null, so callers must check for null before iterating.
        if (XmpplistenerList.size() > 0) {
            return XmpplistenerList;
        }
        return null;
    }

    private void startNotifyUIListener(LocalData ld) {
        // Types without a case here are ignored. Group, friend and NOTIFY_* events pass only the
        // IQ from ld, while connection and message events pass the whole LocalData.
        switch (ld.getType()) {
            case XMPP_CONNECTION_STATE_CHANGED_EVENT:
                notifymethod.notifyConnectionStateChange(ld);
                break;
            case XMPP_CONNECTION_ESTABLISHED_EVENT:
                notifymethod.notifyConnectionEstablished(ld);
                break;
            case XMPP_CONNECTION_LOST_EVENT:
                notifymethod.notifyConnectionLost(ld);
                break;
            case XMPP_AUTH_FAILED_EVENT:
                notifymethod.notifyAuthFailed(ld);
                break;
            case XMPP_LOGOUT_SUCCESS_EVENT:
                notifymethod.notifyLogoutEvent(ld);
                break;
            case XMPP_MESSAGE_PACKAGE_RECEIVE_EVENT:
                notifymethod.notifyReceiveNewMessage(ld);
                break;
            case XMPP_MESSAGE_BACK_RECEIVE_EVENT:
                notifymethod.notifyReceiveMessageBack(ld);
                break;
            case XMPP_GROUPCREATED_BACK_RECEIVE_EVENT:
                notifymethod.notifyCreateGroup(ld);
                break;
            case XMPP_GROUPMESSAGE_RECEIVE_EVENT:
                notifymethod.notifyGroupMessageRecive(ld);
                break;

            case XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT:
                notifymethod.notifyGroupMessageBackRecive(ld);
                break;
            // From here on, each case hands ld.getIq() to the Notifymethod method of the same
            // name, which forwards it unchanged to the same-named listener callback.
            case sendGroupAddMemberBack:
                notifymethod.sendGroupAddMemberBack(ld.getIq());
                break;
            case sendGroupDeleteMemberBack:
                notifymethod.sendGroupDeleteMemberBack(ld.getIq());
                break;
            case sendGroupQuietBack:
                notifymethod.sendGroupQuietBack(ld.getIq());
                break;
            case sendGroupLeveUpBack:
                notifymethod.sendGroupLeveUpBack(ld.getIq());
                break;
            case sendGroupHarmastInvitedBack:
                notifymethod.sendGroupHarmastInvitedBack(ld.getIq());
                break;
            case sendGroupInvitedReBackBack:
                notifymethod.sendGroupInvitedReBackBack(ld.getIq());
                break;
            case sendGroupRequestAddBack:
                notifymethod.sendGroupRequestAddBack(ld.getIq());
                break;
            case sendGroupRequestDealWithBack:
                notifymethod.sendGroupRequestDealWithBack(ld.getIq());
                break;
            case sendGroupGetOfflinMessageBack:
                notifymethod.sendGroupGetOfflinMessageBack(ld.getIq());
                break;
            case sendGroupMakeFriendBack:
                notifymethod.sendGroupMakeFriendBack(ld.getIq());
                break;
            case sendGroupAgreeFriendBack:
                notifymethod.sendGroupAgreeFriendBack(ld.getIq());
                break;
            case sendGroupDeleteFriendBack:
                notifymethod.sendGroupDeleteFriendBack(ld.getIq());
                break;
            // These NOTIFY_* cases cover group join and invite notices; the personal ones below
            // cover friend requests and their agree, refuse and delete outcomes.
            case NOTIFY_joinrequest:
                notifymethod.ReciverNOTIFY_joinrequest(ld.getIq());
                break;
            case NOTIFY_requestprocess:
                notifymethod.ReciverNOTIFY_requestprocess(ld.getIq());
                break;
            case NOTIFY_invite:
                notifymethod.ReciverNOTIFY_invite(ld.getIq());
                break;
            case NOTIFY_inviteprocess:
                notifymethod.ReciverNOTIFY_inviteprocess(ld.getIq());
                break;
            //personal
            case NOTIFY_personalrequest:
                notifymethod.ReciverNOTIFY_personalrequest(ld.getIq());
                break;
            case NOTIFY_personalrequestagree:
                notifymethod.ReciverNOTIFY_personalrequestagree(ld.getIq());
                break;
            case NOTIFY_personalrequestrefuse:
                notifymethod.ReciverNOTIFY_personalrequestrefuse(ld.getIq());
                break;
            case NOTIFY_personalrequestdelete:
                notifymethod.ReciverNOTIFY_personalrequestdelete(ld.getIq());
                break;
            case GROUPCHATNOTIFY:
                notifymethod.ReciverGroupChatNotify(ld.getIq());
                break;
            // The offline-count case is the only IQ-based event that writes to the database before
            // listeners are called; see getGroupOfflineMessageNumbleBack.
            case getGroupOfflineMessageNumble:
                notifymethod.getGroupOfflineMessageNumbleBack(ld.getIq());
                break;
            case getGroupOfflineMessage:
                notifymethod.getGroupOfflineMessageBack(ld.getIq());
                break;
        }
    }

    /**
     * Implements one method per dispatched event type. Apart from the state-change, lost,
     * new-message, group-message and offline-count handlers, each method only loops over the
     * listener list and skips listeners with callbacks disabled.
     */
    private class Notifymethod implements iNotifymethod {

        /**
         * Set only by notifyConnectionLost on a "conflict" error and never cleared in this class.
         * Once true, every later idle-state re-login attempt is skipped until clear replaces this
         * object.
         */
        boolean isbeiti = false;
        private boolean isErro_user = false;
        private boolean isErro_group = false;

        @Override
        public void notifyConnectionStateChange(LocalData ld) {
            // 连接状态改变事件；空闲状态下 10 秒后若未被踢下线则重新登录
            System.out.println("当前链接状态>>>>>>>>>>>>>>>>" + ld.getNewConnectionState().toString());
            // The state is matched by its toString text, so renaming the XMPP_STATE_IDLE constant
            // would silently disable the re-login.
            if (ld.getNewConnectionState().toString().equals("XMPP_STATE_IDLE")) {

                // Each idle event starts its own thread. Two idle events within ten seconds
                // therefore lead to two loginByVerify calls if isbeiti stays false.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10000);
                            // isbeiti is read after the sleep, so a conflict that arrives within
                            // the ten-second window still cancels this re-login.
                            if (!isbeiti) {
                                LoginUtils.getInstance(MainActivity.instance).loginByVerify();
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }.start();

            }
            // Listeners are notified right away, not after the sleep, and receive both the new and
            // the previous state.
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    // Disabled listeners are skipped with a log line rather than removed, so they
                    // receive events again once XmppIsCallbackEnable returns true.
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppConnectStateChangedEvent(ld.getNewConnectionState(),
                                ld.getLastConnectionState());
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void notifyConnectionEstablished(LocalData ld) {
            // 连接建立事件
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppLoginedEvent(ld);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * Only a lost connection whose error text contains "conflict" is acted on. Any other loss
         * is neither handled nor passed to listeners here.
         */
        @Override
        public void notifyConnectionLost(LocalData ld) {
            //被踢下线了

            if (ld.getErrorMessage().contains("conflict")) {
                isbeiti = true;
                Mylog.i(" 被踢下线了 ");
                // Runs on the main thread because all Notifymethod calls come from the handler.
                MyApplication.getApplication().beiti();
            }
        }

        @Override
        public void notifyAuthFailed(LocalData ld) {
            // 认证失败事件，就是登陆失败
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppAuthFailedEvent(ld.getErrorMessage());
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void notifyLogoutEvent(LocalData ld) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppLogoutEvent();
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void notifyReceiveNewMessage(LocalData ld) {
            // This is the packet class from the packact package, not android.os.Message, which is
            // why the fully qualified name is needed.
            com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message xmppm = ld.getMessage();
            //将新收到的数据封装到数据库实体类对象中
            ChatMessage msg = new ChatMessage(xmppm.getFrom(), xmppm.getTo(),
                    xmppm.getBody(), xmppm.getDate(), xmppm.getType(), "", xmppm.getBob(), false, true);
            // The constructor takes only the text fields, so the media URLs, duration and message
            // id must be copied separately before saving. Otherwise the stored row would lack
            // them.
            msg.setImageUrl(xmppm.getImageUrl());
            msg.setVoiceUrl(xmppm.getVoiceUrl());
            msg.setVideoUrl(xmppm.getVideoUrl());
            msg.setDuration(xmppm.getDuration());
            msg.setMessageId(xmppm.getMsgId());
            // The sender is looked up by the message's from-JID. The result decides whether the
            // message is kept at all.
            UserBean fromuser = SQLiteDBService.getInstence().getUserBeanByUserjId(msg.getFromuser());
            System.out.println("fromuser>>>>>>>>>>>>>>>>>>>>>>>>" + fromuser);
            System.out.println("getFromuser>>>>>>>>>>>>>>>>>>>>>>>>" + msg.getFromuser());
            // Messages from senders that are not in the local user table are neither saved nor
            // passed to listeners; only a console line records them.
            if (fromuser == null) {
                System.out.println("fromuser  null>>>>>>>>>>>>>>>>>>>>>>>>");

            } else {
                // The row is saved before any listener runs, so a listener that reloads the
                // conversation from SQLite already sees the new message.
                SQLiteDBService.getInstence().saveChatMessage(msg, fromuser);
                if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                    for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                        System.out.println(iXmppNotify.toString() + ">>>>>>>>>>>>>>>>>>>>>>>>");
                        if (iXmppNotify.XmppIsCallbackEnable()) {
                            System.out.println(iXmppNotify.toString() + " is coming >>>>>>>>>>>>>");
                            // Listeners get both the raw packet and the ChatMessage that was just
                            // saved.
                            iXmppNotify.XmppOnNewMessageArrivedEvent(ld.getMessage(), msg);
                        } else {
                            Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                        }
                    }
                }
            }
        }

        @Override
        public void notifyReceiveMessageBack(LocalData ld) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppOnMessageReceipt();
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * Group chat messages are only logged here; nothing is saved and no listener is called for
         * this event type.
         */
        @Override
        public void notifyGroupMessageRecive(LocalData ld) {

            Log.e("收到新群聊天消息后保存数据库 ", ">>>>>>>>收到新群聊天消息后保存数据库 ");
            Log.e("收到新群聊天消gmsg ", ld.getGmsg().toString());

        }

        /**
         * Delivers a group message receipt with no payload, like notifyReceiveMessageBack does for
         * one-to-one messages.
         */
        @Override
        public void notifyGroupMessageBackRecive(LocalData ld) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppOnGroupMessageReceipt();
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * Passes only the IQ from ld to XmppOnCreateGroupReceipt, so listeners read the created
         * group from the IQ.
         */
        @Override
        public void notifyCreateGroup(LocalData ld) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.XmppOnCreateGroupReceipt(ld.getIq());
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * This and the following send*Back methods are replies to requests the app sent earlier.
         * Each passes the IQ unchanged to the listener method of the same name.
         */
        @Override
        public void sendGroupAddMemberBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupAddMemberBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupDeleteMemberBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupDeleteMemberBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupQuietBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupQuietBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupLeveUpBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupLeveUpBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * Same loop as the other forwarders; only the listener callback differs.
         */
        @Override
        public void sendGroupHarmastInvitedBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupHarmastInvitedBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupInvitedReBackBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupInvitedReBackBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupRequestAddBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupRequestAddBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupRequestDealWithBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupRequestDealWithBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupGetOfflinMessageBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupGetOfflinMessageBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupMakeFriendBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupMakeFriendBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupAgreeFriendBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupAgreeFriendBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void sendGroupDeleteFriendBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.sendGroupDeleteFriendBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * This and the other Reciver* methods handle notices pushed by the server rather than
         * replies. They use the same enabled check, with small differences in what is logged.
         */
        @Override
        public void ReciverNOTIFY_joinrequest(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_joinrequest(iq);

                    } else {
                        Mylog.i("ignore notify2 " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void ReciverNOTIFY_requestprocess(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_requestprocess(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void ReciverNOTIFY_invite(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_invite(iq);
                    } else {
                        Mylog.i("ignore notify1 " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void ReciverNOTIFY_inviteprocess(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_inviteprocess(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * Unlike its siblings, this loop skips disabled listeners without writing a log line.
         */
        @Override
        public void ReciverNOTIFY_personalrequest(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_personalrequest(iq);
                    }
                }
            }
        }

        @Override
        public void ReciverNOTIFY_personalrequestagree(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_personalrequestagree(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_personalrequestrefuse(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * When a listener is disabled, the IQ's id, from, to and full text are printed before the
         * usual log line. The deletion notice is otherwise dropped for that listener.
         */
        @Override
        public void ReciverNOTIFY_personalrequestdelete(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverNOTIFY_personalrequestdelete(iq);
                    } else {
                        System.out.println("这里是别人把我删除了  我接到的回调；这个方法会通知我 我被别人删除了");
                        System.out.println("这是getid>>>>>>>" + iq.getId());
                        System.out.println("这是getFrom>>>>>>>" + iq.getFrom());
                        System.out.println("这是getTo>>>>>>>" + iq.getTo());
                        System.out.println("这是iq>>>>>>>" + iq.toString());
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        @Override
        public void ReciverGroupChatNotify(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.ReciverGroupChatNotify(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * Writes each per-group offline count to SQLite before listeners run, so they can read
         * current counts. An empty smList skips the writes but still notifies listeners.
         */
        @Override
        public void getGroupOfflineMessageNumbleBack(IQ iq) {
            ArrayList<SimpleMessage> smList = iq.getSmList();

            for (int i = 0; i < smList.size(); i++) {
                SimpleMessage msg = smList.get(i);

                // Called once per SimpleMessage in list order; a later entry for the same group is
                // written after an earlier one.
                SQLiteDBService.getInstence().setGroupOffLineNumble(msg);
            }
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.getGroupOfflineMessageNumbleBack(iq);
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }

        /**
         * The IQ is logged after each enabled listener has handled it, so a listener that throws
         * stops both the log line and delivery to later listeners.
         */
        @Override
        public void getGroupOfflineMessageBack(IQ iq) {
            if (XmppEventNotifyManager.this.XmpplistenerList != null) {
                for (IXmppNotify iXmppNotify : XmppEventNotifyManager.this.XmpplistenerList) {
                    if (iXmppNotify.XmppIsCallbackEnable()) {
                        iXmppNotify.getGroupOfflineMessageBack(iq);
                        Log.e("b.XmppGetItemName()>>>>>>>>>getGroupOfflineMessageBack(IQ iq)", iq.toString());
                    } else {
                        Mylog.i("ignore notify " + iXmppNotify.XmppGetItemName());
                    }
                }
            }
        }
    }


    /**
     * Defines the dispatcher's contract: one method per event type that startNotifyUIListener
     * routes. Adding an event type means adding a method here, implementing it in Notifymethod,
     * and adding a case to the switch.
     */
    public interface iNotifymethod {
        void notifyConnectionStateChange(LocalData ld);

        void notifyConnectionEstablished(LocalData ld);

        void notifyConnectionLost(LocalData ld);

        void notifyAuthFailed(LocalData ld);

        void notifyLogoutEvent(LocalData ld);

        void notifyReceiveNewMessage(LocalData ld);

        void notifyReceiveMessageBack(LocalData ld);

        void notifyGroupMessageRecive(LocalData ld);

        void notifyGroupMessageBackRecive(LocalData ld);

        void sendGroupAddMemberBack(IQ iq);

        void sendGroupDeleteMemberBack(IQ iq);

        void sendGroupQuietBack(IQ iq);

        void sendGroupLeveUpBack(IQ iq);

        void sendGroupHarmastInvitedBack(IQ iq);

        void sendGroupInvitedReBackBack(IQ iq);

        void sendGroupRequestAddBack(IQ iq);

        void sendGroupRequestDealWithBack(IQ iq);

        void sendGroupGetOfflinMessageBack(IQ iq);

        void sendGroupMakeFriendBack(IQ iq);

        void sendGroupAgreeFriendBack(IQ iq);

        void sendGroupDeleteFriendBack(IQ iq);

        void notifyCreateGroup(LocalData ld);

        void ReciverNOTIFY_joinrequest(IQ iq);

        void ReciverNOTIFY_requestprocess(IQ iq);

        void ReciverNOTIFY_invite(IQ iq);

        void ReciverNOTIFY_inviteprocess(IQ iq);

        void ReciverNOTIFY_personalrequest(IQ iq);

        void ReciverNOTIFY_personalrequestagree(IQ iq);

        void ReciverNOTIFY_personalrequestrefuse(IQ iq);

        void ReciverNOTIFY_personalrequestdelete(IQ iq);

        void ReciverGroupChatNotify(IQ iq);

        void getGroupOfflineMessageNumbleBack(IQ iq);

        void getGroupOfflineMessageBack(IQ iq);


    }
}
