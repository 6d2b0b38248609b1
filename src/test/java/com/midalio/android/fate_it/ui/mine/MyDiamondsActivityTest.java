/*
 * Follows a diamond purchase from the price list to the payment screen. The price list is filled
 * from the stub server and the buy button of the first row is tapped, which must start
 * PaymentActivity1 with TYPE.YCOIN10 and an order title. That screen is then run on the same
 * intent and its pay button pressed. With no WeChat app present, the status reports that nothing
 * was paid and the screen stays open.
 */
package com.midalio.android.fate_it.ui.mine;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.ui.PaymentActivity1;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDiamondsActivityTest {

    /** The server's prices; tapping one opens PaymentActivity1, whose pay button says nothing was paid without WeChat. */
    @Test
    public void priceOpensPaymentThatPaysNothingWithoutWeChat() {
        TestSupport.startServer();
        TestSupport.login("1");
        MyDiamondsActivity a = Robolectric.buildActivity(MyDiamondsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.diamonds_list);
        // Rows arrive asynchronously, and getChildAt(0) below needs a laid-out row, not only
        // adapter data, so the wait is on child views.
        waitFor(() -> list.getChildCount() > 0);
        // The stub server serves six prices.
        assertEquals(6, list.getAdapter().getCount());
        // The click goes to button a8_ inside the row, not to the row itself.
        list.getChildAt(0).findViewById(R.id.a8_).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals(TYPE.YCOIN10, next.getSerializableExtra("type"));
        assertEquals("订单信息：60钻6元", next.getStringExtra("title"));

        PaymentActivity1 pay = Robolectric.buildActivity(PaymentActivity1.class, next).setup().get();
        // The payment screen shows the "title" extra unchanged as its order line.
        assertEquals("订单信息：60钻6元", ((TextView) pay.findViewById(R.id.payment_order)).getText().toString());
        pay.findViewById(R.id.payment_pay).performClick();
        TextView status = pay.findViewById(R.id.payment_status);
        waitFor(() -> status.length() > 0);
        assertEquals("未支付：请先安装微信", status.getText().toString());
        assertFalse(pay.isFinishing());
    }
}
