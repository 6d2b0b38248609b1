/*
 * Follows a new user from the splash screen through registration to the gender screen, then
 * confirms the account through the API. The splash run starts with no saved user and
 * "show_protocol" off, waits for view xx, taps ep and xw, and must finish and hand an intent to
 * NRegActivity. That intent is fed into NRegActivity, which gets a fresh phone number, a password
 * and a nickname, then must start SexSelectActivity and finish. A direct login with the same phone
 * and password then proves the server account exists and matches the uid passed on. The session is
 * cleared at the end so later tests start logged out.
 */
package com.midalio.android.fate_it.ui.login.reg;

import static org.junit.Assert.assertEquals;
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
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.login.SexSelectActivity;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NRegActivityTest {

    @Test
    public void registersOnTheServerThenAsksForTheGender() {
        TestSupport.startServer();
        // Picasso takes its context from this provider; screens that load images with
        // Picasso.get() need it set up under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Clears any user saved by an earlier test so the splash screen starts without a session.
        UserManager.getInstance().saveUser(null, true);
        PrefsUtil.getInstance().putBoolean("show_protocol", false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash shows xx only after a delay, so the clicks wait for it to become visible.
        TestSupport.waitFor(() -> splash.findViewById(R.id.xx).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.ep).performClick();
        splash.findViewById(R.id.xw).performClick();
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the intent, and building NRegActivity from it keeps any
        // extras the splash screen added.
        Intent open = app.getNextStartedActivity();
        assertEquals(NRegActivity.class.getName(), open.getComponent().getClassName());

        Activity reg = Robolectric.buildActivity(NRegActivity.class, open).setup().get();
        // The suffix changes each run so every run registers a new number; for example, a nanoTime
        // ending in 12345678 gives "138112345678".
        String phone = "138" + (System.nanoTime() % 100000000L + 100000000L);
        ((EditText) reg.findViewById(R.id.reg_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.reg_password)).setText("pass99");
        ((EditText) reg.findViewById(R.id.reg_nickname)).setText("小明");
        reg.findViewById(R.id.reg_submit).performClick();
        // peek leaves the intent queued, so the get on the next line still receives it.
        TestSupport.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(SexSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(reg.isFinishing());

        // The account is on the server: it logs in with that phone and password.
        HashMap<String, String> p = new HashMap<>();
        p.put("phone", phone);
        p.put("password", "pass99");
        AtomicReference<Object> answer = new AtomicReference<>();
        // onFailure stores the message so the wait also ends on failure; the cast below then
        // throws instead of the test hanging.
        ApiClient.login(p, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean u) {
                answer.set(u);
            }

            @Override
            public void onFailure(String code, String msg) {
                answer.set(msg);
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        UserBean user = (UserBean) answer.get();
        // The "id" extra given to SexSelectActivity must be the uid the server assigned.
        assertEquals(next.getStringExtra("id"), user.getUid());
        // Right after registration the server reports gender id "0".
        assertEquals("0", user.getGenderId());
        assertEquals(user.getUid(), UserManager.getInstance().getUser().getUid());
        // Logs out again so the session does not leak into other tests.
        UserManager.getInstance().saveUser(null, true);
    }
}
