// Stand-in for the app's back end (the rider server that RiderApi talks to): the in-memory state
// of RiderServer, seeded from seed.json. Field names follow the app's beans, since Gson maps by name.
package riderserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the server's riders and orders as the constructor builds them from the seed: each rider's
 * user_id is copied from id, and each order's rider field is moved out of the JSON into
 * bookkeeping while its times are set relative to the load moment, in seconds. Lookups by mobile,
 * token and order number scan the lists linearly and answer null when nothing matches; tokens maps
 * each live token to a rider id, and login and logout keep that at one token per rider at most.
 * view works on a deep copy, so derived fields such as status_name, the countdown for status 10,
 * the expected pickup and arrival times and the viewer's distances never touch the stored order.
 */
final class RiderState {
    /** Reads the seed, transient fields included. */
    static final Gson SEED = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    /** Writes answers; transient fields stay on the server. */
    static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();

    /** A rider. The non-transient fields are what the app's Userinfo reads. */
    static final class Rider {
        int id, user_id, is_check, auth_status, buy_equip, exam_pass, score, finish_order;
        String token = "", mobile = "", nickname = "", avatar = "", auth_msg = "";
        String deposit = "0.00", money = "0.00", fee = "0.00";
        double star = 5, mileage;
        transient String password = "", invite_code = "", wx_nickname = "", today = "";
        transient int work_status, refusals, is_freeze;
        transient long work_start, work_seconds, unfreeze_at;
        transient double lat, lng, today_money;
        transient JsonObject auth;
        transient List<JsonObject> accounts = new ArrayList<>(), money_log = new ArrayList<>(), score_log = new ArrayList<>();
        transient Set<Integer> studied = new HashSet<>();
    }

    /** An order: o holds the OrderBean fields, the rest is the server's own bookkeeping. */
    static final class Order {
        final JsonObject o;
        int rider, prevStatus;
        long sendTime, acceptTime;
        String pickCode = "", reason = "";

        Order(JsonObject o) {
            this.o = o;
        }

        int status() {
            return o.get("status").getAsInt();
        }

        void status(int s) {
            o.addProperty("status", s);
        }

        String no() {
            return o.get("no").getAsString();
        }
    }

    static final Map<Integer, String> STATUS_NAMES = new HashMap<>();

    static {
        String[] names = {"1", "待接单", "2", "转单中", "3", "待取货", "4", "待配送", "5", "配送中", "6", "待验证",
                "7", "已完成", "9", "待审核", "10", "指派中"};
        for (int i = 0; i < names.length; i += 2) STATUS_NAMES.put(Integer.parseInt(names[i]), names[i + 1]);
    }

    final JsonObject seed;
    final List<Rider> riders = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();    // mobile|event -> code
    final Map<String, String> lastCode = new HashMap<>(); // mobile -> last code sent to it
    final Set<String> requestIds = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    int nextAccountId = 100, nextLogId = 1, nextFile = 1;

    RiderState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("riders")) {
            Rider r = SEED.fromJson(e, Rider.class);
            r.user_id = r.id;
            riders.add(r);
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            Order x = new Order(o);
            if (o.has("rider")) x.rider = o.remove("rider").getAsInt();
            o.addProperty("create_time", now - 1800);
            x.sendTime = now;
            x.acceptTime = now - 1200;
            if (x.status() == 7) o.addProperty("finish_time", now - 600);
            orders.add(x);
        }
    }

    static JsonObject loadSeed() throws IOException {
        InputStream in = RiderState.class.getResourceAsStream("/riderserver/seed.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    Rider byMobile(String mobile) {
        for (Rider r : riders) if (r.mobile.equals(mobile)) return r;
        return null;
    }

    Rider byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) return null;
        for (Rider r : riders) if (r.id == id) return r;
        return null;
    }

    Order order(String no) {
        for (Order x : orders) if (x.no().equals(no)) return x;
        return null;
    }

    /** Issues a fresh token; an earlier token of the same rider goes stale. */
    void login(Rider r) {
        tokens.values().removeIf(id -> id == r.id);
        r.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(r.token, r.id);
    }

    void logout(Rider r) {
        tokens.values().removeIf(id -> id == r.id);
        r.token = "";
    }

    /** Records a code as sent by SMS to mobile for event, and answers it. */
    String sendCode(String mobile, String event) {
        String code = String.format(Locale.ROOT, "%06d", (int) (Math.random() * 1_000_000));
        codes.put(mobile + "|" + event, code);
        lastCode.put(mobile, code);
        return code;
    }

    boolean ongoing(Order x) {
        int s = x.status();
        return s != 1 && s != 7;
    }

    int ongoingCount(Rider r) {
        int n = 0;
        for (Order x : orders) if (x.rider == r.id && ongoing(x)) n++;
        return n;
    }

    /** Adds a line to a money or score log; the app shows newest first. */
    void log(List<JsonObject> log, String memo, String money, String score) {
        JsonObject e = new JsonObject();
        e.addProperty("id", nextLogId++);
        e.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        e.addProperty("memo", memo);
        e.addProperty("money", money);
        e.addProperty("score", score);
        log.add(0, e);
    }

    /** The OrderBean as the given rider sees it, with the fields that depend on time and place. */
    JsonObject view(Order x, Rider viewer) {
        JsonObject v = x.o.deepCopy();
        int s = x.status();
        long now = now();
        JsonObject refuse = seed.getAsJsonObject("refuse");
        v.addProperty("status_name", STATUS_NAMES.getOrDefault(s, ""));
        v.addProperty("order_no", x.no());
        v.addProperty("send_time", x.sendTime);
        v.addProperty("refuse_order_num", refuse.get("num").getAsString());
        v.addProperty("refuse_order_integral", refuse.get("integral").getAsString());
        v.addProperty("is_turn", s == 2 ? 2 : (s == 3 || s == 4) ? 1 : 0);
        if (s == 10) {
            int max = v.has("countdown_max") ? v.get("countdown_max").getAsInt() : 60;
            v.addProperty("send_count_down", Math.max(0, x.sendTime + max - now));
        }
        if (s != 1 && s != 7) {
            long base = s == 10 ? x.sendTime : x.rider != 0 ? x.acceptTime : v.get("create_time").getAsLong();
            v.addProperty("expect_pickup_time", base + 60L * v.get("expect_pickup_minute").getAsInt());
            v.addProperty("expect_arrive_time", base + 60L * v.get("expect_arrive_minute").getAsInt());
        }
        if (viewer != null && (viewer.lat != 0 || viewer.lng != 0)) {
            for (String k : new String[]{"first", "last"}) {
                JsonObject a = v.getAsJsonObject(k + "_address");
                if (a != null) v.addProperty(k + "_distance", String.format(Locale.ROOT, "%.1f",
                        km(viewer.lat, viewer.lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble())));
            }
        }
        return v;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
