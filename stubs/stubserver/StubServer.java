// Stands in for the app's own backend (its HTTP API server), which cannot be had: a small local
// server with exactly the calls ApiClient makes, keeping users, passwords, sessions, follows,
// blacklist, gifts, coins, wallet, photos, videos, calls, rooms, orders, files and pushed messages
// in memory and answering from what it was sent.
// Every answer is {"code":"0","msg":"","data":…}; a refused call has another code and a message.
// POST /api/<name> (form fields; /api/uploadFile is multipart), POST /push/send and /push/poll
// relay chat messages, GET /files/<name> serves stored files, GET /web/skilled and /web/cases the
// two hall pages.
// Start alone: java -cp <classes>:<gson jar> stubserver.StubServer [port]   (port 18765 by default)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    /** A refused call: its code and message go into the answer. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Api {
        Object answer(Map<String, String> p);
    }

    /** Server-side record of a user; the transient fields never leave the server. */
    static final class User {
        String uid, phone, nickname, genderId, avatar, city = "", address = "", userDesc = "",
                tagList = "", tagIds = "", token, imtoken, longitude, latitude;
        int age, height, vipLevel, status, freeVideo, isBusy, isClose, isAudits;
        int ycoin;
        double money, todaymoney;
        Map<String, String> imconfig, rongConfig;
        transient String password, openId, moneyDay = "";
        transient int inCall, deleted, avatarVerdict;
    }

    // Fees in Y coins by fee kind: "sub" is what sending or calling costs, "views" what opening a
    // received private item costs (Acount.Rules).
    static final Map<String, Integer> SUB = new LinkedHashMap<>();
    static final Map<String, Integer> VIEWS = new LinkedHashMap<>();
    static final List<Map<String, Object>> GIFTS = new ArrayList<>(), THEMES = new ArrayList<>();
    static {
        SUB.put("MSG_TEXT", 2); SUB.put("MSG_IMG", 10); SUB.put("MSG_VOICE", 5); SUB.put("MSG_VIDEO", 20);
        SUB.put("VOICE_CALL", 20); SUB.put("VIDEO_CALL", 40);
        VIEWS.put("MSG_IMG", 10); VIEWS.put("MSG_VIDEO", 30);
    }
    /** A 1x1 grey PNG: the picture of every gift and theme. */
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final Map<String, Api> API = new HashMap<>();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Set<String> follows = new HashSet<>(), blocks = new java.util.LinkedHashSet<>(), unlocked = new HashSet<>();
    private static final Set<String> channels = new HashSet<>(), devices = new HashSet<>(), installs = new HashSet<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final List<Map<String, Object>> giftLog = new ArrayList<>(), notes = new ArrayList<>();
    private static final Set<String> visits = new java.util.LinkedHashSet<>();
    /** Each user's earnings: time (ms) and yuan. */
    private static final Map<String, List<Map<String, Object>>> earnings = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> photos = new HashMap<>(), videos = new HashMap<>();
    private static final Map<String, Map<String, Object>> calls = new LinkedHashMap<>(), orders = new HashMap<>(), dispatches = new HashMap<>();
    private static final Map<String, Map<String, String>> bankInfo = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    /** Users the server gave a free VIP trial; the common config tells them so. */
    private static final Set<String> freeVip = new HashSet<>();
    private static final Map<Integer, String> waiting = new HashMap<>();
    private static final Map<String, Map<String, Object>> matched = new HashMap<>();
    private static Map<String, Object> latest;
    private static HttpServer server;
    private static String base;

    static {
        API.put("register", p -> {
            String phone = need(p, "phone"), password = need(p, "password");
            for (User u : users.values()) if (phone.equals(u.phone)) throw new Fail("101", "该手机号已注册");
            User u = newUser(p.getOrDefault("nickname", ""), p.getOrDefault("genderId", "1"));
            u.phone = phone;
            u.password = password;
            u.age = num(p.get("age"), 0);
            u.height = num(p.get("height"), 0);
            return session(u);
        });
        API.put("login", p -> {
            String phone = need(p, "phone");
            User u = users.values().stream().filter(x -> phone.equals(x.phone)).findFirst()
                    .orElseThrow(() -> new Fail("102", "该手机号尚未注册"));
            if (u.deleted == 1) throw new Fail("105", "该账号已注销");
            if (!u.password.equals(p.get("password"))) throw new Fail("103", "密码错误，请重新输入");
            return session(u);
        });
        API.put("thirdPartyLogin", p -> {
            String openId = need(p, "loginform") + ":" + need(p, "openId");
            User u = users.values().stream().filter(x -> openId.equals(x.openId)).findFirst().orElse(null);
            if (u != null && u.deleted == 1) throw new Fail("105", "该账号已注销");
            if (u == null) {
                u = newUser(p.getOrDefault("nickname", ""), "0");
                u.openId = openId;
                if (p.get("avatar") != null) u.avatar = store(Base64.getMimeDecoder().decode(p.get("avatar")), p.getOrDefault("fileType", "png"));
            }
            return session(u);
        });
        API.put("getUserInfo", p -> user(p, "uid"));
        API.put("searchUser", p -> profile(user(p, "uid"), user(p, "otheruid")));
        API.put("changePassword", p -> {
            User u = user(p, "uid");
            if (u.password == null || !u.password.equals(p.get("oldpassword"))) throw new Fail("103", "原密码错误");
            u.password = need(p, "newpassword");
            return m("status", 0);
        });
        API.put("cancelAccount", p -> {
            User u = user(p, "uid");
            u.deleted = 1;
            sessions.values().removeIf(u.uid::equals);
            return "";
        });
        API.put("checkDeleted", p -> {
            User u = users.get(p.get("uid"));
            return m("isDelete", u == null || u.deleted == 1 ? 1 : 0);
        });
        API.put("checkInstallChannel", p -> m("request", channels.contains(need(p, "channel")) ? 0 : 1));
        API.put("reportInstallChannel", p -> {
            channels.add(need(p, "channel"));
            return "渠道" + p.get("channel") + "已上报";
        });
        API.put("uploadDeviceUuid", p -> {
            devices.add(need(p, "UUID"));
            return "";
        });
        API.put("reportInstall", p -> {
            installs.add(need(p, "uuid") + "/" + p.get("channel"));
            return "";
        });
        API.put("uploadLocation", p -> {
            User u = user(p, "uid");
            u.city = p.getOrDefault("city", u.city);
            u.address = p.getOrDefault("address", u.address);
            u.longitude = p.get("Longitude");
            u.latitude = p.get("Latitude");
            return "";
        });
        API.put("getAppConfig", p -> config());
        API.put("getCommonConfig", p -> {
            User u = user(p, "uid");
            Map<String, Object> c = config();
            boolean sentAny = giftLog.stream().anyMatch(g -> u.uid.equals(g.get("from")));
            c.putAll(m("msg", "ok", "bag_time", 60, "bag_gift", !sentAny, "dispatchOrder", "2".equals(u.genderId) ? 1 : 0,
                    "isFreeVip", freeVip.contains(u.uid) ? 1 : 0, "vipnotice", "开通VIP即可查看私密照片和视频"));
            return c;
        });
        API.put("getUserList", p -> {
            List<Object> list = new ArrayList<>();
            User me = users.get(p.get("uid"));
            if (me != null && me.deleted == 0) for (User u : users.values()) if (u.deleted == 0) list.add(card(u));
            return list;
        });
        API.put("getAvatarAudit", p -> {
            User u = user(p, "uid");
            return m("isAuditAvatar", u.avatarVerdict > 0 ? u.avatarVerdict : u.avatar == null ? 0 : 1, "avatar", u.avatar);
        });
        API.put("getMineInfo", p -> {
            User u = user(p, "uid");
            int[] t = callTotals(u.uid);
            return m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "avatarPending", 0, "isBusy", u.isBusy,
                    "livetime", String.valueOf(t[2] / 60), "liverate", t[0] == 0 ? 0 : t[1] / (double) t[0],
                    "tagList", u.tagList, "tagIds", u.tagIds, "level", String.valueOf(u.vipLevel),
                    "myYcoin", u.ycoin, "mymoney", String.valueOf(u.money));
        });
        API.put("getVideoTotal", p -> {
            int[] t = callTotals(user(p, "uid").uid);
            return m("boda", t[0], "jietong", t[1], "rate", t[0] == 0 ? 0 : t[1] / (double) t[0]);
        });
        API.put("getBindInfo", p -> {
            Map<String, String> b = bankInfo.get(user(p, "uid").uid);
            return m("realBind", b != null && !b.get("cardno").isEmpty() ? 1 : 0, "bankBind", b != null && !b.get("bankCardno").isEmpty() ? 1 : 0);
        });
        Api upload = p -> {
            User u = user(p, "uid");
            String url = store(Base64.getMimeDecoder().decode(need(p, "content")), "jpg");
            if (!"2".equals(p.get("type"))) {
                u.avatar = url;
                u.avatarVerdict = 0;
                return m("avatar", url);
            }
            Map<String, Object> photo = m("id", String.valueOf(IDS.incrementAndGet()), "uid", u.uid, "photo", url, "fileName", url, "isAuth", 1);
            photos.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(photo);
            return photo;
        };
        API.put("uploadAvatar", upload);
        API.put("uploadPhoto", upload);
        API.put("getPhotos", p -> photoList(user(p, "uid").uid, p.get("uid")));
        API.put("unlockPhoto", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            String pid = need(p, "pid");
            if (photos.getOrDefault(o.uid, new ArrayList<>()).stream().noneMatch(x -> pid.equals(x.get("id")))) throw new Fail("404", "照片不存在");
            if (unlocked.add(u.uid + ">" + pid)) pay(u, o, VIEWS.get("MSG_IMG"));
            return m("ycoin", u.ycoin);
        });
        API.put("viewPrivateMedia", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            boolean video = "2".equals(p.get("type"));
            if (video && u.vipLevel == 0) throw new Fail("408", "成为vip才能观看视频");
            pay(u, o, VIEWS.get(video ? "MSG_VIDEO" : "MSG_IMG"));
            return m("ycoin", u.ycoin);
        });
        API.put("uploadVideo", p -> {
            Map<String, Object> v = m("video", need(p, "url"), "videoPic", p.getOrDefault("thumbnail", ""), "duration", num(p.get("duration"), 0));
            videos.computeIfAbsent(user(p, "uid").uid, k -> new ArrayList<>()).add(v);
            return v;
        });
        API.put("getVideoList", p -> videos.getOrDefault(user(p, "uid").uid, new ArrayList<>()));
        API.put("updateBusyStatus", p -> {
            user(p, "uid").isBusy = num(need(p, "status"), 0);
            return "";
        });
        API.put("getCloseStatus", p -> m("isClose", user(p, "uid").isClose));
        API.put("switchCloseStatus", p -> {
            User u = user(p, "uid");
            u.isClose = 1 - u.isClose;
            return m("isClose", u.isClose);
        });
        API.put("getOtherDetail", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            if (!u.uid.equals(o.uid)) visits.add(u.uid + ">" + o.uid);
            return profile(u, o);
        });
        API.put("setFollow", p -> {
            String key = user(p, "uid").uid + ">" + user(p, "otheruid").uid;
            if ("true".equals(p.get("type"))) follows.add(key); else follows.remove(key);
            return "";
        });
        API.put("setBlackList", p -> {
            String key = user(p, "uid").uid + ">" + user(p, "otheruid").uid;
            if ("true".equals(p.get("type"))) blocks.add(key); else blocks.remove(key);
            return "";
        });
        API.put("getBlackList", p -> {
            String uid = user(p, "uid").uid;
            List<Object> list = new ArrayList<>();
            for (String key : blocks) {
                if (!key.startsWith(uid + ">")) continue;
                User o = users.get(key.substring(uid.length() + 1));
                list.add(m("uid", o.uid, "nickname", o.nickname, "avatar", o.avatar, "age", o.age, "cityId", o.city));
            }
            return page(list, num(p.get("page"), 1), 20);
        });
        API.put("getAccount", p -> {
            User u = user(p, "uid");
            if (p.get("otheruid") != null && !p.get("otheruid").isEmpty()) user(p, "otheruid");
            return m("uid", u.uid, "ycoin", String.valueOf(u.ycoin), "uploader", base + "api/uploadFile",
                    "freeVideo", u.freeVideo, "vipLevel", u.vipLevel, "feeRulers", m("sub", SUB, "views", VIEWS));
        });
        API.put("getWallet", p -> {
            User u = user(p, "uid");
            earn(u, 0);
            return m("isAudits", u.isAudits, "money", String.valueOf(u.money), "todaymoney", String.valueOf(u.todaymoney));
        });
        API.put("getIdBankInfo", p -> bankInfo.get(user(p, "uid").uid));
        API.put("submitIdBankInfo", p -> {
            User u = user(p, "uid");
            Map<String, String> b = new LinkedHashMap<>();
            for (String k : new String[]{"name", "cardno", "bankName", "bankCardno", "bankAddress"}) b.put(k, need(p, k));
            b.put("positivePhoto", store(Base64.getMimeDecoder().decode(need(p, "positivePhoto")), "jpg"));
            b.put("reversePhoto", store(Base64.getMimeDecoder().decode(need(p, "reversePhoto")), "jpg"));
            b.put("handheldPhoto", store(Base64.getMimeDecoder().decode(need(p, "handhelPhoto")), "jpg"));
            bankInfo.put(u.uid, b);
            u.isAudits = 1;
            return "";
        });
        API.put("getGifts", p -> GIFTS);
        API.put("sendGift", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            // The gift is known by giftId or by the name in its message content; a gift the
            // catalog does not hold costs the price the sender was shown.
            String content = p.getOrDefault("content", "");
            Map<String, Object> gift = GIFTS.stream().filter(g -> g.get("giftId").equals(p.get("giftId"))
                    || content.contains("\"" + g.get("name") + "\"")).findFirst().orElse(null);
            int count = Math.max(1, num(p.get("count"), 1));
            int cost = gift != null ? (Integer) gift.get("cost") * count : num(p.get("price"), -1);
            if (cost < 0) throw new Fail("404", "礼物不存在");
            pay(u, o, cost);
            java.util.regex.Matcher named = java.util.regex.Pattern.compile("\"name\":\"([^\"]*)\"").matcher(content);
            giftLog.add(m("from", u.uid, "to", o.uid, "name", gift != null ? gift.get("name") : named.find() ? named.group(1) : "",
                    "img", gift != null ? gift.get("img") : "", "count", count));
            return message(u, o, 7, content, cost);
        });
        API.put("sendMessage", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            if (blocked(o, u)) throw new Fail("302", "对方已将你拉黑");
            int type = num(p.get("type"), 1);
            String[] kinds = {null, "MSG_TEXT", "MSG_IMG", "MSG_VOICE", "MSG_VIDEO"};
            // Women, and anyone writing to the official account, send for free.
            int fee = "2".equals(u.genderId) || "100000".equals(o.uid) || type >= kinds.length ? 0 : SUB.get(kinds[type]);
            if (u.ycoin < fee) throw new Fail("1000", "Y币不足，请充值");
            pay(u, o, fee);
            // A call invite (12 voice, 13 video) carries the receiver's Y coins: whether they can call back.
            return message(u, o, type, p.getOrDefault("content", ""), type == 12 || type == 13 ? o.ycoin : fee);
        });
        API.put("queryStatus", p -> {
            User u = user(p, "uid");
            List<Object> list = new ArrayList<>();
            for (String uid : p.getOrDefault("uids", "").split(",")) {
                User o = users.get(uid);
                if (o != null) list.add(m("uid", o.uid, "status", o.deleted == 1 ? 0 : o.inCall == 1 || o.isBusy == 1 ? 2 : 1));
            }
            return m("yCoin", u.ycoin, "chatMessage", null, "status", list);
        });
        API.put("setGender", p -> {
            User u = user(p, "uid");
            if (!"0".equals(u.genderId)) throw new Fail("106", "性别已设置，不能修改");
            u.genderId = need(p, "genderId");
            return "";
        });
        API.put("setTags", p -> {
            User u = user(p, "uid");
            u.tagIds = p.getOrDefault("tagIds", "");
            u.tagList = p.getOrDefault("tagList", "");
            return "";
        });
        API.put("updateProfile", p -> {
            User u = user(p, "uid");
            u.nickname = p.getOrDefault("nickname", u.nickname);
            u.userDesc = p.getOrDefault("userDesc", u.userDesc);
            return "";
        });
        API.put("getFollowList", p -> {
            String uid = user(p, "uid").uid;
            List<Object> list = new ArrayList<>();
            for (String key : follows) {
                if (key.startsWith(uid + ">")) list.add(followRow(users.get(key.substring(uid.length() + 1))));
            }
            return list;
        });
        API.put("getFansList", p -> {
            String uid = user(p, "uid").uid;
            List<Object> list = new ArrayList<>();
            for (String key : follows) if (key.endsWith(">" + uid)) list.add(followRow(users.get(key.substring(0, key.indexOf('>')))));
            return list;
        });
        API.put("getVisitors", p -> {
            String uid = user(p, "uid").uid;
            List<Object> list = new ArrayList<>();
            for (String key : visits) if (key.endsWith(">" + uid)) list.add(card(users.get(key.substring(0, key.indexOf('>')))));
            return list;
        });
        API.put("getRankList", p -> {
            user(p, "uid");
            List<User> ranked = new ArrayList<>(users.values());
            ranked.removeIf(x -> x.deleted == 1);
            ranked.sort((a, b) -> Double.compare(b.money, a.money));
            List<Object> list = new ArrayList<>();
            for (User x : ranked) {
                Map<String, Object> row = card(x);
                row.put("money", x.money);
                // the ranking row's sex, and the Y coins earned that rank it
                row.putAll(m("sex", x.genderId, "ycoin", (int) Math.round(x.money * 10)));
                list.add(row);
            }
            return list;
        });
        API.put("report", p -> {
            List<String> images = new ArrayList<>();
            for (int i = 0; p.containsKey("image" + i); i++) images.add(store(Base64.getMimeDecoder().decode(p.get("image" + i)), "jpg"));
            notes.add(m("kind", "report", "uid", user(p, "uid").uid, "otheruid", user(p, "otheruid").uid,
                    "reason", p.getOrDefault("reason", ""), "content", p.getOrDefault("content", ""), "images", images));
            return "";
        });
        API.put("sendFeedback", p -> {
            notes.add(m("kind", "feedback", "uid", user(p, "uid").uid, "content", need(p, "content")));
            return "";
        });
        // The diamond packs on sale: title and price in yuan.
        API.put("getDiamonds", p -> {
            user(p, "uid");
            List<Object> list = new ArrayList<>();
            for (int yuan : new int[]{6, 30, 98, 198, 328, 648}) list.add(m("title", yuan * 10 + "钻", "money", String.valueOf(yuan)));
            return list;
        });
        // Wallet records: type 1 each earning as a red packet (in fen, in the wallet at once), type 2
        // the income by day, type 3 withdrawals, of which the app makes none.
        API.put("getWalletRecords", p -> {
            List<Map<String, Object>> mine = earnings.getOrDefault(user(p, "uid").uid, new ArrayList<>());
            List<Object> list = new ArrayList<>();
            if ("1".equals(p.get("type"))) {
                for (Map<String, Object> e : mine) {
                    list.add(m("date", String.format("%tF %<tR", e.get("time")), "way", "聊天收益",
                            "money", String.valueOf(Math.round((Double) e.get("money") * 100)), "state", "解冻"));
                }
            } else if ("2".equals(p.get("type"))) {
                Map<String, Double> byDay = new LinkedHashMap<>();
                for (Map<String, Object> e : mine) byDay.merge(String.format("%tF", e.get("time")), (Double) e.get("money"), Double::sum);
                byDay.forEach((day, yuan) -> list.add(m("dates", day, "money", String.format("%.1f", yuan))));
            }
            return list;
        });
        // The newest published build; while none is published, the asking version is the newest.
        API.put("checkUpdate", p -> latest != null ? latest : m("versionCode", num(p.get("versionCode"), 0), "versionName", "", "content", "", "url", ""));
        API.put("publishOrder", p -> {
            User u = user(p, "uid");
            String id = String.valueOf(IDS.incrementAndGet());
            // The order's text, pushed (msgType 22) to the publisher and to the users of the other
            // gender, who may rob it; the same text takes it off their lists (23).
            String text = GSON.toJson(m("orderId", id, "uid", u.uid, "nickname", u.nickname, "type", num(p.get("type"), 1)));
            List<String> to = new ArrayList<>(List.of(u.uid));
            for (User o : users.values()) if (o.deleted == 0 && !o.uid.equals(u.uid) && !o.genderId.equals(u.genderId) && !blocked(o, u)) to.add(o.uid);
            dispatches.put(id, m("orderId", id, "uid", u.uid, "type", p.getOrDefault("type", ""), "taker", null, "text", text, "to", to));
            for (String t : to) push(u, t, 22, text);
            return m("orderId", id);
        });
        API.put("robOrder", p -> {
            User u = user(p, "uid");
            Map<String, Object> d = dispatches.get(need(p, "orderId"));
            if (d == null) throw new Fail("404", "订单不存在");
            if (d.get("taker") != null) throw new Fail("409", "订单已被抢");
            if (u.uid.equals(d.get("uid"))) throw new Fail("100", "不能抢自己的订单");
            d.put("taker", u.uid);
            for (Object t : (List<?>) d.get("to")) push(u, (String) t, 23, (String) d.get("text"));
            push(u, (String) d.get("uid"), 21, (String) d.get("text"));
            return m("orderId", d.get("orderId"), "uid", d.get("uid"));
        });
        API.put("getUserGifts", p -> {
            String uid = user(p, "uid").uid, side = "2".equals(p.get("type")) ? "to" : "from";
            Map<Object, Map<String, Object>> byGift = new LinkedHashMap<>();
            for (Map<String, Object> g : giftLog) {
                if (!uid.equals(g.get(side))) continue;
                byGift.computeIfAbsent(g.get("name"), k -> m("name", k, "img", g.get("img"), "count", 0))
                        .merge("count", g.get("count"), (a, b) -> (Integer) a + (Integer) b);
            }
            return new ArrayList<>(byGift.values());
        });
        API.put("createOrder", p -> {
            User u = user(p, "uid");
            // The app's pay type: 1 VIP and 2 diamond VIP (the VIP level bought), 3 and 4 packs of 100 and 300 Y coins.
            int kind = num(need(p, "type"), 0);
            if (kind < 1 || kind > 4) throw new Fail("100", "订单参数错误");
            String type = kind <= 2 ? "vip" : "ycoin";
            int value = kind <= 2 ? kind : kind == 3 ? 100 : 300;
            String id = String.valueOf(IDS.incrementAndGet());
            // Price in fen: 10 Y coins cost 1 yuan, a VIP level 30 yuan a month.
            int amount = type.equals("ycoin") ? value * 10 : value * 3000;
            orders.put(id, m("orderId", id, "uid", u.uid, "type", type, "value", value, "amount", amount, "paid", false));
            // The WeChat pay request of the order, signed with MD5 over its fields in key order.
            Map<String, Object> req = m("noncestr", UUID.randomUUID().toString().replace("-", ""), "package", "Sign=WXPay",
                    "partnerid", "1900000109", "prepayid", "wx" + id, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder fields = new StringBuilder();
            req.forEach((k, v) -> fields.append(k).append('=').append(v).append('&'));
            try {
                byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(fields.append("key=stub").toString().getBytes(StandardCharsets.UTF_8));
                req.put("sign", String.format("%032X", new java.math.BigInteger(1, md5)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            req.putAll(m("orderid", id, "amount", amount));
            return req;
        });
        API.put("queryOrder", p -> {
            Map<String, Object> o = orders.get(need(p, "orderid"));
            if (o == null) throw new Fail("404", "订单不存在");
            return o;
        });
        API.put("getVoiceList", p -> {
            User me = user(p, "uid");
            String gender = "2".equals(me.genderId) ? "1" : "2";
            List<Object> list = new ArrayList<>();
            for (User u : users.values()) {
                if (u.deleted == 1 || !gender.equals(u.genderId) || blocked(u, me) || blocked(me, u)) continue;
                // a user with no picture has none (null), not an empty address
                list.add(m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "age", u.age, "height", u.height,
                        "userDesc", u.userDesc, "nVipVideoPrice", SUB.get("VIDEO_CALL"), "vipVideoPrice", SUB.get("VIDEO_CALL") * 8 / 10,
                        "status", u.inCall == 0 && u.isBusy == 0 ? 1 : 0, "isBusy", u.isBusy | u.inCall));
            }
            return page(list, num(p.get("page"), 1), num(p.get("number"), 12));
        });
        API.put("requestCall", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            if (blocked(o, u)) throw new Fail("302", "对方已将你拉黑");
            // The newest call the other user opened to this one and neither has ended is answered
            // (an invitation taken): both sides get its channel and order.
            Map<String, Object> open = calls.values().stream().filter(c -> o.uid.equals(c.get("uid"))
                    && u.uid.equals(c.get("otheruid")) && c.get("ended") == null).reduce((x, y) -> y).orElse(null);
            if (open != null) return m("orderId", open.get("orderId"), "channel", open.get("channel"), "yprice", open.get("yprice"));
            if (o.isBusy == 1 || o.inCall == 1) throw new Fail("301", "对方忙碌中，请稍后再拨");
            int type = num(p.get("type"), 0);
            // Types 1, 4 and 13 are video calls, 0 and 3 voice calls; type 1 is the free video call.
            boolean video = type == 1 || type == 4 || type == 13;
            int price = type == 1 && u.freeVideo == 1 ? 0 : SUB.get(video ? "VIDEO_CALL" : "VOICE_CALL");
            // A woman's invitation (12, 13) is paid by the man who takes it.
            if (u.ycoin < price && !(type >= 12 && "2".equals(u.genderId))) throw new Fail("122", "Y币不足，请充值");
            String id = String.valueOf(IDS.incrementAndGet());
            calls.put(id, m("orderId", id, "channel", "ch" + id, "uid", u.uid, "otheruid", o.uid, "type", type,
                    "yprice", price, "connected", false, "seconds", 0));
            return m("orderId", id, "channel", "ch" + id, "yprice", price);
        });
        API.put("setCallStatus", p -> {
            User u = user(p, "uid");
            u.inCall = num(need(p, "status"), 0);
            // Leaving a call ends every call of the user.
            if (u.inCall == 0) for (Map<String, Object> c : calls.values()) if (u.uid.equals(c.get("uid")) || u.uid.equals(c.get("otheruid"))) c.put("ended", true);
            return "";
        });
        API.put("getChannelInfo", p -> {
            Map<String, Object> call = calls.values().stream().filter(c -> c.get("channel").equals(p.get("channel"))).findFirst().orElse(null);
            int total = 0;
            if (call != null) for (String k : new String[]{"uid", "otheruid"}) total += users.get(call.get(k)).inCall;
            return m("channel_exist", call != null, "total", total);
        });
        API.put("reportCall", p -> {
            User u = user(p, "uid"), o = user(p, "otheruid");
            String session = need(p, "sessionid");
            Map<String, Object> call = calls.get(session.substring(session.lastIndexOf('_') + 1));
            if (call != null) {
                call.put("connected", true);
                call.put("seconds", Math.max((Integer) call.get("seconds"), num(p.get("calltime"), 0)));
            }
            // Only the payer's report (callType 0) bills a minute; the other side's only records it.
            if ("0".equals(p.get("callType"))) pay(u, o, call != null ? (Integer) call.get("yprice") : num(p.get("ycoin"), 0));
            return m("ycoin", u.ycoin);
        });
        API.put("getThemes", p -> {
            user(p, "uid");
            return THEMES;
        });
        API.put("joinRoom", p -> {
            User u = user(p, "uid");
            int theme = num(need(p, "themeId"), 0);
            if (THEMES.stream().noneMatch(t -> t.get("themeId").equals(theme))) throw new Fail("404", "主题不存在");
            if (u.vipLevel == 0) throw new Fail("408", "开通VIP才能匹配聊天室");
            Map<String, Object> room = matched.remove(u.uid);
            if (room != null) return room;
            String other = waiting.get(theme);
            if (other == null || other.equals(u.uid)) {
                // No partner yet: the user waits on this theme and is told to ask again.
                waiting.put(theme, u.uid);
                throw new Fail("407", "正在匹配，请稍候");
            }
            waiting.remove(theme);
            String roomId = String.valueOf(IDS.incrementAndGet());
            User o = users.get(other);
            matched.put(o.uid, m("roomId", roomId, "themeId", theme, "uid", o.uid, "otheruid", u.uid, "nickname", u.nickname, "avatar", u.avatar));
            return m("roomId", roomId, "themeId", theme, "uid", u.uid, "otheruid", o.uid, "nickname", o.nickname, "avatar", o.avatar);
        });
    }

    private StubServer() {
    }

    /** Starts the server on the port once; later calls do nothing. Its threads are daemons. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port + "/";
        String[][] gifts = {{"1", "玫瑰", "10"}, {"2", "巧克力", "50"}, {"3", "钻戒", "520"}};
        for (String[] g : gifts) GIFTS.add(m("giftId", g[0], "name", g[1], "img", store(PLACEHOLDER, "png"), "cost", Integer.parseInt(g[2])));
        String[] themes = {"聊天", "唱歌", "游戏"};
        for (int i = 0; i < themes.length; i++) THEMES.add(m("themeId", i + 1, "name", themes[i], "logo", store(PLACEHOLDER, "png")));
        // the official account of the customer chat
        User service = new User();
        service.uid = "100000";
        service.nickname = "官方客服";
        service.genderId = "0";
        users.put(service.uid, service);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("stub server on " + base);
        Thread.currentThread().join();
    }

    /** Publishes a build as the newest version, its APK served from files/; null apk withdraws it. For tests only. */
    public static synchronized void publishVersion(int versionCode, String versionName, String content, byte[] apk) {
        latest = apk == null ? null : m("versionCode", versionCode, "versionName", versionName, "content", content, "url", store(apk, "apk"));
    }

    /** A reviewer's verdict on the user's avatar: 2 or 3 rejects it until a new one is uploaded. For tests only. */
    /** Test-only, like markPaid: the server gives the user a free VIP trial. */
    public static synchronized void grantFreeVip(String uid) {
        users.get(uid).vipLevel = 1;
        freeVip.add(uid);
    }

    public static synchronized void reviewAvatar(String uid, int verdict) {
        users.get(uid).avatarVerdict = verdict;
    }

    /** A payment has arrived for the order: the buyer gets its coins or VIP once. For tests only. */
    public static synchronized boolean markPaid(String orderId) {
        Map<String, Object> o = orders.get(orderId);
        if (o == null || (Boolean) o.get("paid")) return false;
        o.put("paid", true);
        User u = users.get(o.get("uid"));
        if ("ycoin".equals(o.get("type"))) u.ycoin += (Integer) o.get("value");
        else u.vipLevel = Math.max((Integer) o.get("value"), u.vipLevel);
        return true;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = readAll(in);
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (StubServer.class) {
                    file = files.get(path.substring(7));
                }
                reply(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            if (path.equals("/web/skilled") || path.equals("/web/cases")) {
                reply(ex, 200, page(path.endsWith("skilled")).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            Object data;
            String code = "0", msg = "";
            try {
                synchronized (StubServer.class) {
                    data = answer(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
            } catch (Fail f) {
                data = null;
                code = f.code;
                msg = f.getMessage();
            }
            reply(ex, 200, GSON.toJson(m("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The skilled hall lists the anchors, the case hall the calls that were answered. */
    private static synchronized String page(boolean skilled) {
        StringBuilder html = new StringBuilder("<html><head><title>").append(skilled ? "技能馆" : "案例馆")
                .append("</title></head><body><ul>");
        if (skilled) {
            for (User u : users.values()) if ("2".equals(u.genderId) && u.deleted == 0) html.append("<li>").append(u.nickname);
        } else {
            for (Map<String, Object> c : calls.values()) if (Boolean.TRUE.equals(c.get("connected")))
                html.append("<li>").append(users.get(c.get("uid")).nickname).append(" — ")
                        .append(users.get(c.get("otheruid")).nickname).append("：").append(c.get("seconds")).append("秒");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static Object answer(String path, String type, byte[] body) {
        if (type != null && type.startsWith("multipart/form-data") && path.equals("/api/uploadFile")) {
            Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
            if (!parts.containsKey("file")) throw new Fail("100", "缺少文件");
            String kind = parts.containsKey("type") ? new String(parts.get("type"), StandardCharsets.UTF_8) : "";
            String name = parts.containsKey("filename") ? new String(parts.get("filename"), StandardCharsets.UTF_8) : "";
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
            return m("url", store(parts.get("file"), ext), "type", kind);
        }
        Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
        if (path.equals("/push/send")) {
            pushes.computeIfAbsent(need(p, "to"), k -> new ArrayList<>())
                    .add(new LinkedHashMap<>(Map.of("from", need(p, "from"), "to", p.get("to"), "content", need(p, "content"))));
            return "";
        }
        if (path.equals("/push/poll")) {
            List<Map<String, String>> pending = pushes.remove(need(p, "uid"));
            return pending == null ? new ArrayList<>() : pending;
        }
        Api api = path.startsWith("/api/") ? API.get(path.substring(5)) : null;
        if (api == null) throw new Fail("404", "接口不存在");
        return api.answer(p);
    }

    // ---- state helpers ----

    private static User newUser(String nickname, String genderId) {
        User u = new User();
        u.uid = String.valueOf(100000 + users.size() + 1);
        u.nickname = nickname.isEmpty() ? "用户" + u.uid : nickname;
        u.genderId = genderId;
        users.put(u.uid, u);
        return u;
    }

    /** A new session for the user; its token is also the chat service token. */
    private static User session(User u) {
        u.token = u.imtoken = UUID.randomUUID().toString();
        sessions.put(u.token, u.uid);
        u.imconfig = Map.of("imtoken", u.token);
        u.rongConfig = Map.of("token", u.token);
        return u;
    }

    private static User user(Map<String, String> p, String key) {
        User u = users.get(need(p, key));
        if (u == null) throw new Fail("104", "用户不存在");
        if (u.deleted == 1) throw new Fail("105", "该账号已注销");
        return u;
    }

    private static boolean blocked(User by, User whom) {
        return blocks.contains(by.uid + ">" + whom.uid);
    }

    /** Moves Y coins from payer to payee; the payee's wallet earns one yuan for every 10. */
    private static void pay(User payer, User payee, int coins) {
        if (payer.ycoin < coins) throw new Fail("122", "Y币不足，请充值");
        payer.ycoin -= coins;
        earn(payee, coins / 10.0);
    }

    private static void earn(User u, double yuan) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.moneyDay)) {
            u.moneyDay = today;
            u.todaymoney = 0;
        }
        u.money += yuan;
        u.todaymoney += yuan;
        if (yuan > 0) earnings.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(m("time", System.currentTimeMillis(), "money", yuan));
    }

    /** Calls received by uid: {made, connected, seconds talked}. */
    private static int[] callTotals(String uid) {
        int[] t = new int[3];
        for (Map<String, Object> c : calls.values()) {
            if (!uid.equals(c.get("otheruid"))) continue;
            t[0]++;
            if ((Boolean) c.get("connected")) t[1]++;
            t[2] += (Integer) c.get("seconds");
        }
        return t;
    }

    /** The sender's copy of a sent message (uid: the receiver) and the Y coins it cost. */
    private static Map<String, Object> message(User from, User to, int type, String content, int fee) {
        return m("chatMessage", m("uid", Long.parseLong(to.uid), "nickName", from.nickname, "avatar", from.avatar, "msgType", type,
                "content", content, "send", true, "sendTime", System.currentTimeMillis() / 1000, "rXcoin", fee), "yCoin", fee);
    }

    /** Queues a server message (msgType, content) from one user for another, as the push service delivers it. */
    private static void push(User from, String to, int type, String content) {
        pushes.computeIfAbsent(to, k -> new ArrayList<>()).add(new LinkedHashMap<>(Map.of("from", from.uid, "to", to, "content",
                GSON.toJson(m("nickName", from.nickname, "avatar", from.avatar, "msgType", type, "content", content,
                        "sendTime", System.currentTimeMillis() / 1000)))));
    }

    private static Map<String, Object> config() {
        return m("isOpen", 1, "incomeSwitch", 1, "chargeEnabled", 1, "showGifEntry", true, "thirdPartyLogin", true);
    }

    private static Map<String, Object> card(User u) {
        return m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "age", u.age, "height", u.height,
                "gender", u.genderId, "tagList", u.tagList, "isBusy", u.isBusy);
    }

    /** A row of the follow lists: the user's card, name, city and photo count. */
    private static Map<String, Object> followRow(User o) {
        Map<String, Object> row = card(o);
        row.putAll(m("name", o.nickname, "cityId", o.city, "picCount", photos.getOrDefault(o.uid, new ArrayList<>()).size()));
        return row;
    }

    /** What viewer sees of other: the profile, whether viewer follows, and the photos. */
    private static Map<String, Object> profile(User viewer, User other) {
        Map<String, Object> d = card(other);
        d.putAll(m("genderId", other.genderId, "city", other.city, "userDesc", other.userDesc, "vipLevel", other.vipLevel,
                "is_follow", follows.contains(viewer.uid + ">" + other.uid) ? 1 : 0, "photoList", photoList(other.uid, viewer.uid)));
        return d;
    }

    /** The owner's photos, isAuth 1 where the viewer owns or has unlocked them. */
    private static List<Object> photoList(String owner, String viewer) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> ph : photos.getOrDefault(owner, new ArrayList<>())) {
            Map<String, Object> copy = new LinkedHashMap<>(ph);
            copy.put("isAuth", owner.equals(viewer) || unlocked.contains(viewer + ">" + ph.get("id")) ? 1 : 0);
            list.add(copy);
        }
        return list;
    }

    private static String store(byte[] bytes, String ext) {
        String name = IDS.incrementAndGet() + "." + ext;
        files.put(name, bytes);
        return base + "files/" + name;
    }

    // ---- plumbing ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail("100", "缺少参数" + key);
        return v;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static List<Object> page(List<Object> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** Parts of a multipart body by field name; a file part's name also gives "filename". */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            String content = part.substring(headEnd + 4, part.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) parts.put("filename", file.group(1).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
