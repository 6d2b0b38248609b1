/*
 * Covers the settings screen. Notification switches are saved through NotifySettings and read back
 * by a new activity. A server-backed switch appears only for users logged in with "2". Logout and
 * account cancellation both end at SplashActivity with no saved user. A hidden add-friend dialog
 * opens on the fifth tap. Other rows start further screens, ending in the password-change form.
 * setUp starts the stub server, and each check opens a fresh activity through open().
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.midalio.android.fate_it.SplashActivity;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.manager.NotifySettings;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.*;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.UserModifyPwdAct;
import com.ralrarix.xl.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Casts to ToggleButton, so an id for any other view type throws ClassCastException.
     */
    private static boolean checked(SettingActivity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    /** Clicks the view with this text in the latest dialog. */
    private static void click(String text) {
        // The text is the assert message, so a failure names the text that was not found.
        assertTrue(text, click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void switchesAreSavedAndReadBack() {
        TestSupport.login("1");
        SettingActivity a = open();
        // Starting state: a0k is on, and a0q stays hidden until a0j is clicked.
        assertTrue(checked(a, R.id.a0k));
        assertEquals(View.GONE, a.findViewById(R.id.a0q).getVisibility());
        a.findViewById(R.id.a0j).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.a0q).getVisibility());
        a.findViewById(R.id.a0q).performClick();
        a.findViewById(R.id.a0m).performClick();

        // A second activity reads the saved values. After clicks on a0j, a0q and a0m, a0k, a0r and
        // a0n read off and a0t reads on. NotifySettings agrees: message and sound off, vibrate on.
        SettingActivity again = open();
        assertFalse(checked(again, R.id.a0k) || checked(again, R.id.a0r) || checked(again, R.id.a0n));
        assertTrue(checked(again, R.id.a0t));
        assertTrue(NotifySettings.isMessageOff() && NotifySettings.isSoundOff() && !NotifySettings.isVibrateOff());
    }

    @Test
    public void closeSwitchForGenderTwo() {
        TestSupport.login("1");
        // a0f is hidden for user "1" but clickable for user "2".
        assertEquals(View.GONE, open().findViewById(R.id.a0f).getVisibility());
        UserBean user = TestSupport.login("2");
        SettingActivity a = open();
        // a0g turns on only once the server's status loads, hence the wait.
        TestSupport.waitFor(() -> checked(a, R.id.a0g));
        a.findViewById(R.id.a0f).performClick();
        TestSupport.waitFor(() -> !checked(a, R.id.a0g));
        // The server must now report isClose 1.
        assertEquals("ok {\"isClose\":1}", MineFragmentTest.call(ApiClient::getCloseStatus, "uid", user.getUid()));
    }

    @Test
    public void logoutAndCancellationEndAtTheSplashWithNoUser() {
        TestSupport.login("1");
        SettingActivity a = open();
        // a0i followed by the confirm text logs out: the activity finishes and no user remains.
        a.findViewById(R.id.a0i).performClick();
        click("确定");
        assertEquals(SplashActivity.class, shadowOf(shadowOf(a).getNextStartedActivity()).getIntentClass());
        assertTrue(a.isFinishing());
        assertNull(UserManager.getInstance().getUser());

        UserBean user = TestSupport.login("1");
        SettingActivity b = open();
        // a4q and the positive button cancel the account; afterwards the server's user lookup must
        // return the cancellation message.
        b.findViewById(R.id.a4q).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(b::isFinishing);
        assertEquals(SplashActivity.class, shadowOf(shadowOf(b).getNextStartedActivity()).getIntentClass());
        assertNull(UserManager.getInstance().getUser());
        assertEquals("该账号已注销", MineFragmentTest.call((p, cb) -> ApiClient.getUserInfo(p, (ResponseCallback) cb), "uid", user.getUid()));
    }

    @Test
    public void addFriendAfterFiveTaps() {
        UserBean other = TestSupport.register("2");
        TestSupport.login("1");
        SettingActivity a = open();
        // Four taps open no dialog. The fifth does, and confirming an empty ID shows a toast and
        // closes the dialog.
        for (int i = 0; i < 4; i++) a.findViewById(R.id.a0d).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.a0d).performClick();
        click("确定");
        assertEquals("ID不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // One more tap brings the dialog back, this time with the other user's ID filled in.
        a.findViewById(R.id.a0d).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.j3)).setText(other.getUid());
        click("确定");
        // peek waits without consuming, so the get below still finds the intent.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class, shadowOf(profile).getIntentClass());
        assertEquals(other.getUid(), profile.getStringExtra("uid"));
    }

    @Test
    public void linksUpdateCheckAndPasswordChange() {
        UserBean user = TestSupport.login("1");
        SettingActivity a = open();
        // rows and screens are parallel arrays. `next` keeps the last intent, for
        // UserModifyPwdAct, which is reused below to start that screen with the same extras.
        int[] rows = {R.id.a0b, R.id.a0h, R.id.a0o, R.id.a0p, R.id.a97, R.id.a0l};
        Class<?>[] screens = {AboutActivity.class, FeedbackActivity.class, UserProtocolActivity.class,
                UserPrivacyActivity.class, CustomerChatActivity.class, UserModifyPwdAct.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i], shadowOf(next).getIntentClass());
        }
        a.findViewById(R.id.a_1).performClick();
        TestSupport.waitFor(() -> "已经是最新版了".equals(ShadowToast.getTextOfLatestToast()));

        UserModifyPwdAct pwd = Robolectric.buildActivity(UserModifyPwdAct.class, next).setup().get();
        assertEquals(user.getUid(), ((TextView) pwd.findViewById(R.id.aa9)).getText().toString());
        // Each entry is old password, new password, confirmation and expected toast. The order
        // covers all fields empty, a mismatch, an empty old password, a wrong old password (the
        // server's 103 error), and finally success changing secret1 to new123.
        String[][] tries = {{"", "", "", "选填项不能为空"}, {"secret1", "new123", "new124", "新密码不一致"}, {"", "new123", "new123", "选填项不能为空"},
                {"wrong", "new123", "new123", "103:原密码错误"}, {"secret1", "new123", "new123", "密码修改成"}};
        for (String[] t : tries) {
            ((EditText) pwd.findViewById(R.id.gk)).setText(t[0]);
            ((EditText) pwd.findViewById(R.id.gj)).setText(t[1]);
            ((EditText) pwd.findViewById(R.id.gl)).setText(t[2]);
            pwd.findViewById(R.id.cc).performClick();
            TestSupport.waitFor(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // A successful change finishes the form.
        assertTrue(pwd.isFinishing());
        // Changing new123 to new123 succeeds only if the password really is new123 now.
        String login = MineFragmentTest.call((p, cb) -> ApiClient.changePassword(p, (ResponseCallback) cb),
                "uid", user.getUid(), "oldpassword", "new123", "newpassword", "new123");
        assertTrue(login, login.startsWith("ok"));
    }
}
