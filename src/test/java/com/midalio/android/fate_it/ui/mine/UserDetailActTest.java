/*
 * Edits the profile through UserDetailAct and checks the server. The signature comes from
 * UserEditSignAct, which is run on the intent the detail screen started, and its result is fed
 * back. The detail screen saves the signature together with a new nickname, then finishes. The raw
 * profile JSON fetched from the server must hold both values. A separate run of UserEditSignAct
 * with nothing typed checks that it returns no result.
 */
package com.midalio.android.fate_it.ui.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.*;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.ui.MineFragmentTest;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActTest {

    @Test
    public void signatureFromUserEditSignActIsSaved() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserBean user = TestSupport.login("1");
        UserDetailAct detail = Robolectric.buildActivity(UserDetailAct.class).setup().get();
        EditText nickname = detail.findViewById(R.id.detail_nickname);
        // Waits for the profile to load so the edits below start from loaded values.
        TestSupport.waitFor(() -> nickname.length() > 0);

        detail.findViewById(R.id.detail_sign).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        UserEditSignAct sign = Robolectric.buildActivity(UserEditSignAct.class, edit.intent).setup().get();
        ((EditText) sign.findViewById(R.id.gh)).setText("你好");
        // The aam counter changes with the text; two characters read 148.
        assertEquals("148", ((TextView) sign.findViewById(R.id.aam)).getText().toString());
        sign.findViewById(R.id.dd).performClick();
        // The sign screen's own result code and intent are handed back, so the detail screen
        // receives exactly what it returned.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals("你好", ((TextView) detail.findViewById(R.id.detail_sign)).getText().toString());

        nickname.setText("小明");
        detail.findViewById(R.id.detail_save).performClick();
        TestSupport.waitFor(detail::isFinishing);
        // MineFragmentTest.call returns the response as raw JSON text, so the check below searches
        // strings.
        String profile = MineFragmentTest.call(ApiClient::getProfile, "uid", user.getUid());
        assertTrue(profile.contains("\"nickname\":\"小明\"") && profile.contains("\"userDesc\":\"你好\""));

        // an empty signature gives no result
        UserEditSignAct empty = Robolectric.buildActivity(UserEditSignAct.class).setup().get();
        empty.findViewById(R.id.dd).performClick();
        // Pressing dd with an empty signature leaves the result at RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
