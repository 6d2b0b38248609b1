/*
 * Has a payer buy order type 3 and send one message to the receiver. It then opens the wallet
 * records screen as the receiver and checks three tabs: red packets by default, then income, then
 * withdrawals. It also defines call(), which turns an ApiClient callback into a blocking String
 * answer shared by other UI tests.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.OtherRecordItem;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RedBoxRecordActTest {

    /** What a paying user's message earned: a red packet, the day's income, no withdrawal. */
    @Test
    public void showsTheServersWalletRecordsInTheirTabs() throws Exception {
        TestSupport.startServer();
        UserBean payer = TestSupport.register("1"), me = TestSupport.register("2");
        // The response is parsed as JSON to read "orderid", so an answer that is not JSON throws
        // here.
        StubServer.markPaid(new JSONObject(call(ApiClient::createOrder, "uid", payer.getUid(), "type", "3")).getString("orderid"));
        call(ApiClient::sendMessage, "uid", payer.getUid(), "otheruid", me.getUid(), "type", "1", "content", "你好");
        // Saving the receiver as the user makes the screen load that user's records.
        UserManager.getInstance().saveUser(me, true);

        RedBoxRecordAct a = Robolectric.buildActivity(RedBoxRecordAct.class).setup().get();
        ListView list = a.findViewById(R.id.wallet_records);
        TextView total = a.findViewById(R.id.wallet_total);
        // The total and the row arrive separately, so the wait needs both.
        waitFor(() -> total.length() > 0 && list.getChildCount() == 1);
        assertEquals("总收益：0.2元", total.getText().toString());
        assertEquals("0.2", ((TextView) list.getChildAt(0).findViewById(R.id.a6x)).getText().toString());
        a.findViewById(R.id.wallet_tab_income).performClick();
        // The instanceof check keeps waiting until the income tab's items, not leftover red-packet
        // rows, fill the list.
        waitFor(() -> list.getCount() == 1 && list.getItemAtPosition(0) instanceof OtherRecordItem);
        assertEquals("0.2", ((OtherRecordItem) list.getItemAtPosition(0)).getMoney());
        a.findViewById(R.id.wallet_tab_withdraw).performClick();
        // The withdrawal tab must show its empty view and hold no items.
        waitFor(() -> a.findViewById(R.id.wallet_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
    }

    /** Calls the server through ApiClient and answers the data as text (shared by the ui tests). */
    static String call(BiConsumer<Map<String, String>, ResponseCallback<String>> api, String... kv) {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        AtomicReference<String> got = new AtomicReference<>();
        api.accept(p, new ResponseCallback<String>() {
            @Override
            public void onResponse(String r) {
                got.set(r);
            }

            @Override
            public void onFailure(String code, String msg) {
                got.set("failed " + msg);
            }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }
}
