/*
 * Part of the server stand-in (see StubServer): not the real back-end. The state (doctors, patients, orders,
 * messages, money and withdrawal lines, recommendations) lives in memory, loaded from stubs/seed.json, and each
 * /yiliao/<group>/<name>.action request is answered from it, in the envelope the app reads:
 * {"result":1,"data":..} ("data" left out when there is none) or {"result":0,"error":{"code":"..","msg":".."}}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Backend {

    /** A refused request: answered as {"result":0,"error":{"code":code,"msg":msg}}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final String OPEN = "未接单", TAKEN = "未出诊", DONE = "已完成", CANCELLED = "已取消";
    static final int PAGE_SIZE = 10;
    static final double NEAR_KM = 50;

    /** Fields of the doctor's UserBean that the app reads (getvcard, login, application). */
    static final String[] PROFILE = {"uid", "name", "sex", "phone", "hospital", "departments", "goodat", "address",
            "province", "city", "county", "cid", "certificate", "smallavatar", "largeavatar", "avatar", "workpermit",
            "qualify", "qualifyback", "license", "licenseback", "professional", "professionalback"};
    /** Application fields kept as sent; "city" is split into province, city and county. */
    static final String[] APPLY = {"name", "sex", "age", "position", "hospital", "departments", "education", "goodat",
            "address", "role", "cid", "certificate", "workpermit", "qualify", "qualifyback", "license",
            "licenseback", "professional", "professionalback"};
    static final String[] ORDER = {"orderno", "name", "sex", "birthday", "phone", "address", "voicelen", "voice",
            "datetime", "desc", "history", "allergymedications", "status2", "amount", "firstreward", "familyname",
            "familyphone", "askvoice", "askvoicelen", "suggestvoice", "suggestvoicelen", "suggest", "lat", "lon"};
    static final String[] PATIENT = {"uid", "name", "sex", "birthday", "city", "address", "phone", "history",
            "allergymedications", "avatar"};

    final JsonArray doctors, patients, orders, messages, moneylines, withdrawals, recommendations, pushcontent;
    final JsonObject update;
    final Map<String, String> codes = new HashMap<String, String>();
    final Set<String> loggedIn = new HashSet<String>();
    private final Random random = new Random();
    private int seq = 1000;
    private final StubServer server;

    Backend(StubServer server, JsonObject seed) {
        this.server = server;
        doctors = seed.getAsJsonArray("doctors");
        patients = seed.getAsJsonArray("patients");
        orders = seed.getAsJsonArray("orders");
        messages = seed.getAsJsonArray("messages");
        moneylines = seed.getAsJsonArray("moneylines");
        withdrawals = seed.getAsJsonArray("withdrawals");
        recommendations = seed.getAsJsonArray("recommendations");
        pushcontent = seed.getAsJsonArray("pushcontent");
        update = seed.getAsJsonObject("update");
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            copyPatient(o, patient(s(o, "patient")));
        }
    }

    // ---------------------------------------------------------------- requests

    /** Answers /yiliao/{name}.action, where name is e.g. "doctor/orders". Null when there is no such request. */
    synchronized JsonObject api(String name, Map<String, String> p) {
        JsonObject reply = new JsonObject();
        try {
            if (!signed(p)) {
                throw new Fail("1009", "签名错误");
            }
            JsonElement data = call(name, p);
            if (data == NONE) {
                return null;
            }
            reply.addProperty("result", 1);
            if (data != null) {
                reply.add("data", data);
            }
        } catch (Fail f) {
            reply.addProperty("result", 0);
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("msg", f.getMessage());
            reply.add("error", error);
        }
        return reply;
    }

    private static final JsonElement NONE = new JsonPrimitive("none");

    private JsonElement call(String name, Map<String, String> p) {
        JsonObject d;
        JsonObject o;
        switch (name) {
            case "system/checkupdate":
                return update.deepCopy();
            case "doctor/verifycode": {
                String phone = arg(p, "phone");
                if (!phone.matches("\\d{11}")) {
                    throw new Fail("1002", "手机号码格式不正确");
                }
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return new JsonObject();
            }
            case "doctor/loginbyverifycode": {
                String phone = arg(p, "phone");
                checkCode(phone, arg(p, "verifycode"));
                d = find(doctors, "phone", phone);
                if (d == null) {
                    d = new JsonObject();
                    d.addProperty("uid", newId("d", doctors, "uid"));
                    d.addProperty("phone", phone);
                    d.addProperty("vcard", 0);
                    d.addProperty("verify", 0);
                    d.addProperty("push", 1);
                    doctors.add(d);
                }
                return session(d, p);
            }
            case "doctor/uploadsystem":
                return session(doctor(p), p);
            case "doctor/login":
                d = find(doctors, "phone", arg(p, "phone"));
                if (d == null) {
                    throw new Fail("1004", "该手机号未注册");
                }
                if (s(d, "password").isEmpty() || !s(d, "password").equals(arg(p, "passwd"))) {
                    throw new Fail("1005", "密码错误");
                }
                loggedIn.add(s(d, "uid"));
                return pick(d, PROFILE);
            case "doctor/forgetpasswd":
                d = find(doctors, "phone", arg(p, "phone"));
                if (d == null) {
                    throw new Fail("1004", "该手机号未注册");
                }
                checkCode(arg(p, "phone"), arg(p, "verifycode"));
                if (arg(p, "passwd").isEmpty()) {
                    throw new Fail("1002", "密码不能为空");
                }
                d.addProperty("password", arg(p, "passwd"));
                return new JsonObject();
            case "doctor/application":
                d = doctor(p);
                for (String k : APPLY) {
                    if (p.containsKey(k)) {
                        d.addProperty(k, p.get(k));
                    }
                }
                String[] region = arg(p, "city").split("-");
                d.addProperty("province", region[0]);
                d.addProperty("city", region.length > 1 ? region[1] : "");
                d.addProperty("county", region.length > 2 ? region[2] : "");
                d.addProperty("vcard", 1);
                d.addProperty("verify", 0);
                return pick(d, PROFILE);
            case "doctor/getvcard":
                return pick(doctor(p), PROFILE);
            case "doctor/setvcard": {
                d = doctor(p);
                JsonObject data;
                try {
                    data = JsonParser.parseString(arg(p, "data")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail("1002", "参数错误");
                }
                for (String k : PROFILE) {
                    if (data.has(k) && !k.equals("uid") && !k.equals("phone")) {
                        d.add(k, data.get(k));
                    }
                }
                return null;
            }
            case "user/getvcard":
                o = patient(arg(p, "uid"));
                if (o == null) {
                    throw new Fail("1004", "用户不存在");
                }
                return pick(o, PATIENT);
            case "doctor/uploadgps":
                d = doctor(p);
                d.addProperty("lat", num(p, "lat"));
                d.addProperty("lon", num(p, "lon"));
                return null;
            case "doctor/orders": {
                doctor(p);
                double lat = num(p, "lat"), lon = num(p, "lon");
                final Map<JsonObject, Double> km = new HashMap<JsonObject, Double>();
                List<JsonObject> near = new ArrayList<JsonObject>();
                for (JsonElement e : orders) {
                    o = e.getAsJsonObject();
                    // An order placed without a position is listed too, after the placed ones.
                    double dist = unplaced(o) ? Double.MAX_VALUE : distance(lat, lon, d(o, "lat"), d(o, "lon"));
                    if (OPEN.equals(s(o, "status2")) && (dist <= NEAR_KM || unplaced(o))) {
                        km.put(o, dist);
                        near.add(o);
                    }
                }
                Collections.sort(near, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(km.get(a), km.get(b));
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject n : page(near, p)) {
                    list.add(orderOut(n, lat, lon));
                }
                JsonObject data = listed(list);
                data.addProperty("status", near.isEmpty() ? "附近暂无新订单" : "附近有" + near.size() + "个新订单");
                return data;
            }
            case "doctor/ordercount": {
                d = doctor(p);
                int today = 0, all = 0;
                String day = now("yyyy-MM-dd");
                for (JsonObject n : held(d, false)) {
                    if (!CANCELLED.equals(s(n, "status2"))) {
                        all++;
                        today += s(n, "taken").startsWith(day) ? 1 : 0;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("todayordercount", today);
                data.addProperty("allordercount", all);
                return data;
            }
            case "doctor/servicelist": {
                JsonArray list = new JsonArray();
                for (JsonObject n : page(held(doctor(p), "1".equals(arg(p, "undo"))), p)) {
                    JsonObject row = pick(n, "orderno", "datetime", "amount", "status2");
                    row.addProperty("first", i(n, "first"));
                    list.add(row);
                }
                return listed(list);
            }
            case "doctor/orderdetail":
                d = doctor(p);
                o = order(p);
                if (!s(o, "doctor").isEmpty() && !s(o, "doctor").equals(s(d, "uid"))) {
                    throw new Fail("1012", "订单已被其他医生接单");
                }
                return orderOut(o, num(p, "lat"), num(p, "lon"));
            case "doctor/vieorder":
                d = doctor(p);
                o = order(p);
                if (i(d, "vcard") != 1 || i(d, "verify") != 1) {
                    throw new Fail("1010", "您还未通过审核，不能抢单");
                }
                if (CANCELLED.equals(s(o, "status2"))) {
                    throw new Fail("1011", "订单已取消");
                }
                if (!OPEN.equals(s(o, "status2"))) {
                    throw new Fail("1012", "订单已被其他医生抢走");
                }
                o.addProperty("doctor", s(d, "uid"));
                o.addProperty("status2", TAKEN);
                o.addProperty("taken", now("yyyy-MM-dd HH:mm"));
                return new JsonObject();
            case "doctor/cancelreserve":
                o = mine(doctor(p), p, TAKEN);
                o.addProperty("status2", CANCELLED);
                o.addProperty("reason", arg(p, "reason"));
                return new JsonObject();
            case "doctor/pushcontent":
                return listed(pushcontent.deepCopy());
            case "doctor/servicefinish":
                d = doctor(p);
                o = mine(d, p, TAKEN);
                for (String k : new String[]{"askvoice", "askvoicelen", "suggest", "suggestvoice", "suggestvoicelen",
                        "yingxiang", "push"}) {
                    o.addProperty(k, arg(p, k));
                }
                o.addProperty("status2", DONE);
                o.addProperty("finished", now("yyyy-MM-dd HH:mm"));
                addMoney(d, "订单收入(" + s(o, "orderno") + ")", d(o, "amount") + d(o, "firstreward"));
                return new JsonObject();
            case "doctor/serviceshare":
                o = mine(doctor(p), p, DONE);
                o.addProperty("share", arg(p, "share"));
                return new JsonObject();
            case "doctor/userlist": {
                d = doctor(p);
                JsonArray list = new JsonArray();
                Set<String> seen = new HashSet<String>();
                for (JsonObject m : talk(d, null)) {
                    JsonObject pt = patient(s(m, "patient"));
                    if (pt != null && seen.add(s(pt, "uid"))) {
                        list.add(pick(pt, "uid", "name", "avatar"));
                    }
                }
                return listed(list);
            }
            case "doctor/messagelist": {
                d = doctor(p);
                JsonArray list = new JsonArray();
                for (JsonObject m : page(talk(d, arg(p, "useruid")), p)) {
                    JsonObject row = pick(m, "id", "voice", "datetime");
                    row.addProperty("uid", s(m, "from"));
                    JsonObject from = s(m, "from").equals(s(d, "uid")) ? d : patient(s(m, "from"));
                    row.addProperty("avatar", from == null ? "" : s(from, from == d ? "smallavatar" : "avatar"));
                    row.addProperty("voicelen", i(m, "voicelen"));
                    row.addProperty("readed", i(m, "readed"));
                    list.add(row);
                }
                return listed(list);
            }
            case "doctor/leavemessage": {
                d = doctor(p);
                if (patient(arg(p, "useruid")) == null) {
                    throw new Fail("1004", "用户不存在");
                }
                if (arg(p, "voice").isEmpty()) {
                    throw new Fail("1002", "留言语音不能为空");
                }
                JsonObject m = new JsonObject();
                m.addProperty("id", newId("m", messages, "id"));
                m.addProperty("doctor", s(d, "uid"));
                m.addProperty("patient", arg(p, "useruid"));
                m.addProperty("from", s(d, "uid"));
                m.addProperty("voice", arg(p, "voice"));
                m.addProperty("voicelen", (int) num(p, "voicelen"));
                m.addProperty("datetime", String.valueOf(System.currentTimeMillis() / 1000));
                m.addProperty("readed", 1);
                messages.add(m);
                return new JsonObject();
            }
            case "doctor/readed": {
                d = doctor(p);
                JsonObject m = find(messages, "id", arg(p, "id"));
                if (m == null || !s(m, "doctor").equals(s(d, "uid"))) {
                    throw new Fail("1004", "留言不存在");
                }
                m.addProperty("readed", 1);
                return new JsonObject();
            }
            case "user/amount": {
                JsonObject data = new JsonObject();
                data.addProperty("amount", money(balance(doctor(p))));
                return data;
            }
            case "user/amounthistory":
                return lines(moneylines, doctor(p), p, "desc", "datetime", "amount");
            case "user/walletwithdraw": {
                d = doctor(p);
                if (s(d, "wxopenid").isEmpty()) {
                    throw new Fail("1017", "请先绑定微信");
                }
                double m = num(p, "money");
                if (!(m > 0)) {
                    throw new Fail("1002", "提现金额不正确");
                }
                if (m > balance(d) + 1e-9) {
                    throw new Fail("1016", "余额不足");
                }
                JsonObject w = new JsonObject();
                w.addProperty("doctor", s(d, "uid"));
                w.addProperty("money", money(m));
                w.addProperty("datetime", now("yyyy-MM-dd HH:mm"));
                w.addProperty("status", 0);
                withdrawals.add(w);
                addMoney(d, "提现", -m);
                return new JsonObject();
            }
            case "user/bindweixin":
                d = doctor(p);
                if (arg(p, "wxopenid").isEmpty()) {
                    throw new Fail("1002", "微信授权失败");
                }
                d.addProperty("wxopenid", arg(p, "wxopenid"));
                return new JsonObject();
            case "user/withdrawhistory":
                return lines(withdrawals, doctor(p), p, "money", "datetime", "status");
            case "setting/recommend": {
                d = doctor(p);
                int all = 0, effective = 0;
                double earned = 0;
                for (JsonElement e : recommendations) {
                    o = e.getAsJsonObject();
                    if (s(o, "doctor").equals(s(d, "uid"))) {
                        all++;
                        if (i(o, "effective") == 1) {
                            effective++;
                            earned += d(o, "money");
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("money", money(earned));
                data.addProperty("code", s(d, "phone"));
                data.addProperty("allcount", String.valueOf(all));
                data.addProperty("effectivecount", String.valueOf(effective));
                data.addProperty("uneffectivecount", String.valueOf(all - effective));
                data.addProperty("qrcode", "yiliao-recommend:" + s(d, "uid"));
                return data;
            }
            case "setting/recommendlist": {
                d = doctor(p);
                String type = arg(p, "type");
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonElement e : recommendations) {
                    o = e.getAsJsonObject();
                    boolean effective = i(o, "effective") == 1;
                    if (s(o, "doctor").equals(s(d, "uid")) && (type.equals("effective") ? effective
                            : type.equals("uneffective") ? !effective : true)) {
                        mine.add(o);
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject n : page(mine, p)) {
                    list.add(pick(n, "name", "phone", "avatar"));
                }
                return listed(list);
            }
            case "setting/setpush":
                doctor(p).addProperty("push", "1".equals(arg(p, "push")) ? 1 : 0);
                return new JsonObject();
            case "setting/logout":
                loggedIn.remove(s(doctor(p), "uid"));
                return new JsonObject();
            default:
                return NONE;
        }
    }

    // ---------------------------------------------------------------- what the other side does

    synchronized String placeOrder(String patientUid, double lat, double lon, String desc, String amount,
                                   int voicelen) {
        JsonObject pt = patient(patientUid);
        if (pt == null) {
            throw new Fail("1004", "病人不存在");
        }
        JsonObject o = new JsonObject();
        String no = newId("YL" + now("yyyyMMdd"), orders, "orderno");
        o.addProperty("orderno", no);
        o.addProperty("patient", patientUid);
        copyPatient(o, pt);
        o.addProperty("address", s(pt, "address"));
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        o.addProperty("desc", desc);
        o.addProperty("amount", amount);
        boolean first = find(orders, "patient", patientUid) == null;
        o.addProperty("first", first ? 1 : 0);
        o.addProperty("firstreward", first ? "20" : "0");
        o.addProperty("voicelen", voicelen);
        o.addProperty("voice", voicelen > 0 ? server.putFile("voice-" + no + ".amr", StubServer.amr(voicelen)) : "");
        o.addProperty("datetime", now("yyyy-MM-dd HH:mm"));
        o.addProperty("status2", OPEN);
        o.addProperty("doctor", "");
        orders.add(o);
        for (JsonElement e : doctors) {
            JsonObject d = e.getAsJsonObject();
            if (i(d, "verify") == 1 && i(d, "vcard") == 1 && i(d, "push") == 1) {
                server.push.plaza(s(d, "uid"), no, "您有新的出诊订单：" + s(o, "address"));
            }
        }
        return no;
    }

    synchronized void setAudit(String uid, int verify) {
        JsonObject d = find(doctors, "uid", uid);
        if (d == null || i(d, "vcard") != 1) {
            throw new Fail("1004", "没有该医生的申请");
        }
        d.addProperty("verify", verify);
    }

    synchronized void cancelOrder(String orderno) {
        JsonObject o = find(orders, "orderno", orderno);
        if (o == null) {
            throw new Fail("1004", "订单不存在");
        }
        if (!OPEN.equals(s(o, "status2")) && !TAKEN.equals(s(o, "status2"))) {
            throw new Fail("1013", "订单当前状态不能取消");
        }
        o.addProperty("status2", CANCELLED);
        o.addProperty("reason", "病人取消");
        String body = "订单" + orderno + "已被病人取消";
        if (!s(o, "doctor").isEmpty()) {
            server.push.cancle(s(o, "doctor"), orderno, body, CANCELLED);
            return;
        }
        for (JsonElement e : doctors) {
            JsonObject d = e.getAsJsonObject();
            if (i(d, "verify") == 1 && i(d, "vcard") == 1) {
                server.push.cancle(s(d, "uid"), orderno, body, CANCELLED);
            }
        }
    }

    /** Whether the push endpoint may log this uid in: a doctor logged in on the back-end. */
    synchronized boolean mayPush(String uid) {
        return loggedIn.contains(uid) && find(doctors, "uid", uid) != null;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject session(JsonObject d, Map<String, String> p) {
        loggedIn.add(s(d, "uid"));
        for (String k : new String[]{"token", "os", "model", "version"}) {
            if (p.containsKey(k)) {
                d.addProperty(k, p.get(k));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", s(d, "uid"));
        data.addProperty("vcard", i(d, "vcard"));
        data.addProperty("verify", i(d, "verify"));
        return data;
    }

    /** sign = Base64(DES/ECB/PKCS5(time + "," + device, key "CHANGEME")), as com.and.base.util.DES makes it. */
    private static boolean signed(Map<String, String> p) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("CHANGEME".getBytes("UTF-8"))));
            byte[] sign = cipher.doFinal((arg(p, "time") + "," + arg(p, "device")).getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(sign).equals(arg(p, "sign"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Fail("1003", "验证码错误");
        }
        codes.remove(phone);
    }

    private JsonObject doctor(Map<String, String> p) {
        JsonObject d = find(doctors, "uid", arg(p, "uid"));
        if (d == null) {
            throw new Fail("1001", "用户不存在，请重新登录");
        }
        return d;
    }

    private JsonObject patient(String uid) {
        return find(patients, "uid", uid);
    }

    private JsonObject order(Map<String, String> p) {
        JsonObject o = find(orders, "orderno", arg(p, "orderno"));
        if (o == null) {
            throw new Fail("1004", "订单不存在");
        }
        return o;
    }

    /** The order the doctor holds, in the given state. */
    private JsonObject mine(JsonObject d, Map<String, String> p, String state) {
        JsonObject o = order(p);
        if (!s(o, "doctor").equals(s(d, "uid")) || !state.equals(s(o, "status2"))) {
            throw new Fail("1014", "订单状态不正确：" + s(o, "status2"));
        }
        return o;
    }

    /** The doctor's orders, latest taken first; only the one in progress when undo. */
    private List<JsonObject> held(JsonObject d, boolean undo) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "doctor").equals(s(d, "uid")) && (!undo || TAKEN.equals(s(o, "status2")))) {
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "taken").compareTo(s(a, "taken"));
            }
        });
        return list;
    }

    /** Messages between the doctor and a patient (any patient when null), newest first. */
    private List<JsonObject> talk(JsonObject d, String patient) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "doctor").equals(s(d, "uid")) && (patient == null || s(m, "patient").equals(patient))) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Long.parseLong(s(b, "datetime")), Long.parseLong(s(a, "datetime")));
            }
        });
        return list;
    }

    /** The doctor's lines of a table, newest (last added) first, by page. */
    private JsonObject lines(JsonArray table, JsonObject d, Map<String, String> p, String... fields) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : table) {
            if (s(e.getAsJsonObject(), "doctor").equals(s(d, "uid"))) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject n : page(mine, p)) {
            list.add(pick(n, fields));
        }
        return listed(list);
    }

    private void addMoney(JsonObject d, String desc, double amount) {
        JsonObject line = new JsonObject();
        line.addProperty("doctor", s(d, "uid"));
        line.addProperty("desc", desc);
        line.addProperty("datetime", now("yyyy-MM-dd HH:mm"));
        line.addProperty("amount", (amount >= 0 ? "+" : "") + money(amount));
        moneylines.add(line);
    }

    double balance(JsonObject d) {
        double sum = 0;
        for (JsonElement e : moneylines) {
            if (s(e.getAsJsonObject(), "doctor").equals(s(d, "uid"))) {
                sum += d(e.getAsJsonObject(), "amount");
            }
        }
        return sum;
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, (int) num(p, "page"));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static JsonObject orderOut(JsonObject o, double lat, double lon) {
        JsonObject out = pick(o, ORDER);
        out.addProperty("voicelen", i(o, "voicelen"));
        out.addProperty("lat", d(o, "lat"));
        out.addProperty("lon", d(o, "lon"));
        double km = distance(lat, lon, d(o, "lat"), d(o, "lon"));
        out.addProperty("distance", lat == 0 && lon == 0 || unplaced(o) ? "" : km < 1 ? Math.round(km * 1000) + "m"
                : String.format(Locale.US, "%.1fkm", km));
        return out;
    }

    private static boolean unplaced(JsonObject o) {
        return d(o, "lat") == 0 && d(o, "lon") == 0;
    }

    private static void copyPatient(JsonObject o, JsonObject pt) {
        if (pt == null) {
            return;
        }
        for (String k : new String[]{"name", "sex", "birthday", "phone", "history", "allergymedications"}) {
            if (!o.has(k)) {
                o.addProperty(k, s(pt, k));
            }
        }
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject find(JsonArray arr, String key, String value) {
        for (JsonElement e : arr) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String newId(String prefix, JsonArray table, String key) {
        String id;
        do {
            id = prefix + (++seq);
        } while (find(table, key, id) != null);
        return id;
    }

    private static JsonObject listed(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** A copy of the named fields, "" for a missing one. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            JsonElement v = o.get(k);
            out.add(k, v == null || v.isJsonNull() ? new JsonPrimitive("") : v.deepCopy());
        }
        return out;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String arg(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static double num(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(arg(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double m) {
        return String.format(Locale.US, "%.2f", m);
    }

    static String now(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }
}
