/*
 * Replacement server: stands in for the app's backend, which cannot be had. It serves the app's
 * HTTP API (the {code, msg, data} envelope the app parses), its WebSocket push server
 * (client_bind / heartbeat in, SocketMsg frames out), the SMS gateway (codes are written to this
 * server's log as "SMS code <code> for <mobile>") and the cloud file storage the upload SDK talks
 * to (POST /qiniu/upload stores, GET /files/<key> serves back). Written from the app's own calls;
 * all state is in memory, seeded from stubs/server/seed.json. Binds 127.0.0.1 only.
 */
package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class ReplacementServer {

    private static final int OK = 10000, NOT_BOUND = 10001, ERROR = 20000, BAD_TOKEN = 20001;
    private static final long DAY = 24L * 3600 * 1000, SMS_TTL = 5L * 60 * 1000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/api/sms_code", "/api/sms_code/login",
            "/api/pwd/login", "/api/weixin/login", "/api/bind", "/api/getAppid", "/api/user/resetpwd",
            "/api/im/index/version", "/api/index/classify/list"));

    private final HttpServer http;
    private final Sock ws;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long seq = 1000;

    // in-memory state, guarded by this
    private String wxAppid = "";
    private JSONObject version = new JSONObject();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    private final Set<String> upTokens = new HashSet<>();
    private final Map<Long, Map<Long, JSONObject>> friends = new HashMap<>();
    private final List<JSONObject> applies = new ArrayList<>();
    private final Map<Long, List<JSONObject>> sorts = new HashMap<>();
    private final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    private final Map<Long, JSONObject> msgs = new HashMap<>();
    private final Map<Long, Map<Long, String>> pending = new HashMap<>();
    private final Map<Long, WebSocket> online = new HashMap<>();
    private final Map<Long, JSONObject> posts = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> follows = new HashMap<>();
    private final List<JSONObject> goodsTypes = new ArrayList<>();
    private final Map<Long, JSONObject> goods = new LinkedHashMap<>();
    private final List<JSONObject> goodsComments = new ArrayList<>();
    private final Map<Long, JSONObject> cart = new LinkedHashMap<>();
    private final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Long, JSONObject> addresses = new LinkedHashMap<>();
    private final List<JSONObject> moneyRecords = new ArrayList<>();
    private final List<JSONObject> recharges = new ArrayList<>();
    private final List<JSONObject> withdraws = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<Long, JSONObject> redPackets = new LinkedHashMap<>();
    private final Map<Long, JSONObject> transfers = new LinkedHashMap<>();

    /** An answer other than 10000: code, message and (for 10001) data. */
    private static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private static Fail err(String msg) {
        return new Fail(ERROR, msg, null);
    }

    private ReplacementServer(int httpPort, int wsPort, File seed) throws IOException {
        seed(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-http");
            t.setDaemon(true);
            return t;
        }));
        ws = new Sock(new InetSocketAddress("127.0.0.1", wsPort));
    }

    /** Starts a server on the given ports (0 = any free port) with the state in the seed file. */
    public static ReplacementServer start(int httpPort, int wsPort, File seed) throws IOException {
        ReplacementServer s = new ReplacementServer(httpPort, wsPort, seed);
        s.http.start();
        s.ws.setReuseAddr(true);
        s.ws.start();
        try {
            if (!s.ws.started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (s.ws.failure != null) {
            s.stop();
            throw new IOException(s.ws.failure);
        }
        s.log("Replacement server on " + s.httpUrl() + " and " + s.wsUrl());
        return s;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + ws.getPort();
    }

    public void stop() {
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 8080, wsPort = 8081;
        File seed = new File("stubs/server/seed.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--ws-port": wsPort = Integer.parseInt(args[i + 1]); break;
                case "--seed": seed = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        start(httpPort, wsPort, seed);
    }

    // ------------------------------------------------------------------ seed

    private void seed(JSONObject s) {
        wxAppid = s.getString("wxAppid") == null ? "" : s.getString("wxAppid");
        if (s.getJSONObject("version") != null) version = s.getJSONObject("version");
        for (JSONObject u : list(s, "users")) {
            u.put("money", money(u.get("money")));
            u.put("commission", money(u.get("commission")));
            users.put(u.getLong("id"), u);
            bump(u.getLongValue("id"));
        }
        for (JSONObject f : list(s, "friends")) {
            long gid = f.getLongValue("group_id");
            bump(gid);
            groups.put(gid, newGroup(gid, 0, f.getLongValue("a"), Arrays.asList(f.getLong("a"), f.getLong("b"))));
            relate(f.getLongValue("a"), f.getLongValue("b"), gid, 0);
        }
        for (JSONObject g : list(s, "groups")) {
            long gid = g.getLongValue("group_id");
            bump(gid);
            JSONObject group = newGroup(gid, 1, g.getLongValue("user_id"), g.getJSONArray("members").toJavaList(Long.class));
            group.put("name", g.getString("name"));
            groups.put(gid, group);
        }
        goodsTypes.addAll(list(s, "goodsTypes"));
        for (JSONObject a : list(s, "addresses")) {
            bump(a.getLongValue("id"));
            addresses.put(a.getLong("id"), a);
        }
        for (JSONObject g : list(s, "goods")) {
            bump(g.getLongValue("id"));
            g.put("money", money(g.get("money")));
            for (String k : new String[]{"oneLevel", "twoLevel", "threeLevel"}) g.put(k, money(g.get(k)));
            g.put("status", 1);
            g.put("createTime", now());
            goods.put(g.getLong("id"), g);
        }
        goodsComments.addAll(list(s, "goodsComments"));
        for (JSONObject g : goods.values()) newPost(g.getLongValue("userId"), g.getIntValue("quanType"), g.getString("content"),
                g.getString("imgurl"), g.getLongValue("classifyId"), g.getString("address"), "", g.getLong("id"));
        // the platform's own business-circle ads (no user): the app shows them as server items
        for (JSONObject a : list(s, "ads")) newPost(0, 4, a.getString("content"), a.getString("imgurl"), a.getLongValue("classifyId"),
                "", a.getString("remarks"), null);
    }

    private static List<JSONObject> list(JSONObject s, String key) {
        JSONArray a = s.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(JSONObject.class);
    }

    private void bump(long id) {
        seq = Math.max(seq, id);
    }

    private long nextId() {
        return ++seq;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            log("HTTP " + ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            if (path.startsWith("/files/")) {
                byte[] f = files.get(path.substring("/files/".length()));
                if (f == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, contentType(path), f);
                return;
            }
            if (path.equals("/agreement/index.html") || path.equals("/privacy/index.html")) {
                String title = path.startsWith("/agreement") ? "用户协议" : "隐私协议";
                reply(ex, 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + title + "全文。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject p = new JSONObject();
            p.putAll(form(query));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (path.equals("/qiniu/upload")) {
                qiniuUpload(ex, p, body);
                return;
            }
            if (path.equals("/api/upload") && type.startsWith("multipart/")) {
                multipartUpload(ex, type, body);
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("x-www-form-urlencoded")) p.putAll(form(text));
            else if (text.startsWith("{")) p.putAll(JSON.parseObject(text));
            JSONObject res = new JSONObject(true);
            synchronized (this) {
                try {
                    Object data = api(ex.getRequestMethod(), path, p, ex.getRequestHeaders().getFirst("jwt-token"));
                    res.put("code", OK);
                    res.put("msg", "ok");
                    if (path.equals("/api/im/pusher")) res.put("status", "1");
                    res.put("data", data);
                } catch (Fail f) {
                    res.put("code", f.code);
                    res.put("msg", f.getMessage());
                    if (path.equals("/api/im/pusher")) res.put("status", "0");
                    res.put("data", f.data);
                }
            }
            if (res.getIntValue("code") != OK) log("  -> " + res.getIntValue("code") + " " + res.getString("msg"));
            reply(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("HTTP " + path + " failed: " + e);
            reply(ex, 500, "application/json;charset=UTF-8",
                    ("{\"code\":20000,\"msg\":\"服务器错误\",\"data\":null}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    private static Map<String, Object> form(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ------------------------------------------------------------------ uploads

    private void qiniuUpload(HttpExchange ex, JSONObject p, byte[] body) throws Exception {
        // Key and token come only from the query string, and the whole request body is stored as
        // the file, whereas Qiniu's form upload takes token and key as multipart fields beside a
        // separate file part.
        String key = p.getString("key"), token = p.getString("token");
        boolean ok;
        synchronized (this) {
            // Any token handed out by upToken passes, for any key and with no time limit; Qiniu
            // instead checks each upload token's signature, bucket scope and deadline.
            ok = token != null && upTokens.contains(token) && key != null && !key.isEmpty();
        }
        if (!ok) {
            reply(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, body);
        StringBuilder hash = new StringBuilder();
        // The hash answered is the hex SHA-1 of the body, whereas Qiniu answers its own etag, a
        // URL-safe Base64 string built on SHA-1.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) hash.append(String.format("%02x", b));
        log("stored " + key + " (" + body.length + " bytes)");
        reply(ex, 200, "application/json", JSON.toJSONString(new JSONObject(true).fluentPut("key", key)
                .fluentPut("hash", hash.toString())).getBytes(StandardCharsets.UTF_8));
    }

    /** Multipart form with a "file" part and text fields (a token under "jwt-token" or "token"). */
    private void multipartUpload(HttpExchange ex, String type, byte[] body) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = "";
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                fileName = fn.group(1);
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String token = ex.getRequestHeaders().getFirst("jwt-token");
        if (token == null) token = fields.containsKey("jwt-token") ? fields.get("jwt-token") : fields.get("token");
        boolean ok;
        synchronized (this) {
            ok = token != null && tokens.containsKey(token);
        }
        if (!ok || file == null) {
            reply(ex, ok ? 400 : 401, "text/plain", (ok ? "no file" : "bad token").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String key = "u" + now() + Long.toHexString(random.nextLong() & 0xffffffL) + ext;
        files.put(key, file);
        log("stored " + key + " (" + file.length + " bytes)");
        reply(ex, 200, "text/plain;charset=UTF-8", (httpUrl() + "/files/" + key).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ routing

    private Object api(String method, String path, JSONObject p, String token) {
        JSONObject me = token == null ? null : users.get(tokens.get(token));
        if (path.startsWith("/api/im/pusher/over/")) {
            if (me != null && pending.containsKey(id(me))) pending.get(id(me)).remove(lng(tail(path, 5)));
            return new JSONObject();
        }
        if (me == null && !PUBLIC.contains(path)) throw new Fail(BAD_TOKEN, "登录已失效，请重新登录", null);
        String[] seg = path.split("/");
        if (path.startsWith("/api/im/firends/search/")) return search(me, tail(path, 5));
        if (path.startsWith("/api/im/firends/detail/")) return friendDetail(me, lng(tail(path, 5)));
        if (path.startsWith("/api/im/firends/remove/")) return removeFriend(me, lng(tail(path, 5)));
        if (path.startsWith("/api/im/firends/back/") && seg.length == 7) return blacklist(me, lng(seg[5]), num(seg[6], 0));
        if (path.startsWith("/api/im/group/detail/")) return groupDetail(group(lng(tail(path, 5))), id(me));
        if (path.startsWith("/api/im/group/member/out/")) return leaveGroup(me, lng(tail(path, 6)));
        if (path.startsWith("/api/im/group/notDisturb/")) return disturb(me, lng(tail(path, 5)), true);
        if (path.startsWith("/api/im/group/disturb/")) return disturb(me, lng(tail(path, 5)), false);
        if (path.startsWith("/api/im/redPacket/receive/")) return claimRedPacket(me, lng(tail(path, 5)));
        if (path.startsWith("/api/im/redPacket/record/")) return redPacketClaims(lng(tail(path, 5)));
        if (path.startsWith("/api/im/account/receive/") && seg.length == 7) return acceptTransfer(me, lng(seg[5]), seg[6]);
        switch (path) {
            // accounts
            case "/api/sms_code": return smsCode(p);
            case "/api/sms_code/login": return smsLogin(p);
            case "/api/pwd/login": return pwdLogin(p);
            case "/api/weixin/login": return wxLogin(p);
            case "/api/bind": return bind(me, p);
            case "/api/user/resetpwd": return resetPwd(p);
            case "/api/user/changemobile": return changeMobile(me, p);
            case "/api/getAppid": return wxAppid;
            case "/api/im/index/version": return new JSONObject(true).fluentPutAll(version).fluentPut("url",
                    str(version, "url").startsWith("/") ? httpUrl() + str(version, "url") : str(version, "url"));
            case "/api/member/details": return member(user(lng(p.get("id")) > 0 ? lng(p.get("id")) : id(me)));
            case "/api/im/index/update/info": return updateInfo(me, p);
            case "/api/index/change_add_type": me.put("add_type", num(p.get("type"), 2)); return new JSONObject();
            case "/api/member/authentication": return authenticate(me, p);
            case "/api/member/upgradeWholeCountry": return upgrade(me, p);
            case "/api/member/myTeam": return team(me, p);
            case "/api/member/moneyRecord/list": return page(filter(moneyRecords, r -> r.getLongValue("userId") == id(me)), p);
            case "/api/index/report": return report(me, p);
            case "/api/upload/upToken": return upToken();
            // contacts
            case "/api/im/firends/list": return friendList(me, num(p.get("isBlack"), 0));
            case "/api/im/firends/add": return addFriend(me, p);
            case "/api/im/firends/apply/list": return applyList(me, method, p);
            case "/api/im/firends/accept": return acceptApply(me, p);
            case "/api/im/index/update/friend": return remark(me, p);
            case "/api/index/my_sort": return mySorts(me);
            case "/api/index/edit_sort": return editSort(me, p);
            case "/api/index/del_sort": sorts(me).removeIf(x -> x.getLongValue("id") == lng(p.get("sort_id"))); return new JSONObject();
            // groups and messages
            case "/api/im/group/createGroup": return createGroup(me, p);
            case "/api/group/to_group": return addMembers(me, group(lng(p.get("group_id"))), ids(p.get("user_ids")));
            case "/api/im/group/updateGroup": return updateGroup(me, p);
            case "/api/im/group/out": return removeMembers(me, p);
            case "/api/group/shutupwithall": return shutup(me, lng(p.get("group_id")), 1);
            case "/api/group/noshutupwithall": return shutup(me, lng(p.get("group_id")), 0);
            case "/api/group/my_groups": return myGroups(me);
            case "/api/im/pusher": return sendMessage(me, p);
            case "/api/index/read": return read(me, p);
            // moments and circles
            case "/api/index/friendCircle/list": return momentList(me, p, null);
            case "/api/member/friendCircle/list": return momentList(me, p, id(me));
            case "/api/member/others/friendCircle/list": return momentList(me, p, lng(p.get("othersUserId")));
            case "/api/member/circle/save": return savePost(me, p);
            case "/api/member/circleFabulous/save": return like(me, p);
            case "/api/member/circleComment/save": return comment(me, p);
            case "/api/index/circle/list": return circleList(me, p, null);
            case "/api/member/localAndWholeCountryCircle/list": return circleList(me, p, id(me));
            case "/api/member/others/localAndWholeCountryCircle/list": return circleList(me, p, lng(p.get("othersUserId")));
            case "/api/member/follow/save": return follow(me, p);
            case "/api/member/follow/list": return followList(me, p);
            case "/api/member/share": return share(me, p);
            case "/api/index/classify/list": return goodsTypes;
            // goods, cart, orders, addresses
            case "/api/goods/save": return saveGoods(me, p);
            case "/api/goods/details": return goodsDetail(lng(p.get("goodsId")));
            case "/api/goods/lowerShelf": return lowerShelf(me, p);
            case "/api/goods/comment/list": return page(filter(goodsComments, c -> c.getLongValue("goodsId") == lng(p.get("goodsId"))), p);
            case "/api/goods/comment/save": return saveGoodsComments(me, p);
            case "/api/shopCart/list": return cartList(me, p);
            case "/api/shopCart/save": return addToCart(me, p);
            case "/api/shopCart/updateNum": return cartNum(me, p);
            case "/api/shopCart/delete": return cartDelete(me, p);
            case "/api/order/insert": return insertOrders(me, p);
            case "/api/order/pay": return payOrders(me, p);
            case "/api/order/list": return orderList(me, p);
            case "/api/order/deliver": return deliver(me, p);
            case "/api/member/address/list": return new JSONObject().fluentPut("list", filter(addresses.values(), a -> a.getLongValue("userId") == id(me)));
            case "/api/member/address/change": return saveAddress(me, p);
            case "/api/member/address/default": return defaultAddress(me, lng(p.get("id")));
            // wallet
            case "/api/im/redPacket/send": return sendRedPacket(me, p);
            case "/api/im/redPacket/receiveRedPacket": return receivedRedPackets(me, p);
            case "/api/im/redPacket/sendRedPacket": return sentRedPackets(me, p);
            case "/api/im/account/send": return sendTransfer(me, p);
            case "/api/im/account/sendTransferList": return transferList(me, p);
            case "/api/recharge": return recharge(me, p);
            case "/api/recharge/record": return page(filter(recharges, r -> r.getLongValue("userId") == id(me)), p);
            case "/api/withdraw": return withdraw(me, p);
            case "/api/withdraw/record": return page(filter(withdraws, r -> r.getLongValue("userId") == id(me)), p);
            default: throw err("接口不存在：" + path);
        }
    }

    // ------------------------------------------------------------------ small helpers

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms));
    }

    private static String tail(String path, int from) {
        String[] seg = path.split("/");
        return seg.length > from ? String.join("/", Arrays.copyOfRange(seg, from, seg.length)) : "";
    }

    private static long id(JSONObject o) {
        return o.getLongValue("id");
    }

    private static String str(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Object v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long lng(Object v) {
        try {
            return v == null ? -1 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static BigDecimal money(Object v) {
        try {
            return v == null || v.toString().trim().isEmpty() ? BigDecimal.ZERO.setScale(2)
                    : new BigDecimal(v.toString().trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw err("金额有误");
        }
    }

    /** Ids given as a JSON array or as "5,8," text. */
    private static List<Long> ids(Object v) {
        List<Long> out = new ArrayList<>();
        if (v instanceof JSONArray) for (Object o : (JSONArray) v) out.add(lng(o));
        else if (v != null) for (String s : v.toString().split(",")) if (!s.trim().isEmpty()) out.add(lng(s));
        out.removeIf(x -> x < 0);
        return out;
    }

    private static <T> List<T> filter(java.util.Collection<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : all) if (keep.test(t)) out.add(t);
        return out;
    }

    /** Page "offset" (1-based) of "limmit" rows, newest first: {"list": [...]}. */
    private static JSONObject page(List<?> all, JSONObject p) {
        List<Object> rows = new ArrayList<>(all);
        Collections.reverse(rows);
        int limit = Math.max(1, num(p.get("limmit"), 10)), from = (Math.max(1, num(p.get("offset"), 1)) - 1) * limit;
        return new JSONObject().fluentPut("list", from >= rows.size() ? new ArrayList<>()
                : rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    private JSONObject user(long id) {
        JSONObject u = users.get(id);
        if (u == null) throw err("用户不存在");
        return u;
    }

    private JSONObject userBy(String key, String value) {
        for (JSONObject u : users.values()) if (value != null && !value.isEmpty() && value.equals(u.getString(key))) return u;
        return null;
    }

    private String name(long id) {
        JSONObject u = users.get(id);
        if (u == null) return "";
        return u.getString("nickname") == null || u.getString("nickname").isEmpty() ? str(u, "username") : u.getString("nickname");
    }

    /** The user as the app's UserInfo reads it (no password). */
    private JSONObject member(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.putAll(u);
        o.remove("password");
        o.remove("wxOpenid");
        o.remove("inviterId");
        return o;
    }

    private void record(long userId, BigDecimal amount, String title, String remarks) {
        JSONObject u = user(userId);
        u.put("money", u.getBigDecimal("money").add(amount));
        moneyRecords.add(new JSONObject(true).fluentPut("userId", userId).fluentPut("title", title)
                .fluentPut("money", amount).fluentPut("remarks", remarks).fluentPut("createTime", time(now())));
    }

    private void pay(long userId, BigDecimal amount, String title, String remarks) {
        if (user(userId).getBigDecimal("money").compareTo(amount) < 0) throw err("余额不足");
        record(userId, amount.negate(), title, remarks);
    }

    // ------------------------------------------------------------------ accounts

    private Object smsCode(JSONObject p) {
        String mobile = str(p, "mobile"), event = str(p, "event");
        if (!mobile.matches("1\\d{10}")) throw err("手机号格式不正确");
        JSONObject owner = userBy("mobile", mobile);
        if (event.equals("resetpwd") && owner == null) throw err("该手机号未注册");
        if (event.equals("changemobile") && owner != null) throw err("该手机号已被使用");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + event, new JSONObject().fluentPut("code", code).fluentPut("expires", now() + SMS_TTL));
        log("SMS code " + code + " for " + mobile);
        return new JSONObject();
    }

    private void checkCode(String mobile, String event, String code) {
        JSONObject c = smsCodes.get(mobile + "|" + event);
        if (c == null || !c.getString("code").equals(code)) throw err("验证码错误");
        smsCodes.remove(mobile + "|" + event);
        if (c.getLongValue("expires") < now()) throw err("验证码已过期");
    }

    /** {token, member}; 10001 while the account has no username and password yet. */
    private Object login(JSONObject u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, id(u));
        JSONObject data = new JSONObject(true).fluentPut("token", token).fluentPut("member", member(u));
        if (str(u, "username").isEmpty()) throw new Fail(NOT_BOUND, "未绑定信息，请前去绑定", data);
        return data;
    }

    private JSONObject newUser(String mobile, String nickname) {
        JSONObject u = new JSONObject(true).fluentPut("id", nextId()).fluentPut("username", "").fluentPut("nickname", nickname)
                .fluentPut("avatar", "").fluentPut("mobile", mobile).fluentPut("gender", "1").fluentPut("add_type", 2)
                .fluentPut("merchantStatus", 0).fluentPut("money", money(0)).fluentPut("commission", money(0));
        users.put(id(u), u);
        return u;
    }

    private Object smsLogin(JSONObject p) {
        String mobile = str(p, "mobile");
        checkCode(mobile, "register", str(p, "smsCode"));
        JSONObject u = userBy("mobile", mobile);
        return login(u != null ? u : newUser(mobile, "用户" + mobile.substring(mobile.length() - 4)));
    }

    private Object pwdLogin(JSONObject p) {
        String name = str(p, "username");
        JSONObject u = userBy("mobile", name);
        if (u == null) u = userBy("username", name);
        if (u == null || !str(p, "password").equals(u.getString("password"))) throw err("账号或密码错误");
        return login(u);
    }

    /** The WeChat sign-in service is not here: the auth code stands for the WeChat user's id. */
    private Object wxLogin(JSONObject p) {
        String code = str(p, "code");
        if (code.isEmpty()) throw err("微信授权失败");
        JSONObject u = userBy("wxOpenid", code);
        if (u == null) {
            u = newUser("", "微信用户");
            u.put("wxOpenid", code);
        }
        return login(u);
    }

    private Object bind(JSONObject me, JSONObject p) {
        if (me == null) throw new Fail(BAD_TOKEN, "登录已失效，请重新登录", null);
        if (!str(me, "username").isEmpty()) throw err("账号已绑定");
        String mobile = str(p, "mobile"), username = str(p, "username");
        if (!mobile.matches("1\\d{10}")) throw err("手机号格式不正确");
        JSONObject owner = userBy("mobile", mobile);
        if (owner != null && owner != me && str(owner, "username").isEmpty()) users.remove(id(owner)); // an unfinished sign-up
        else if (owner != null && owner != me) {
            if (!username.isEmpty()) throw err("该手机号已被绑定");
            // the mobile's account takes over this pending (WeChat) sign-in
            if (me.getString("wxOpenid") != null) owner.put("wxOpenid", me.getString("wxOpenid"));
            users.remove(id(me));
            tokens.values().removeIf(v -> v == id(me));
            return login(owner);
        }
        me.put("mobile", mobile);
        if (username.isEmpty()) return login(me); // 10001: username and password still needed
        if (!username.matches("[a-z0-9]*[a-z][a-z0-9]*") || !username.matches(".*\\d.*")) throw err("用户名必须包含数字和字母");
        if (userBy("username", username) != null) throw err("用户名已存在");
        if (str(p, "password").isEmpty()) throw err("请填写密码");
        me.put("username", username);
        me.put("password", str(p, "password"));
        if (!str(p, "nickname").isEmpty()) me.put("nickname", str(p, "nickname"));
        if (!str(p, "headimgurl").isEmpty()) me.put("avatar", str(p, "headimgurl"));
        return login(me);
    }

    private Object resetPwd(JSONObject p) {
        String mobile = str(p, "mobile"), pwd = str(p, "newpassword");
        JSONObject u = userBy("mobile", mobile);
        if (u == null) throw err("该手机号未注册");
        if (pwd.isEmpty() || !pwd.equals(str(p, "againpwd"))) throw err("两次密码不一致");
        checkCode(mobile, "resetpwd", str(p, "captcha"));
        u.put("password", pwd);
        return new JSONObject();
    }

    private Object changeMobile(JSONObject me, JSONObject p) {
        String mobile = str(p, "mobile");
        if (userBy("mobile", mobile) != null) throw err("该手机号已被使用");
        checkCode(mobile, "changemobile", str(p, "captcha"));
        me.put("mobile", mobile);
        return new JSONObject();
    }

    private Object updateInfo(JSONObject me, JSONObject p) {
        boolean shown = false;
        if (p.containsKey("nickname")) { me.put("nickname", str(p, "nickname")); shown = true; }
        if (p.containsKey("headimgurl")) { me.put("avatar", str(p, "headimgurl")); shown = true; }
        if (p.containsKey("addType")) me.put("add_type", num(p.get("addType"), 2));
        for (String k : new String[]{"birthday", "address", "gender", "bio"}) if (p.containsKey(k)) me.put(k, str(p, k));
        if (shown) {
            String content = new JSONObject(true).fluentPut("id", id(me)).fluentPut("avatar", me.getString("avatar"))
                    .fluentPut("nickname", me.getString("nickname")).toJSONString();
            for (Map.Entry<Long, JSONObject> f : rels(id(me)).entrySet())
                push(f.getKey(), socketMsg(31, f.getValue().getLongValue("group_id"), id(me), content));
        }
        return new JSONObject();
    }

    private Object authenticate(JSONObject me, JSONObject p) {
        if (me.getIntValue("merchantStatus") == 2) throw err("已是商家");
        for (String k : new String[]{"merchantName", "responsible", "phone", "address", "identityz", "identityf", "license"})
            if (p.containsKey(k)) me.put(k, str(p, k));
        me.put("merchantType", num(p.get("merchantType"), 1));
        me.put("merchantRegion", num(p.get("merchantRegion"), 1));
        me.put("merchantStatus", 1); // under review
        return new JSONObject();
    }

    private Object upgrade(JSONObject me, JSONObject p) {
        if (me.getIntValue("merchantStatus") != 2) throw err("请先成为商家");
        me.put("merchantRegion", 2);
        if (!str(p, "merchantName").isEmpty()) me.put("merchantName", str(p, "merchantName"));
        return new JSONObject();
    }

    private Object team(JSONObject me, JSONObject p) {
        List<JSONObject> team = new ArrayList<>();
        for (JSONObject u : users.values())
            if (u.getLongValue("inviterId") == id(me))
                team.add(new JSONObject(true).fluentPut("id", id(u)).fluentPut("nickname", name(id(u))).fluentPut("avatar", u.getString("avatar")));
        Collections.reverse(team);
        return new JSONObject(true).fluentPut("commission", me.getBigDecimal("commission")).fluentPut("num", team.size())
                .fluentPut("members", page(team, p));
    }

    private Object report(JSONObject me, JSONObject p) {
        reports.add(new JSONObject(true).fluentPut("userId", id(me)).fluentPut("friend_id", str(p, "friend_id"))
                .fluentPut("content", str(p, "content")).fluentPut("createTime", time(now())));
        log("report from " + id(me) + " about " + str(p, "friend_id") + ": " + str(p, "content"));
        return new JSONObject();
    }

    private Object upToken() {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        upTokens.add(token);
        return new JSONObject(true).fluentPut("upToken", token)
                .fluentPut("imgUrl", "f" + now() + Long.toHexString(random.nextLong() & 0xffffffL))
                .fluentPut("domain", "127.0.0.1:" + http.getAddress().getPort() + "/files");
    }

    // ------------------------------------------------------------------ contacts

    private Map<Long, JSONObject> rels(long userId) {
        return friends.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private JSONObject rel(long a, long b) {
        return rels(a).get(b);
    }

    private void relate(long a, long b, long groupId, int type) {
        for (long[] ab : new long[][]{{a, b}, {b, a}})
            rels(ab[0]).put(ab[1], new JSONObject(true).fluentPut("group_id", groupId).fluentPut("friendNickname", "")
                    .fluentPut("isBlack", 0).fluentPut("type", type).fluentPut("createtime", now()));
    }

    /** Makes a and b friends with a private chat group (the earlier one, if they had one). */
    private long befriend(long a, long b, int type) {
        long gid = -1;
        for (JSONObject g : groups.values())
            if (g.getIntValue("status") == 0 && members(g).contains(a) && members(g).contains(b)) gid = g.getLongValue("group_id");
        if (gid < 0) {
            gid = nextId();
            groups.put(gid, newGroup(gid, 0, a, Arrays.asList(a, b)));
        }
        relate(a, b, gid, type);
        applies.removeIf(x -> x.getIntValue("status") == 0 && (x.getLongValue("fromId") == a && x.getLongValue("toId") == b
                || x.getLongValue("fromId") == b && x.getLongValue("toId") == a));
        return gid;
    }

    /** A user as ContactPY/Contact read it, seen by viewer; "id" is the user's id. */
    private JSONObject contact(long viewer, long userId) {
        JSONObject u = user(userId), r = rel(viewer, userId);
        return new JSONObject(true).fluentPut("id", userId).fluentPut("friendId", String.valueOf(userId))
                .fluentPut("friend_id", String.valueOf(userId)).fluentPut("group_id", r == null ? "" : r.getString("group_id"))
                .fluentPut("headimgurl", u.getString("avatar")).fluentPut("avatar", u.getString("avatar"))
                .fluentPut("nickname", name(userId)).fluentPut("friendNickname", r == null ? "" : r.getString("friendNickname"))
                .fluentPut("username", u.getString("username")).fluentPut("mobile", u.getString("mobile"))
                .fluentPut("gender", num(u.get("gender"), 0)).fluentPut("birthday", u.getString("birthday"))
                .fluentPut("bio", u.getString("bio")).fluentPut("addType", u.getIntValue("add_type"))
                .fluentPut("isBlack", r == null ? 0 : r.getIntValue("isBlack")).fluentPut("isFriend", r != null)
                .fluentPut("type", r == null ? 0 : r.getIntValue("type")).fluentPut("createtime", r == null ? 0 : r.getLongValue("createtime"));
    }

    private Object friendList(JSONObject me, int black) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Long, JSONObject> f : rels(id(me)).entrySet())
            if (f.getValue().getIntValue("isBlack") == black) out.add(contact(id(me), f.getKey()));
        return out;
    }

    private Object search(JSONObject me, String key) {
        for (JSONObject u : users.values())
            if (!str(u, "username").isEmpty() && (String.valueOf(id(u)).equals(key) || key.equals(u.getString("mobile"))
                    || key.equals(u.getString("username")) || key.equals(u.getString("nickname"))))
                return contact(id(me), id(u));
        return ""; // the app reads an empty answer as "no such user"
    }

    private Object friendDetail(JSONObject me, long friendId) {
        JSONObject o = member(user(friendId)), r = rel(id(me), friendId);
        o.put("friend_id", friendId);
        o.put("friendNickname", r == null ? "" : r.getString("friendNickname"));
        o.put("group_id", r == null ? "" : r.getString("group_id"));
        return o;
    }

    private Object addFriend(JSONObject me, JSONObject p) {
        long to = lng(p.get("id"));
        JSONObject target = user(to);
        if (to == id(me)) throw err("不能添加自己为好友");
        if (rel(id(me), to) != null) throw err("对方已经是你的好友");
        int addType = target.getIntValue("add_type");
        if (addType == 3) throw err("对方不允许任何人添加");
        if (addType == 1) {
            long gid = befriend(id(me), to, num(p.get("type"), 0));
            push(id(me), socketMsg(9, gid, to, ""));
            push(to, socketMsg(9, gid, id(me), ""));
            return new JSONObject();
        }
        applies.removeIf(x -> x.getIntValue("status") == 0 && x.getLongValue("fromId") == id(me) && x.getLongValue("toId") == to);
        applies.add(new JSONObject(true).fluentPut("fromId", id(me)).fluentPut("toId", to).fluentPut("status", 0)
                .fluentPut("type", num(p.get("type"), 0)).fluentPut("content", str(p, "verification")).fluentPut("createtime", now()));
        push(to, socketMsg(8, 0, id(me), ""));
        return new JSONObject();
    }

    /** Pending requests to me; "id" is the applicant's user id (what accept takes back). */
    private Object applyList(JSONObject me, String method, JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : applies) {
            if (a.getLongValue("toId") != id(me) || a.getIntValue("status") != 0) continue;
            JSONObject c = contact(id(me), a.getLongValue("fromId"));
            c.put("content", a.getString("content"));
            c.put("type", a.getIntValue("type"));
            c.put("createtime", a.getLongValue("createtime"));
            out.add(c);
        }
        if (method.equals("GET")) {
            Collections.reverse(out);
            return out;
        }
        return page(out, p);
    }

    private Object acceptApply(JSONObject me, JSONObject p) {
        long from = lng(p.get("id"));
        JSONObject apply = null;
        for (JSONObject a : applies)
            if (a.getLongValue("fromId") == from && a.getLongValue("toId") == id(me) && a.getIntValue("status") == 0) apply = a;
        if (apply == null) throw err("好友申请不存在");
        if (num(p.get("type"), 11) == 9) {
            long gid = befriend(from, id(me), apply.getIntValue("type"));
            push(from, socketMsg(9, gid, id(me), ""));
            return new JSONObject().fluentPut("group_id", gid);
        }
        apply.put("status", 3);
        push(from, socketMsg(11, 0, id(me), ""));
        return new JSONObject();
    }

    private Object removeFriend(JSONObject me, long friendId) {
        JSONObject r = rel(id(me), friendId);
        if (r == null) throw err("对方不是你的好友");
        rels(id(me)).remove(friendId);
        rels(friendId).remove(id(me));
        push(friendId, socketMsg(10, r.getLongValue("group_id"), id(me), ""));
        return new JSONObject();
    }

    private Object blacklist(JSONObject me, long friendId, int status) {
        JSONObject r = rel(id(me), friendId);
        if (r == null) throw err("对方不是你的好友");
        r.put("isBlack", status == 1 ? 1 : 0);
        return new JSONObject();
    }

    private Object remark(JSONObject me, JSONObject p) {
        JSONObject r = rel(id(me), lng(p.get("id")));
        if (r == null) throw err("对方不是你的好友");
        r.put("friendNickname", str(p, "name"));
        return new JSONObject();
    }

    private List<JSONObject> sorts(JSONObject me) {
        return sorts.computeIfAbsent(id(me), k -> new ArrayList<>());
    }

    /** Friend groupings; the blacklist comes last as the one named "黑名单". */
    private Object mySorts(JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> black = new ArrayList<>();
        for (Map.Entry<Long, JSONObject> f : rels(id(me)).entrySet())
            if (f.getValue().getIntValue("isBlack") == 1)
                black.add(new JSONObject(true).fluentPut("friend_id", f.getKey()).fluentPut("group_id", f.getValue().getString("group_id"))
                        .fluentPut("username", user(f.getKey()).getString("username")).fluentPut("nickname", name(f.getKey()))
                        .fluentPut("avatar", user(f.getKey()).getString("avatar")));
        for (JSONObject s : sorts(me)) out.add(new JSONObject(true).fluentPutAll(s).fluentPut("sort", new ArrayList<>()));
        out.add(new JSONObject(true).fluentPut("id", 0).fluentPut("sort_id", 0).fluentPut("name", "黑名单")
                .fluentPut("user_id", id(me)).fluentPut("sort", black));
        return out;
    }

    private Object editSort(JSONObject me, JSONObject p) {
        String name = str(p, "name");
        if (name.isEmpty() || name.length() > 10) throw err("分组名称为1到10个字");
        for (JSONObject s : sorts(me))
            if (s.getLongValue("id") == lng(p.get("sort_id"))) { s.put("name", name); return new JSONObject(); }
        long id = nextId();
        sorts(me).add(new JSONObject(true).fluentPut("id", id).fluentPut("sort_id", id).fluentPut("name", name).fluentPut("user_id", id(me)));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ groups

    private JSONObject newGroup(long gid, int status, long owner, List<Long> members) {
        return new JSONObject(true).fluentPut("group_id", gid).fluentPut("status", status).fluentPut("user_id", owner)
                .fluentPut("name", "").fluentPut("avatar", "").fluentPut("shutup", 0).fluentPut("createtime", now())
                .fluentPut("members", new ArrayList<>(new LinkedHashSet<>(members))).fluentPut("noDisturb", new ArrayList<Long>());
    }

    @SuppressWarnings("unchecked")
    private static List<Long> members(JSONObject g) {
        return (List<Long>) g.get("members");
    }

    @SuppressWarnings("unchecked")
    private static List<Long> noDisturb(JSONObject g) {
        return (List<Long>) g.get("noDisturb");
    }

    private JSONObject group(long gid) {
        JSONObject g = groups.get(gid);
        if (g == null) throw err("群组不存在");
        return g;
    }

    private JSONObject memberGroup(JSONObject me, long gid) {
        JSONObject g = group(gid);
        if (!members(g).contains(id(me))) throw err("你不在该群中");
        return g;
    }

    /** ChatGroupDetail; for a private chat it describes the peer. */
    private JSONObject groupDetail(JSONObject g, long viewer) {
        JSONObject o = new JSONObject(true);
        o.put("group_id", g.getLongValue("group_id"));
        o.put("status", g.getIntValue("status"));
        o.put("name", g.getString("name"));
        o.put("avatar", g.getString("avatar"));
        o.put("user_id", g.getLongValue("user_id"));
        if (g.getIntValue("status") == 0) {
            for (long m : members(g)) if (m != viewer && users.containsKey(m)) {
                JSONObject r = rel(viewer, m);
                o.put("name", r != null && !str(r, "friendNickname").isEmpty() ? r.getString("friendNickname") : name(m));
                o.put("avatar", user(m).getString("avatar"));
                o.put("user_id", m);
            }
        }
        o.put("shutup", g.getIntValue("shutup"));
        o.put("no_disturb", noDisturb(g).contains(viewer) ? 1 : 0);
        o.put("manager", g.getLongValue("user_id") == viewer);
        o.put("createtime", time(g.getLongValue("createtime")));
        List<JSONObject> list = new ArrayList<>();
        for (long m : members(g)) {
            JSONObject r = rel(viewer, m);
            list.add(new JSONObject(true).fluentPut("friend_id", m).fluentPut("nickname", name(m))
                    .fluentPut("friendNickname", r == null ? "" : r.getString("friendNickname"))
                    .fluentPut("avatar", users.containsKey(m) ? user(m).getString("avatar") : ""));
        }
        o.put("group_users", list);
        return o;
    }

    private void groupChanged(JSONObject g, List<Long> also) {
        Set<Long> to = new LinkedHashSet<>(members(g));
        to.addAll(also);
        for (long m : to) push(m, socketMsg(40, g.getLongValue("group_id"), g.getLongValue("user_id"), ""));
    }

    private Object createGroup(JSONObject me, JSONObject p) {
        List<Long> ids = ids(p.get("memberIds"));
        if (p.containsKey("id")) {
            JSONObject g = group(lng(p.get("id")));
            if (ids.equals(Collections.singletonList(id(me))) && !members(g).contains(id(me)) && g.getIntValue("status") == 1) {
                members(g).add(id(me)); // joined through the group's QR code
                groupChanged(g, Collections.emptyList());
                return new JSONObject();
            }
            return addMembers(me, g, ids);
        }
        ids.remove(id(me));
        if (ids.isEmpty()) throw err("请选择群成员");
        for (long m : ids) if (rel(id(me), m) == null) throw err("只能邀请好友入群");
        ids.add(0, id(me));
        JSONObject g = newGroup(nextId(), 1, id(me), ids);
        List<String> names = new ArrayList<>();
        for (long m : ids.subList(0, Math.min(3, ids.size()))) names.add(name(m));
        g.put("name", String.join("、", names) + (ids.size() > 3 ? "等" : ""));
        groups.put(g.getLong("group_id"), g);
        groupChanged(g, Collections.emptyList());
        return groupDetail(g, id(me));
    }

    private Object addMembers(JSONObject me, JSONObject g, List<Long> ids) {
        if (g.getIntValue("status") != 1 || !members(g).contains(id(me))) throw err("你不在该群中");
        for (long m : ids) {
            user(m);
            if (m != id(me) && rel(id(me), m) == null) throw err("只能邀请好友入群");
        }
        for (long m : ids) if (!members(g).contains(m)) members(g).add(m);
        groupChanged(g, Collections.emptyList());
        return new JSONObject();
    }

    private JSONObject ownGroup(JSONObject me, long gid) {
        JSONObject g = memberGroup(me, gid);
        if (g.getLongValue("user_id") != id(me)) throw err("只有群主可以操作");
        return g;
    }

    private Object updateGroup(JSONObject me, JSONObject p) {
        JSONObject g = ownGroup(me, lng(p.get("id")));
        if (p.containsKey("name")) {
            if (str(p, "name").isEmpty() || str(p, "name").length() > 15) throw err("群名称为1到15个字");
            g.put("name", str(p, "name"));
        }
        if (p.containsKey("imgPath")) g.put("avatar", str(p, "imgPath"));
        groupChanged(g, Collections.emptyList());
        return new JSONObject();
    }

    private Object removeMembers(JSONObject me, JSONObject p) {
        JSONObject g = ownGroup(me, lng(p.get("groupId")));
        List<Long> ids = ids(p.get("memberIds"));
        ids.remove(id(me));
        members(g).removeAll(ids);
        groupChanged(g, ids);
        return new JSONObject();
    }

    private Object leaveGroup(JSONObject me, long gid) {
        JSONObject g = memberGroup(me, gid);
        if (g.getIntValue("status") != 1) throw err("私聊不能退出");
        members(g).remove(id(me));
        if (members(g).isEmpty()) groups.remove(gid);
        else {
            if (g.getLongValue("user_id") == id(me)) g.put("user_id", members(g).get(0));
            groupChanged(g, Collections.emptyList());
        }
        return new JSONObject();
    }

    private Object disturb(JSONObject me, long gid, boolean mute) {
        JSONObject g = memberGroup(me, gid);
        noDisturb(g).remove(id(me));
        if (mute) noDisturb(g).add(id(me));
        return new JSONObject();
    }

    private Object shutup(JSONObject me, long gid, int on) {
        JSONObject g = ownGroup(me, gid);
        g.put("shutup", on);
        groupChanged(g, Collections.emptyList());
        return new JSONObject();
    }

    private Object myGroups(JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : groups.values())
            if (g.getIntValue("status") == 1 && members(g).contains(id(me)))
                out.add(new JSONObject(true).fluentPut("group_id", g.getLongValue("group_id")).fluentPut("name", g.getString("name"))
                        .fluentPut("avatar", g.getString("avatar")).fluentPut("status", 1)
                        .fluentPut("no_disturb", noDisturb(g).contains(id(me)) ? 1 : 0).fluentPut("shutup", g.getIntValue("shutup"))
                        .fluentPut("user_id", g.getLongValue("user_id")).fluentPut("username", user(g.getLongValue("user_id")).getString("username"))
                        .fluentPut("createtime", g.getLongValue("createtime")));
        return out;
    }

    // ------------------------------------------------------------------ messages and the socket

    /** A SocketMsg frame as SocketClient reads it. */
    private JSONObject socketMsg(int type, long groupId, long from, String content) {
        return new JSONObject(true).fluentPut("message_id", nextId()).fluentPut("type", type).fluentPut("group_id", groupId)
                .fluentPut("content", content).fluentPut("s_image", "").fluentPut("second", 0).fluentPut("send_user_id", from)
                .fluentPut("sender", name(from)).fluentPut("createtime", now()).fluentPut("is_read", 0);
    }

    /** Queues the frame for the user until it is acknowledged (/api/im/pusher/over/<id>) and sends it if online. */
    private void push(long to, JSONObject msg) {
        JSONObject m = new JSONObject(true);
        m.putAll(msg);
        m.put("receiverId", to);
        m.put("receiver", name(to));
        String text = m.toJSONString();
        pending.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(m.getLong("message_id"), text);
        WebSocket conn = online.get(to);
        if (conn != null && conn.isOpen()) conn.send(text);
        log("WS to " + to + (conn == null ? " (queued)" : "") + ": type " + m.getIntValue("type") + " id " + m.getLongValue("message_id"));
    }

    /** Stores a chat message and pushes it to the other members; answers its message_id. */
    private Object sendMessage(JSONObject me, JSONObject p) {
        JSONObject g = memberGroup(me, lng(p.get("groupId")));
        int type = num(p.get("type"), 0);
        long peer = -1;
        if (g.getIntValue("status") == 0) {
            for (long m : members(g)) if (m != id(me)) peer = m;
            if (rel(id(me), peer) == null) throw err("对方不是你的好友");
        } else if (g.getIntValue("shutup") == 1 && g.getLongValue("user_id") != id(me)) {
            throw err("全员禁言中");
        }
        String content = p.getString("content");
        if (type == 21) {
            JSONObject orig = msgs.get(lng(content));
            if (orig != null && orig.getLongValue("send_user_id") != id(me)) throw err("只能撤回自己的消息");
            if (orig != null) orig.put("content", name(id(me)) + "撤回了一条消息");
        }
        JSONObject m = socketMsg(type, g.getLongValue("group_id"), id(me), content);
        m.put("s_image", str(p, "s_image"));
        m.put("second", num(p.get("second"), 0));
        if (p.containsKey("fileName")) m.put("file_name", p.getString("fileName"));
        if (p.containsKey("fileSize")) m.put("file_size", p.getString("fileSize"));
        msgs.put(m.getLong("message_id"), m);
        for (long to : members(g)) {
            JSONObject r = rel(to, id(me));
            if (to != id(me) && !(peer >= 0 && r != null && r.getIntValue("isBlack") == 1)) push(to, m);
        }
        return m.getLongValue("message_id");
    }

    private Object read(JSONObject me, JSONObject p) {
        long gid = lng(p.containsKey("group_id") ? p.get("group_id") : p.get("groupId"));
        memberGroup(me, gid);
        push(id(me), socketMsg(22, gid, id(me), ""));
        return new JSONObject();
    }

    private final class Sock extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Sock(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            log("WS open " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (!message.startsWith("client_bind:")) return; // "heartbeat" needs no answer
            synchronized (ReplacementServer.this) {
                JSONObject bind;
                try {
                    bind = JSON.parseObject(message.substring("client_bind:".length()));
                } catch (RuntimeException e) {
                    log("WS bad client_bind: " + message);
                    return;
                }
                JSONObject u = userBy("username", bind.getString("account"));
                if (u == null) {
                    log("WS client_bind for unknown account " + bind.getString("account"));
                    return;
                }
                String device = str(bind, "deviceId");
                WebSocket old = online.get(id(u));
                if (old != null && old != conn && old.isOpen()) {
                    JSONObject was = old.getAttachment();
                    if (was == null || !device.equals(str(was, "deviceId"))) {
                        old.send(socketMsg(-2, 0, id(u), "").toJSONString()); // signed in on another device
                        log("WS kicked user " + id(u) + " off device " + str(was, "deviceId"));
                    }
                    old.setAttachment(null);
                }
                conn.setAttachment(new JSONObject().fluentPut("userId", id(u)).fluentPut("deviceId", device));
                online.put(id(u), conn);
                log("WS bound user " + id(u) + " (" + u.getString("username") + ")");
                conn.send("success");
                JSONObject hello = socketMsg(-1, 0, 0, "");
                hello.put("client_id", Long.toHexString(random.nextLong()));
                conn.send(hello.toJSONString());
                for (String text : pending.getOrDefault(id(u), Collections.emptyMap()).values()) conn.send(text);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (ReplacementServer.this) {
                JSONObject a = conn.getAttachment();
                if (a != null && online.get(a.getLong("userId")) == conn) online.remove(a.getLong("userId"));
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
            log("WS error: " + ex);
        }
    }

    // ------------------------------------------------------------------ moments and circles

    private JSONObject newPost(long userId, int type, String content, String imgurl, long classifyId, String address,
                               String remarks, Long goodsId) {
        JSONObject post = new JSONObject(true).fluentPut("id", nextId()).fluentPut("userId", userId).fluentPut("type", type)
                .fluentPut("content", content).fluentPut("imgurl", imgurl == null ? "" : imgurl).fluentPut("classifyId", classifyId)
                .fluentPut("address", address == null ? "" : address).fluentPut("remarks", remarks).fluentPut("goodsId", goodsId)
                .fluentPut("createTime", now()).fluentPut("likes", new ArrayList<Long>()).fluentPut("comments", new ArrayList<JSONObject>());
        posts.put(id(post), post);
        return post;
    }

    private int postStatus(JSONObject post) {
        JSONObject g = post.getLong("goodsId") == null ? null : goods.get(post.getLong("goodsId"));
        return g == null ? 1 : g.getIntValue("status");
    }

    /** CircleGoods as the lists read it, seen by viewer. */
    @SuppressWarnings("unchecked")
    private JSONObject postOut(JSONObject post, long viewer) {
        long owner = post.getLongValue("userId");
        JSONObject u = owner == 0 ? new JSONObject() : user(owner);
        List<Long> likes = (List<Long>) post.get("likes");
        List<JSONObject> comments = (List<JSONObject>) post.get("comments");
        return new JSONObject(true).fluentPut("id", id(post)).fluentPut("userId", String.valueOf(owner))
                .fluentPut("goodsId", post.getLong("goodsId") == null ? "" : post.getString("goodsId"))
                .fluentPut("type", post.getIntValue("type")).fluentPut("nickname", name(owner))
                .fluentPut("merchantName", str(u, "merchantName").isEmpty() ? name(owner) : u.getString("merchantName"))
                .fluentPut("headimgurl", u.getString("avatar")).fluentPut("content", post.getString("content"))
                .fluentPut("imgurl", post.getString("imgurl")).fluentPut("remarks", post.getString("remarks"))
                .fluentPut("classifyId", post.getLongValue("classifyId")).fluentPut("address", post.getString("address"))
                .fluentPut("createTime", time(post.getLongValue("createTime"))).fluentPut("fabulous", likes.size())
                .fluentPut("isFabulous", likes.contains(viewer) ? 1 : 0).fluentPut("comment", comments.size())
                .fluentPut("isFollow", follows.getOrDefault(viewer, Collections.emptySet()).contains(owner) ? 1 : 0)
                .fluentPut("status", postStatus(post)).fluentPut("circleCommentResultList", comments)
                .fluentPut("itemType", owner == 0 ? 2 : 1);
    }

    private JSONObject pagePosts(List<JSONObject> found, JSONObject me, JSONObject p) {
        JSONObject page = page(found, p);
        List<JSONObject> out = new ArrayList<>();
        for (Object post : page.getJSONArray("list")) out.add(postOut((JSONObject) post, id(me)));
        return page.fluentPut("list", out);
    }

    /** Moments: of one user, or (index) of me and my friends. */
    private Object momentList(JSONObject me, JSONObject p, Long of) {
        Set<Long> who = new HashSet<>();
        if (of != null) who.add(of);
        else {
            who.add(id(me));
            who.addAll(rels(id(me)).keySet());
        }
        return pagePosts(filter(posts.values(), x -> x.getIntValue("type") == 1 && who.contains(x.getLongValue("userId"))), me, p);
    }

    /** Local (2), national (3) and business (4) circles; of a user when "of" is given. */
    private Object circleList(JSONObject me, JSONObject p, Long of) {
        int type = num(p.get("type"), 0);
        long classify = lng(p.get("classifyId"));
        String address = str(p, "address");
        return pagePosts(filter(posts.values(), x -> {
            int t = x.getIntValue("type");
            if (t == 1 || (type > 0 ? t != type : t == 4)) return false;
            if (classify > 0 && x.getLongValue("classifyId") != classify) return false;
            if (of != null) return x.getLongValue("userId") == of && (of == id(me) || postStatus(x) == 1);
            return postStatus(x) == 1 && (t != 2 || address.isEmpty() || address.equals(x.getString("address")));
        }), me, p);
    }

    private Object savePost(JSONObject me, JSONObject p) {
        int type = num(p.get("type"), 1);
        if (type != 1 && type != 4) throw err("类型有误");
        if (str(p, "content").isEmpty() && str(p, "imgurl").isEmpty()) throw err("内容不能为空");
        if (type == 4 && me.getIntValue("merchantStatus") != 2) throw err("请先成为商家");
        newPost(id(me), type, str(p, "content"), str(p, "imgurl"), lng(p.get("classifyId")), str(me, "address"), str(p, "remarks"), null);
        return new JSONObject();
    }

    private JSONObject post(long id) {
        JSONObject post = posts.get(id);
        if (post == null) throw err("内容不存在");
        return post;
    }

    @SuppressWarnings("unchecked")
    private Object like(JSONObject me, JSONObject p) {
        List<Long> likes = (List<Long>) post(lng(p.get("circleId"))).get("likes");
        if (!likes.contains(id(me))) likes.add(id(me));
        return new JSONObject();
    }

    @SuppressWarnings("unchecked")
    private Object comment(JSONObject me, JSONObject p) {
        List<JSONObject> comments = (List<JSONObject>) post(lng(p.get("circleId"))).get("comments");
        if (str(p, "content").isEmpty()) throw err("评论不能为空");
        String reply = "";
        for (JSONObject c : comments) if (c.getLongValue("id") == lng(p.get("circleCommentId"))) reply = c.getString("nickname");
        JSONObject c = new JSONObject(true).fluentPut("id", nextId()).fluentPut("userId", String.valueOf(id(me)))
                .fluentPut("nickname", name(id(me))).fluentPut("uheadimgurl", me.getString("avatar")).fluentPut("content", str(p, "content"))
                .fluentPut("replyNickName", reply).fluentPut("createTime", time(now()));
        comments.add(c);
        return c;
    }

    private Object follow(JSONObject me, JSONObject p) {
        long to = lng(p.get("beUserId"));
        user(to);
        if (to == id(me)) throw err("不能关注自己");
        follows.computeIfAbsent(id(me), k -> new LinkedHashSet<>()).add(to);
        return new JSONObject();
    }

    private Object followList(JSONObject me, JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (long u : follows.getOrDefault(id(me), Collections.emptySet()))
            out.add(new JSONObject(true).fluentPut("id", u).fluentPut("nickname", name(u)).fluentPut("avatar", user(u).getString("avatar")));
        return page(out, p);
    }

    /** A merchant puts someone's goods post into its own local (2) or national (3) circle with its own words. */
    private Object share(JSONObject me, JSONObject p) {
        JSONObject from = post(lng(p.get("id")));
        int type = num(p.get("type"), 2);
        checkCircle(me, type);
        newPost(id(me), type, str(p, "content"), from.getString("imgurl"), from.getLongValue("classifyId"), str(me, "address"),
                "", from.getLong("goodsId"));
        return new JSONObject();
    }

    private void checkCircle(JSONObject me, int type) {
        if (me.getIntValue("merchantStatus") != 2) throw err("请先成为商家");
        if (type != 2 && type != 3) throw err("类型有误");
        if (type == 3 && me.getIntValue("merchantRegion") != 2) throw err("请先升级为全国商家");
    }

    // ------------------------------------------------------------------ goods, cart, orders, addresses

    private JSONObject goods(long id) {
        JSONObject g = goods.get(id);
        if (g == null) throw err("商品不存在");
        return g;
    }

    private JSONObject goodsOut(JSONObject g) {
        JSONObject o = new JSONObject(true);
        o.putAll(g);
        o.put("createTime", time(g.getLongValue("createTime")));
        o.put("comment", filter(goodsComments, c -> c.getLongValue("goodsId") == id(g)).size());
        String classify = "";
        for (JSONObject t : goodsTypes) if (t.getLongValue("id") == g.getLongValue("classifyId")) classify = t.getString("name");
        o.put("classifyName", classify);
        return o;
    }

    private Object saveGoods(JSONObject me, JSONObject p) {
        int type = num(p.get("type"), 2);
        checkCircle(me, type);
        if (str(p, "name").isEmpty()) throw err("请填写商品名称");
        if (money(p.get("money")).signum() <= 0) throw err("请填写商品价格");
        JSONObject g = new JSONObject(true).fluentPut("id", nextId()).fluentPut("userId", id(me)).fluentPut("quanType", type)
                .fluentPut("name", str(p, "name")).fluentPut("imgurl", str(p, "imgurl")).fluentPut("money", money(p.get("money")))
                .fluentPut("describe", str(p, "describe")).fluentPut("content", str(p, "content")).fluentPut("address", str(me, "address"))
                .fluentPut("classifyId", lng(p.get("classifyId"))).fluentPut("oneLevel", money(p.get("oneLevel")))
                .fluentPut("twoLevel", money(p.get("twoLevel"))).fluentPut("threeLevel", money(p.get("threeLevel")))
                .fluentPut("status", 1).fluentPut("createTime", now());
        goods.put(id(g), g);
        newPost(id(me), type, str(p, "content").isEmpty() ? str(p, "name") : str(p, "content"), str(p, "imgurl"),
                lng(p.get("classifyId")), str(me, "address"), "", id(g));
        return new JSONObject();
    }

    private Object goodsDetail(long goodsId) {
        return new JSONObject(true).fluentPut("goods", goodsOut(goods(goodsId)))
                .fluentPut("goodsComments", page(filter(goodsComments, c -> c.getLongValue("goodsId") == goodsId), new JSONObject()).get("list"));
    }

    private Object lowerShelf(JSONObject me, JSONObject p) {
        JSONObject g = goods(lng(p.get("id")));
        if (g.getLongValue("userId") != id(me)) throw err("只能操作自己的商品");
        g.put("status", g.getIntValue("status") == 1 ? 0 : 1);
        return new JSONObject();
    }

    private Object saveGoodsComments(JSONObject me, JSONObject p) {
        JSONObject order = order(me, lng(p.get("orderAllId")));
        if (order.getIntValue("orderStatus") != 2) throw err("订单发货后才能评价");
        if (order.getIntValue("isComment") == 1) throw err("订单已评价");
        JSONArray list = p.getJSONArray("goodsCommentList");
        if (list == null || list.isEmpty()) throw err("请填写评价");
        for (Object o : list) {
            JSONObject c = (JSONObject) o;
            goods(lng(c.get("goodsId")));
            goodsComments.add(new JSONObject(true).fluentPut("goodsId", lng(c.get("goodsId")))
                    .fluentPut("star", Math.max(1, Math.min(5, c.getFloatValue("star")))).fluentPut("content", str(c, "content"))
                    .fluentPut("headimgurl", me.getString("avatar")).fluentPut("username", name(id(me))).fluentPut("createTime", time(now())));
        }
        order.put("isComment", 1);
        return new JSONObject();
    }

    private Object cartList(JSONObject me, JSONObject p) {
        Map<Long, JSONObject> byMerchant = new LinkedHashMap<>();
        for (JSONObject row : cart.values()) {
            if (row.getLongValue("userId") != id(me)) continue;
            JSONObject g = goods(row.getLongValue("goodsId"));
            long merchant = g.getLongValue("userId");
            JSONObject item = byMerchant.computeIfAbsent(merchant, k -> new JSONObject(true).fluentPut("merchantId", String.valueOf(merchant))
                    .fluentPut("merchantName", merchantName(merchant)).fluentPut("shopCartSonResultList", new JSONArray()));
            item.getJSONArray("shopCartSonResultList").add(new JSONObject(true).fluentPut("id", id(row)).fluentPut("goodsId", id(g))
                    .fluentPut("name", g.getString("name")).fluentPut("imgurl", g.getString("imgurl")).fluentPut("money", g.getBigDecimal("money"))
                    .fluentPut("num", row.getIntValue("num")).fluentPut("select", false));
        }
        return page(new ArrayList<>(byMerchant.values()), p);
    }

    private String merchantName(long userId) {
        String n = str(user(userId), "merchantName");
        return n.isEmpty() ? name(userId) : n;
    }

    private Object addToCart(JSONObject me, JSONObject p) {
        JSONObject g = goods(lng(p.get("goodsId")));
        int n = Math.max(1, num(p.get("num"), 1));
        if (g.getIntValue("status") != 1) throw err("商品已下架");
        for (JSONObject row : cart.values())
            if (row.getLongValue("userId") == id(me) && row.getLongValue("goodsId") == id(g)) {
                row.put("num", row.getIntValue("num") + n);
                return new JSONObject();
            }
        long id = nextId();
        cart.put(id, new JSONObject(true).fluentPut("id", id).fluentPut("userId", id(me)).fluentPut("goodsId", id(g)).fluentPut("num", n));
        return new JSONObject();
    }

    private JSONObject cartRow(JSONObject me, long id) {
        JSONObject row = cart.get(id);
        if (row == null || row.getLongValue("userId") != id(me)) throw err("购物车中没有该商品");
        return row;
    }

    private Object cartNum(JSONObject me, JSONObject p) {
        JSONObject row = cartRow(me, lng(p.get("id")));
        int n = row.getIntValue("num") + (num(p.get("type"), 1) == 1 ? 1 : -1);
        if (n < 1) throw err("数量不能少于1");
        row.put("num", n);
        return new JSONObject();
    }

    private Object cartDelete(JSONObject me, JSONObject p) {
        for (long id : ids(p.get("ids"))) {
            cartRow(me, id);
            cart.remove(id);
        }
        return new JSONObject();
    }

    private JSONObject order(JSONObject me, long id) {
        JSONObject o = orders.get(id);
        if (o == null || (o.getLongValue("userId") != id(me) && o.getLongValue("merchantId") != id(me))) throw err("订单不存在");
        return o;
    }

    private JSONObject orderOut(JSONObject o) {
        int status = o.getIntValue("orderStatus");
        JSONObject out = new JSONObject(true).fluentPut("id", String.valueOf(id(o))).fluentPut("userId", o.getLongValue("userId"))
                .fluentPut("merchantId", o.getLongValue("merchantId")).fluentPut("merchantName", merchantName(o.getLongValue("merchantId")))
                .fluentPut("orderStatus", status).fluentPut("orderStatusStr", status == 0 ? "待支付" : status == 1 ? "待发货" : "已发货")
                .fluentPut("orderSonResultList", o.get("items")).fluentPut("money", o.getBigDecimal("money"))
                .fluentPut("expressName", o.getString("expressName")).fluentPut("expressNum", o.getString("expressNum"))
                .fluentPut("isComment", o.getIntValue("isComment")).fluentPut("createTime", time(o.getLongValue("createTime")));
        JSONObject a = o.getJSONObject("address");
        if (a != null) {
            out.put("addressId", a.getString("id"));
            for (String k : new String[]{"name", "phone", "province", "city", "county", "detailed"}) out.put(k, a.getString(k));
        }
        return out;
    }

    private JSONObject defaultAddress(JSONObject me) {
        for (JSONObject a : addresses.values()) if (a.getLongValue("userId") == id(me) && a.getIntValue("isDefault") == 1) return a;
        return null;
    }

    /** One unpaid order per merchant; the address is the default one until payment names another. */
    private Object insertOrders(JSONObject me, JSONObject p) {
        JSONObject address = defaultAddress(me);
        if (address == null) throw err("请先设置默认收货地址");
        JSONArray forms = p.getJSONArray("simGoodsFormList");
        if (forms == null || forms.isEmpty()) throw err("请选择商品");
        List<JSONObject> out = new ArrayList<>();
        for (Object f : forms) {
            Map<Long, List<JSONObject>> byMerchant = new LinkedHashMap<>();
            for (Object s : ((JSONObject) f).getJSONArray("orderSonList")) {
                JSONObject son = (JSONObject) s;
                JSONObject g = goods(lng(son.get("goodsId")));
                if (g.getIntValue("status") != 1) throw err("商品已下架：" + g.getString("name"));
                int n = Math.max(1, num(son.get("num"), 1));
                byMerchant.computeIfAbsent(g.getLongValue("userId"), k -> new ArrayList<>()).add(new JSONObject(true)
                        .fluentPut("goodsId", id(g)).fluentPut("name", g.getString("name")).fluentPut("imgurl", g.getString("imgurl"))
                        .fluentPut("num", n).fluentPut("money", g.getBigDecimal("money").multiply(BigDecimal.valueOf(n))));
            }
            for (Map.Entry<Long, List<JSONObject>> e : byMerchant.entrySet()) {
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject item : e.getValue()) total = total.add(item.getBigDecimal("money")); // line totals
                JSONObject o = new JSONObject(true).fluentPut("id", nextId()).fluentPut("userId", id(me)).fluentPut("merchantId", e.getKey())
                        .fluentPut("items", e.getValue()).fluentPut("money", total).fluentPut("orderStatus", 0)
                        .fluentPut("address", address).fluentPut("isComment", 0).fluentPut("createTime", now());
                orders.put(id(o), o);
                out.add(orderOut(o));
            }
        }
        return out;
    }

    /** Pays the orders from the wallet: the merchant is paid, the buyer's inviters get their commission. */
    private Object payOrders(JSONObject me, JSONObject p) {
        JSONObject address = addresses.get(lng(p.get("addressId")));
        if (address == null || address.getLongValue("userId") != id(me)) throw err("请先选择地址");
        List<JSONObject> list = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (long id : ids(p.get("ids"))) {
            JSONObject o = order(me, id);
            if (o.getLongValue("userId") != id(me) || o.getIntValue("orderStatus") != 0) throw err("订单已支付");
            list.add(o);
            total = total.add(o.getBigDecimal("money"));
        }
        if (list.isEmpty()) throw err("请选择订单");
        pay(id(me), total, "订单支付", list.size() + "个订单");
        for (JSONObject o : list) {
            o.put("orderStatus", 1);
            o.put("address", address);
            BigDecimal merchantGets = o.getBigDecimal("money");
            for (Object i : o.getJSONArray("items")) {
                JSONObject item = (JSONObject) i;
                cart.values().removeIf(r -> r.getLongValue("userId") == id(me) && r.getLongValue("goodsId") == item.getLongValue("goodsId"));
                JSONObject g = goods(item.getLongValue("goodsId"));
                long inviter = me.getLongValue("inviterId");
                for (String level : new String[]{"oneLevel", "twoLevel", "threeLevel"}) {
                    if (!users.containsKey(inviter)) break;
                    BigDecimal c = g.getBigDecimal(level).multiply(BigDecimal.valueOf(item.getIntValue("num")));
                    if (c.signum() > 0 && c.compareTo(merchantGets) <= 0) {
                        merchantGets = merchantGets.subtract(c);
                        record(inviter, c, "分销佣金", g.getString("name"));
                        user(inviter).put("commission", user(inviter).getBigDecimal("commission").add(c));
                    }
                    inviter = user(inviter).getLongValue("inviterId");
                }
            }
            record(o.getLongValue("merchantId"), merchantGets, "订单收入", "订单" + id(o));
        }
        return new JSONObject();
    }

    private Object orderList(JSONObject me, JSONObject p) {
        boolean merchant = num(p.get("type"), 1) == 2;
        int status = num(p.get("orderStatus"), -1);
        List<JSONObject> found = filter(orders.values(), o -> (merchant ? o.getLongValue("merchantId") == id(me) && o.getIntValue("orderStatus") > 0
                : o.getLongValue("userId") == id(me)) && (status < 0 || o.getIntValue("orderStatus") == status));
        JSONObject page = page(found, p);
        List<JSONObject> out = new ArrayList<>();
        for (Object o : page.getJSONArray("list")) out.add(orderOut((JSONObject) o));
        return page.fluentPut("list", out);
    }

    private Object deliver(JSONObject me, JSONObject p) {
        JSONObject o = order(me, lng(p.get("id")));
        if (o.getLongValue("merchantId") != id(me)) throw err("只能发自己店铺的订单");
        if (o.getIntValue("orderStatus") != 1) throw err("订单不是待发货状态");
        if (str(p, "expressName").isEmpty() || str(p, "expressNum").isEmpty()) throw err("请填写快递信息");
        o.put("expressName", str(p, "expressName"));
        o.put("expressNum", str(p, "expressNum"));
        o.put("orderStatus", 2);
        return new JSONObject();
    }

    private Object saveAddress(JSONObject me, JSONObject p) {
        for (String k : new String[]{"name", "phone", "province", "city", "county", "detailed"})
            if (str(p, k).isEmpty()) throw err("请填写完整的收货地址");
        long id = lng(p.get("id"));
        JSONObject a = addresses.get(id);
        if (a == null || a.getLongValue("userId") != id(me)) {
            id = nextId();
            a = new JSONObject(true).fluentPut("id", String.valueOf(id)).fluentPut("userId", id(me));
            addresses.put(id, a);
        }
        for (String k : new String[]{"name", "phone", "province", "city", "county", "detailed"}) a.put(k, str(p, k));
        a.put("isDefault", 0);
        if (num(p.get("isDefault"), 0) == 1 || defaultAddress(me) == null) defaultAddress(me, id);
        return new JSONObject();
    }

    private Object defaultAddress(JSONObject me, long id) {
        JSONObject a = addresses.get(id);
        if (a == null || a.getLongValue("userId") != id(me)) throw err("地址不存在");
        for (JSONObject x : addresses.values()) if (x.getLongValue("userId") == id(me)) x.put("isDefault", 0);
        a.put("isDefault", 1);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ wallet

    /** Red packets and transfers left unclaimed for a day go back to the sender. */
    @SuppressWarnings("unchecked")
    private void expire() {
        for (JSONObject rp : redPackets.values())
            if (rp.getIntValue("status") == 1 && rp.getLongValue("created") + DAY < now()) {
                rp.put("status", 2);
                BigDecimal left = rp.getBigDecimal("money");
                for (JSONObject c : (List<JSONObject>) rp.get("claims")) left = left.subtract(c.getBigDecimal("money"));
                if (left.signum() > 0) record(rp.getLongValue("senderId"), left, "红包退回", rp.getString("title"));
            }
        for (JSONObject t : transfers.values())
            if (t.getIntValue("status") == 1 && lng(t.get("createTime")) + DAY < now()) {
                t.put("status", 3);
                record(lng(t.get("memberId")), t.getBigDecimal("money"), "转账退回", t.getString("friendName"));
            }
    }

    private JSONObject redPacketOut(JSONObject rp) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "title", "money", "stock", "status", "createBy", "createTime", "groupId"}) o.put(k, rp.get(k));
        o.put("count", ((List<?>) rp.get("claims")).size());
        return o;
    }

    private Object sendRedPacket(JSONObject me, JSONObject p) {
        JSONObject g = memberGroup(me, lng(p.get("groupId")));
        int count = num(p.get("count"), 1);
        BigDecimal money = money(p.get("money"));
        if (g.getIntValue("status") == 0) count = 1;
        if (count < 1 || count > 100) throw err("红包个数为1到100个");
        if (money.compareTo(new BigDecimal("0.01").multiply(BigDecimal.valueOf(count))) < 0) throw err("单个红包金额不能低于0.01元");
        if (money.compareTo(new BigDecimal("200")) > 0 && count == 1) throw err("单个红包金额不能超过200元");
        pay(id(me), money, "发红包", str(p, "title"));
        long id = nextId();
        JSONObject rp = new JSONObject(true).fluentPut("id", String.valueOf(id)).fluentPut("title", str(p, "title").isEmpty() ? "恭喜发财，大吉大利" : str(p, "title"))
                .fluentPut("money", money).fluentPut("stock", count).fluentPut("status", 1).fluentPut("createBy", name(id(me)))
                .fluentPut("createTime", time(now())).fluentPut("created", now()).fluentPut("groupId", g.getLongValue("group_id"))
                .fluentPut("senderId", id(me)).fluentPut("claims", new ArrayList<JSONObject>());
        redPackets.put(id, rp);
        return redPacketOut(rp);
    }

    @SuppressWarnings("unchecked")
    private Object claimRedPacket(JSONObject me, long id) {
        expire();
        JSONObject rp = redPackets.get(id);
        if (rp == null) throw err("红包不存在");
        JSONObject g = memberGroup(me, rp.getLongValue("groupId"));
        List<JSONObject> claims = (List<JSONObject>) rp.get("claims");
        for (JSONObject c : claims) if (c.getLongValue("userId") == id(me)) throw new Fail(60002, "红包已领取", null);
        if (rp.getIntValue("status") == 2) throw new Fail(60003, "红包已过期", null);
        int left = rp.getIntValue("stock") - claims.size();
        if (left <= 0) throw new Fail(60001, "红包已被领完", null);
        if (g.getIntValue("status") == 0 && rp.getLongValue("senderId") == id(me)) throw err("不能领取自己发的红包");
        long cents = rp.getBigDecimal("money").movePointRight(2).longValue();
        for (JSONObject c : claims) cents -= c.getBigDecimal("money").movePointRight(2).longValue();
        long share = cents;
        if (left > 1) share = 1 + (long) (random.nextDouble() * Math.max(1, Math.min(cents - left + 1, cents * 2 / left) - 1));
        BigDecimal amount = BigDecimal.valueOf(share, 2);
        claims.add(new JSONObject(true).fluentPut("userId", id(me)).fluentPut("nickname", name(id(me)))
                .fluentPut("headimgurl", me.getString("avatar")).fluentPut("money", amount).fluentPut("createTime", time(now())));
        record(id(me), amount, "领取红包", rp.getString("title"));
        return new JSONObject().fluentPut("money", amount);
    }

    @SuppressWarnings("unchecked")
    private Object redPacketClaims(long id) {
        JSONObject rp = redPackets.get(id);
        if (rp == null) throw err("红包不存在");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : (List<JSONObject>) rp.get("claims")) {
            JSONObject o = new JSONObject(true);
            o.putAll(c);
            o.remove("userId");
            out.add(o);
        }
        return out;
    }

    /** Packets I claimed, each with the amount I got. */
    @SuppressWarnings("unchecked")
    private Object receivedRedPackets(JSONObject me, JSONObject p) {
        expire();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rp : redPackets.values())
            for (JSONObject c : (List<JSONObject>) rp.get("claims"))
                if (c.getLongValue("userId") == id(me))
                    out.add(redPacketOut(rp).fluentPut("money", c.getBigDecimal("money")).fluentPut("createTime", c.getString("createTime")));
        return page(out, p);
    }

    private Object sentRedPackets(JSONObject me, JSONObject p) {
        expire();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rp : redPackets.values()) if (rp.getLongValue("senderId") == id(me)) out.add(redPacketOut(rp));
        return page(out, p);
    }

    private Object sendTransfer(JSONObject me, JSONObject p) {
        JSONObject g = memberGroup(me, lng(p.get("groupId")));
        long to = -1;
        for (long m : members(g)) if (m != id(me)) to = m;
        if (g.getIntValue("status") != 0 || rel(id(me), to) == null) throw err("只能向好友转账");
        BigDecimal money = money(p.get("money"));
        if (money.compareTo(new BigDecimal("0.01")) < 0) throw err("转账金额不能少于0.01元");
        pay(id(me), money, "转账", name(to));
        long id = nextId();
        JSONObject t = new JSONObject(true).fluentPut("id", String.valueOf(id)).fluentPut("money", money).fluentPut("content", str(p, "content"))
                .fluentPut("status", 1).fluentPut("memberId", String.valueOf(id(me))).fluentPut("memberName", name(id(me)))
                .fluentPut("friendId", String.valueOf(to)).fluentPut("friendName", name(to)).fluentPut("groupId", g.getLongValue("group_id"))
                .fluentPut("createTime", String.valueOf(now()));
        transfers.put(id, t);
        return t;
    }

    /** The receiver takes the transfer; both sides get the type-16 confirmation of the transfer message. */
    private Object acceptTransfer(JSONObject me, long id, String messageId) {
        expire();
        JSONObject t = transfers.get(id);
        if (t == null || lng(t.get("friendId")) != id(me)) throw err("转账不存在");
        if (t.getIntValue("status") == 3) throw err("转账已过期退回");
        if (t.getIntValue("status") != 1) throw err("转账已收款");
        t.put("status", 2);
        record(id(me), t.getBigDecimal("money"), "收到转账", t.getString("memberName"));
        for (long to : new long[]{lng(t.get("memberId")), id(me)})
            push(to, socketMsg(16, t.getLongValue("groupId"), id(me), messageId));
        return new JSONObject();
    }

    private Object transferList(JSONObject me, JSONObject p) {
        expire();
        return page(filter(transfers.values(), t -> lng(t.get("memberId")) == id(me) || lng(t.get("friendId")) == id(me)), p);
    }

    /** Records a pending recharge and answers the pay parameters; paying is the billing service's job, so nothing is credited here. */
    private Object recharge(JSONObject me, JSONObject p) {
        BigDecimal money = money(p.get("money"));
        int type = num(p.get("type"), 0);
        if (money.signum() <= 0) throw err("请输入充值金额");
        if (type != 1 && type != 2) throw err("请选择支付方式");
        long id = nextId();
        recharges.add(new JSONObject(true).fluentPut("id", id).fluentPut("userId", id(me)).fluentPut("type", type)
                .fluentPut("status", 0).fluentPut("money", money).fluentPut("createTime", time(now())));
        if (type == 2) return new JSONObject().fluentPut("body", "out_trade_no=" + id + "&total_amount=" + money + "&subject=充值");
        String nonce = Long.toHexString(random.nextLong()), stamp = String.valueOf(now() / 1000);
        // The prepayid is made up from the recharge id, and paySign is the hex of a Java String
        // hashCode, whereas WeChat Pay issues the prepay id from its unified order call and checks
        // a signature made over the sorted parameters with the merchant key.
        return new JSONObject(true).fluentPut("appid", wxAppid).fluentPut("partnerid", "replacement").fluentPut("prepayid", "prepay" + id)
                .fluentPut("noncestr", nonce).fluentPut("timestamp", stamp)
                .fluentPut("paySign", Integer.toHexString((wxAppid + id + nonce + stamp).hashCode()));
    }

    private Object withdraw(JSONObject me, JSONObject p) {
        BigDecimal money = money(p.get("money"));
        if (money.compareTo(BigDecimal.ONE) < 0) throw err("提现金额不能少于1元");
        if (str(p, "name").isEmpty()) throw err("请填写真实姓名");
        pay(id(me), money, "提现", str(p, "name"));
        withdraws.add(new JSONObject(true).fluentPut("userId", id(me)).fluentPut("status", 1).fluentPut("money", money)
                .fluentPut("name", str(p, "name")).fluentPut("createTime", time(now())));
        return new JSONObject();
    }
}
