/*
 * Keeps one push connection to the IM server and turns whatever arrives on it into UI events.
 * xmppLogin creates an XmppConnection and runs it on its own thread. That thread opens the socket,
 * sends the stream header and the auth IQ, then loops, reading pieces with XmlReader and routing
 * each one through handleStanza to an XmppParseConfigue parser. The parsers call back into this
 * class, which wraps each result in a LocalData and passes it to XmppEventNotifyManager.
 * mConnection and mState are shared between the caller's thread and the connection threads and are
 * touched only under this object's lock.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp;

import android.content.Context;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppEvent;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.util.PackactIdGenerator;
import com.garmenia.muniu.doctor.xmpp.pojo.LocalData;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * # Push connection wire format (the server stand-in in stubs/server speaks it too)
 *
 * TCP to XmppData host:port (HttpUrls.BaseImUrl / HttpUrls.IMPort). UTF-8. Each side writes whole top-level
 * stanzas; a reader splits the stream into top-level elements by tag depth (it must not rely on newlines; a
 * writer may add "\n" after a stanza). No TLS, no SASL.
 *
 * 1. client: <stream:stream to="ai" xmlns="jabber:client" xmlns:stream="http://etherx.jabber.org/streams" version="1.0">
 *    server: <stream:stream from="ai" id="{sessionId}" xmlns="jabber:client" xmlns:stream="http://etherx.jabber.org/streams" version="1.0">
 *    ("ai" is XmppData's domain argument; the resource is "ai" too.)
 * 2. client: <iq type="set" id="{id}"><query xmlns="jabber:iq:auth"><username>{uid}</username><resource>ai</resource></query></iq>
 *    server, uid known and logged in on the back-end: <iq type="result" id="{id}"/>
 *    server, otherwise: <iq type="error" id="{id}"><error code="401" type="auth"><not-authorized xmlns="urn:ietf:params:xml:ns:xmpp-stanzas"/></error></iq>
 *    then </stream:stream> and close.  (client: auth failed event)
 * 3. client after result: <presence><priority>{priority}</priority></presence>   (client: established event)
 * 4. server -> client pushes (the parsers read the child elements' text):
 *    new order:       <message type="plaza" from="ai" to="{uid}@ai"><orderno>{no}</orderno><body>{text}</body></message>
 *    cancelled order: <message type="cancle" from="ai" to="{uid}@ai"><orderno>{no}</orderno><body>{text}</body><status>{status}</status></message>
 *    chat:            <message type="chat" from="{uid}@ai" to="{uid}@ai" id="{id}"><fromnick>..</fromnick><body>..</body></message>
 * 5. ping either way: <iq type="get" id="{id}" from="{a}" to="{b}"><ping xmlns="urn:xmpp:ping"/></iq>
 *    answer:          <iq type="result" id="{id}" from="{b}" to="{a}"><ping xmlns="urn:xmpp:ping"/></iq>
 *    The client sends no pings of its own; it answers every ping of type "get". XmppData's last argument (50)
 *    is the presence priority of step 3.
 * 6. same uid logs in again on another connection: the server sends the OLD connection
 *    <stream:error><conflict xmlns="urn:ietf:params:xml:ns:xmpp-streams"/></stream:error></stream:stream> and closes it.
 *    (client: connection-lost event whose error text contains "conflict")
 * 7. log off: client sends <presence type="unavailable"/></stream:stream> and closes.
 * 8. the client also accepts (the stand-in need not send them): <presence from=".."/> (other presence types are ignored);
 *    <message type="groupchat" from=".." id=".."><gid>..</gid><body>..</body></message>; iq replies of type result/set
 *    whose child is <query xmlns="jabber:group:..|jabber:groupchat:..|jabber:sns:.."> (read by IQParse). Any other
 *    message type and any stanza before the auth result are ignored.
 */

/**
 * XMPP 推送连接(单例)。xmppLogin 在自己的线程上建立连接、认证并持续读取服务器推送的节，
 * 按节的种类交给 XmppParseConfigue 的解析器；解析器回调本类(XmppListener)，本类把每个事件
 * 包装成 LocalData 交给 XmppEventNotifyManager，由它在主线程通知界面。
 */
public class XmppMSGManager implements XmppListener {

