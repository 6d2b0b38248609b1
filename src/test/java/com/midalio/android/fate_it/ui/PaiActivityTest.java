/*
 * Follows one order from publication to robbery across screens that share the OrderManager
 * singleton. MainActivity is set up first so pushes reach OrderManager. PaiActivity then
 * publishes, and RobOrderActivity robs the order as the woman. A stale copy added back afterwards
 * must be refused and dropped. `known` holds the list size before publishing, which gives the new
 * order's index and the size the list must return to.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.api.OrderManager;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaiActivityTest {

    /**
     * A man publishes an order in PaiActivity; its push reaches OrderManager through MainActivity.
     * A woman robs it in RobOrderActivity and is taken to the chat; robbed again, it is refused and dropped.
     */
    @Test
    public void publishedOrderIsListedAndRobbedOnce() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The woman is registered before the man logs in, so the man is the saved user when the
        // order is published.
        UserBean woman = TestSupport.register("2"), man = TestSupport.login("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Integer> pushed = new ArrayList<>();
        // Records every pushed message type so the later wait can see type 23 arrive.
        ChatManager.getInstance().addListener(m -> pushed.add(m.getMsgType()));
        int known = OrderManager.getInstance().getOrderList().size();
        PaiActivity pai = Robolectric.buildActivity(PaiActivity.class).setup().get();
        pai.findViewById(R.id.pai_voice).performClick();
        // In PaiActivity the publisher's own row keeps its rob button hidden.
        View row = rowOf(pai, known);
        assertEquals(View.GONE, row.findViewById(R.id.order_rob).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.order_text)).getText().toString().endsWith("发起了语音聊天"));
        // The order string is kept so contains() and addOrder() below use exactly the same value.
        String order = OrderManager.getInstance().getOrderList().get(known);

        // Switching the saved user makes the next RobOrderActivity act as the woman.
        UserManager.getInstance().saveUser(woman, true);
        RobOrderActivity rob = Robolectric.buildActivity(RobOrderActivity.class).setup().get();
        rowOf(rob, known).findViewById(R.id.order_rob).performClick();
        waitFor(() -> !OrderManager.getInstance().getOrderList().contains(order));
        Intent chat = shadowOf(rob).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must open with the publisher; the uid is parsed to long to match the long
        // extra, whose default 0 would mean it is missing.
        assertEquals(Long.parseLong(man.getUid()), chat.getLongExtra("uid", 0));
        // Once the publisher has heard it was taken (23), a stale copy is robbed again.
        waitFor(() -> pushed.contains(23));
        // Re-adding puts the row back at index `known` so rowOf can find it.
        OrderManager.getInstance().addOrder(order);
        rowOf(Robolectric.buildActivity(RobOrderActivity.class).setup().get(), known).findViewById(R.id.order_rob).performClick();
        waitFor(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        // A size back at `known` shows the refused copy was removed.
        assertEquals(known, OrderManager.getInstance().getOrderList().size());
    }

    /**
     * Waits until the list has exactly index+1 children, making the order at `index` the last row,
     * then returns it. For example, known=3 waits for four children. ListView children are only
     * the laid-out rows, so every row must fit on screen.
     */
    private static View rowOf(RobOrderActivity a, int index) {
        ListView list = a.findViewById(R.id.order_list);
        waitFor(() -> list.getChildCount() == index + 1);
        return list.getChildAt(index);
    }
}
