/*
 * Keeps the current session in one process-wide UserManager, created on first use from the
 * application instance. The user lives in a field and, when saved with persist, as JSON in one
 * SharedPreferences file; the constructor reads that JSON back, so a persisted user survives a
 * restart. The server calls updateVipInfo and loadAccount send the current user's uid, so they
 * need someone logged in, and updateVipInfo stores the fetched user through saveUser. The audit
 * state and the common config share the same file, which is why clear removes them along with the
 * user.
 */
package com.midalio.android.fate_it.ui.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.pay.VipUpdateCallback;

import java.util.HashMap;

/**
 * The session: {@link UserManager} holds the logged-in user and what is kept with it, and loads
 * the account (balance and fees) through {@link AccountCallback}.
 */
public class SessionManager {

    /** Told when an account has loaded, or with the server's code and message when it has not. */
    public interface AccountCallback {
        void onSuccess(Acount account);

        void onFailure(String code, String msg);
    }

    /**
     * The user/session store. The user is kept in memory and, once saved with persist, as Gson
     * JSON in SharedPreferences, where the wallet audit state and the common config JSON are kept
     * too, so that all of it is there at the next start.
     */
    public static class UserManager {
        private static final String KEY_USER = "user";
        private static final String KEY_AUDIT_STATE = "audit_state";
        private static final String KEY_COMMON_CONFIG = "common_config";
        private static UserManager instance;

        private final SharedPreferences prefs;
        private final Gson gson = new Gson();
        private UserBean user;

        private UserManager(Context context) {
            prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
            // With no stored user, getString returns null and Gson's fromJson returns null for
            // null input, so user starts as null.
            user = gson.fromJson(prefs.getString(KEY_USER, null), UserBean.class);
        }

        /**
         * synchronized so that two threads arriving on first use cannot build two stores with
         * different in-memory users.
         */
        public static synchronized UserManager getInstance() {
            if (instance == null) {
                instance = new UserManager(App.getInstance());
            }
            return instance;
        }

        /** The logged-in user, or null when nobody is logged in. */
        public UserBean getUser() {
            return user;
        }

        public long getUserId() {
            // Needs a logged-in user whose uid string is a decimal number; for example, "1024"
            // gives 1024.
            return Long.parseLong(user.getUid());
        }

        /** The user's VIP level; 0 is not VIP, and so is nobody logged in. */
        public int getVipLevel() {
            return user == null ? 0 : user.getVipLevel();
        }

        public int getStatus() {
            return user == null ? 0 : user.getStatus();
        }

        /** Makes user the current one; with persist it is also stored for the next start. */
        public void saveUser(UserBean user, boolean persist) {
            // Without persist the user exists only in memory, and storage keeps whatever it held
            // before. NRegActivity saves this way, and SexSelectActivity's later save with true is
            // what writes the new account to storage.
            this.user = user;
            if (persist) {
                storeUser();
            }
        }

        /** Logging out (false) forgets the user here and in storage; true stores the current one. */
        public void setLoggedIn(boolean loggedIn) {
            // true keeps the in-memory user; either way, storage is then made to match it.
            if (!loggedIn) {
                user = null;
            }
            storeUser();
        }

        private void storeUser() {
            // A null user removes the key instead of storing JSON null, so the constructor's read
            // finds nothing and starts logged out.
            if (user == null) {
                prefs.edit().remove(KEY_USER).apply();
            } else {
                prefs.edit().putString(KEY_USER, gson.toJson(user)).apply();
            }
        }

        /** Forgets everything this store keeps: the user, the audit state and the config. */
        public void clear() {
            user = null;
            // clear empties the whole preferences file, not only the user key.
            prefs.edit().clear().apply();
        }

        /** Fetches the user from the server again and stores it; no one is told the result. */
        public void refresh() {
            updateVipInfo(null);
        }

        /**
         * Fetches the user, with its VIP level, from the server again and stores it, then tells
         * the callback (if any) whether that worked.
         */
        public void updateVipInfo(final VipUpdateCallback callback) {
            HashMap<String, String> params = new HashMap<>();
            // Needs a logged-in user, because the request is keyed by its uid.
            params.put("uid", user.getUid());
            ApiClient.getUserInfo(params, new ResponseCallback<UserBean>() {
                @Override
                public void onResponse(UserBean fresh) {
                    // The fetched user replaces the in-memory one and is persisted, even if the
                    // earlier one had been saved without persist.
                    saveUser(fresh, true);
                    if (callback != null) {
                        callback.onSucess();
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    // The failure code and message are not passed on; the callback only learns
                    // that the update failed.
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }

        /** Loads the user's account toward otherUid: balance, the fees between the two, uploader. */
        public void loadAccount(final AccountCallback callback, String otherUid) {
            HashMap<String, String> params = new HashMap<>();
            // uid is the current user and otheruid is the other side; callback must not be null,
            // since both paths call it.
            params.put("uid", user.getUid());
            params.put("otheruid", otherUid);
            ApiClient.getAccount(params, new ResponseCallback<Acount>() {
                @Override
                public void onResponse(Acount account) {
                    callback.onSuccess(account);
                }

                @Override
                public void onFailure(String code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
        }

        /** The wallet audit state last saved, "" before any. */
        public String getAuditState() {
            return prefs.getString(KEY_AUDIT_STATE, "");
        }

        public void saveAuditState(String state) {
            // apply writes to disk in the background, but getAuditState sees the new value at
            // once.
            prefs.edit().putString(KEY_AUDIT_STATE, state).apply();
        }

        /** The common config JSON last saved, null before any. */
        public String getCommonConfig() {
            return prefs.getString(KEY_COMMON_CONFIG, null);
        }

        public void saveCommonConfig(String json) {
            prefs.edit().putString(KEY_COMMON_CONFIG, json).apply();
        }
    }
}