    /**
     * Connect timeout in milliseconds (15 000). A server that does not accept the connection in
     * time makes connect throw, which ends the connection like any other IOException.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    /**
     * Sent as the resource in the auth query.
     */
    private static final String RESOURCE = "ai";
    /**
     * Sent at log-off after the unavailable presence, and compared with each piece read so the
     * read loop stops when the server ends the stream.
     */
    private static final String STREAM_END = "</stream:stream>";

    private static XmppMSGManager instence;

    private XmppParseConfigue mParseConfigue = new XmppParseConfigue();
    // 当前连接，未登录或已断开时为 null；被替换或已注销的旧连接不再上报事件
    private XmppConnection mConnection;
    /**
     * Changed only by changeState, connectionEnded and xmppLogOff; isLogined is true only in the
     * ESTABLISHED state.
     */
    private XmppConnectionState mState = XmppConnectionState.XMPP_STATE_IDLE;

    private XmppMSGManager() {
    }

    public static synchronized XmppMSGManager getInstence() {
        if (instence == null) {
            instence = new XmppMSGManager();
        }
        return instence;
    }

    /**
     * 以 data 的用户名(uid)登录，结果通过 XMPP_CONNECTION_ESTABLISHED_EVENT 或 XMPP_AUTH_FAILED_EVENT 通知。
     * 已有的连接会被关闭并由新连接代替。
     */
    public void xmppLogin(Context context, XmppData data) {
        XmppConnection connection = new XmppConnection(data);
        synchronized (this) {
            // The previous connection is not closed here; the new thread closes it before
            // connecting. Because mConnection already points to the new connection, the old one's
            // later state changes and its ending are ignored.
            connection.replaced = mConnection;
            // The connection becomes current before its thread starts, so its first changeState
            // call is already accepted.
            mConnection = connection;
        }
        // The thread is named after the username; for example, uid 42 runs on "xmpp-42".
        new Thread(connection, "xmpp-" + data.getUsername()).start();
    }

    /**
     * 发送下线出席并关闭连接(在后台线程上)，然后通知 XMPP_LOGOUT_SUCCESS_EVENT。
     * 注销不产生空闲状态事件，所以不会触发自动重新登录。
     */
    public void xmppLogOff() {
        final XmppConnection connection;
        synchronized (this) {
            // Clearing mConnection first makes the closing connection non-current, so its thread's
            // connectionEnded returns early and no lost or failed event follows the logout.
            connection = mConnection;
            mConnection = null;
            mState = XmppConnectionState.XMPP_STATE_IDLE;
        }
        if (connection != null) {
            // Sending and closing run on a separate thread, so the caller never blocks on the
            // socket.
            new Thread() {
                @Override
                public void run() {
                    // The presence and the stream end go out in one write; send does nothing if
                    // the socket never got as far as creating its writer.
                    connection.send("<presence type=\"unavailable\"/>" + STREAM_END);
                    connection.close();
                }
            }.start();
        }
        // The logout event is sent immediately, without waiting for the background close to
        // finish.
        notifyListener(new LocalData(XmppEvent.XMPP_LOGOUT_SUCCESS_EVENT));
    }

    public synchronized boolean isLogined() {
        return mState == XmppConnectionState.XMPP_STATE_CONNECTION_ESTABLISHED;
    }

    private void notifyListener(LocalData ld) {
        XmppEventNotifyManager.getInstence().notifyAllListener(ld);
    }

    /**
     * 只有当前连接的状态变化会被记录并通知(新状态, 旧状态)
     */
    private void changeState(XmppConnection connection, XmppConnectionState newState) {
        XmppConnectionState lastState;
        synchronized (this) {
            if (connection != mConnection) {
                return;
            }
            lastState = mState;
            mState = newState;
        }
        // Listeners are notified after the lock is released, so the lock is never held while
        // XmppEventNotifyManager runs.
        LocalData ld = new LocalData(XmppEvent.XMPP_CONNECTION_STATE_CHANGED_EVENT);
        ld.setNewConnectionState(newState);
        ld.setLastConnectionState(lastState);
        notifyListener(ld);
    }

    private synchronized boolean isCurrent(XmppConnection connection) {
        return connection == mConnection;
    }

