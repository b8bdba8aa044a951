/*
 * Robolectric tests of the signed-in doctor's long-lived push session and of the per-doctor SQLite
 * store. Some tests act on the stub server from outside: one connects as a second device, another
 * stops the server and restarts it on the same ports. Others call the push classes directly:
 * XmppParseConfigue parses raw stanza strings and hands the results to a listener. That listener
 * is either a recording proxy or the XmppMSGManager singleton. The store is opened through
 * SQLiteDBOpenHelper_user only after the log-in, and rows are read back through the one helper.
 */
package com.garmenia.muniu.doctor.xmpp;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.sqlite.SQLiteDBOpenHelper_user;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.login.LoginActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppParseConfigue;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.muniu.doctor.xmpp.service.BackgroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33-34: the kept push session and the signed-in doctor's local store. */
public class SessionTest extends AppTestBase {
    /** Job 33: the same doctor logging in on another device closes every screen here and asks for a new login. */
    @Test
    public void secondLoginOfSameDoctorKicksThisOneOff() throws IOException {
        MainActivity main = loggedIn();
        // Logging in must start BackgroundService, which holds the push session.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A raw socket to the push port acts as a second device: it opens a stream and sends a
        // jabber:iq:auth set for d1004, which ends this app's session.
        try (Socket other = new Socket("127.0.0.1", server.pushPort())) {
            Writer w = new OutputStreamWriter(other.getOutputStream(), "UTF-8");
            w.write("<stream:stream to=\"ai\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
                    + " version=\"1.0\"><iq type=\"set\" id=\"dev2\"><query xmlns=\"jabber:iq:auth\">"
                    + "<username>d1004</username><resource>ai</resource></query></iq>");
            w.flush();
            // The try block keeps the second connection open until the kick-off toast is shown and
            // LoginActivity has been started.
            waitFor("the kick-off toast", () -> ShadowToast.showedToast("您已被踢下线，请从新登录"));
            next(null, LoginActivity.class);
        }
        // After the kick-off the old screen finishes, the saved uid is cleared, the service is
        // stopped and the manager reports it is no longer logged in.
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getPrefString(app, "uid", ""));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(XmppMSGManager.getInstence().isLogined());
    }

    /** Job 33: when the server drops the connection, the app logs in again ten seconds later. */
    @Test
    public void droppedConnectionLogsInAgain() throws IOException {
        MainActivity main = loggedIn();
        // The ports are kept so the restarted server listens exactly where the app reconnects.
        int httpPort = server.httpPort();
        int pushPort = server.pushPort();
        server.stop();
        // the server comes back without the session: the push login needs uploadsystem first
        server = StubServer.start(httpPort, pushPort);
        // Polls the doctor's row until its model column is filled, the sign that uploadsystem has
        // reached the new server.
        waitFor("uploadsystem", () -> server.row("doctors", "uid", "d1004").has("model"));
        waitFor("the push login again", () -> server.pushConnected("d1004"));
        // Reconnecting must leave the home screen open.
        assertFalse(main.isFinishing());
    }

    /** Job 33: the service restarted by the system (no intent) logs the saved doctor in again. */
    @Test
    public void restartedServiceLogsInAgain() {
        saveUser("d1004", "13800000004");
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // A null intent is how the system restarts a sticky service; it must again return
        // START_STICKY and log the saved doctor in from preferences alone.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        waitFor("the push login", () -> server.pushConnected("d1004"));
    }

    /**
     * Job 34: the sign-in binds the store to the doctor's uid; a chat from a known contact is kept, one from an
     * unknown sender is not; a group's offline count is kept and updated.
     */
    @Test
    public void signedInDoctorsStoreKeepsChatsAndGroupCounts() {
        // Both preferences are written before the log-in screen starts, so it already sees them
        // when logIn runs.
        PreferenceUtils.setPrefBoolean(app, "first_notify_login", false);
        PreferenceUtils.setPrefInt(app, "PRIVACY", 1);
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        logIn(login, "13800000004");
        next(login, MainActivity.class);
        waitFor("push login", () -> server.pushConnected("d1004"));

        SQLiteDBOpenHelper_user store = new SQLiteDBOpenHelper_user(app);
        // The database file is named after the uid, d1004 here, so each doctor has a separate
        // store.
        assertEquals("d1004.sqlite", store.getDatabaseName());
        SQLiteDatabase db = store.getWritableDatabase();
        // p2002 becomes a known contact; p2003 has no row, so its chat must not be kept.
        ContentValues contact = new ContentValues();
        contact.put("userId", "p2002");
        contact.put("name", "刘德海");
        contact.put("jid", "p2002@ai");
        db.insert("userBean", null, contact);
        server.sendChat("p2003", "d1004", "我是陌生人");
        server.sendChat("p2002", "d1004", "医生您好");
        // A count of exactly 1 once both chats are sent; the next line shows which of the two was
        // kept.
        waitFor("the chat stored", () -> "1".equals(one(db, "select count(*) from chat_message")));
        // fromuser holds the full jid, p2002@ai, not the bare userId.
        assertEquals("p2002@ai|医生您好", one(db, "select fromuser||'|'||message from chat_message"));
        // The contact's summary row, type 0, counts the one unread chat.
        assertEquals("1", one(db, "select notReadNumble from simpleMessage where type=0 and userId=?", "p2002"));

        groupCount("g7", 3);
        assertEquals("3", one(db, "select notReadNumble from simpleMessage where type=1 and groupId=?", "g7"));
        // A second reply for g7 must update the same type 1 row from 3 to 5 instead of adding
        // another, so the row count stays at 1.
        groupCount("g7", 5);
        assertEquals("1", one(db, "select count(*) from simpleMessage where type=1"));
        assertEquals("5", one(db, "select notReadNumble from simpleMessage where type=1 and groupId=?", "g7"));
        db.close();
    }

    /** Job 33: the push session logged off and its notifier cleared before the main thread took the logoff event. */
    @Test
    public void notifierClearedBeforeLogoffEventArrives() {
        // The session is logged off and its notifier cleared before the logoff event reaches the
        // main thread; the test passes if idling then throws nothing.
        XmppMSGManager.getInstence().xmppLogOff();
        XmppEventNotifyManager.clear();
        idle(0);
    }

    /** Job 33: a voice message, chat or group, whose len is empty is still handed on, with its link. */
    @Test
    public void voiceMessagesWithEmptyLenAreHandedOn() {
        List<String> got = new ArrayList<>();
        // A dynamic proxy records the name of every XmppListener callback in call order, so the
        // test sees which callbacks fire.
        XmppListener back = (XmppListener) Proxy.newProxyInstance(XmppListener.class.getClassLoader(),
                new Class<?>[]{XmppListener.class}, (proxy, method, args) -> {
                    got.add(method.getName());
                    return null;
                });
        Message chat = new Message();
        chat.setType(MessageType.Voice_MSG);
        // An empty len must not stop the chat parser: it still calls onJxaMessageEvent and takes
        // the voice URL from link.
        new XmppParseConfigue().getMessageParser(chat, "<message type=\"chat\" from=\"p2002@ai\" id=\"c1\">"
                + "<link>http://127.0.0.1/v.amr</link><len></len></message>", back);
        GroupMessage group = new GroupMessage();
        group.setMsgType(MessageType.Voice_MSG);
        // The group parser reads the same stanza shape with a gid and must likewise pass the
        // message on.
        new XmppParseConfigue().getGroupMessageParser(group, "<message type=\"groupchat\" from=\"p2002@ai\" id=\"g1\">"
                + "<gid>g7</gid><link>http://127.0.0.1/g.amr</link><len></len></message>", back);
        // Exactly one callback from each parser, chat first and group second.
        assertEquals(Arrays.asList("onJxaMessageEvent", "onGroupMessageReciverEvent"), got);
        assertEquals("http://127.0.0.1/v.amr", chat.getVoiceUrl());
    }

    // ---------------------------------------------------------------- helpers

    /** A group offline-count reply as the push connection hands it to its parser. */
    private static void groupCount(String gid, int count) {
        // Builds an IQ result whose id is q plus the count (q3 for a count of 3) in the
        // offline-count namespace, with the XmppMSGManager singleton as listener; idling then runs
        // whatever was posted before the caller queries the store.
        IQ iq = new IQ();
        iq.setType(IQType.RESULT);
        iq.setId("q" + count);
        iq.setNameSpace("jabber:groupchat:offline:message:count");
        new XmppParseConfigue().getIQMSGParser(iq, "<iq type=\"result\" id=\"q" + count + "\"><query xmlns=\""
                + "jabber:groupchat:offline:message:count\"><group gid=\"" + gid + "\" count=\"" + count
                + "\"/></query></iq>", XmppMSGManager.getInstence());
        idle(0);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query has no rows;
     * try-with-resources closes the cursor either way.
     */
    private static String one(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
