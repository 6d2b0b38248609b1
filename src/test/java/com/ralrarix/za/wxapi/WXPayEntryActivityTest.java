/*
 * Sends WeChat pay responses to both WXPayEntryActivity classes after PaymentActivity1 has placed
 * an order. In each pass a failed response (-2) must show as a failure on the paying screen. A
 * success (0) with PayManager.payCallback cleared must change nothing. A success after a new coin
 * order must close the paying screen, send one broadcast, post one EVENT_NOTYFY_TYPE and set the
 * "yCoin" flag. For a VIP order marked paid on the stub server, the screen closes only after the
 * VIP level is fetched again.
 */
package com.ralrarix.za.wxapi;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.pay.PayManager;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.ui.PaymentActivity1;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.midalio.android.fate_it.utils.ReceiverUtils;
import com.ralrarix.xl.R;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * Filled by the EventBus subscriber below and cleared at the start of each pass.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventType event) {
        events.add(event.getType());
    }

    /** WeChat's pay response, in both packages, after PaymentActivity1 ordered. */
    @Test
    public void payResponseReachesThePayingScreen() {
        TestSupport.startServer();
        TestSupport.login("1");
        EventBus.getDefault().register(this);
        // A one-element array lets the anonymous receiver count broadcasts.
        int[] paid = {0};
        ReceiverUtils.register(RuntimeEnvironment.getApplication(), new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, Intent i) {
                paid[0]++;
            }
        });
        for (Class<? extends Activity> entry : List.of(WXPayEntryActivity.class, com.ralrarix.zwb.wxapi.WXPayEntryActivity.class)) {
            // Resets the flag so each pass proves its own success set it.
            PrefsUtil.getInstance().putBoolean("yCoin", false);
            events.clear();
            PaymentActivity1 pay = order(TYPE.YCOIN10);
            // The entry screen finishes once it has handled a response, whatever the code.
            assertTrue(respond(entry, -2).isFinishing());
            assertEquals("未支付：支付失败", status(pay));
            // Clearing the callback cuts the link to the earlier order, so the next success
            // response must leave the flag and the event list untouched.
            PayManager.payCallback = null;
            assertTrue(respond(entry, 0).isFinishing());
            assertFalse(PrefsUtil.getInstance().getBoolean("yCoin", false));
            assertTrue(events.isEmpty());
            // Captured into a local so the lambda below compares against this pass's count.
            int before = paid[0];
            pay = order(TYPE.YCOIN30);
            respond(entry, 0);
            assertTrue(pay.isFinishing());
            // The broadcast arrives asynchronously, so the count is polled.
            waitFor(() -> paid[0] == before + 1);
            assertEquals(List.of(EventType.EVENT_NOTYFY_TYPE), events);
            assertTrue(PrefsUtil.getInstance().getBoolean("yCoin", false));
            // VIP: paySuccess waits for the VIP fetched again from the server.
            PaymentActivity1 vip = order(TYPE.VIP);
            // The order is marked paid on the server first, because VIP success depends on what
            // the server reports.
            StubServer.markPaid(RuntimeEnvironment.getApplication().getSharedPreferences("pay", 0).getString("order", null));
            respond(entry, 0);
            // Right after the response the screen is still open, waiting for the server fetch.
            assertFalse(vip.isFinishing());
            waitFor(vip::isFinishing);
            assertEquals(1, UserManager.getInstance().getUser().getVipLevel());
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Presses pay and waits for a status, which means the order was placed and PayManager holds
     * its callback.
     */
    private static PaymentActivity1 order(TYPE type) {
        PaymentActivity1 pay = Robolectric.buildActivity(PaymentActivity1.class, new Intent().putExtra("type", type)).setup().get();
        pay.findViewById(R.id.payment_pay).performClick();
        waitFor(() -> status(pay).length() > 0);
        return pay;
    }

    private static String status(Activity pay) {
        return ((TextView) pay.findViewById(R.id.payment_status)).getText().toString();
    }

    /** The response in the extras is ignored as not from WeChat; then it is handed over as handleIntent does. */
    private static Activity respond(Class<? extends Activity> entry, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Activity a = Robolectric.buildActivity(entry, new Intent().putExtras(extras)).setup().get();
        assertFalse(a.isFinishing());
        ((IWXAPIEventHandler) a).onResp(new PayResp(extras));
        return a;
    }
}