    /**
     * 连接结束(网络错误、服务器关闭或流错误): 已登录时通知连接断开，否则通知登录失败；
     * 然后通知空闲状态，XmppEventNotifyManager 会在 10 秒后重新登录(被踢下线时除外)。
     * 服务器拒绝认证时已经通知过登录失败，这里不再通知。
     */
    private void connectionEnded(XmppConnection connection, String error) {
        XmppConnectionState lastState;
        synchronized (this) {
            if (connection != mConnection) {
                return;
            }
            // mConnection is cleared before anyone is notified, so isLogined is already false and
            // a following xmppLogin starts with no current connection.
            mConnection = null;
            lastState = mState;
            mState = XmppConnectionState.XMPP_STATE_IDLE;
        }
        Mylog.e("xmpp connection ended: " + error);
        // If the server refused authentication, handleStanza has already sent the failure event;
        // both the failure event and the idle state event are skipped here.
        if (connection.authFailed) {
            return;
        }
        // logined chooses the event. A connection that never received the auth result reports a
        // failed login (for example a connect timeout); one that did reports a lost connection.
        LocalData ld = new LocalData(connection.logined ? XmppEvent.XMPP_CONNECTION_LOST_EVENT
                : XmppEvent.XMPP_AUTH_FAILED_EVENT);
        ld.setErrorMessage(error);
        notifyListener(ld);
        LocalData state = new LocalData(XmppEvent.XMPP_CONNECTION_STATE_CHANGED_EVENT);
        state.setNewConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
        state.setLastConnectionState(lastState);
        notifyListener(state);
    }

