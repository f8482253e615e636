/*
 * Stand-in for the app's server (the web app "app-0.0.1-SNAPSHOT/" behind APICommon.SERVER_PATH), which
 * can't be had. Plain HTTP on 127.0.0.1 (JDK com.sun.net.httpserver); the app reaches it when System
 * property "pritevo.server" is set to baseUrl(). Fixed data comes from <appserver.data>/server.json
 * (default folder stubs/appserver/data); accounts, invites, orders, feedback and reports live in memory.
 * Billing answers unpaid: only setVip(...) makes a user VIP.
 *
 * Every endpoint takes a form POST (or query) and answers {"code":200|400,"data":"<string>","msg":"..."}.
 * The user is the "user_id" parameter (the machine code, PrefsUtil.getDeviceId()), else the client address.
 *   version/update      versionCode (the version name, e.g. "1.0") -> JSON array of VersionUpdate not older
 *                       than it, newest first ("" when none)
 *   version/select      versionCode -> JSON array of VersionInform for that version or all ("" when none)
 *   get/getnewsearch    -> "<JSON array of {website_name,url}>%%%word,word"
 *   syscof/getsysdata   sys_key -> the value; 400 when unknown
 *   help/feedback       userId, problem, relation -> 200; 400 when problem is empty
 *   report/addReport    hash_data, edittext -> 200
 *   need/statement      -> JSON array holding the statement text
 *   saveFile/get        id -> JSON array of {file_name, file_content (byte array)}, "[]" when none
 *   inviteuser/getinvite   user_id -> InviteInfo JSON (own_invite_code made once per user)
 *   inviteuser/setinviter  user_id, get_type (an invite code) -> 200 once for an existing other code; else 400
 *   userlogin/register  email, password -> 200; 400 when empty or the email exists
 *   userlogin/login     email, password -> 200 with data = email; 400 on an unknown email or wrong password
 *   userlogin/queryPwd  email -> 200 when the account exists (the password would be mailed); else 400
 *   vip/getCardMoney    -> JSON object of plan name -> price
 *   vip/getvipinfo      user_id -> 200 "type///end time" for a VIP; else 400
 *   vip/isthrough       user_id, type -> 200 for a VIP; else 400 with a message
 *   vip/addfreecount    user_id, count -> 200 with the user's new free count
 *   vip/getKey          is_type, user_id, goods_name, order_id -> "key-----.__orderId-----.__price-----.__hint"
 *   pay/getAliPay       user_id, goods_name -> order string "out_trade_no=..&subject=..&total_amount=..&notify_url=.."
 *   wechat/apppay       user_id, goods_name -> JSON {prepayid, partnerid, package, noncestr, timestamp, sign}
 *   vip/payfeedback     order_id -> 200 when the order is paid; else 400
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    private static final String ROOT = "/app-0.0.1-SNAPSHOT/";
    private static final String KEY_SEPARATOR = "-----.__";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    static class Version {
        int id;
        String message;
        String version_code;
        String final_time;
        String update_version;
        String update_version_url;
        int is_update;
        int state;
    }

    static class Notice {
        int id;
        String message;
        String type_name;
        String version_code;
        String final_time;
        int state;
    }

    static class Site {
        String website_name;
        String url;
    }

    static class Data {
        List<Version> versions = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        List<Site> sites = new ArrayList<>();
        List<String> hot_words = new ArrayList<>();
        String statement;
        LinkedHashMap<String, String> plans = new LinkedHashMap<>();
        Map<String, String> sys = new HashMap<>();
        String pay_hint;
        String wechat_partnerid;
    }

    static class Invite {
        Integer id;
        String user_id;
        String own_invite_code;
        String inviter_code;
        int invite_count;
        String free_end_time;
        String create_data_time;
        String update_data_time;
    }

    static class SaveFile {
        String file_name;
        byte[] file_content;
    }

    static class Order {
        String orderId;
        String user;
        String goodsName;
        String price;
        String payType;
        boolean paid;
    }

    private final Data data;
    private HttpServer server;
    private volatile boolean down;
    private final Map<String, List<SaveFile>> saveFiles = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String[]> vips = new HashMap<>();
    private final Map<String, Integer> freeCounts = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int orderSeq;

    private AppServer(File dataDir) throws IOException {
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "server.json").toPath()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        File[] ids = new File(dataDir, "savefile").listFiles();
        if (ids != null) {
            for (File idDir : ids) {
                File[] files = idDir.listFiles();
                if (files == null) continue;
                for (File f : files) {
                    addSaveFile(idDir.getName(), f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        }
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static AppServer start(int port) throws IOException {
        AppServer app = new AppServer(new File(System.getProperty("appserver.data", "stubs/appserver/data")));
        app.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        app.server.createContext(ROOT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                app.handle(exchange);
            }
        });
        app.server.start();
        for (Version v : app.data.versions) {
            v.update_version_url = app.serverUrl(v.update_version_url);
        }
        return app;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The SERVER_PATH-style address, "http://127.0.0.1:<port>/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test hooks ----

    /** While down, every request is answered 503, as by a server that is out of reach. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The only way to VIP: marks the machine code as paid (type e.g. "年卡VIP", end time shown as is). */
    public synchronized void setVip(String machineCode, String vipType, String endTime) {
        vips.put(machineCode, new String[]{vipType, endTime});
        for (Order order : orders.values()) {
            if (order.user.equals(machineCode)) order.paid = true;
        }
    }

    /** Adds a release; "{server}" in url stands for baseUrl(). */
    public synchronized void addVersion(String versionCode, String updateVersion, int isUpdate, String message, String url) {
        Version v = new Version();
        v.id = data.versions.size() + 1;
        v.version_code = versionCode;
        v.update_version = updateVersion;
        v.is_update = isUpdate;
        v.message = message;
        v.update_version_url = serverUrl(url);
        v.final_time = now();
        v.state = 1;
        data.versions.add(v);
    }

    /** Withdraws the releases whose version name starts with the prefix. */
    public synchronized void withdrawVersions(String prefix) {
        for (Version v : data.versions) {
            if (v.update_version.startsWith(prefix)) v.state = 0;
        }
    }

    /** Adds a notice for a version name ("" for all); typeName "string" or "donate". */
    public synchronized void addNotice(String versionCode, String typeName, String message) {
        Notice n = new Notice();
        n.id = data.notices.size() + 1;
        n.version_code = versionCode;
        n.type_name = typeName;
        n.message = message;
        n.final_time = now();
        n.state = 1;
        data.notices.add(n);
    }

    /** Adds a file served by saveFile/get under id. */
    public synchronized void addSaveFile(String id, String fileName, byte[] content) {
        SaveFile f = new SaveFile();
        f.file_name = fileName;
        f.file_content = content;
        if (!saveFiles.containsKey(id)) saveFiles.put(id, new ArrayList<SaveFile>());
        saveFiles.get(id).add(f);
    }

    /** Stored feedback: keys userId, problem, relation, time. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Stored reports: keys hash_data, edittext, time. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> p = params(exchange);
        String user = p.get("user_id");
        if (user == null || user.isEmpty()) {
            user = exchange.getRemoteAddress().getAddress().getHostAddress();
        }
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(path, p, user);
        }
        byte[] body = reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> answer(String path, Map<String, String> p, String user) {
        switch (path) {
            case "version/update":
                return ok(versionsFrom(p.get("versionCode")));
            case "version/select":
                return ok(noticesFor(p.get("versionCode")));
            case "get/getnewsearch":
                return ok(GSON.toJson(data.sites) + "%%%" + join(data.hot_words));
            case "syscof/getsysdata": {
                String value = data.sys.get(p.get("sys_key"));
                return value == null ? fail("无此配置") : ok(value);
            }
            case "help/feedback": {
                if (empty(p.get("problem"))) return fail("问题不能为空");
                Map<String, String> f = new LinkedHashMap<>();
                f.put("userId", p.get("userId"));
                f.put("problem", p.get("problem"));
                f.put("relation", p.get("relation"));
                f.put("time", now());
                feedbacks.add(f);
                return ok(null);
            }
            case "report/addReport": {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("hash_data", p.get("hash_data"));
                r.put("edittext", p.get("edittext"));
                r.put("time", now());
                reports.add(r);
                return ok(null);
            }
            case "need/statement":
                return ok(GSON.toJson(Collections.singletonList(data.statement)));
            case "saveFile/get": {
                List<SaveFile> files = saveFiles.get(p.get("id"));
                return ok(GSON.toJson(files == null ? new ArrayList<SaveFile>() : files));
            }
            case "inviteuser/getinvite":
                return ok(GSON.toJson(inviteOf(user)));
            case "inviteuser/setinviter":
                return setInviter(inviteOf(user), p.get("get_type"));
            case "userlogin/register": {
                String email = p.get("email");
                if (empty(email) || empty(p.get("password"))) return fail("账号或密码不能为空");
                if (accounts.containsKey(email)) return fail("账号已存在");
                accounts.put(email, p.get("password"));
                return ok(email);
            }
            case "userlogin/login": {
                String email = p.get("email");
                String password = accounts.get(email);
                if (password == null || !password.equals(p.get("password"))) return fail("账号或密码错误");
                return ok(email);
            }
            case "userlogin/queryPwd":
                return accounts.containsKey(p.get("email")) ? ok(null) : fail("账号不存在");
            case "vip/getCardMoney":
                return ok(GSON.toJson(data.plans));
            case "vip/getvipinfo": {
                String[] vip = vips.get(user);
                return vip == null ? fail("暂无") : ok(vip[0] + "///" + vip[1]);
            }
            case "vip/isthrough": {
                String[] vip = vips.get(user);
                return vip == null ? fail("非专业版用户") : ok(vip[0]);
            }
            case "vip/addfreecount": {
                Integer count = freeCounts.get(user);
                int total = (count == null ? 0 : count) + (empty(p.get("count")) ? 1 : Integer.parseInt(p.get("count")));
                freeCounts.put(user, total);
                return ok(String.valueOf(total));
            }
            case "vip/getKey": {
                Order order = orderFor(user, p.get("goods_name"), p.get("order_id"), p.get("is_type"));
                if (order == null) return fail("商品不存在");
                return ok(randomHex(16) + KEY_SEPARATOR + order.orderId + KEY_SEPARATOR + order.price
                        + KEY_SEPARATOR + data.pay_hint);
            }
            case "pay/getAliPay": {
                Order order = orderFor(user, p.get("goods_name"), null, "1");
                if (order == null) return fail("下单失败");
                return ok("out_trade_no=" + order.orderId + "&subject=" + order.goodsName + "&total_amount="
                        + order.price + "&notify_url=" + baseUrl() + ROOT.substring(1) + "vip/payfeedback");
            }
            case "wechat/apppay": {
                Order order = orderFor(user, p.get("goods_name"), null, "2");
                if (order == null) return fail("下单失败");
                Map<String, String> req = new LinkedHashMap<>();
                req.put("prepayid", order.orderId);
                req.put("partnerid", data.wechat_partnerid);
                req.put("package", "Sign=WXPay");
                req.put("noncestr", randomHex(16));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                req.put("sign", md5(req.toString()));
                return ok(GSON.toJson(req));
            }
            case "vip/payfeedback": {
                Order order = orders.get(p.get("order_id"));
                if (order == null) return fail("订单不存在");
                return order.paid ? ok(order.orderId) : fail("未支付");
            }
            default:
                return null;
        }
    }

    private String versionsFrom(String versionName) {
        List<Version> list = new ArrayList<>();
        for (Version v : data.versions) {
            if (v.state == 1 && (parse(versionName) == null || parse(v.update_version) >= parse(versionName))) {
                list.add(v);
            }
        }
        Collections.sort(list, new Comparator<Version>() {
            @Override
            public int compare(Version a, Version b) {
                return Float.compare(parse(b.update_version), parse(a.update_version));
            }
        });
        return list.isEmpty() ? "" : GSON.toJson(list);
    }

    private String noticesFor(String versionName) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : data.notices) {
            if (n.state == 1 && (empty(n.version_code) || n.version_code.equals(versionName))) {
                list.add(n);
            }
        }
        return list.isEmpty() ? "" : GSON.toJson(list);
    }

    private Invite inviteOf(String user) {
        Invite invite = invites.get(user);
        if (invite == null) {
            invite = new Invite();
            invite.id = invites.size() + 1;
            invite.user_id = user;
            do {
                invite.own_invite_code = randomHex(3).toUpperCase();
            } while (inviteByCode(invite.own_invite_code) != null);
            invite.create_data_time = now();
            invite.update_data_time = invite.create_data_time;
            invites.put(user, invite);
        }
        String[] vip = vips.get(user);
        invite.free_end_time = vip == null ? "暂无" : vip[1];
        return invite;
    }

    private Invite inviteByCode(String code) {
        for (Invite invite : invites.values()) {
            if (invite.own_invite_code.equals(code)) return invite;
        }
        return null;
    }

    private Map<String, Object> setInviter(Invite me, String code) {
        if (!empty(me.inviter_code)) return fail("已设置过邀请人");
        Invite inviter = inviteByCode(code);
        if (inviter == null) return fail("邀请码不存在");
        if (inviter == me) return fail("不能自己推荐自己");
        me.inviter_code = code;
        me.update_data_time = now();
        inviter.invite_count++;
        inviter.update_data_time = me.update_data_time;
        return ok(null);
    }

    /** An unpaid order of this user; an existing unpaid order id is reused with the new pay type. */
    private Order orderFor(String user, String goodsName, String orderId, String payType) {
        String price = data.plans.get(goodsName);
        if (price == null) return null;
        Order order = orders.get(orderId);
        if (order == null || order.paid || !order.user.equals(user)) {
            order = new Order();
            order.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++orderSeq);
            order.user = user;
            orders.put(order.orderId, order);
        }
        order.goodsName = goodsName;
        order.price = price;
        order.payType = payType;
        return order;
    }

    // ---- plumbing ----

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static Map<String, Object> ok(String data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("data", data);
        r.put("msg", "成功");
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 400);
        r.put("msg", msg);
        return r;
    }

    private String serverUrl(String url) {
        return url == null ? null : url.replace("{server}", baseUrl());
    }

    private static Float parse(String version) {
        try {
            return Float.parseFloat(version);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String join(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) sb.append(',');
            sb.append(w);
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
