/*
 * Wraps every backend endpoint as a one-line static method that names the endpoint and fixes the
 * callback's type. post builds a form body, dropping null values and adding the install channel.
 * send POSTs that body and splits the JSON answer into success data or a refusal code. post then
 * parses the data into the type argument of the callback's class and delivers it on the main
 * thread. Answers of getAppConfig and getCommonConfig also refresh the static config switches.
 * uploadFile and getChannelInfo bypass post: the first streams a multipart body with progress, the
 * second hands back the raw body.
 */
package com.midalio.android.fate_it.net.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.Avatar;
import com.midalio.android.fate_it.bean.AvatarAudit;
import com.midalio.android.fate_it.bean.BRBindInf;
import com.midalio.android.fate_it.bean.BlackListBean;
import com.midalio.android.fate_it.bean.CommonConfig;
import com.midalio.android.fate_it.bean.DeleteBean;
import com.midalio.android.fate_it.bean.IdBankInfo;
import com.midalio.android.fate_it.bean.Mine;
import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.bean.RoomInfo;
import com.midalio.android.fate_it.bean.ThemeBean;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.bean.UserGift;
import com.midalio.android.fate_it.bean.UserInfo;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.bean.VideoTotal;
import com.midalio.android.fate_it.bean.VoiceBean;
import com.midalio.android.fate_it.bean.Wallet;
import com.midalio.android.fate_it.net.HttpClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.net.callback.UploadCallback;
import com.midalio.android.fate_it.net.callback.UploadProgress;
import com.midalio.android.fate_it.ui.VideoChatViewActivity.ChannelListener;
import com.ralrarix.xl.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * The app's backend API. Every call is a form POST to {base}api/{name}, answered with
 * {"code":"0","msg":"","data":…}; any other code is a refusal carrying the server's message. The
 * base is the string resource api_base (this machine), or the system property api.base when set.
 */
public class ApiClient {

    /** onFailure code when the server could not be reached or its answer could not be read. */
    public static final String NETWORK_ERROR = "-1";

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    /** Install channel, sent with every later request. */
    public static String channel;
    // Switches of the server's config, set from the answers of getAppConfig and getCommonConfig.
    public static boolean thirdPartyLoginEnabled;
    public static int incomeSwitch;
    public static int isOpen;
    public static int chargeEnabled;
    public static boolean showGifEntry;
    public static long bagTime;
    public static boolean bagGift;