    /**
     * 处理读到的一个节: 先看根标签名、type 等属性和第一个子节点，再交给对应的解析器
     */
    private void handleStanza(XmppConnection connection, String xml) {
        String name;
        String type;
        String id;
        String from;
        String to;
        String child = null;
        String childNs = null;
        try {
            // A new pull parser reads each stanza, but only the root's attributes and the first
            // child start tag. The parser chosen below receives the full stanza text.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // nextTag moves to the root start tag; a stanza that does not begin with a tag throws,
            // and it is logged and dropped.
            parser.nextTag();
            name = parser.getName();
            type = parser.getAttributeValue(null, "type");
            id = parser.getAttributeValue(null, "id");
            from = parser.getAttributeValue(null, "from");
            to = parser.getAttributeValue(null, "to");
            int event;
            // The loop stops at the first start tag after the root. For <iq><query
            // xmlns="jabber:sns:x"/></iq>, child is "query" and childNs is "jabber:sns:x"; a
            // stanza with no child element leaves both null.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    child = parser.getName();
                    // The default pull parser is not namespace-aware, so xmlns is read as an
                    // ordinary attribute.
                    childNs = parser.getAttributeValue(null, "xmlns");
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            Mylog.e("bad stanza " + xml + " " + e);
            return;
        } catch (IOException e) {
            Mylog.e("bad stanza " + xml + " " + e);
            return;
        }

        if ("stream:error".equals(name)) {
            // 例如同一 uid 在别处登录时的 conflict，随后服务器关闭连接
            connection.streamError = "stream error: " + child;
            // Only the error's first child name is kept, for example "stream error: conflict".
            // When the server then closes the connection, run reports this text instead of a
            // generic reason.
            return;
        }
        // Until authentication succeeds, only the iq whose id matches authId is handled; every
        // other stanza is dropped. authId is always set before the read loop calls this method.
        if (!connection.logined) {
            if ("iq".equals(name) && connection.authId.equals(id)) {
                if ("result".equals(type)) {
                    connection.logined = true;
                    // The presence is sent even if the connection was replaced in the meantime;
                    // the state change and the established event are reported only while it is
                    // still current.
                    connection.send("<presence><priority>" + connection.data.getPriority() + "</priority></presence>");
                    changeState(connection, XmppConnectionState.XMPP_STATE_CONNECTION_ESTABLISHED);
                    if (isCurrent(connection)) {
                        LocalData ld = new LocalData(XmppEvent.XMPP_CONNECTION_ESTABLISHED_EVENT);
                        ld.setJid(connection.data.getUsername());
                        notifyListener(ld);
                    }
                } else {
                    // The flag is set before close so that connectionEnded does not report the
                    // failure a second time. Closing the socket makes the blocked read fail, which
                    // ends run.
                    connection.authFailed = true;
                    if (isCurrent(connection)) {
                        LocalData ld = new LocalData(XmppEvent.XMPP_AUTH_FAILED_EVENT);
                        ld.setErrorMessage("auth failed: " + xml);
                        notifyListener(ld);
                    }
                    connection.close();
                }
            }
            return;
        }

        // Only the four message types below are handled; any other message type, and any root
        // other than message, presence or iq, is ignored.
        if ("message".equals(name)) {
            if ("plaza".equals(type)) {
                // Plaza and cancle messages reach their parsers as raw XML only. Chat and
                // groupchat messages get a packet prefilled from the root attributes.
                mParseConfigue.getPlazaParser(null, xml, this);
            } else if ("cancle".equals(type)) {
                mParseConfigue.getOrderCancleParser(xml, this);
            } else if ("chat".equals(type)) {
                Message message = new Message();
                message.setType(MessageType.TEXT_MSG);
                message.setFrom(from);
                message.setTo(to);
                message.setMsgId(id);
                // The date is the local time of receipt, not a value carried in the stanza.
                message.setDate(new Date());
                mParseConfigue.getMessageParser(message, xml, this);
            } else if ("groupchat".equals(type)) {
                GroupMessage groupMessage = new GroupMessage();
                groupMessage.setMsgType(MessageType.TEXT_MSG);
                groupMessage.setFromuser(from);
                groupMessage.setGMessageId(id);
                // The group message time is the receipt time in epoch milliseconds.
                groupMessage.setMsg_Date(new Date().getTime());
                mParseConfigue.getGroupMessageParser(groupMessage, xml, this);
            }
        } else if ("presence".equals(name)) {
            // 只有上线(没有 type 属性)的 presence 会产生事件
            if (type != null) {
                return;
            }
            Presence presence = new Presence();
            presence.setFrom(from);
            presence.setType(Presence.Type.available);
            mParseConfigue.getPresenceParser(presence, xml, this);
        } else if ("iq".equals(name)) {
            if (type == null) {
                return;
            }
            IQ iq = new IQ();
            try {
                // The type is upper-cased with Locale.US so the mapping does not depend on the
                // device locale (for example, the Turkish dotless i); "result" becomes RESULT. An
                // iq without a type, or with a type that IQType does not name, is dropped.
                iq.setType(IQType.valueOf(type.toUpperCase(Locale.US)));
            } catch (IllegalArgumentException e) {
                return;
            }
            iq.setId(id);
            iq.setFrom(from);
            iq.setTo(to);
            iq.setNameSpace(childNs);
            // 群组与好友的 query 回报由 IQParse 解析，其余(ping、投诉建议)按命名空间查表
            if ("query".equals(child) && !"jabber:iq:suggest".equals(childNs)) {
                // Group and friend query replies in any namespace except jabber:iq:suggest go
                // here; a ping child, a suggest query or an iq with no child goes to getIQParser.
                mParseConfigue.getIQMSGParser(iq, xml, this);
            } else {
                mParseConfigue.getIQParser(iq, xml, this);
            }
        }
    }

    /**
     * 一条连接: 在自己的线程上连接、打开流、认证，然后读取节直到连接结束
     */
    private class XmppConnection implements Runnable {
        private final XmppData data;
        private final Socket socket = new Socket();
        /**
         * Set by xmppLogin before the thread starts, and then closed and cleared by run.
         */
        private XmppConnection replaced;
        /**
         * Assigned in a block synchronized on this connection and read in the synchronized send,
         * so threads other than the connection thread see it either fully set or still null.
         */
        private Writer writer;
        /**
         * Written on the connection thread just before the auth IQ is sent, and compared against
         * incoming iq ids in handleStanza.
         */
        private String authId;
        /**
         * Set once when the auth result arrives; connectionEnded uses it to choose between a
         * lost-connection event and a failed-login event.
         */
        private volatile boolean logined;
        private volatile boolean authFailed;
        /**
         * Text from the last stream:error received; when the connection ends it is preferred over
         * the generic reason.
         */
        private volatile String streamError;

        XmppConnection(XmppData data) {
            this.data = data;
        }

