/*
 * Reads the settings screen's switches from preferences and inverts them, so each method answers
 * whether one kind of notification is turned off. A key that was never written counts as on, so
 * its method then returns false.
 */
package com.midalio.android.fate_it.manager;

import com.midalio.android.fate_it.utils.PrefsUtil;

/**
 * The notification switches of the settings screen, read from the preferences it writes
 * ("msgTip", "snikTip", "voiceTip", "exitTip"; true means on, the default).
 */
public class NotifySettings {

    public static boolean isMessageOff() {
        return !PrefsUtil.getInstance().getBoolean("msgTip", true);
    }

    public static boolean isSoundOff() {
        return !PrefsUtil.getInstance().getBoolean("snikTip", true);
    }

    public static boolean isVibrateOff() {
        return !PrefsUtil.getInstance().getBoolean("voiceTip", true);
    }

    public static boolean isExitOff() {
        return !PrefsUtil.getInstance().getBoolean("exitTip", true);
    }
}