    /**
     * One Gson instance serves all parsing, and it is used from OkHttp worker threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Posts callbacks to the main thread, so onResponse and onFailure may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Each wrapper only chooses the endpoint; the parsed type comes from the callback's anonymous
     * subclass, not from this signature. For example, new ResponseCallback<UserBean>() {} gets a
     * UserBean.
     */
    public static void register(Map<String, String> params, ResponseCallback<UserBean> cb) { post("register", params, cb); }
    public static void login(Map<String, String> params, ResponseCallback<UserBean> cb) { post("login", params, cb); }
    public static void thirdPartyLogin(Map<String, String> params, ResponseCallback<UserBean> cb) { post("thirdPartyLogin", params, cb); }
    public static void getUserInfo(Map<String, String> params, ResponseCallback<UserBean> cb) { post("getUserInfo", params, cb); }
    public static <T> void changePassword(Map<String, String> params, ResponseCallback<T> cb) { post("changePassword", params, cb); }
    public static void cancelAccount(Map<String, String> params, ResponseCallback<String> cb) { post("cancelAccount", params, cb); }
    public static void checkDeleted(Map<String, String> params, ResponseCallback<DeleteBean> cb) { post("checkDeleted", params, cb); }
    public static void checkInstallChannel(Map<String, String> params, ResponseCallback<String> cb) { post("checkInstallChannel", params, cb); }
    public static void reportInstallChannel(Map<String, String> params, ResponseCallback<String> cb) { post("reportInstallChannel", params, cb); }
    public static void uploadDeviceUuid(Map<String, String> params, ResponseCallback<String> cb) { post("uploadDeviceUuid", params, cb); }
    public static void reportInstall(Map<String, String> params, ResponseCallback<String> cb) { post("reportInstall", params, cb); }
    public static void uploadLocation(Map<String, String> params, ResponseCallback<String> cb) { post("uploadLocation", params, cb); }
    /**
     * Takes no caller parameters, so the form holds at most the install channel; its answer
     * updates the config switches even with a null callback.
     */
    public static void getAppConfig(ResponseCallback<String> cb) { post("getAppConfig", Collections.<String, String>emptyMap(), cb); }
    public static void getCommonConfig(Map<String, String> params, ResponseCallback<CommonConfig> cb) { post("getCommonConfig", params, cb); }
    public static void getUserList(Map<String, String> params, ListCallback<UserInfo> cb) { post("getUserList", params, cb); }
    public static void getAvatarAudit(Map<String, String> params, ResponseCallback<AvatarAudit> cb) { post("getAvatarAudit", params, cb); }
    public static void getMineInfo(Map<String, String> params, ResponseCallback<Mine> cb) { post("getMineInfo", params, cb); }
    public static void getBindInfo(Map<String, String> params, ResponseCallback<BRBindInf> cb) { post("getBindInfo", params, cb); }
    public static void uploadAvatar(Map<String, String> params, ResponseCallback<Avatar> cb) { post("uploadAvatar", params, cb); }
    public static <T> void uploadPhoto(Map<String, String> params, ResponseCallback<T> cb) { post("uploadPhoto", params, cb); }
    public static <T> void getPhotos(Map<String, String> params, ListCallback<T> cb) { post("getPhotos", params, cb); }
    public static void unlockPhoto(Map<String, String> params, ResponseCallback<String> cb) { post("unlockPhoto", params, cb); }
    public static <T> void uploadVideo(Map<String, String> params, ResponseCallback<T> cb) { post("uploadVideo", params, cb); }
    public static void getVideoList(Map<String, String> params, ListCallback<VideoBean> cb) { post("getVideoList", params, cb); }
    public static void updateBusyStatus(Map<String, String> params, ResponseCallback<String> cb) { post("updateBusyStatus", params, cb); }
    public static void getCloseStatus(Map<String, String> params, ResponseCallback<String> cb) { post("getCloseStatus", params, cb); }
    public static void switchCloseStatus(Map<String, String> params, ResponseCallback<String> cb) { post("switchCloseStatus", params, cb); }
    public static void getOtherDetail(Map<String, String> params, ResponseCallback<OtherDetail> cb) { post("getOtherDetail", params, cb); }
    public static <T> void searchUser(Map<String, String> params, ResponseCallback<T> cb) { post("searchUser", params, cb); }
    /**
     * Posts to the same setFollow endpoint as setFollow below.
     */
    public static void reportFollow(Map<String, String> params, ResponseCallback<String> cb) { post("setFollow", params, cb); }
    public static void setFollow(Map<String, String> params, ResponseCallback<String> cb) { post("setFollow", params, cb); }
    public static <T> void setBlackList(Map<String, String> params, ResponseCallback<T> cb) { post("setBlackList", params, cb); }
    public static void getBlackList(Map<String, String> params, ListCallback<BlackListBean> cb) { post("getBlackList", params, cb); }
    public static void getAccount(Map<String, String> params, ResponseCallback<Acount> cb) { post("getAccount", params, cb); }
    public static void getWallet(Map<String, String> params, ResponseCallback<Wallet> cb) { post("getWallet", params, cb); }
    /**
     * Posts to the same getWallet endpoint as getWallet above.
     */
    public static void getWalletAudit(Map<String, String> params, ResponseCallback<Wallet> cb) { post("getWallet", params, cb); }
    public static void getIdBankInfo(Map<String, String> params, ResponseCallback<IdBankInfo> cb) { post("getIdBankInfo", params, cb); }
    public static void submitIdBankInfo(Map<String, String> params, ResponseCallback<String> cb) { post("submitIdBankInfo", params, cb); }
    public static <T> void getGifts(Map<String, String> params, ListCallback<T> cb) { post("getGifts", params, cb); }
    public static <T> void sendGift(Map<String, String> params, ResponseCallback<T> cb) { post("sendGift", params, cb); }
    public static void getUserGifts(Map<String, String> params, ListCallback<UserGift> cb) { post("getUserGifts", params, cb); }
    public static <T> void createOrder(Map<String, String> params, ResponseCallback<T> cb) { post("createOrder", params, cb); }
    public static <T> void queryOrder(Map<String, String> params, ResponseCallback<T> cb) { post("queryOrder", params, cb); }
    public static <T> void sendMessage(Map<String, String> params, ResponseCallback<T> cb) { post("sendMessage", params, cb); }
    public static <T> void queryStatus(Map<String, String> params, ResponseCallback<T> cb) { post("queryStatus", params, cb); }
    public static void setGender(Map<String, String> params, ResponseCallback<String> cb) { post("setGender", params, cb); }
    public static void setTags(Map<String, String> params, ResponseCallback<String> cb) { post("setTags", params, cb); }
    /**
     * Calls getUserInfo like getUserInfo above, but with a String callback, so data arrives as
     * JSON text instead of a UserBean.
     */
    public static void getProfile(Map<String, String> params, ResponseCallback<String> cb) { post("getUserInfo", params, cb); }
    public static void updateProfile(Map<String, String> params, ResponseCallback<String> cb) { post("updateProfile", params, cb); }
    public static <T> void getFollowList(Map<String, String> params, ListCallback<T> cb) { post("getFollowList", params, cb); }
    public static <T> void getFansList(Map<String, String> params, ListCallback<T> cb) { post("getFansList", params, cb); }
    public static <T> void getVisitors(Map<String, String> params, ListCallback<T> cb) { post("getVisitors", params, cb); }
    public static <T> void getRankList(Map<String, String> params, ListCallback<T> cb) { post("getRankList", params, cb); }
    public static void report(Map<String, String> params, ResponseCallback<String> cb) { post("report", params, cb); }
    public static void sendFeedback(Map<String, String> params, ResponseCallback<String> cb) { post("sendFeedback", params, cb); }
    public static <T> void getDiamonds(Map<String, String> params, ListCallback<T> cb) { post("getDiamonds", params, cb); }
    public static <T> void getWalletRecords(Map<String, String> params, ListCallback<T> cb) { post("getWalletRecords", params, cb); }
    public static void checkUpdate(Map<String, String> params, ResponseCallback<String> cb) { post("checkUpdate", params, cb); }
    public static void publishOrder(Map<String, String> params, ResponseCallback<String> cb) { post("publishOrder", params, cb); }
    public static void robOrder(Map<String, String> params, ResponseCallback<String> cb) { post("robOrder", params, cb); }
    public static void getVoiceList(Map<String, String> params, ListCallback<VoiceBean> cb) { post("getVoiceList", params, cb); }
    public static void requestCall(Map<String, String> params, ResponseCallback<String> cb) { post("requestCall", params, cb); }
    /** Accepting a call invitation: the same server call as requestCall. */
    public static void startCall(Map<String, String> params, ResponseCallback<String> cb) { post("requestCall", params, cb); }
    public static void reportCall(Map<String, String> params, ResponseCallback<String> cb) { post("reportCall", params, cb); }
    public static void getVideoTotal(Map<String, String> params, ResponseCallback<VideoTotal> cb) { post("getVideoTotal", params, cb); }
    public static void getThemes(Map<String, String> params, ListCallback<ThemeBean> cb) { post("getThemes", params, cb); }
    public static void joinRoom(Map<String, String> params, ResponseCallback<RoomInfo> cb) { post("joinRoom", params, cb); }

