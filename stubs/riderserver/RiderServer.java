// Stand-in for the app's back end: a small working HTTP server that serves exactly the calls of
// com.qualanex.fishrun.api.RiderApi under <base>/api/, answering {"code":1,"msg":..,"data":..} from
// the in-memory RiderState. Payments always stay unpaid. Run on its own: java riderserver.RiderServer [port]
package riderserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import riderserver.RiderState.Order;
import riderserver.RiderState.Rider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static riderserver.RiderState.OUT;
import static riderserver.RiderState.money;
import static riderserver.RiderState.now;

public final class RiderServer {
    /** One request: its parameters, the rider its token names, and an uploaded file if any. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        Rider me;
        String msg = "操作成功";
        byte[] file;
        String fileName = "", fileType = "application/octet-stream";

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    /** An answer with a code other than 1. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Api {
        Object call(Req q);
    }

    private static final class Route {
        final String method;
        final boolean open;
        final Api api;

        Route(String method, boolean open, Api api) {
            this.method = method;
            this.open = open;
            this.api = api;
        }
    }

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^[0-9a-zA-Z_]{6,20}$");

    private final RiderState s;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private volatile boolean verbose;

    private RiderServer(RiderState state, int port) throws IOException {
        s = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "riderserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
    }

    public static RiderServer start(int port) {
        try {
            RiderServer server = new RiderServer(new RiderState(RiderState.loadSeed()), port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code sent by SMS to this number (registration, password reset, or an order's pickup code). */
    public String lastSmsCode(String mobile) {
        synchronized (s) {
            return s.lastCode.get(mobile);
        }
    }

