/*
 * Keeps process-wide call state in a lazily made singleton. register stores the user and resets
 * the state to idle, and setCallState moves it between states. unregister clears everything, and
 * onCallError logs the failure and drops back to idle.
 */
package com.midalio.android.fate_it.call;

import android.util.Log;

/**
 * The call state of the logged-in user: registered for calls from the main screen, 2 while in a
 * call and 0 when idle; inCallScreen while the call screen is open.
 */
public class CallManager {
    private static CallManager instance;

    /**
     * Public and set directly by callers; unregister resets it to false.
     */
    public boolean inCallScreen;
    private String uid;
    private int callState;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public void register(String uid) {
        this.uid = uid;
        // Registering again resets the state to idle, even in the middle of a call.
        callState = 0;
    }

    public void unregister() {
        uid = null;
        callState = 0;
        inCallScreen = false;
    }

    public void setCallState(int state) {
        callState = state;
    }

    /** A call whose engine could not start: logged, and the state goes back to idle. */
    public void onCallError(String channelId, String otherUid) {
        // If register was never called, uid is null here and the log shows "null".
        Log.e("CallManager", "call failed: user " + uid + ", channel " + channelId + ", peer " + otherUid);
        callState = 0;
    }
}
