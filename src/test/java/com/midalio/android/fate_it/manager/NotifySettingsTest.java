/*
 * Checks that the switches on SettingActivity decide whether ChatManager posts a notification for
 * an incoming message, and with which defaults. All four PrefsUtil keys are set true before and
 * after the test so a changed switch does not carry over. The test uses setState(2) to make
 * onMessage notify, and state 1 plus a logout are restored in finally.
 */
package com.midalio.android.fate_it.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.ui.SettingActivity;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.ralrarix.xl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifySettingsTest {
    private static final String[] KEYS = {"msgTip", "snikTip", "voiceTip", "exitTip"};

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.login("1");
        restoreDefaults();
    }

    @After
    public void restoreDefaults() {
        for (String key : KEYS) {
            PrefsUtil.getInstance().putBoolean(key, true);
        }
    }

    /** A message that arrives while the main screen is paused is notified as the settings screen's switches say. */
    @Test
    public void switchesSetOnTheSettingsScreenRuleTheNotifications() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.a0j).performClick(); // messages off shows the sound and vibrate rows
        screen.findViewById(R.id.a0q).performClick(); // sound off
        ChatManager chat = ChatManager.getInstance();
        chat.bindContext(screen);
        chat.setState(2);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            chat.onMessage("905", "{\"nickName\":\"小红\",\"msgType\":1,\"content\":\"在吗\"}");
            assertEquals(0, shadowOf(manager).size());

            screen.findViewById(R.id.a0j).performClick(); // messages on again
            chat.onMessage("905", "{\"nickName\":\"小红\",\"msgType\":1,\"content\":\"在吗\"}");
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("小红", shown.extras.getString(Notification.EXTRA_TITLE));
            // Sound stayed off while messages came back on, so the notification's defaults hold
            // only DEFAULT_VIBRATE.
            assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);
        } finally {
            chat.setState(1);
            chat.logout(screen);
        }
    }
}
