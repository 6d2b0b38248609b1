/*
 * Robolectric tests of SplashActivity against the stub server. They cover routing by the stored
 * user, install-channel reporting, and the protocol popup followed by the storage and location
 * permission steps. They also cover entry clicks before agreement and third-party sign-in. Each
 * step builds a fresh activity with launch() and uses waitFor to run the main looper until network
 * answers arrive. next() takes the next started intent off the shared ShadowApplication queue and
 * checks its target.
 */
package com.midalio.android.fate_it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.ui.MainActivity;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.login.SexSelectActivity;
import com.midalio.android.fate_it.ui.login.UserPrivacyActivity;
import com.midalio.android.fate_it.ui.login.UserProtocolActivity;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import c.a.c.g;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The exact toast each entry must give before the agreement; the entries test compares against
     * it.
     */
    private static final String AGREE_FIRST = "请先阅读并同意用户协议和隐私政策";
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The same singleton the activity reads, so values put here are seen by the next launch().
     */
    private final PrefsUtil prefs = PrefsUtil.getInstance();

    @Before
    public void setUp() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // With no stored user and show_protocol false, a plain launch shows no popup and stays on
        // the splash. umeng_install 1 skips the channel server call.
        UserManager.getInstance().saveUser(null, true);
        prefs.putBoolean("show_protocol", false);
        prefs.putInt("umeng_install", 1);
    }

    @After
    public void tearDown() {
        g.setSignedInUser(null);
        // Removes the location property one test sets, so it does not carry into other tests.
        System.clearProperty("amap.fix");
        UserManager.getInstance().saveUser(null, true);
    }

    @Test
    public void routesByTheStoredUserAfterTheFade() throws Exception {
        // No stored user: the controls fade in; the third-party row follows the server's config,
        // which arrives while the user watches the 2 s splash.
        ApiClient.thirdPartyLoginEnabled = false;
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // xx is GONE right after create(); waitFor then runs the looper until it becomes VISIBLE.
        assertEquals(View.GONE, controller.get().findViewById(R.id.xx).getVisibility());
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end && !ApiClient.thirdPartyLoginEnabled; ) {
            Thread.sleep(10);
        }
        SplashActivity splash = controller.start().resume().visible().get();
        TestSupport.waitFor(() -> splash.findViewById(R.id.xx).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ack).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.a2q).getVisibility());
        assertNull(app.getNextStartedActivity());

        // Both IM tokens: straight to the main screen.
        UserBean user = TestSupport.login("1");
        // Each launch() makes a new splash. next() removes the started intent it finds, so every
        // step sees only its own start.
        launch();
        next(MainActivity.class);

        // Stored without tokens: refreshed from the server first.
        UserManager.getInstance().saveUser(new Gson().fromJson("{\"uid\":\"" + user.getUid() + "\"}", UserBean.class), true);
        launch();
        next(MainActivity.class);
        assertEquals(user.getImconfig().getImtoken(), UserManager.getInstance().getUser().getImconfig().getImtoken());

        // The refresh fails: the toast, and the login controls.
        UserManager.getInstance().saveUser(new Gson().fromJson("{\"uid\":\"1\"}", UserBean.class), true);
        SplashActivity stale = launch();
        TestSupport.waitFor(() -> "用户不存在请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> stale.findViewById(R.id.xx).getVisibility() == View.VISIBLE);
        assertNull(app.getNextStartedActivity());
        assertFalse(stale.isFinishing());
    }

    @Test
    public void reportsTheInstallChannelAndPingsTheDeviceOnce() throws Exception {
        // A channel unique to this run means the toast and the analytics log can only match this
        // run's value.
        String channel = "test" + System.nanoTime();
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", channel);
        // Writes UMENG_CHANNEL into the application's meta-data in Robolectric's package info; the
        // channel checked in the analytics log comes from here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        // appInstore starts false, and the first reporting launch must turn it true.
        prefs.putBoolean("appInstore", false);

        // Undecided, and the server has not seen the channel ("request" 1): reported, state 1.
        prefs.putInt("umeng_install", 0);
        launch();
        TestSupport.waitFor(() -> ("渠道" + channel + "已上报").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, prefs.getInt("umeng_install", -1));
        // analyticsStart() reads the latest "Analytics" log entry, so each assert checks the most
        // recent launch only.
        assertEquals("channel " + channel, analyticsStart());
        TestSupport.waitFor(() -> prefs.getBoolean("appInstore"));

        // Undecided again, the server answers another value: state 2 and the fixed channel.
        prefs.putInt("umeng_install", 0);
        launch();
        TestSupport.waitFor(() -> prefs.getInt("umeng_install", -1) == 2);
        assertEquals("channel a100001", analyticsStart());

        // Later launches: no server call.
        prefs.putInt("umeng_install", 1);
        launch();
        assertEquals("channel " + channel, analyticsStart());
        prefs.putInt("umeng_install", 2);
        launch();
        assertEquals("channel a100001", analyticsStart());
    }

    @Test
    public void protocolPopupThenStorageAndLocationSteps() {
        // show_protocol true asks for the popup. The location flag is one the splash clears on a
        // failed location attempt and sets on a successful one, as the waits below show.
        prefs.putBoolean("show_protocol", true);
        prefs.putBoolean("location", true);
        SplashActivity splash = launch();
        // The first fix fails for want of permission: error 12.
        TestSupport.waitFor(() -> !prefs.getBoolean("location", true));
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the popup must clear show_protocol and lead to a permission request with code
        // 1001.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertFalse(prefs.getBoolean("show_protocol", true));
        PermissionsRequest storage = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1001, storage.requestCode);
        // After answer() grants the storage request, a second dialog, distinct from the popup,
        // must appear. Its positive button leads to the location request with code 1002.
        answer(splash, storage);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(popup, confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor compares against the storage request object itself, so it ends as soon as any
        // newer request is recorded.
        TestSupport.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != storage);
        PermissionsRequest location = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1002, location.requestCode);
        // Four '|'-separated fields, which must show up as App.city, App.address, App.longitude
        // and App.latitude. The property is set before the grant, so the attempt that follows the
        // grant reads it.
        System.setProperty("amap.fix", "杭州市|西湖区文三路1号|120.15|30.28");
        answer(splash, location);
        TestSupport.waitFor(() -> prefs.getBoolean("location"));
        assertEquals("杭州市", App.city);
        assertEquals("西湖区文三路1号", App.address);
        assertEquals("120.15", App.longitude);
        assertEquals("30.28", App.latitude);

        // Agreed once: no popup on the next start.
        SplashActivity again = launch();
        TestSupport.waitFor(() -> again.findViewById(R.id.xx).getVisibility() == View.VISIBLE);
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void entriesWaitForTheAgreementAndTheLinksShowTheTexts() {
        // Each of xw, t9, nb and me must give AGREE_FIRST and open nothing. ShadowToast.reset()
        // before each click keeps an earlier toast from satisfying the assert.
        SplashActivity splash = shown();
        for (int id : new int[]{R.id.xw, R.id.t9, R.id.nb, R.id.me}) {
            ShadowToast.reset();
            splash.findViewById(id).performClick();
            assertEquals(AGREE_FIRST, ShadowToast.getTextOfLatestToast());
        }
        assertNull(app.getNextStartedActivity());

        // a8p and a8n must each start a page whose text_page_body equals the full protocol or
        // privacy string resource; pageText builds that page from its intent.
        splash.findViewById(R.id.a8p).performClick();
        assertEquals(getString(R.string.user_protocol_text), pageText(UserProtocolActivity.class));
        splash.findViewById(R.id.a8n).performClick();
        assertEquals(getString(R.string.user_privacy_text), pageText(UserPrivacyActivity.class));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void wechatAndQqLoginThroughTheSignInStandIn() {
        // Nobody signed in: the error is shown and nothing opens.
        SplashActivity splash = agreed();
        splash.findViewById(R.id.nb).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not signed in"));
        assertNull(app.getNextStartedActivity());

        // A new WeChat account has no gender yet: the choice opens with its uid.
        g.setSignedInUser(Map.of("name", "微信用户", "openid", "wx" + System.nanoTime(), "access_token", "t1"));
        splash.findViewById(R.id.nb).performClick();
        Intent choose = next(SexSelectActivity.class);
        // The "id" extra must equal the uid now stored, and the splash must be finishing.
        String uid = choose.getStringExtra("id");
        assertEquals(uid, UserManager.getInstance().getUser().getUid());
        assertTrue(splash.isFinishing());
        // The selection screen is built from the started intent, and choosing male must lead to
        // MainActivity; the later genderId "1" assert checks that this choice was saved.
        Activity select = Robolectric.buildActivity(SexSelectActivity.class, choose).setup().get();
        select.findViewById(R.id.sex_male).performClick();
        next(MainActivity.class);

        // The same account again: its gender is on the server, so the main screen opens.
        UserManager.getInstance().saveUser(null, true);
        agreed().findViewById(R.id.nb).performClick();
        next(MainActivity.class);
        assertEquals(uid, UserManager.getInstance().getUser().getUid());
        assertEquals("1", UserManager.getInstance().getUser().getGenderId());

        // QQ is another platform: a new account, with the loading dialog until the answer.
        UserManager.getInstance().saveUser(null, true);
        // The loading dialog is captured before the click so a new dialog object can be required.
        // isShowing() must then be false once SexSelectActivity has been started.
        Dialog before = LoadingHelper.getInstance().getDialog();
        agreed().findViewById(R.id.me).performClick();
        String qqUid = next(SexSelectActivity.class).getStringExtra("id");
        assertNotNull(qqUid);
        assertFalse(uid.equals(qqUid));
        assertNotSame(before, LoadingHelper.getInstance().getDialog());
        assertFalse(LoadingHelper.getInstance().isShowing());
    }

    /**
     * setup() runs create, start, resume and visible, then returns while network answers may still
     * be pending, so callers waitFor what they need.
     */
    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** A splash after the fade, with the controls shown. */
    private static SplashActivity shown() {
        SplashActivity splash = launch();
        TestSupport.waitFor(() -> splash.findViewById(R.id.xx).getVisibility() == View.VISIBLE);
        return splash;
    }

    private static SplashActivity agreed() {
        SplashActivity splash = shown();
        splash.findViewById(R.id.ep).performClick();
        return splash;
    }

    /** The next screen the app opens, waiting for it. */
    private Intent next(Class<?> screen) {
        // peekNextStartedActivity leaves the queue alone while waiting. getNextStartedActivity
        // then removes the intent, so a second call waits for a later start.
        TestSupport.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String pageText(Class<? extends Activity> screen) {
        Activity page = Robolectric.buildActivity(screen, next(screen)).setup().get();
        return ((TextView) page.findViewById(R.id.text_page_body)).getText().toString();
    }

    /** The user grants what was asked. */
    private void answer(Activity activity, PermissionsRequest request) {
        // Grants in the shadow application first, so permission checks match the result. It then
        // calls onRequestPermissionsResult directly with every entry set to PERMISSION_GRANTED.
        app.grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The channel the analytics agent was last started with ("channel X"). */
    private static String analyticsStart() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        String msg = logs.get(logs.size() - 1).msg;
        // Cuts from "channel" to the last space; for a message like "start channel a100001 ok" it
        // gives "channel a100001". It throws when there is no Analytics entry or no space after
        // the channel.
        return msg.substring(msg.indexOf("channel"), msg.lastIndexOf(' '));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