    public static void main(String[] args) {
        RiderServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.verbose = true;
        System.out.println("Rider server stand-in at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] body;
            String type;
            synchronized (s) {
                body = s.files.get(path.substring(7));
                type = s.fileTypes.get(path.substring(7));
            }
            // Not uploaded: one of the stand-in's own files (files/ beside it), such as the seed's pictures
            if (body == null) {
                try (InputStream own = RiderServer.class.getResourceAsStream("/riderserver" + path)) {
                    if (own != null) {
                        body = own.readAllBytes();
                        type = URLConnection.guessContentTypeFromName(path);
                    }
                }
            }
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, body);
            }
            return;
        }
        Route route = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
        JsonObject out = new JsonObject();
        int http = 200;
        try {
            if (route == null) {
                http = 404;
                throw new Fail(404, "接口不存在: " + path);
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                http = 405;
                throw new Fail(405, "请求方式错误，应为 " + route.method);
            }
            Req q = parse(ex);
            synchronized (s) {
                if (!route.open) {
                    q.me = s.byToken(ex.getRequestHeaders().getFirst("token"));
                    if (q.me == null) throw new Fail(4001, "登录已过期，请重新登录");
                }
                Object data = route.api.call(q);
                out.addProperty("code", 1);
                out.addProperty("msg", q.msg);
                out.add("data", OUT.toJsonTree(data));
            }
        } catch (Fail f) {
            out.addProperty("code", f.code);
            out.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            out.addProperty("code", 0);
            out.addProperty("msg", "服务器错误: " + e);
        }
        // The seed names the stand-in's own files by path (/files/...): answers give their full address
        String json = OUT.toJson(out).replace("\"/files/", "\"http://127.0.0.1:" + port() + "/files/");
        send(ex, http, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(ex.getRequestURI().getRawQuery(), q.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), q.p);
        } else if (lower.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), q);
        } else if (body.length > 0 && new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                q.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return q;
    }

    private static void form(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req q) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (file.find()) {
                q.file = data;
                q.fileName = file.group(1);
                if (type.find()) q.fileType = type.group(1).trim();
            } else if (name.find()) {
                q.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private void get(String path, boolean open, Api api) {
        routes.put(path, new Route("GET", open, api));
    }

    private void post(String path, boolean open, Api api) {
        routes.put(path, new Route("POST", open, api));
    }

    private static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    private static double num(String v, String msg) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw fail(msg);
        }
    }

    /** A page of items as {"list":[...],"total":N}; reads page and page_size. */
    private static JsonObject page(Req q, List<?> all) {
        int page = q.get("page").isEmpty() ? 1 : Math.max(1, (int) num(q.get("page"), "页码错误"));
        int size = q.get("page_size").isEmpty() ? 20 : Math.max(1, (int) num(q.get("page_size"), "每页条数错误"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(OUT.toJsonTree(all.get(i)));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", all.size());
        return d;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], OUT.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void checkPassword(String password) {
        if (!PASSWORD.matcher(password).matches()) throw fail("密码为6到20位数字、字母或下划线");
    }

    private void checkCode(String mobile, String event, String code) {
        String sent = s.codes.get(mobile + "|" + event);
        if (code.isEmpty() || !code.equals(sent)) throw fail("验证码错误");
        s.codes.remove(mobile + "|" + event);
    }

    private JsonObject user(Req q, Rider r, String msg) {
        q.msg = msg;
        return obj("userinfo", r);
    }

    /** An unpaid payment order: an unsigned Alipay order string or WeChat prepay data. */
    private static JsonObject pay(String payType, String amount, String subject) {
        String tradeNo = "P" + now() + (int) (Math.random() * 1000);
        if ("1".equals(payType)) {
            return obj("alipay", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount + "\",\"subject\":\""
                    + subject + "\"}&sign_type=RSA2&timestamp=" + now() + "&sign=");
        }
        if ("2".equals(payType)) {
            return obj("wechat", obj("appid", "", "partnerid", "", "prepayid", "stand-in-" + tradeNo,
                    "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(now()),
                    "package", "Sign=WXPay", "sign", ""));
        }
        throw fail("请选择支付方式");
    }

    private Order mine(Req q, int... statuses) {
        Order x = s.order(q.get("no"));
        if (x == null || x.rider != q.me.id) throw fail("订单不存在");
        for (int st : statuses) if (x.status() == st) return x;
        throw fail("订单状态已变化，请刷新后重试");
    }

    private void setLocation(Req q) {
        try {
            q.me.lat = Double.parseDouble(q.get("lat"));
            q.me.lng = Double.parseDouble(q.get("lng"));
        } catch (NumberFormatException ignored) {
            // the app sends an empty value before its first location fix; the last one is kept
        }
    }

    /** Sends a code by "SMS": records it (see lastSmsCode) and, when run on its own, prints it. */
    private String sms(String mobile, String event) {
        String code = s.sendCode(mobile, event);
        if (verbose) System.out.println("[sms] " + mobile + " " + event + ": " + code);
        return code;
    }

    // ---------------------------------------------------------------- the calls of RiderApi

    private void routes() {
        JsonObject seed = s.seed;

        // common, sms, validate, article
        get("common/init", true, q -> {
            JsonObject v = seed.getAsJsonObject("version").deepCopy();
            v.addProperty("is_have", compareVersions(q.get("version"), v.get("newversion").getAsString()) < 0 ? 1 : 0);
            return obj("versiondata", v);
        });
        get("common/service", true, q -> seed.get("service_phone").getAsString());
        post("common/aliAfsCheckUser", true, q -> {
            if (q.get("sessionId").isEmpty() || q.get("sig").isEmpty() || q.get("token").isEmpty()) {
                throw fail("人机验证失败，请重试");
            }
            String id = UUID.randomUUID().toString().toUpperCase();
            s.requestIds.add(id);
            return obj("Code", 100, "Detail", "", "Msg", "pass", "RequestId", id, "RiskLevel", "none");
        });
        post("common/upload", false, q -> {
            if (q.file == null) throw fail("未收到上传的文件");
            String ext = q.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
            String name = (s.nextFile++) + "-" + UUID.randomUUID().toString().substring(0, 8) + ext;
            s.files.put(name, q.file);
            s.fileTypes.put(name, q.fileType);
            q.msg = "上传成功";
            return obj("url", "http://127.0.0.1:" + port() + "/files/" + name);
        });
        get("sms/send", true, q -> {
            String mobile = q.get("mobile"), event = q.get("event"), requestId = q.get("RequestId");
            if (!MOBILE.matcher(mobile).matches()) throw fail("手机号格式不正确");
            if (!requestId.isEmpty() && !s.requestIds.remove(requestId)) throw fail("人机验证已失效，请重新验证");
            boolean exists = s.byMobile(mobile) != null;
            if ("register".equals(event) && exists) throw fail("手机号已注册");
            if ("resetpwd".equals(event) && !exists) throw fail("手机号未注册");
            sms(mobile, event);
            q.msg = "发送成功";
            return null;
        });
        get("validate/check_mobile_exist", true, q -> obj("is_exist", s.byMobile(q.get("mobile")) != null ? 1 : 0));
        post("article/getArtisanDetailByName", true, q -> {
            for (JsonElement a : seed.getAsJsonArray("articles")) {
                if (a.getAsJsonObject().get("name").getAsString().equals(q.get("name"))) return a;
            }
            throw fail("文章不存在");
        });
        get("article/getContentList", true, q -> {
            List<JsonElement> list = new ArrayList<>();
            seed.getAsJsonArray("messages").forEach(list::add);
            list.sort(Comparator.comparingLong(m -> -m.getAsJsonObject().get("createtime").getAsLong()));
            return page(q, list);
        });

        // accounts
        post("rider/register", true, q -> {
            String mobile = q.get("mobile"), invite = q.get("invite_code");
            if (!MOBILE.matcher(mobile).matches()) throw fail("手机号格式不正确");
            if (s.byMobile(mobile) != null) throw fail("手机号已注册");
            checkPassword(q.get("password"));
            Rider inviter = null;
            for (Rider r : s.riders) if (!invite.isEmpty() && r.invite_code.equals(invite)) inviter = r;
            if (!invite.isEmpty() && inviter == null) throw fail("邀请码无效");
            checkCode(mobile, "register", q.get("code"));
            Rider r = new Rider();
            for (Rider o : s.riders) r.id = Math.max(r.id, o.id);
            r.id = r.user_id = r.id + 1;
            r.mobile = mobile;
            r.password = q.get("password");
            r.nickname = "骑手" + mobile.substring(7);
            r.score = 100;
            r.invite_code = "R" + (10000 + r.id);
            s.riders.add(r);
            s.login(r);
            return user(q, r, "注册成功");
        });
        post("rider/login", true, q -> {
            Rider r = s.byMobile(q.get("account"));
            if (r == null || !r.password.equals(q.get("password"))) throw fail("账号或密码错误");
            s.login(r);
            return user(q, r, "登录成功");
        });
        post("rider/resetpwd", true, q -> {
            Rider r = s.byMobile(q.get("mobile"));
            if (r == null) throw fail("手机号未注册");
            checkPassword(q.get("newpassword"));
            checkCode(r.mobile, "resetpwd", q.get("captcha"));
            r.password = q.get("newpassword");
            s.logout(r);
            q.msg = "密码已重置";
            return null;
        });
        post("rider/modifyPwd", false, q -> {
            if (!q.me.password.equals(q.get("old"))) throw fail("原密码错误");
            checkPassword(q.get("new"));
            q.me.password = q.get("new");
            q.msg = "修改成功";
            return null;
        });
        post("rider/profile", false, q -> {
            if (q.get("nickname").isEmpty() && q.get("avatar").isEmpty()) throw fail("请填写要修改的内容");
            if (!q.get("nickname").isEmpty()) q.me.nickname = q.get("nickname");
            if (!q.get("avatar").isEmpty()) q.me.avatar = q.get("avatar");
            q.msg = "修改成功";
            return null;
        });
        post("rider/cancellationMember", false, q -> {
            if (s.ongoingCount(q.me) > 0) throw fail("您还有未完成的订单，暂不能注销");
            s.logout(q.me);
            s.riders.remove(q.me);
            q.msg = "账号已注销";
            return null;
        });
        get("rider/index", false, q -> q.me);

        // qualification: identity, deposit, equipment, lessons and exam, equipment photo check
        post("rider/authentication", false, q -> {
            if (q.me.auth_status == 1) throw fail("实名认证正在审核中");
            if (q.me.auth_status != 0 && q.me.auth_status != 9) throw fail("您已完成实名认证");
            String[] keys = {"real_name", "id_card", "body_pic", "handle_pic", "front_pic", "back_pic"};
            JsonObject a = new JsonObject();
            for (String k : keys) {
                if (q.get(k).isEmpty()) throw fail("请完整填写认证信息");
                a.addProperty(k, q.get(k));
            }
            a.addProperty("id", q.me.id);
            a.addProperty("user_id", q.me.id);
            a.addProperty("status", 1);
            a.addProperty("remark", "");
            a.addProperty("createtime", now());
            q.me.auth = a;
            q.me.auth_status = 1;
            q.me.auth_msg = "";
            q.msg = "提交成功，请等待审核";
            return null;
        });
        get("rider/authInfo", false, q -> {
            if (q.me.auth == null) throw fail("您还未提交实名认证");
            return q.me.auth;
        });
        get("rider/depositInfo", false, q -> seed.getAsJsonObject("deposit"));
        post("rider/deposit", false, q -> {
            if (num(q.me.deposit, "保障金数据错误") > 0) throw fail("您已交纳保障金");
            return pay(q.get("pay_type"), seed.getAsJsonObject("deposit").get("deposit").getAsString(), "保障金");
        });
        post("rider/sizeList", false, q -> seed.getAsJsonObject("equipment"));
        post("rider/buyEquip", false, q -> {
            if (q.me.buy_equip != 0) throw fail("您已购买装备");
            for (String k : new String[]{"name", "mobile", "area", "address", "size"}) {
                if (q.get(k).isEmpty()) throw fail("请完整填写收货信息");
            }
            JsonObject eq = seed.getAsJsonObject("equipment");
            boolean sizeOk = false;
            for (JsonElement z : eq.getAsJsonArray("size")) sizeOk |= z.getAsString().equals(q.get("size"));
            if (!sizeOk) throw fail("请选择正确的尺码");
            String amount = money(eq.get("box").getAsDouble() + eq.get("clothes").getAsDouble());
            return pay(q.get("pay_type"), amount, "骑手装备");
        });
        get("rider/exam", false, q -> {
            JsonObject e = seed.getAsJsonObject("exam").deepCopy();
            for (JsonElement i : e.getAsJsonArray("list")) i.getAsJsonObject().addProperty("select", "");
            e.addProperty("exam_count", String.valueOf(e.getAsJsonArray("list").size()));
            return e;
        });
        post("rider/checkAnswer", false, q -> {
            double score = num(q.get("score"), "分数错误");
            if (score < seed.getAsJsonObject("exam").get("pass_score").getAsDouble()) throw fail("考试未通过，请再接再厉");
            q.me.exam_pass = 1;
            q.msg = "恭喜您通过考试";
            return null;
        });
        post("rider/teachList", false, q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement l : seed.getAsJsonArray("lessons")) {
                JsonObject c = l.getAsJsonObject().deepCopy();
                c.addProperty("is_study", q.me.studied.contains(c.get("id").getAsInt()) ? 1 : 0);
                list.add(c);
            }
            return page(q, list);
        });
        post("rider/teachDetail", false, q -> {
            for (JsonElement l : seed.getAsJsonArray("lessons")) {
                JsonObject c = l.getAsJsonObject();
                if (!c.get("id").getAsString().equals(q.get("id"))) continue;
                if (q.me.studied.add(c.get("id").getAsInt())) {
                    c.addProperty("study_count", c.get("study_count").getAsLong() + 1);
                }
                JsonObject v = c.deepCopy();
                v.addProperty("is_study", 1);
                return v;
            }
            throw fail("课程不存在");
        });
        get("rider/equipCheckContent", false, q -> seed.get("equip_check_content").getAsString());
        post("rider/equipCheck", false, q -> {
            if (q.get("images").isEmpty()) throw fail("请上传照片");
            q.me.is_check = 0;
            q.msg = "提交成功";
            return null;
        });

        // score, rank, poster
        get("rider/score", false, q -> {
            int state = q.me.is_freeze == 1 ? 3 : q.me.score < 80 ? 2 : 1;
            String msg = state == 3 ? "账号已冻结，请学习课程后申请解冻" : state == 2 ? "信用积分低于80分，请学习课程恢复积分" : "";
            return obj("score", q.me.score, "state", state, "msg", msg);
        });
        post("rider/scoreList", false, q -> page(q, q.me.score_log));
        post("rider/rank", false, q -> {
            List<Rider> sorted = new ArrayList<>(s.riders);
            sorted.sort(Comparator.comparingInt(r -> -r.finish_order));
            List<JsonObject> list = new ArrayList<>();
            for (Rider r : sorted) list.add(obj("avatar", r.avatar, "nickname", r.nickname, "order_count", r.finish_order));
            JsonObject d = page(q, list);
            d.addProperty("myRank", sorted.indexOf(q.me) + 1);
            return d;
        });
        get("rider/poster", false, q -> {
            JsonObject p = seed.getAsJsonObject("poster").deepCopy();
            p.addProperty("url", p.get("url").getAsString() + "?invite_code=" + q.me.invite_code);
            return p;
        });

        // money and withdrawal
        get("rider/money", false, q -> obj("money", q.me.money,
                "today_money", today(q.me), "total_money", num(q.me.fee, "收入数据错误")));
        post("rider/moneyList", false, q -> page(q, q.me.money_log));
        get("rider/withdrawAccount", false, q -> q.me.accounts);
        post("rider/saveAccount", false, q -> {
            String type = q.get("pay_type");
            if (!type.matches("[123]")) throw fail("账户类型错误");
            if (q.get("name").isEmpty() || q.get("account").isEmpty() || ("3".equals(type) && q.get("bank_name").isEmpty())) {
                throw fail("请完整填写账户信息");
            }
            JsonObject acc = null;
            for (JsonObject a : q.me.accounts) {
                if (q.get("id").isEmpty() ? a.get("pay_type").getAsString().equals(type) : a.get("id").getAsString().equals(q.get("id"))) acc = a;
            }
            if (acc == null && !q.get("id").isEmpty()) throw fail("账户不存在");
            if (acc == null) {
                acc = obj("id", s.nextAccountId++, "user_id", q.me.id, "status", 1, "createtime", now());
                q.me.accounts.add(acc);
            }
            acc.addProperty("pay_type", Integer.parseInt(type));
            acc.addProperty("name", q.get("name"));
            acc.addProperty("account", q.get("account"));
            acc.addProperty("bank_name", q.get("bank_name"));
            q.msg = "绑定成功";
            return null;
        });
        post("rider/withdraw", false, q -> {
            JsonObject acc = null;
            for (JsonObject a : q.me.accounts) if (a.get("id").getAsString().equals(q.get("aid"))) acc = a;
            if (acc == null) throw fail("请选择提现账户");
            double amount = num(q.get("money"), "请输入正确的提现金额");
            if (amount <= 0) throw fail("请输入正确的提现金额");
            if ("2".equals(q.get("type"))) {
                double deposit = num(q.me.deposit, "保障金数据错误");
                if (deposit <= 0) throw fail("没有可退的保障金");
                if (s.ongoingCount(q.me) > 0 || q.me.work_status == 1) throw fail("请先停止接单并完成所有订单");
                if (Math.abs(amount - deposit) > 0.001) throw fail("保障金需全额提现");
                q.me.deposit = "0.00";
            } else {
                double balance = num(q.me.money, "余额数据错误");
                if (amount > balance + 0.0001) throw fail("提现金额超过可用余额");
                q.me.money = money(balance - amount);
                s.log(q.me.money_log, "提现到" + acc.get("account").getAsString(), money(-amount), "0");
            }
            q.msg = "申请成功";
            return null;
        });
        post("rider/getAuthorize", false, q -> obj("wx_nickname", q.me.wx_nickname));
        post("rider/saveOpenid", false, q -> {
            if (q.get("code").isEmpty()) throw fail("微信授权失败");
            // WeChat's exchange of the code for its account can't be had here: the account is named from the code
            q.me.wx_nickname = "微信用户" + Integer.toHexString(q.get("code").hashCode());
            q.msg = "绑定成功";
            return null;
        });
        post("rider/currentAddress", false, q -> {
            double lat = num(q.get("lat"), "位置信息错误"), lng = num(q.get("lng"), "位置信息错误");
            q.me.lat = lat;
            q.me.lng = lng;
            return null;
        });

        // work and orders
        get("rider_order/index", false, q -> {
            Rider r = q.me;
            long now = now();
            return obj("address", "", "finish_order", String.valueOf(r.finish_order),
                    "second", r.work_seconds + (r.work_status == 1 ? now - r.work_start : 0),
                    "start_work", r.work_status == 1 ? new SimpleDateFormat("HH:mm").format(r.work_start * 1000) : "",
                    "today_profit", money(today(r)), "work_status", r.work_status,
                    "work_time", r.work_status == 1 ? r.work_start : 0, "wait_order", s.ongoingCount(r),
                    "is_freeze", r.is_freeze, "unfreeze_at", r.unfreeze_at);
        });
        get("rider_order/startWork", false, q -> {
            Rider r = q.me;
            if (r.is_freeze == 1 && r.unfreeze_at > now()) throw fail("账号已被冻结，暂不能接单");
            if (r.auth_status == 0 || r.auth_status == 9) throw fail("您还未实名认证，暂不能接单");
            if (r.auth_status == 1) throw fail("实名认证审核中，暂不能接单");
            if (r.buy_equip != 1) throw fail("请购买装备并确认收货后接单");
            if (r.exam_pass != 1) throw fail("您还未通过考试");
            if (num(r.deposit, "保障金数据错误") <= 0) throw fail("请您交纳保障金后开始接单");
            if (r.work_status != 1) {
                r.work_status = 1;
                r.work_start = now();
            }
            q.msg = "已开始接单";
            return null;
        });
        get("rider_order/stopWork", false, q -> {
            if (q.me.work_status == 1) q.me.work_seconds += now() - q.me.work_start;
            q.me.work_status = 0;
            q.msg = "已停止接单";
            return null;
        });
        post("rider_order/waitOrder", false, q -> {
            if (q.me.work_status != 1) throw fail("请先开始接单");
            setLocation(q);
            List<JsonObject> list = new ArrayList<>();
            for (Order x : s.orders) {
                if (x.status() == 1 || (x.status() == 2 && x.rider != q.me.id)) list.add(s.view(x, q.me));
            }
            return page(q, list);
        });
        post("rider_order/accept", false, q -> {
            Order x = s.order(q.get("no"));
            setLocation(q);
            if (x != null && x.rider == q.me.id && x.status() == 10) {
                x.status(3);
            } else {
                if (x == null || !(x.status() == 1 || (x.status() == 2 && x.rider != q.me.id))) {
                    throw new Fail(40005, "手慢了，订单已被抢走");
                }
                if (q.me.work_status != 1) throw fail("请先开始接单");
                x.status(x.status() == 2 ? x.prevStatus : 3);
                x.rider = q.me.id;
            }
            x.acceptTime = now();
            q.msg = "接单成功";
            return null;
        });
        post("rider_order/passSendOrder", false, q -> {
            Order x = mine(q, 10);
            x.status(3);
            x.acceptTime = now();
            q.msg = "接单成功";
            return null;
        });
        post("rider_order/refuseSendOrder", false, q -> {
            Order x = mine(q, 10);
            x.status(1);
            x.rider = 0;
            JsonObject refuse = seed.getAsJsonObject("refuse");
            if (++q.me.refusals > refuse.get("num").getAsInt()) {
                int minus = refuse.get("integral").getAsInt();
                q.me.score -= minus;
                s.log(q.me.score_log, "拒绝指派订单 " + x.no(), "0", String.valueOf(-minus));
            }
            q.msg = "已拒绝该订单";
            return null;
        });
        post("rider_order/orderList", false, q -> {
            String st = q.get("status"), type = q.get("type");
            long from = day(q.get("start_time"), 0), to = day(q.get("end_time"), 86400);
            List<JsonObject> list = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                Order x = s.orders.get(i);
                if (x.rider != q.me.id || x.status() == 1) continue;
                if ("1".equals(st) && x.status() == 7 || "2".equals(st) && x.status() != 7) continue;
                if (!type.isEmpty() && !type.equals(x.o.get("type").getAsString())) continue;
                long t = x.o.has("finish_time") ? x.o.get("finish_time").getAsLong() : x.o.get("create_time").getAsLong();
                if (from > 0 && t < from || to > 0 && t >= to) continue;
                list.add(s.view(x, q.me));
            }
            return page(q, list);
        });
        post("rider_order/detail", false, q -> {
            Order x = s.order(q.get("no"));
            if (x == null || !(x.rider == q.me.id || x.status() == 1 || x.status() == 2)) throw fail("订单不存在");
            return s.view(x, q.me);
        });
        post("rider_order/arrive", false, q -> {
            Order x = mine(q, 3);
            setLocation(q);
            x.status(4);
            q.msg = "已到达";
            return null;
        });
        post("rider_order/photograph", false, q -> {
            Order x = mine(q, 4);
            JsonArray photos;
            try {
                photos = JsonParser.parseString(q.get("photo")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw fail("照片数据错误");
            }
            if (photos.size() == 0) throw fail("请上传照片");
            x.status(5);
            x.o.addProperty("start_time", now());
            q.msg = "提交成功";
            return null;
        });
        post("rider_order/pickup", false, q -> {
            Order x = mine(q, 4);
            setLocation(q);
            x.status(5);
            x.o.addProperty("start_time", now());
            q.msg = "取货成功";
            return null;
        });
        post("rider_order/SendOrder", false, q -> {
            Order x = mine(q, 5);
            x.status(6);
            x.pickCode = sms(receiver(x), "pickup");
            q.msg = "验证码已发送给收货人";
            return null;
        });
        get("rider_order/reSendCode", false, q -> {
            Order x = mine(q, 6);
            x.pickCode = sms(receiver(x), "pickup");
            q.msg = "验证码已重新发送";
            return null;
        });
        post("rider_order/complete", false, q -> {
            Order x = mine(q, 6);
            if (!x.pickCode.equals(q.get("pick_code"))) throw fail("验证码错误");
            x.status(7);
            x.o.addProperty("finish_time", now());
            Rider r = q.me;
            double earn = amount(x.o, "money") + amount(x.o, "service_fee");
            today(r);
            r.today_money += earn;
            r.money = money(num(r.money, "余额数据错误") + earn);
            r.fee = money(num(r.fee, "收入数据错误") + earn);
            r.finish_order++;
            r.mileage = Math.round((r.mileage + x.o.get("mileage").getAsDouble()) * 10) / 10.0;
            s.log(r.money_log, "订单收入 " + x.no(), money(earn), "0");
            q.msg = "订单已完成";
            return null;
        });
        post("rider_order/turnOrder", false, q -> {
            Order x = mine(q, 3, 4);
            x.prevStatus = x.status();
            x.status(2);
            q.msg = "转单已发起，等待其他骑手接单";
            return null;
        });
        post("rider_order/cancelTurnOrder", false, q -> {
            Order x = mine(q, 2);
            x.status(x.prevStatus);
            q.msg = "取消成功";
            return null;
        });
        post("rider_order/platformIntervention", false, q -> {
            Order x = mine(q, 2, 3, 4, 5, 6, 7, 9, 10);
            if (q.get("remark").isEmpty()) throw fail("请填写申请原因");
            if (!x.reason.isEmpty()) throw fail("已申请平台介入，请等待处理");
            x.reason = q.get("remark");
            x.o.addProperty("interven_status", "0");
            x.o.addProperty("interven_remark", "");
            q.msg = "提交成功，请等待平台处理";
            return null;
        });
    }

    /** A money field of an order; empty counts as 0. */
    private static double amount(JsonObject o, String k) {
        String v = o.has(k) ? o.get(k).getAsString() : "";
        return v.isEmpty() ? 0 : num(v, "金额错误");
    }

    /** Today's income of r; resets it on the first call of a new day. */
    private static double today(Rider r) {
        String d = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        if (!d.equals(r.today)) {
            r.today = d;
            r.today_money = 0;
        }
        return r.today_money;
    }

    /** The number that receives an order's pickup code: the receiver, else the sender, else the customer. */
    private static String receiver(Order x) {
        for (String k : new String[]{"last_address", "first_address"}) {
            JsonObject a = x.o.getAsJsonObject(k);
            if (a != null && !a.get("phone").getAsString().isEmpty()) return a.get("phone").getAsString();
        }
        return x.o.getAsJsonObject("user_info").get("mobile").getAsString();
    }

    /** Seconds of a yyyy-MM-dd date plus offset, or 0 for an empty or unreadable date. */
    private static long day(String date, long offset) {
        try {
            return date.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000 + offset;
        } catch (java.text.ParseException e) {
            throw fail("日期格式错误");
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? x[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? y[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
