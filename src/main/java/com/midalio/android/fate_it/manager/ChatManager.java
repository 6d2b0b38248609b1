/*
 * Keeps the logged-in user's whole chat state in memory in a lazily created singleton: per-user
 * message lists, conversations ordered by last activity, the total unread count and the listeners.
 * Each send goes to the server first, and only its answer is pushed to the receiver and stored;
 * media sends upload their files first. Incoming push messages are filtered for blocked users,
 * stored, counted as unread unless their chat is open, and dispatched. init must run after login,
 * because it and every send read the current user's uid. Nothing is persisted.
 */
package com.midalio.android.fate_it.manager;

import android.content.Context;

import com.chatservice.android.push.provider.PushHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.api.NotifyManager;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.GiftItem;
import com.midalio.android.fate_it.bean.Mail;
import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.net.callback.UploadCallback;
import com.midalio.android.fate_it.net.callback.UploadProgress;

import io.rong.imkit.CallMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat client: the conversations, their messages and unread counts, and the listeners. Every
 * send is first recorded and charged by the server (its answer holds the message and the fee), then
 * handed to the push service, which delivers it to the other user; received messages come back from
 * the push service, are stored and reach the listeners.
 */
public class ChatManager implements PushHelper.Listener {
    /** Message types, as the mail lists show them. */
    public static final int TYPE_TEXT = 1, TYPE_IMAGE = 2, TYPE_VOICE = 3, TYPE_VIDEO = 4, TYPE_GIFT = 7,
            TYPE_SAY_HI = 8, TYPE_VIDEO_CALL = 101;

    /** Told when the total of unread messages changes. */
    public interface ChatStateListener {
        void onUnreadCountChanged(int count);
    }

    /** A ChatManagerListener that also implements this is told of text messages. */
    public interface ChatMessageListener {
        void onTextMessage(ChatMessage message);
    }

    /** Told of every message received, and of every message sent except gifts. */
    public interface ChatManagerListener {
        void onNewMessage(ChatMessage message);
    }

    /** The result of a send: the server's answer, or its error code (122: not enough Y coins). */
    public interface SendListener {
        void onSendSuccess(ChatMessageResponse response);

        void onSendError(ChatMessage message, int errorCode, String errorMessage);
    }

    /**
     * Created on the first getInstance call, which is synchronized so that two threads can't
     * create two instances.
     */
    private static ChatManager instance;

    private final Gson gson = new Gson();
    /**
     * Both listener lists are copied before notifying, so a listener may remove itself while being
     * told.
     */
    private final List<ChatStateListener> stateListeners = new ArrayList<>();
    private final List<ChatManagerListener> listeners = new ArrayList<>();
    /** The conversations in the fields of Mail, most recent last. */
    private final Map<Long, JsonObject> mails = new LinkedHashMap<>();
    /**
     * Keyed by the other user's uid, in arrival order, with no cap on size.
     */
    private final Map<Long, List<ChatMessage>> messages = new HashMap<>();
    /**
     * Never negative, because setUnreadCount clamps it at 0.
     */
    private int unreadCount;
    /**
     * Grows by one per stored message and is written into the conversation, which gives a strict
     * order even when timestamps are equal.
     */
    private long seq;
    private long currentChatUid;
    /** 1 while the main screen is in front, 2 while it is paused. */
    private int state;
    /**
     * Held weakly so a closed screen can be collected; context() falls back to the application
     * context.
     */
    private WeakReference<Context> context;
    /**
     * Receives the results of call records; it may be null, which send tolerates.
     */
    private SendListener callback;

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /** Connects the logged-in user to the push service and starts receiving. */
    public void init(Context context) {
        bindContext(context);
        // The push service is keyed by the user's uid, so a user must be logged in.
        PushHelper.init(context.getApplicationContext(), myUid());
        PushHelper.setListener(this);
    }

    /** Drops every conversation and stops receiving. */
    public void logout(Context context) {
        // Unregistering first stops incoming messages from refilling the maps while they are
        // cleared.
        PushHelper.setListener(null);
        mails.clear();
        messages.clear();
        currentChatUid = 0;
        // Goes through setUnreadCount so the state listeners see the 0.
        setUnreadCount(0);
    }

