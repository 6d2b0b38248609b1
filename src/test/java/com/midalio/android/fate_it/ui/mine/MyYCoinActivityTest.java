/*
 * Checks the Y-coin recharge and VIP screens, which share MyYCoinActivity and are told apart by
 * the boolean "from" extra. In each pass the first pack is tapped, which places an order and,
 * without WeChat, pays nothing, while the order id stays in the "pay" preferences. The test marks
 * that order paid on the stub server and runs PayManager.netConPay, which reports through the
 * counter and clears the pending order. The balance is read through ApiClient before and after, so
 * credit is shown to come only from the server's paid record.
 */
package com.midalio.android.fate_it.ui.mine;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.pay.PayManager;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyYCoinActivityTest {

    /**
     * Recharge and VIP: a tapped pack becomes an unpaid order on the server and, with no WeChat,
     * nothing is paid. Coins come only once the server records the order paid, which the check at
     * the next start (netConPay) then reports.
     */
    @Test
    public void packIsOrderedAndCreditedOnlyWhenTheServerRecordsItPaid() {
        TestSupport.startServer();
        String uid = TestSupport.login("1").getUid();
        // Preferences file "pay" holds the pending order id under "order" between placing it and
        // the netConPay check.
        SharedPreferences pending = RuntimeEnvironment.getApplication().getSharedPreferences("pay", 0);
        // Not reset between passes, so the count keeps growing: 1 after the recharge pass and 2
        // after the VIP pass.
        AtomicInteger shown = new AtomicInteger();
        // Passes run in order on one account, so the VIP pass sees the balance left by the
        // recharge pass.
        for (boolean vip : new boolean[]{false, true}) {
            MyYCoinActivity a = Robolectric.buildActivity(MyYCoinActivity.class, new Intent().putExtra("from", vip)).setup().get();
            assertEquals(vip ? "开通VIP" : "Y币充值", ((TextView) a.findViewById(R.id.ycoin_title)).getText().toString());
            ListView packs = a.findViewById(R.id.ycoin_packs);
            assertEquals(2, packs.getAdapter().getCount());
            // each pack shows the price the server charges for it
            assertEquals(vip ? "钻石VIP会员　60元/月" : "300Y币　30元", packs.getAdapter().getItem(1));
            shadowOf(packs).performItemClick(0);
            TextView status = a.findViewById(R.id.ycoin_status);
            waitFor(() -> status.length() > 0);
            assertEquals("未支付：请先安装微信", status.getText().toString());
            // The order id is saved even though payment failed; markPaid below needs it.
            String order = pending.getString("order", null);
            // Worked balances: "0" before anything is paid, then "100" in the VIP pass, credited
            // when the recharge pass's first pack was marked paid; the VIP order adds no coins.
            assertEquals(vip ? "100" : "0", ycoin(uid));
            assertTrue(StubServer.markPaid(order));
            // markPaid returns true only the first time, so the same order cannot be paid twice.
            assertFalse(StubServer.markPaid(order));
            PayManager.netConPay(shown::incrementAndGet);
            waitFor(() -> shown.get() == (vip ? 2 : 1));
            // After the check, no pending order is left for the next start.
            assertNull(pending.getString("order", null));
        }
        // The final balance stays at 100, so the VIP order did not add coins.
        assertEquals("100", ycoin(uid));
    }

    /**
     * Returns the balance, or the error message on failure, so a failed call shows its reason in
     * the assertion instead of hanging.
     */
    private static String ycoin(String uid) {
        AtomicReference<String> got = new AtomicReference<>();
        ApiClient.getAccount(Collections.singletonMap("uid", uid), new ResponseCallback<Acount>() {
            @Override
            public void onResponse(Acount a) {
                got.set(a.getYcoin());
            }

            @Override
            public void onFailure(String code, String msg) {
                got.set(msg);
            }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }
}
