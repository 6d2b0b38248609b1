/*
 * Drives the identity screen and the bank list together under Robolectric, which starts no second
 * activity on its own. The bank field's tap is captured as a request, that request's intent builds
 * the list screen, and the list's result is handed back to the identity screen by hand so the
 * field can be read.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.ui.mine.AuthenticaionActivity;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BankNameListActivityTest {

    /** The bank field of the identity screen opens the list, and the bank tapped there is shown back in it. */
    @Test
    public void chosenBankGoesBackToAuthentication() {
        TestSupport.startServer();
        TestSupport.login("2");
        AuthenticaionActivity auth = Robolectric.buildActivity(AuthenticaionActivity.class,
                new Intent().putExtra("code", 1)).setup().get();
        auth.findViewById(R.id.a4h).performClick();
        // The captured request holds the intent and request code that the returned result is
        // matched against.
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        BankNameListActivity banks = Robolectric.buildActivity(BankNameListActivity.class, request.intent).setup().get();
        // Clicking position 2 should store that bank as the result and finish the list.
        shadowOf((ListView) banks.findViewById(R.id.bank_name_list)).performItemClick(2);
        assertTrue(banks.isFinishing());
        // The same captured intent is passed back, because receiveResult finds the request code by
        // that intent.
        shadowOf(auth).receiveResult(request.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国银行", ((TextView) auth.findViewById(R.id.a4h)).getText().toString());
    }
}