        @Override
        public void run() {
            if (replaced != null) {
                // Closing the replaced socket makes that connection's blocked read fail; it is no
                // longer current, so it reports nothing.
                replaced.close();
                replaced = null;
            }
            String error;
            try {
                // Each changeState call is ignored once this connection has been replaced, but the
                // socket work carries on regardless.
                changeState(this, XmppConnectionState.XMPP_STATE_CONNECTING_SOCKET);
                socket.connect(new InetSocketAddress(data.getHost(), data.getPort()), CONNECT_TIMEOUT);
                synchronized (this) {
                    writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                }
                // XmlReader reads one character at a time, so the BufferedReader keeps each
                // character from becoming a separate socket read.
                XmlReader reader = new XmlReader(new BufferedReader(new InputStreamReader(
                        socket.getInputStream(), "UTF-8")));
                changeState(this, XmppConnectionState.XMPP_STATE_SOCKET_CONNECTED);
                changeState(this, XmppConnectionState.XMPP_STATE_OPENNING_STREAM);
                send("<stream:stream to=\"" + data.getDomain() + "\" xmlns=\"jabber:client\""
                        + " xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
                String piece = reader.next();
                // If the first piece is not a stream header, or the stream has already ended, no
                // auth is attempted and the connection ends with "stream closed by server".
                if (piece != null && piece.startsWith("<stream:stream")) {
                    changeState(this, XmppConnectionState.XMPP_STATE_CHECKING_LOGIN_PROTOCOL);
                    // The auth id is stored so that handleStanza can match the server's reply to
                    // this request.
                    authId = PackactIdGenerator.getPackactIdGenerator().getPackactId(5);
                    send("<iq type=\"set\" id=\"" + authId + "\"><query xmlns=\"jabber:iq:auth\"><username>"
                            + data.getUsername() + "</username><resource>" + RESOURCE
                            + "</resource></query></iq>");
                    // The loop runs until the server ends the stream or closes the socket, or
                    // until another thread closes the socket, which makes the read throw.
                    while ((piece = reader.next()) != null && !piece.startsWith(STREAM_END)) {
                        handleStanza(this, piece);
                    }
                }
                error = streamError != null ? streamError : "stream closed by server";
            } catch (IOException e) {
                error = streamError != null ? streamError : e.toString();
            }
            // close runs on every path, even when another thread has already closed the socket;
            // closing a closed Socket has no effect.
            close();
            connectionEnded(this, error);
        }

        /**
         * Synchronized on the connection, so writes from the connection thread and the log-off
         * thread are never interleaved. Without a writer the call returns silently, and write
         * failures are only logged.
         */
        synchronized void send(String xml) {
            if (writer == null) {
                return;
            }
            try {
                writer.write(xml);
                writer.flush();
            } catch (IOException e) {
                Mylog.e("xmpp send failed: " + e);
            }
        }

        /**
         * Called by the connection thread, by a replacing connection and by the log-off thread;
         * closing the socket wakes a blocked read with an IOException.
         */
        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                Mylog.e("xmpp close failed: " + e);
            }
        }
    }

    // ---------------- XmppListener: 解析器的回调，转成 XmppEvent 通知界面 ----------------

    /**
     * 回答服务器的 ping(type 0)；收到的 result ping(type 1)不需要处理
     */
    @Override
    public void onJxaGetPingEvent(int type, String id, String from, String to) {
        if (type != 0) {
            return;
        }
        // The reply is written to whichever connection is current at that moment, or skipped when
        // there is none.
        XmppConnection connection;
        synchronized (this) {
            connection = mConnection;
        }
        if (connection != null) {
            // from and to are swapped: a ping with id "p1" from "ai" to "42@ai" is answered with
            // <iq type="result" id="p1" from="42@ai" to="ai">. A missing attribute is left out.
            connection.send("<iq type=\"result\" id=\"" + id + "\""
                    + (to != null ? " from=\"" + to + "\"" : "")
                    + (from != null ? " to=\"" + from + "\"" : "")
                    + "><ping xmlns=\"urn:xmpp:ping\"/></iq>");
        }
    }

    @Override
    public void onJxaMessageEvent(Message msg) {
        LocalData ld = new LocalData(XmppEvent.XMPP_MESSAGE_PACKAGE_RECEIVE_EVENT);
        ld.setMessage(msg);
        notifyListener(ld);
    }

    @Override
    public void onJxaGetMessageBackEvent(String from, String msgId) {
        // A receipt carries only the sender and the message id, wrapped in a new Message with the
        // jid set to the sender.
        Message msg = new Message();
        msg.setFrom(from);
        msg.setMsgId(msgId);
        LocalData ld = new LocalData(XmppEvent.XMPP_MESSAGE_BACK_RECEIVE_EVENT);
        ld.setJid(from);
        ld.setMessage(msg);
        notifyListener(ld);
    }

    @Override
    public void onGroupMessageReciverEvent(GroupMessage gmsg) {
        LocalData ld = new LocalData(XmppEvent.XMPP_GROUPMESSAGE_RECEIVE_EVENT);
        ld.setGmsg(gmsg);
        notifyListener(ld);
    }

    @Override
    public void onGroupMessageReciverBackEvent(String fromuser, String gMessageId) {
        // Group receipts follow the same pattern, using a GroupMessage that holds only the sender
        // and the group message id.
        GroupMessage gmsg = new GroupMessage();
        gmsg.setFromuser(fromuser);
        gmsg.setGMessageId(gMessageId);
        LocalData ld = new LocalData(XmppEvent.XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT);
        ld.setJid(fromuser);
        ld.setGmsg(gmsg);
        notifyListener(ld);
    }

    @Override
    public void onJxaStatusEvent(String from, String status) {
        LocalData ld = new LocalData(XmppEvent.XMPP_PRESENCE_PACKAGE_RECEIVE_EVENT);
        ld.setJid(from);
        notifyListener(ld);
    }

    /**
     * Used by every IQ callback below: each one maps a parser callback to one XmppEvent constant
     * and attaches the IQ unchanged.
     */
    private void notifyIQ(XmppEvent event, IQ iq) {
        LocalData ld = new LocalData(event);
        ld.setIq(iq);
        notifyListener(ld);
    }

    @Override
    public void onGroupCreatedBackEvent(IQ iq) {
        notifyIQ(XmppEvent.XMPP_GROUPCREATED_BACK_RECEIVE_EVENT, iq);
    }

    @Override
    public void sendGroupAddMemberBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupAddMemberBack, iq);
    }

    @Override
    public void sendGroupDeleteMemberBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupDeleteMemberBack, iq);
    }

    @Override
    public void sendGroupQuietBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupQuietBack, iq);
    }

    @Override
    public void sendGroupLeveUpBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupLeveUpBack, iq);
    }

    @Override
    public void sendGroupHarmastInvitedBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupHarmastInvitedBack, iq);
    }

    @Override
    public void sendGroupInvitedReBackBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupInvitedReBackBack, iq);
    }

    @Override
    public void sendGroupRequestAddBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupRequestAddBack, iq);
    }

    @Override
    public void sendGroupRequestDealWithBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupRequestDealWithBack, iq);
    }

    @Override
    public void sendGroupGetOfflinMessageBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupGetOfflinMessageBack, iq);
    }

    @Override
    public void sendGroupMakeFriendBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupMakeFriendBack, iq);
    }

    @Override
    public void sendGroupAgreeFriendBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupAgreeFriendBack, iq);
    }

    @Override
    public void sendGroupDeleteFriendBack(IQ iq) {
        notifyIQ(XmppEvent.sendGroupDeleteFriendBack, iq);
    }

    @Override
    public void getGroupMessageOfflineNumbleBack(IQ iq) {
        notifyIQ(XmppEvent.getGroupOfflineMessageNumble, iq);
    }

    @Override
    public void getGroupOfflineMessageBack(IQ iq) {
        notifyIQ(XmppEvent.getGroupOfflineMessage, iq);
    }

    @Override
    public void ReciverNOTIFY_invite(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_invite, iq);
    }

    @Override
    public void ReciverNOTIFY_inviteprocess(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_inviteprocess, iq);
    }

    @Override
    public void ReciverNOTIFY_requestprocess(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_requestprocess, iq);
    }

    @Override
    public void ReciverNOTIFY_joinrequest(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_joinrequest, iq);
    }

    @Override
    public void ReciverNOTIFY_personalrequest(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_personalrequest, iq);
    }

    @Override
    public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_personalrequestrefuse, iq);
    }

    @Override
    public void ReciverNOTIFY_personalrequestagree(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_personalrequestagree, iq);
    }

    @Override
    public void ReciverNOTIFY_personalrequestdelete(IQ iq) {
        notifyIQ(XmppEvent.NOTIFY_personalrequestdelete, iq);
    }
}
