/*
 * Checks the gift record screen's two tabs, each an XListView inside a ViewPager. Both users buy
 * coins and send each other gift 1, so each tab shows one row. A pull on the received tab reloads
 * it and shows the new count. A pull after the saved user is swapped for an unknown uid must show
 * the server's error toast and the empty text. buy() is package-visible and reused by
 * PhotoViewListActTest.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.*;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.ui.custom.XListView;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {

    /** Buys an order of the pay type (1 VIP, 4 300 Y coins) and has it paid. */
    static void buy(UserBean u, String type) {
        // The regex takes the digits after "orderid" or "orderId" anywhere in the response; (?s)
        // lets . cross newlines. With no match, replaceAll returns the whole text, markPaid
        // answers false, and the assert fails.
        String order = MineFragmentTest.call(ApiClient::createOrder, "uid", u.getUid(), "type", type);
        assertTrue(StubServer.markPaid(order.replaceAll("(?s).*\"orderi[dD]\":\"(\\d+)\".*", "$1")));
    }

    private static void sendRose(UserBean from, UserBean to) {
        MineFragmentTest.call(ApiClient::sendGift, "uid", from.getUid(), "otheruid", to.getUid(), "giftId", "1");
    }

    /**
     * Returns "name x count" for the first row after the header views, or "" when the adapter
     * holds only headers and footers. For example, a count of 2 with one header and one footer
     * gives "".
     */
    private static String first(XListView list) {
        if (list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount()) return "";
        UserGift g = (UserGift) list.getAdapter().getItem(list.getHeaderViewsCount());
        return g.getName() + " x " + g.getCount();
    }

    @Test
    public void bothTabsLoadAndPullRefreshes() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserBean me = TestSupport.login("2");
        UserBean fan = TestSupport.register("1");
        // Both users need coins before either can send gift 1.
        buy(me, "4");
        buy(fan, "4");
        sendRose(fan, me);
        sendRose(me, fan);

        MyGiftActivity a = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.vy);
        // Page 0 is read as the received list and page 1 as the sent list; this needs the pager to
        // have created both children.
        XListView got = (XListView) pager.getChildAt(0), sent = (XListView) pager.getChildAt(1);
        TestSupport.waitFor(() -> !first(got).isEmpty() && !first(sent).isEmpty());
        assertEquals("玫瑰 x 1", first(got));
        assertEquals("玫瑰 x 1", first(sent));
        a.findViewById(R.id.yu).performClick();
        assertEquals(1, pager.getCurrentItem());

        // A second gift makes the reloaded count 2, so the wait below can tell a real reload from
        // the old row.
        sendRose(fan, me);
        long t = SystemClock.uptimeMillis();
        // Three events at the same moment drag 390 px down from near the top: the pull gesture
        // that the wait below expects to trigger a reload.
        got.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        got.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        got.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        TestSupport.waitFor(() -> first(got).equals("玫瑰 x 2"));

        // a failed load ends the refresh and says why
        UserManager.getInstance().saveUser(new Gson().fromJson("{\"uid\":\"0\"}", UserBean.class), false);
        t = SystemClock.uptimeMillis();
        got.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        got.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        got.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the first view is the empty-record text rather than a gift row.
        assertEquals("暂无礼物记录", ((TextView) got.getAdapter().getView(0, null, got)).getText().toString());
    }
}
