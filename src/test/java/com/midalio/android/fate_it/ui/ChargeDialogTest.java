/*
 * Opens ChargeDialog on a bare activity with a logged-in user, picks the second pack and checks
 * the result without a WeChat client. An order is still stored in the "pay" preferences while the
 * dialog stays open and no listener is called. Cancel then calls only onCancel and closes the
 * dialog.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.midalio.android.fate_it.TestSupport;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeDialogTest {

    /** As the chat, call list and invite screen show it: a pack is ordered but, with no WeChat, unpaid; cancel closes. */
    @Test
    public void packIsOrderedButUnpaidAndCancelCloses() {
        TestSupport.startServer();
        TestSupport.login("1");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // The listener records each callback's name, so the test can check which callbacks ran and
        // in what order.
        ChargeDialog dialog = new ChargeDialog(a, a, "Y币不足");
        dialog.setListener(new ChargeDialog.ChargeListener() {
            public void onCancel() {
                heard.add("cancel");
            }

            public void onPay(int value, String payMethod) {
                heard.add("pay");
            }
        });
        dialog.show();
        ListView packs = dialog.findViewById(R.id.charge_packs);
        // Position 1 of the pack list is the 30-yuan pack that is clicked next.
        assertEquals("充值30元", packs.getAdapter().getItem(1));
        shadowOf(packs).performItemClick(1);
        // The toast follows an order request to the server, so the test waits for it instead of
        // checking at once.
        waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The order id is stored even though payment cannot start.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("pay", 0).getString("order", null));
        assertTrue(dialog.isShowing() && heard.isEmpty());
        dialog.findViewById(R.id.charge_cancel).performClick();
        // The test waits for onCancel before checking that the dialog is closed.
        waitFor(() -> !heard.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), heard);
    }
}
