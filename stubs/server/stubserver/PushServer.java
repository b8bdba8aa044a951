/*
 * Part of the server stand-in (see StubServer): not a real XMPP server. The app's push endpoint, speaking only
 * the wire format written at the top of XmppMSGManager: a client stream, iq auth of a uid
 * that the back-end knows as logged in (any other is refused), pings, a stream error "conflict" to the older
 * connection when a uid logs in again, and the order pushes (plaza, cancle) and chat messages to a logged-in doctor.
 */
package stubserver;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

final class PushServer {

    private static final String STREAM_NS = " xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
            + " version=\"1.0\"";

    private final ServerSocket socket;
    private final Thread acceptor;
    private final StubServer server;
    private final Map<String, Conn> online = new ConcurrentHashMap<String, Conn>();
    private final Map<Conn, Boolean> all = new ConcurrentHashMap<Conn, Boolean>();
    private final AtomicInteger seq = new AtomicInteger();

    PushServer(StubServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = StubServer.daemon(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Conn c = new Conn(socket.accept());
                        all.put(c, true);
                        StubServer.daemon(c);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
            acceptor.join();
        } catch (IOException | InterruptedException ignored) {
        }
        for (Conn c : all.keySet()) {
            StubServer.abort(c.s);
        }
    }

    boolean connected(String uid) {
        return online.containsKey(uid);
    }

    void plaza(String uid, String orderno, String body) {
        send(uid, "<message type=\"plaza\" from=\"ai\" to=\"" + esc(uid) + "@ai\"><orderno>" + esc(orderno)
                + "</orderno><body>" + esc(body) + "</body></message>");
    }

    void cancle(String uid, String orderno, String body, String status) {
        send(uid, "<message type=\"cancle\" from=\"ai\" to=\"" + esc(uid) + "@ai\"><orderno>" + esc(orderno)
                + "</orderno><body>" + esc(body) + "</body><status>" + esc(status) + "</status></message>");
    }

    void chat(String from, String nick, String to, String body) {
        send(to, "<message type=\"chat\" from=\"" + esc(from) + "@ai\" to=\"" + esc(to) + "@ai\" id=\"c"
                + seq.incrementAndGet() + "\"><fromnick>" + esc(nick) + "</fromnick><body>" + esc(body)
                + "</body></message>");
    }

    private void send(String uid, String stanza) {
        Conn c = online.get(uid);
        if (c != null) {
            c.write(stanza);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One client connection. */
    private final class Conn implements Runnable {
        final Socket s;
        private OutputStream out;
        private String uid;

        Conn(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            try {
                out = s.getOutputStream();
                Reader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StubServer.UTF8));
                String head = next(in);
                if (head == null || !head.startsWith("<stream:stream")) {
                    return;
                }
                // The header declares version 1.0, but no stream:features element follows it and
                // the next unit read is taken as a stanza. RFC 6120 has a server that answers a
                // 1.0 header send its features next.
                write("<stream:stream from=\"ai\" id=\"s" + seq.incrementAndGet() + "\"" + STREAM_NS + ">");
                String unit;
                while ((unit = next(in)) != null) {
                    if (unit.startsWith("</stream:stream")) {
                        write("</stream:stream>");
                        break;
                    }
                    if (!stanza(unit)) {
                        break;
                    }
                }
            } catch (Exception e) {
                // the connection broke or sent what is not XML: end it
            } finally {
                if (uid != null) {
                    online.remove(uid, this);
                }
                all.remove(this);
                StubServer.close(s);
            }
        }

        /** Handles one top-level stanza; false ends the connection. */
        private boolean stanza(String xml) throws Exception {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Element e = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StubServer.UTF8)))
                    .getDocumentElement();
            String id = e.getAttribute("id");
            if (e.getTagName().equals("iq") && e.getElementsByTagName("ping").getLength() > 0) {
                if (e.getAttribute("type").equals("get")) {
                    String from = e.getAttribute("from").isEmpty() ? "ai" : e.getAttribute("from");
                    String to = e.getAttribute("to").isEmpty() ? "ai" : e.getAttribute("to");
                    write("<iq type=\"result\" id=\"" + esc(id) + "\" from=\"" + esc(to) + "\" to=\"" + esc(from)
                            + "\"><ping xmlns=\"urn:xmpp:ping\"/></iq>");
                }
            } else if (e.getTagName().equals("iq") && e.getElementsByTagName("username").getLength() > 0) {
                // Only the username text is read, and any password or digest in the iq is ignored.
                // Whether login succeeds rests only on the back-end's mayPush for that name,
                // whereas iq auth on an XMPP server also checks the credential.
                String name = e.getElementsByTagName("username").item(0).getTextContent().trim();
                if (!server.backend.mayPush(name)) {
                    write("<iq type=\"error\" id=\"" + esc(id) + "\"><error code=\"401\" type=\"auth\">"
                            + "<not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                    write("</stream:stream>");
                    return false;
                }
                uid = name;
                Conn old = online.put(uid, this);
                if (old != null && old != this) {
                    old.write("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/>"
                            + "</stream:error></stream:stream>");
                    StubServer.close(old.s);
                }
                write("<iq type=\"result\" id=\"" + esc(id) + "\"/>");
            } else if (e.getTagName().equals("presence") && e.getAttribute("type").equals("unavailable")) {
                if (uid != null) {
                    online.remove(uid, this);
                }
            }
            return true;
        }

        synchronized void write(String stanza) {
            try {
                out.write((stanza + "\n").getBytes(StubServer.UTF8));
                out.flush();
            } catch (IOException e) {
                StubServer.close(s);
            }
        }
    }

    /**
     * The next top-level unit of the stream, split by tag depth (not by lines): the stream header, the stream end,
     * or one whole stanza. Null at the end of input.
     */
    static String next(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (c != '<') {
                if (depth > 0) {
                    sb.append((char) c);
                }
                continue;
            }
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            while ((c = in.read()) != -1) {
                tag.append((char) c);
                if (quote != 0) {
                    quote = c == quote ? 0 : quote;
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
            }
            String t = tag.toString();
            if (t.startsWith("<?") || t.startsWith("<!")) {
                continue;
            }
            if (depth == 0 && (t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) {
                return t;
            }
            sb.append(t);
            depth += t.startsWith("</") ? -1 : t.endsWith("/>") ? 0 : 1;
            if (depth <= 0) {
                return sb.toString();
            }
        }
        return null;
    }
}