    /** The current user pays to open a private image (kind 1) or video (kind 2) sent by uid. */
    public static void viewPrivateMedia(long uid, int kind, ResponseCallback<String> cb) {
        // currentUser returns a fresh mutable map, so adding the partner and the kind here is
        // allowed.
        Map<String, String> params = currentUser();
        params.put("otheruid", String.valueOf(uid));
        params.put("type", String.valueOf(kind));
        post("viewPrivateMedia", params, cb);
    }

    /** Marks the current user as in a call (1) or out of it (0). */
    public static void setCallStatus(int status) {
        Map<String, String> params = currentUser();
        params.put("status", String.valueOf(status));
        // With no callback, the server's answer and any failure are dropped.
        post("setCallStatus", params, null);
    }

    /** Answers the whole JSON body, whose "data" holds channel_exist and total. */
    public static void getChannelInfo(String channelId, final ChannelListener listener) {
        Map<String, String> params = new HashMap<>();
        // Because params already has a "channel" key, form does not add the install channel to
        // this request.
        params.put("channel", channelId);
        // Uses send directly, so no type parsing happens, and onFailure gets only the message,
        // never the code.
        send("getChannelInfo", form(params), new Reply() {
            public void ok(JsonElement data, final String body) {
                // body is the whole JSON text, not just data.
                MAIN.post(() -> listener.onSuccess(body));
            }

            public void fail(String code, final String msg) {
                MAIN.post(() -> listener.onFailure(msg));
            }
        });
    }

