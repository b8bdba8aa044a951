/*
 * Stand-in for the app's back-end and its push (XMPP) server, not the real service: both can't be had, so this
 * small program answers what the app sends, written from the app's code.
 * - HTTP on 127.0.0.1 (one port): the app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so request
 *   lines come in absolute form ("GET http://203.0.113.10:15055/yiliao/... HTTP/1.1"); origin form works too.
 *   Routing looks at the path only, so every host the app names gets the same answers:
 *   /yiliao/{doctor,user,setting,system}/*.action (Backend), /yiliao/file/upload.action (multipart upload),
 *   /files/* (what was uploaded or seeded, served back), /index.php/Info/get/file/show1..4 (info pages),
 *   /operator/* (what the other side does: placeorder, cancelorder, audit).
 * - The same for tests, and the live state: the public methods below (sendChat: a patient's chat push).
 * - Push on 127.0.0.1 (a second port): PushServer, speaking the wire format of XmppMSGManager's top comment.
 * State lives in memory, loaded at start from stubs/seed.json; SMS codes are written to System.out.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");

    private final ServerSocket http;
    private final Thread acceptor;
    final PushServer push;
    final Backend backend;
    private final String base;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private int fileSeq;

    private StubServer(int httpPort, int pushPort) throws IOException {
        http = new ServerSocket(httpPort, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + http.getLocalPort();
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF8))
                .getAsJsonObject();
        seedFiles(state);
        backend = new Backend(this, state);
        try {
            push = new PushServer(this, pushPort);
        } catch (IOException e) {
            http.close();
            throw e;
        }
        acceptor = daemon(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
    }

    /** Starts on the given ports (0 = any free port) with stubs/seed.json (relative to the working directory). */
    public static StubServer start(int httpPort, int pushPort) throws IOException {
        return new StubServer(httpPort, pushPort);
    }

    /** Starts alone: args [httpPort [pushPort]], by default 15055 and 5222. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 15055,
                args.length > 1 ? Integer.parseInt(args[1]) : 5222);
        System.out.println("server stand-in: HTTP (proxy) 127.0.0.1:" + s.httpPort() + ", push 127.0.0.1:"
                + s.pushPort());
        Thread.currentThread().join();
    }

    public int httpPort() {
        return http.getLocalPort();
    }

    public int pushPort() {
        return push.port();
    }

    /** Closes both ports and every connection; returns when the ports can be bound again. */
    public void stop() {
        try {
            http.close();
            // the port is released only when the thread blocked in accept() has left it
            acceptor.join();
        } catch (IOException | InterruptedException ignored) {
        }
        for (Socket s : sockets) {
            abort(s);
        }
        push.stop();
    }

    // ---------------------------------------------------------------- for the tests and the operator

    /** The last verify code made for the phone and not yet used, or null. */
    public String lastCode(String phone) {
        synchronized (backend) {
            return backend.codes.get(phone);
        }
    }

    /** A patient places an order; every connected, passed doctor with push on gets a plaza push. Returns orderno. */
    public String placeOrder(String patientUid, double lat, double lon, String desc, String amount, int voicelen) {
        return backend.placeOrder(patientUid, lat, lon, desc, amount, voicelen);
    }

    /** A patient cancels an order; the doctor holding it (all passed doctors if open) gets a cancle push. */
    public void cancelOrder(String orderno) {
        backend.cancelOrder(orderno);
    }

    /** The office passes (1) or refuses (2) a doctor's application. */
    public void setAudit(String uid, int verify) {
        backend.setAudit(uid, verify);
    }

    /** Someone (a patient uid) writes a chat message to a doctor: a chat push to the doctor's connection. */
    public void sendChat(String fromUid, String toUid, String body) {
        JsonObject p;
        synchronized (backend) {
            p = Backend.find(backend.patients, "uid", fromUid);
        }
        push.chat(fromUid, p == null ? fromUid : p.get("name").getAsString(), toUid, body);
    }

    /** What the update check answers; a download (a stand-in package file) is served for it. */
    public void setUpdate(int code, int forced, String desc) {
        synchronized (backend) {
            backend.update.addProperty("code", code);
            backend.update.addProperty("forced", forced);
            backend.update.addProperty("desc", desc);
            backend.update.addProperty("download", putFile("doctor-" + code + ".apk",
                    ("stand-in package, version " + code).getBytes(UTF8)));
        }
    }

    /** A live table of the state: doctors, patients, orders, messages, moneylines, withdrawals, recommendations. */
    public JsonArray table(String name) {
        switch (name) {
            case "doctors": return backend.doctors;
            case "patients": return backend.patients;
            case "orders": return backend.orders;
            case "messages": return backend.messages;
            case "moneylines": return backend.moneylines;
            case "withdrawals": return backend.withdrawals;
            case "recommendations": return backend.recommendations;
            default: throw new IllegalArgumentException(name);
        }
    }

    /** The live row of a table with key = value (e.g. row("orders", "orderno", no)), or null. */
    public JsonObject row(String table, String key, String value) {
        synchronized (backend) {
            return Backend.find(table(table), key, value);
        }
    }

    /** The doctor's wallet balance as the app is shown it ("0.00"). */
    public String balance(String uid) {
        synchronized (backend) {
            return Backend.money(backend.balance(Backend.find(backend.doctors, "uid", uid)));
        }
    }

    /** Whether the uid has a logged-in push connection. */
    public boolean pushConnected(String uid) {
        return push.connected(uid);
    }

    /** The bytes served at a URL this stand-in returned (upload or seed), or null. */
    public byte[] file(String url) {
        return files.get(url.startsWith(base) ? url.substring(base.length()) : url);
    }

    // ---------------------------------------------------------------- files

    /** Stores bytes under /files/{seq}-{name} and returns the URL they are served at. */
    synchronized String putFile(String name, byte[] bytes) {
        String path = "/files/" + (++fileSeq) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, bytes);
        return base + path;
    }

    /** Seed strings "/files/x" become served URLs; the media is made here (silent AMR of voicelen s, or an image). */
    private void seedFiles(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                seedFiles(c);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                JsonElement v = c.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("/files/")) {
                    String path = v.getAsString();
                    if (!files.containsKey(path)) {
                        String len = c.getKey().equals("voice") ? "voicelen" : c.getKey() + "len";
                        JsonObject o = e.getAsJsonObject();
                        files.put(path, path.endsWith(".amr")
                                ? amr(o.has(len) ? Math.max(1, o.get(len).getAsInt()) : 3) : png(path));
                    }
                    c.setValue(new JsonPrimitive(base + path));
                } else {
                    seedFiles(v);
                }
            }
        }
    }

    /** AMR-NB file of the given length in seconds: 50 frames a second, 4.75 kbit/s mode, all-zero speech bits. */
    static byte[] amr(int seconds) {
        byte[] head = "#!AMR\n".getBytes(LATIN1);
        byte[] out = new byte[head.length + seconds * 50 * 13];
        System.arraycopy(head, 0, out, 0, head.length);
        for (int f = 0; f < seconds * 50; f++) {
            out[head.length + f * 13] = 0x04;
        }
        return out;
    }

    /** A plain 64 x 64 picture. */
    private static byte[] png(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg",
                    out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    private void accept() {
        while (!http.isClosed()) {
            try {
                final Socket s = http.accept();
                sockets.add(s);
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: requests one after another (keep-alive) until the client closes. */
    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] start = line.split(" ");
                Map<String, String> headers = new HashMap<String, String>();
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                byte[] body = new byte[headers.containsKey("content-length")
                        ? Integer.parseInt(headers.get("content-length")) : 0];
                new DataInputStream(in).readFully(body);
                String target = start[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
                int q = target.indexOf('?');
                String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
                Map<String, String> params = new LinkedHashMap<String, String>();
                Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
                if (q >= 0) {
                    form(target.substring(q + 1), params);
                }
                String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    form(new String(body, LATIN1), params);
                } else if (type.startsWith("multipart/form-data")) {
                    multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, parts);
                }
                Object[] reply = handle(path, params, parts);
                byte[] bytes = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(UTF8);
                String head = "HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: "
                        + bytes.length + "\r\nCache-Control: no-cache\r\n\r\n";
                out.write(head.getBytes(LATIN1));
                out.write(bytes);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent what this stand-in can't read: drop the connection
        } finally {
            close(s);
            sockets.remove(s);
        }
    }

    /** {status line rest, content type, body (String or byte[])} for a request. */
    private Object[] handle(String path, Map<String, String> p, Map<String, byte[]> parts) {
        String json = "application/json; charset=utf-8";
        Matcher page = Pattern.compile("/index\\.php/Info/get/file/show([1-4])").matcher(path);
        if (page.matches()) {
            String[] titles = {"服务协议", "家庭医生协议", "注册协议", "公共卫生"};
            String title = titles[Integer.parseInt(page.group(1)) - 1];
            return new Object[]{"200 OK", "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + title
                    + "（本地替身服务提供的页面）</p></body></html>"};
        }
        if (path.startsWith("/files/")) {
            byte[] b = files.get(path);
            return b == null ? notFound() : new Object[]{"200 OK", "application/octet-stream", b};
        }
        if (path.equals("/yiliao/file/upload.action")) {
            return new Object[]{"200 OK", json, upload(p, parts)};
        }
        if (path.startsWith("/operator/")) {
            return new Object[]{"200 OK", json, operator(path.substring("/operator/".length()), p)};
        }
        if (path.startsWith("/yiliao/") && path.endsWith(".action")) {
            JsonObject reply = backend.api(path.substring(8, path.length() - 7), p);
            if (reply != null) {
                return new Object[]{"200 OK", json, reply};
            }
        }
        return notFound();
    }

    /** What the other side does, for a person with curl: placeorder (patient, lat, lon, desc, amount, voicelen),
     *  cancelorder (orderno), audit (uid, state=pass|refuse). */
    private String operator(String what, Map<String, String> p) {
        JsonObject reply = new JsonObject();
        try {
            if (what.equals("placeorder")) {
                String no = placeOrder(p.get("patient"), Double.parseDouble(p.get("lat")),
                        Double.parseDouble(p.get("lon")), p.containsKey("desc") ? p.get("desc") : "",
                        p.containsKey("amount") ? p.get("amount") : "80",
                        p.containsKey("voicelen") ? Integer.parseInt(p.get("voicelen")) : 0);
                reply.add("data", row("orders", "orderno", no).deepCopy());
            } else if (what.equals("cancelorder")) {
                cancelOrder(p.get("orderno"));
            } else if (what.equals("audit")) {
                setAudit(p.get("uid"), "pass".equals(p.get("state")) ? 1 : 2);
            } else {
                throw new Backend.Fail("404", "没有这个操作: placeorder, cancelorder, audit");
            }
            reply.addProperty("result", 1);
        } catch (Backend.Fail f) {
            reply.addProperty("result", 0);
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("msg", f.getMessage());
            reply.add("error", error);
        }
        return reply.toString();
    }

    private static Object[] notFound() {
        return new Object[]{"404 Not Found", "application/json; charset=utf-8",
                "{\"result\":0,\"error\":{\"code\":\"404\",\"msg\":\"没有这个接口\"}}"};
    }

    /** Stores the file part and answers in UploadTools' format (its top comment). */
    private String upload(Map<String, String> p, Map<String, byte[]> parts) {
        JsonObject reply = new JsonObject();
        if (parts.isEmpty()) {
            reply.addProperty("result", 0);
            reply.add("data", JsonNull.INSTANCE);
            reply.add("error", JsonParser.parseString("{\"code\":\"1002\",\"msg\":\"没有上传文件\"}"));
            return reply.toString();
        }
        Map.Entry<String, byte[]> part = parts.entrySet().iterator().next();
        String name = p.containsKey("filename") && !p.get("filename").isEmpty() ? p.get("filename") : part.getKey();
        JsonObject data = new JsonObject();
        data.addProperty("url", putFile((p.containsKey("dir") ? p.get("dir") + "-" : "") + name, part.getValue()));
        reply.addProperty("result", 1);
        reply.add("data", data);
        reply.add("error", JsonNull.INSTANCE);
        return reply.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), LATIN1);
    }

    private static void form(String s, Map<String, String> params) throws IOException {
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int e = pair.indexOf('=');
                params.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8"),
                        e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text parts go to params, file parts (with a filename) to parts by file name. */
    private static void multipart(byte[] b, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        byte[] delim = ("\r\n--" + boundary).getBytes(LATIN1);
        byte[] all = new byte[b.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(b, 0, all, 2, b.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                break;
            }
            int next = indexOf(all, delim, start);
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(LATIN1), start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(all, start, headEnd - start, UTF8);
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(all, headEnd + 4, content, 0, content.length);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                parts.put(file.group(1).isEmpty() ? "file" : file.group(1), content);
            } else if (name.find()) {
                params.put(name.group(1), new String(content, UTF8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Closes with a reset: no half-closed socket is left holding the port, so it can be bound again at once. */
    static void abort(Socket s) {
        try {
            s.setSoLinger(true, 0);
        } catch (IOException ignored) {
        }
        close(s);
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
