/*
 * Keeps session-wide mail state in one lazily created instance: a set of blocked uids consulted
 * through isBlocked, and partner details keyed by uid. Blocking sends the change to the server
 * with no callback and updates the local set at once, whatever the server answers. Read marks are
 * not stored here; they are forwarded to ChatManager.
 */
package com.midalio.android.fate_it.manager;

import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Per-user mail state kept for the session: which users are blocked (their messages are dropped;
 * a change is also sent to the server's blacklist),
 * read marks, and the last loaded details of chat partners.
 */
public class MailReadManager {
    private static MailReadManager instance;

    private final Set<String> blocked = new HashSet<>();
    private final Map<String, OtherDetail> details = new HashMap<>();

    /**
     * synchronized so that two threads asking at first use get the same instance.
     */
    public static synchronized MailReadManager getInstance() {
        if (instance == null) {
            instance = new MailReadManager();
        }
        return instance;
    }

    public void setBlocked(String uid, boolean isBlocked) {
        HashMap<String, String> params = new HashMap<>();
        // Requires a logged-in user, since the uid comes from the session user.
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("otheruid", uid);
        // Sent as "true" or "false".
        params.put("type", String.valueOf(isBlocked));
        // A null callback makes ApiClient ignore the answer, failures included.
        ApiClient.setBlackList(params, null);
        if (isBlocked) {
            blocked.add(uid);
        } else {
            blocked.remove(uid);
        }
    }

    public boolean isBlocked(String uid) {
        return blocked.contains(uid);
    }

    /** Marking a conversation read clears its unread count. */
    public void setRead(String uid, boolean isRead) {
        // Passing false does nothing.
        if (isRead) {
            ChatManager.getInstance().clearUnread(uid);
        }
    }

    /** Keeps the details of the partner of the open chat. */
    public void saveDetail(OtherDetail detail) {
        // Keyed by String.valueOf of the open chat's uid, so getDetail must be asked with that
        // same string form. A second save for the same chat replaces the first.
        details.put(String.valueOf(ChatManager.getInstance().getCurrentChatUid()), detail);
    }

    public OtherDetail getDetail(String uid) {
        // null when nothing was saved for uid.
        return details.get(uid);
    }
}