    /** Sends a file as multipart; the server stores it and answers its URL (UploadProgress.getUrl). */
    public static void uploadFile(String path, String type, final UploadCallback cb) {
        // The body writer updates progress per chunk and the reply stores the URL on it, so every
        // callback receives the same object.
        final UploadProgress progress = new UploadProgress(path);
        final File file = new File(path);
        RequestBody fileBody = new RequestBody() {
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            // Declaring the length lets OkHttp send a Content-Length for the file part.
            public long contentLength() {
                return file.length();
            }

            // Runs on the OkHttp worker thread while the request is being written.
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length(), sent = 0;
                byte[] buf = new byte[65536];
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        sink.write(buf, 0, n);
                        sent += n;
                        progress.setProgress(sent, total);
                        // Fraction of the file sent, from 0 to 1. A 150,000-byte file read in full
                        // 65,536-byte chunks gives about 0.437, then 0.874, then 1.0. An empty
                        // file skips the loop, so there is no division by zero.
                        final double overall = sent / (double) total;
                        // overall is captured per chunk, so each posted update carries its own
                        // value.
                        MAIN.post(() -> cb.onProgress(progress, overall));
                    }
                }
            }
        };
        // This multipart body does not pass through form, so neither the uid nor the install
        // channel is added.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(), fileBody).build();
        send("uploadFile", body, new Reply() {
            public void ok(JsonElement data, String raw) {
                // The URL is stored on progress before onSuccess is posted, so the callback can
                // read it with getUrl.
                progress.setUrl(data.getAsJsonObject().get("url").getAsString());
                MAIN.post(() -> cb.onSuccess(progress));
            }

            public void fail(final String code, final String msg) {
                int n;
                try {
                    // Network failures arrive as "-1" and server codes as strings; a code that is
                    // not an integer also becomes -1.
                    n = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    n = -1;
                }
                final int errorCode = n;
                MAIN.post(() -> cb.onError(progress, errorCode, msg));
            }
        });
    }

    /**
     * Requires a logged-in user, and returns a new HashMap each time so callers can add their own
     * keys.
     */
    private static Map<String, String> currentUser() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserManager().getUser().getUid());
        return params;
    }

    /** The server's answer, on the worker thread. */
    private interface Reply {
        /**
         * data is the answer's "data" member, null when it is absent; body is the full response
         * text.
         */
        void ok(JsonElement data, String body);

        void fail(String code, String msg);
    }

    static String base() {
        String base = System.getProperty("api.base");
        if (base == null) {
            base = App.getAppContext().getString(R.string.api_base);
        }
        // Adds a missing trailing slash so "api/" is never glued onto the last path segment; a
        // base ending in "/x" becomes "/x/", and then "/x/api/login".
        return base.endsWith("/") ? base : base + "/";
    }

    private static RequestBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Keys with null values are left out rather than sent empty.
            if (e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        // The install channel goes on every form request once it is set, unless the caller sent
        // its own "channel", which wins.
        if (channel != null && !params.containsKey("channel")) {
            form.add("channel", channel);
        }
        return form.build();
    }

    private static void send(String name, RequestBody body, final Reply reply) {
        Request request = new Request.Builder().url(base() + "api/" + name).post(body).build();
        HttpClient.CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(okhttp3.Call call, IOException e) {
                // A connection failure, timeout or cancellation becomes NETWORK_ERROR with a fixed
                // message asking the user to check the network.
                reply.fail(NETWORK_ERROR, "网络连接失败，请检查网络");
            }

            public void onResponse(okhttp3.Call call, Response response) {
                String text;
                JsonObject answer;
                try {
                    // Reads the whole body into memory; a body that is not a JSON object also
                    // lands in the catch below.
                    text = response.body().string();
                    answer = JsonParser.parseString(text).getAsJsonObject();
                } catch (Exception e) {
                    reply.fail(NETWORK_ERROR, "服务器返回数据错误");
                    return;
                } finally {
                    // The body has been fully read by this point, so the connection is released
                    // before the answer is examined.
                    response.close();
                }
                String code = answer.get("code").getAsString();
                // getAsString turns both the string "0" and the number 0 into "0", so either form
                // counts as success.
                if ("0".equals(code)) {
                    reply.ok(answer.get("data"), text);
                } else {
                    // A refusal passes on the server's own code string and message.
                    reply.fail(code, answer.get("msg").getAsString());
                }
            }
        });
    }

    /** Parses "data" into the callback's type argument and delivers it; a null callback ignores the answer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void post(final String name, Map<String, String> params, final Object cb) {
        send(name, form(params), new Reply() {
            public void ok(JsonElement data, String body) {
                // Config answers refresh the static switches before anything else, even when no
                // callback was given.
                if (data != null && data.isJsonObject() && (name.equals("getAppConfig") || name.equals("getCommonConfig"))) {
                    applyConfig(data.getAsJsonObject());
                }
                if (cb == null) {
                    return;
                }
                final Object value;
                try {
                    // Data whose shape does not match the callback's type throws here, and it is
                    // reported to the callback as a data error.
                    value = parse(data, cb);
                } catch (RuntimeException e) {
                    fail(NETWORK_ERROR, "服务器返回数据错误");
                    return;
                }
                if (cb instanceof ListCallback) {
                    final ListCallback list = (ListCallback) cb;
                    // onAsyncResponse runs first, on the worker thread, so heavy work such as
                    // storing the result can finish before onResponse is posted to the main
                    // thread.
                    list.onAsyncResponse((java.util.List) value);
                    MAIN.post(() -> list.onResponse((java.util.List) value));
                } else {
                    final ResponseCallback one = (ResponseCallback) cb;
                    one.onAsyncResponse(value);
                    MAIN.post(() -> one.onResponse(value));
                }
            }

            public void fail(final String code, final String msg) {
                // With a null callback, failures are dropped silently.
                if (cb instanceof ListCallback) {
                    MAIN.post(() -> ((ListCallback) cb).onFailure(code, msg));
                } else if (cb != null) {
                    MAIN.post(() -> ((ResponseCallback) cb).onFailure(code, msg));
                }
            }
        });
    }

    private static Object parse(JsonElement data, Object cb) {
        Type type = typeArgument(cb);
        if (cb instanceof ListCallback) {
            // For list callbacks, missing or JSON-null data becomes an empty list, so onResponse
            // gets a non-null list on success.
            if (data == null || data.isJsonNull()) {
                return new java.util.ArrayList<>();
            }
            return GSON.fromJson(data, TypeToken.getParameterized(java.util.List.class, type).getType());
        }
        if (data == null || data.isJsonNull()) {
            // A single-value callback gets null for missing or null data.
            return null;
        }
        if (type == String.class) {
            // A primitive gives its text, and an object or array gives its JSON. For example, "ok"
            // becomes ok and {"a":1} stays {"a":1}.
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        return GSON.fromJson(data, type);
    }

    /** T of the ResponseCallback/ListCallback the callback's class extends; String when not stated. */
    private static Type typeArgument(Object cb) {
        // Walks up from the callback's own class, so a subclass of a subclass still resolves. For
        // B extends A and A extends ResponseCallback<Mine>, B's superclass A is not parameterized,
        // so the loop moves on to A and finds Mine.
        for (Class<?> c = cb.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type raw = ((ParameterizedType) t).getRawType();
                if (raw == ResponseCallback.class || raw == ListCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    // A type variable or wildcard cannot guide Gson, so it falls back to String; a
                    // parameterized type such as List<UserInfo> is kept.
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : String.class;
                }
            }
        }
        // Reached when no parameterized ResponseCallback or ListCallback appears in the chain, for
        // example with a raw subclass.
        return String.class;
    }

    /**
     * Only keys present in the answer overwrite a switch; others keep their earlier values, so
     * each config call can set a subset. This runs on the worker thread.
     */
    private static void applyConfig(JsonObject c) {
        if (c.has("isOpen")) isOpen = c.get("isOpen").getAsInt();
        if (c.has("incomeSwitch")) incomeSwitch = c.get("incomeSwitch").getAsInt();
        if (c.has("chargeEnabled")) chargeEnabled = c.get("chargeEnabled").getAsInt();
        if (c.has("showGifEntry")) showGifEntry = c.get("showGifEntry").getAsBoolean();
        if (c.has("thirdPartyLogin")) thirdPartyLoginEnabled = c.get("thirdPartyLogin").getAsBoolean();
        if (c.has("bag_time")) bagTime = c.get("bag_time").getAsLong();
        if (c.has("bag_gift")) bagGift = c.get("bag_gift").getAsBoolean();
    }
}