    /** The screen in front; notifications are built with it. */
    public void bindContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    /** The listener for sends that come without one (call records). */
    public void setCallback(SendListener callback) {
        this.callback = callback;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void addStateListener(ChatStateListener listener) {
        // Duplicates are ignored, so a listener is told once per change however often it was
        // added.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(ChatStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addListener(ChatManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChatManagerListener listener) {
        listeners.remove(listener);
    }

    /** The open chat; its messages raise no unread count. 0 when none is open. */
    public void setCurrentChatUid(long uid) {
        currentChatUid = uid;
    }

    public long getCurrentChatUid() {
        return currentChatUid;
    }

    /** The messages of the open chat, oldest first. */
    public List<ChatMessage> getMessages() {
        List<ChatMessage> list = messages.get(currentChatUid);
        // Returns a copy each time, so changes to the returned list don't reach the stored
        // messages.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The conversations, one per user. */
    public List<Mail> getMails() {
        List<Mail> list = new ArrayList<>();
        for (JsonObject mail : mails.values()) {
            // Each conversation becomes a new Mail, in map order with the last active conversation
            // last.
            list.add(gson.fromJson(mail, Mail.class));
        }
        return list;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        // A drop below zero, such as 2 - 5, gives 0 rather than -3. Listeners are told even when
        // the value didn't change.
        unreadCount = Math.max(count, 0);
        for (ChatStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onUnreadCountChanged(unreadCount);
        }
    }

    /** Marks the conversation with uid read and lowers the total by its unread count. */
    public void clearUnread(String uid) {
        // uid must be numeric, since Long.parseLong throws otherwise. An unknown conversation does
        // nothing.
        JsonObject mail = mails.get(Long.parseLong(uid));
        // Only a conversation with unread messages lowers the total: 3 unread out of a total of 10
        // leaves 7.
        if (mail != null && mail.get("unReadNum").getAsInt() > 0) {
            int count = mail.get("unReadNum").getAsInt();
            mail.addProperty("unReadNum", 0);
            setUnreadCount(unreadCount - count);
        }
    }

    /** Drops the conversation and its messages; the caller has already lowered the total. */
    public void deleteConversation(long uid) {
        mails.remove(uid);
        messages.remove(uid);
    }

    /** A text message; empty text says hi. */
    public void sendMessage(long uid, String text, SendListener listener) {
        // text must not be null. Empty text goes out as type 8 with empty content.
        send(uid, text.isEmpty() ? TYPE_SAY_HI : TYPE_TEXT, text, null, listener);
    }

    /** A voice (12) or video (13) call invitation. */
    public void sendInvite(long uid, String text, int type, SendListener listener) {
        send(uid, type, text, null, listener);
    }

    /** The record of a finished call, sent to the call's target. */
    public void sendMessage(CallMessage message) {
        // The target id must be a numeric uid. The call's content is serialized with Gson, and the
        // result goes to the listener set by setCallback.
        send(Long.parseLong(message.getTargetId()), TYPE_VIDEO_CALL, gson.toJson(message.getContent()), null,
                callback);
    }

    /** A gift, charged by the server at price; 122 comes back when the coins are short. */
    public void sendGift(long uid, GiftItem item, int price, int index, SendListener listener) {
        JSONObject content = new JSONObject();
        try {
            // Builds the same shape GiftMessage parses, so the receiver can read it back.
            content.put("gift", new JSONObject().put("img", item.getImg()).put("name", item.getName()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HashMap<String, String> extra = new HashMap<>();
        // price and index go out as extra request parameters beside the common ones.
        extra.put("price", String.valueOf(price));
        extra.put("index", String.valueOf(index));
        send(uid, TYPE_GIFT, content.toString(), extra, listener);
    }

    public void sendImage(long uid, String path, boolean secure, UploadCallback callback) {
        // Sends only after the upload succeeds, with content holding url and secure. Upload and
        // send errors both reach callback.onError.
        upload(path, "image", callback, (progress, url) ->
                sendUploaded(uid, TYPE_IMAGE, json("url", url, "secure", secure), progress, callback));
    }

    public void sendVoice(long uid, String path, int seconds, UploadCallback callback) {
        // Content holds url and duration in seconds, the same keys as a video without its
        // thumbnail.
        upload(path, "voice", callback, (progress, url) ->
                sendUploaded(uid, TYPE_VOICE, json("url", url, "duration", seconds), progress, callback));
    }

    /** Uploads the video, then its thumbnail, then sends both URLs. */
    public void sendVideo(long uid, String path, String thumbnail, int seconds, UploadCallback callback) {
        // The thumbnail upload starts only after the video's url is known. Progress from both
        // uploads reaches the same callback, and the final result carries the video's progress
        // object.
        upload(path, "video", callback, (progress, url) -> upload(thumbnail, "image", callback,
                (thumbProgress, thumbUrl) -> {
                    JSONObject content = json("url", url, "duration", seconds);
                    try {
                        content.put("thumbnail", thumbUrl);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    sendUploaded(uid, TYPE_VIDEO, content, progress, callback);
                }));
    }

    /** Asks the server for the state of the users in the comma separated list. */
    public void queryStatus(String uids, String type, SendListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", myUid());
        params.put("uids", uids);
        params.put("type", type);
        // The answer is passed on unchanged; nothing is stored or dispatched.
        ApiClient.queryStatus(params, new ResponseCallback<ChatMessageResponse>() {
            @Override
            public void onResponse(ChatMessageResponse response) {
                listener.onSendSuccess(response);
            }

            @Override
            public void onAsyncResponse(ChatMessageResponse response) {
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // A failed query has no message to report, so null is passed.
                listener.onSendError(null, code(errorCode), errorMessage);
            }
        });
    }

    /** A message from the push service, on the main looper. */
    @Override
    public void onMessage(String fromUid, String contentJson) {
        // A blocked sender's message is dropped before parsing: nothing is stored, counted or
        // dispatched.
        if (MailReadManager.getInstance().isBlocked(fromUid)) {
            return;
        }
        long uid = Long.parseLong(fromUid);
        // uid and send are overwritten, so the message is always filed under the sender and
        // treated as received, whatever the pushed JSON said.
        JsonObject json = JsonParser.parseString(contentJson).getAsJsonObject();
        json.addProperty("uid", uid);
        json.addProperty("send", false);
        ChatMessage message = gson.fromJson(json, ChatMessage.class);
        int type = message.getMsgType();
        // order messages only reach the listeners
        if (type != 21 && type != 22 && type != 23) {
            store(message);
            if (uid != currentChatUid) {
                // store has just put this conversation, so the lookup is never null here.
                JsonObject mail = mails.get(uid);
                mail.addProperty("unReadNum", mail.get("unReadNum").getAsInt() + 1);
                // The conversation's count and the total each rise by one; messages of the open
                // chat raise neither.
                setUnreadCount(unreadCount + 1);
                if (state == 2) {
                    // Built with the bound screen, or with the application context once that
                    // screen is gone.
                    NotifyManager.getInstance().notify(context(), message);
                }
            }
        }
        // Every message that isn't blocked reaches the listeners, whether or not it was stored.
        dispatch(message);
    }

    private void send(long uid, int type, String content, HashMap<String, String> extra,
                      SendListener listener) {
        // Parameters common to every send; extra may add to them or overwrite them.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", myUid());
        params.put("otheruid", String.valueOf(uid));
        params.put("type", String.valueOf(type));
        params.put("content", content);
        if (extra != null) {
            params.putAll(extra);
        }
        ResponseCallback<ChatMessageResponse> charged = new ResponseCallback<ChatMessageResponse>() {
            @Override
            public void onResponse(ChatMessageResponse response) {
                // the answer is the sender's copy (uid: the receiver, send: true); the receiver's
                // copy names the sender
                ChatMessage message = response.getChatMessage();
                // Converted to a tree so uid and send can be replaced without changing the stored
                // message.
                JsonObject copy = gson.toJsonTree(message).getAsJsonObject();
                copy.addProperty("uid", Long.parseLong(myUid()));
                copy.addProperty("send", false);
                // Pushed only after the server accepted it, so a failed charge never reaches the
                // receiver, whose onMessage then files it under this user.
                PushHelper.send(String.valueOf(uid), copy.toString());
                // The stored copy is the server's, filed under the receiver's uid with send true.
                store(message);
                // the gift's sender shows it from the answer
                if (type != TYPE_GIFT) {
                    dispatch(message);
                }
                // listener may be null, as for call records before setCallback; the message is
                // stored and pushed anyway.
                if (listener != null) {
                    listener.onSendSuccess(response);
                }
            }

            @Override
            public void onAsyncResponse(ChatMessageResponse response) {
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (listener != null) {
                    // On failure nothing is stored, pushed or dispatched, and a code that isn't a
                    // number becomes -1.
                    listener.onSendError(null, code(errorCode), errorMessage);
                }
            }
        };
        // Gifts use their own request; every other type, invites and call records included, goes
        // through sendMessage.
        if (type == TYPE_GIFT) {
            ApiClient.sendGift(params, charged);
        } else {
            ApiClient.sendMessage(params, charged);
        }
    }

    private void sendUploaded(long uid, int type, JSONObject content, UploadProgress progress,
                              UploadCallback callback) {
        // Reports the send's result through the upload callback, so the caller follows upload and
        // send through one interface with the upload's progress object.
        send(uid, type, content.toString(), null, new SendListener() {
            @Override
            public void onSendSuccess(ChatMessageResponse response) {
                callback.onSuccess(progress);
            }

            @Override
            public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                callback.onError(progress, errorCode, errorMessage);
            }
        });
    }

    /**
     * The step that runs with the url after an upload; it lets sendVideo chain two uploads.
     */
    private interface Uploaded {
        void onUrl(UploadProgress progress, String url);
    }

    private void upload(String path, String type, UploadCallback callback, Uploaded next) {
        ApiClient.uploadFile(path, type, new UploadCallback() {
            @Override
            public void onProgress(UploadProgress progress, double percent) {
                callback.onProgress(progress, percent);
            }

            @Override
            public void onSuccess(UploadProgress progress) {
                // Only success moves to the next step, with the url the upload returned; progress
                // and errors go straight to the caller.
                next.onUrl(progress, progress.getUrl());
            }

            @Override
            public void onError(UploadProgress progress, int errorCode, String errorMessage) {
                callback.onError(progress, errorCode, errorMessage);
            }
        });
    }

    /** Adds the message to its conversation and makes the conversation show it. */
    private void store(ChatMessage message) {
        // getUid is the other user for both copies: the receiver for sent messages and the sender
        // for received ones.
        long uid = message.getUid();
        List<ChatMessage> list = messages.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(uid, list);
        }
        list.add(message);
        // Removed and put back so the conversation moves to the end of the map.
        JsonObject mail = mails.remove(uid);
        if (mail == null) {
            mail = new JsonObject();
            mail.addProperty("uid", uid);
            mail.addProperty("unReadNum", 0);
            // A new conversation starts with a nickname from the cached details, when there are
            // any; a received message overrides it below.
            OtherDetail detail = MailReadManager.getInstance().getDetail(String.valueOf(uid));
            if (detail != null) {
                mail.addProperty("nickName", detail.getNickname());
            }
        }
        // Only received messages carry the other user's name and avatar; a sent message keeps the
        // ones already stored.
        if (!message.isSend()) {
            mail.addProperty("nickName", message.getNickName());
            mail.addProperty("avatar", message.getAvatar());
        }
        mail.addProperty("msgType", message.getMsgType());
        mail.addProperty("lastMessage", message.getContent());
        mail.addProperty("timeStamp", message.getSendTime());
        // Pre-increment, so the first stored message gets seq 1 and each later message a higher
        // value.
        mail.addProperty("seq", ++seq);
        mails.put(uid, mail);
    }

    private void dispatch(ChatMessage message) {
        for (ChatManagerListener listener : new ArrayList<>(listeners)) {
            listener.onNewMessage(message);
            // A listener that implements both interfaces is told of a text message twice, once
            // through each.
            if (message.getMsgType() == TYPE_TEXT && listener instanceof ChatMessageListener) {
                ((ChatMessageListener) listener).onTextMessage(message);
            }
        }
    }

    private Context context() {
        // Falls back to the application context when no screen is bound or the bound one was
        // collected.
        Context bound = context == null ? null : context.get();
        return bound != null ? bound : App.getAppContext();
    }

    private static String myUid() {
        // Read from the user manager on every call, never cached here.
        return App.getUserManager().getUser().getUid();
    }

    private static int code(String errorCode) {
        try {
            // Server codes come as strings: "122" gives 122, and anything non-numeric gives -1.
            return Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject json(String key1, Object value1, String key2, Object value2) {
        try {
            // Builds the two-key content objects used for uploads.
            return new JSONObject().put(key1, value1).put(key2, value2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
