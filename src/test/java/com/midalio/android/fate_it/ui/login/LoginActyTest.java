/*
 * Registers a fresh phone number through ApiClient, then walks the app from the logged-out splash
 * screen to LoginActy. A wrong password shows the server's message and starts nothing, while the
 * right one opens MainActivity and saves the user. UserManager's saved user is cleared both before
 * the splash screen is built and at the end, so this test and later ones start logged out.
 */
package com.midalio.android.fate_it.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.midalio.android.fate_it.SplashActivity;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.MainActivity;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginActyTest {

    @Test
    public void theRightPasswordOpensMainAWrongOneShowsTheServersMessage() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Appends a nine-digit number to "137" so that each run registers a new phone; for
        // example, nanoTime 123456789012 gives 56789012, plus 100000000, so the phone is
        // "137156789012".
        String phone = "137" + (System.nanoTime() % 100000000L + 100000000L);
        HashMap<String, String> p = new HashMap<>();
        p.put("phone", phone);
        p.put("password", "right1");
        AtomicReference<UserBean> registered = new AtomicReference<>();
        // Failure is ignored here; the wait below continues only once a registered user arrives.
        ApiClient.register(p, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                registered.set(user);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        TestSupport.waitFor(() -> registered.get() != null);

        // Clears the user that register may have left saved, so the splash screen sees no
        // logged-in user.
        UserManager.getInstance().saveUser(null, true);
        // The "show_protocol" preference is set to false before the splash screen is built.
        PrefsUtil.getInstance().putBoolean("show_protocol", false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen shows this view asynchronously, so the test waits for it before
        // clicking.
        TestSupport.waitFor(() -> splash.findViewById(R.id.xx).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.ep).performClick();
        splash.findViewById(R.id.t9).performClick();
        // These two clicks must start LoginActy; the test then builds the login screen from that
        // same intent.
        Intent open = app.getNextStartedActivity();
        assertEquals(LoginActy.class.getName(), open.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActy.class, open).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong1");
        login.findViewById(R.id.login_submit).performClick();
        TestSupport.waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no activity and saves no user.
        assertNull(app.getNextStartedActivity());
        assertNull(UserManager.getInstance().getUser());

        ((EditText) login.findViewById(R.id.login_password)).setText("right1");
        login.findViewById(R.id.login_submit).performClick();
        // The right password opens MainActivity only after the server answers, so the test waits
        // for the started intent.
        TestSupport.waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The saved user is the one that register returned, matched by uid.
        assertEquals(registered.get().getUid(), UserManager.getInstance().getUser().getUid());
        // Clears the session again so that later tests do not start logged in.
        UserManager.getInstance().saveUser(null, true);
    }
}
