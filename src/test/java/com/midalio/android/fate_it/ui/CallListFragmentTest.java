/*
 * Tests the call grid inside DiscoverFragment against the stub server. The first test follows the
 * list's load states: a failed first load with the error view, a retry, paging until the footer
 * reports the end, and a pull-to-refresh back to one page. The second test taps the header and
 * option-sheet buttons, then replays invite messages through EventBus to check which dialog or
 * call each balance and VIP state leads to. open() must run before any helper that reads root or
 * host, and tearDown restores the api.base property that the first test changes.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.buy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.bean.VoiceBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.share.IRecyclerView;
import com.midalio.android.fate_it.share.LoadMoreFooterView;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallListFragmentTest {
    /**
     * Set by open(); tearDown destroys it, so every test has to call open().
     */
    private ActivityController<FragmentActivity> host;
    /**
     * View of the child fragment that holds the call list; every id lookup starts here.
     */
    private View root;

    @Before
    public void setUp() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        restoreBase();
        host.destroy();
    }

    /**
     * Captured when the test instance is built, before any test changes the property, so
     * restoreBase can put back the same value or the same absence.
     */
    private final String base = System.getProperty("api.base");

    /**
     * A missing property must be cleared, not set, because System.setProperty rejects a null
     * value.
     */
    private void restoreBase() {
        if (base == null) {
            System.clearProperty("api.base");
        } else {
            System.setProperty("api.base", base);
        }
    }

    @Test
    public void pagesLoadMoreToTheEndRefreshAndRetryAfterAnError() {
        UserBean me = TestSupport.login("1");
        // Twenty-five partners give more rows than one page of 12, so paging has to ask for more
        // pages before the footer reaches THE_END.
        for (int i = 0; i < 25; i++) {
            TestSupport.register("2");
        }
        // Nothing listens there: the first load fails.
        System.setProperty("api.base", "http://127.0.0.1:9/");
        // The failed load has to happen while the fragment opens, because the first page is
        // requested then.
        open();
        View error = root.findViewById(R.id.vh);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        IRecyclerView list = root.findViewById(R.id.iu);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        assertEquals(LoadMoreFooterView.Status.ERROR, footer.getStatus());

        restoreBase();
        error.performClick();
        // The retry runs against the restored server and fills exactly one page: 12 rows.
        waitFor(() -> rows(list) == 12);
        assertEquals(View.GONE, error.getVisibility());
        // Each pass must add rows or reach THE_END; otherwise the assertion below fails instead of
        // looping forever.
        while (footer.getStatus() != LoadMoreFooterView.Status.THE_END) {
            int before = rows(list);
            // A fling that stops at the bottom asks for the next page; a second one while it
            // loads asks for nothing.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The list is measured and laid out by hand, so that scrolling and the view holders
            // are computed against a 1080 by 1920 area.
            layout(list);
            for (int k = 0; k < 2; k++) {
                list.smoothScrollBy(0, 1);
                list.stopScroll();
            }
            // The loop waits for the load to finish, not for a row count, because the last page
            // may add no rows.
            waitFor(() -> footer.getStatus() != LoadMoreFooterView.Status.LOADING);
            assertTrue(rows(list) > before || footer.getStatus() == LoadMoreFooterView.Status.THE_END);
        }
        // A one-element array lets the callback write a value the lambda below can read; -1 marks
        // no answer yet.
        int[] all = {-1};
        // The list is fetched again with number 9999 as one request, so the count shown after
        // paging can be compared with every row the server holds.
        ApiClient.getVoiceList(VideoChatViewActivityTest.p("uid", me.getUid(), "number", "9999"), new ListCallback<VoiceBean>() {
            public void onResponse(List<VoiceBean> l) {
                all[0] = l.size();
            }

            public void onFailure(String code, String msg) {
            }
        });
        waitFor(() -> all[0] >= 0);
        assertEquals(all[0], rows(list));
        assertEquals("没有更多了", footer.getText().toString());

        // Back at the first row, a downward drag opens the header and refreshes the list.
        list.scrollToPosition(0);
        layout(list);
        // Five events 50 ms apart move the finger from y 300 to y 1100 in steps of 200, with the
        // UP at the bottom.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 500, 300 + i * 200, 0));
        // A refresh replaces the list with the first page again, so the count falls back to 12 and
        // the footer hides.
        waitFor(() -> rows(list) == 12);
        assertEquals(LoadMoreFooterView.Status.GONE, footer.getStatus());
    }

    @Test
    public void buttonsCallOptionsAndTheFeeRulesOfAnAcceptedInvite() {
        // m logs in last, so m is the user the screen acts for; f is the sender of the invites
        // replayed below.
        UserBean f = TestSupport.register("2");
        UserBean m = TestSupport.login("1");
        open();
        IRecyclerView list = root.findViewById(R.id.iu);
        waitFor(() -> rows(list) > 0);
        root.findViewById(R.id.nd).performClick();
        assertEquals(PaiActivity.class.getName(), next().getComponent().getClassName());
        root.findViewById(R.id.ml).performClick();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        root.findViewById(R.id.kb).performClick();
        assertEquals(ChatRoomThemeActivity.class.getName(), next().getComponent().getClassName());

        options(list, R.id.fu);
        Intent profile = next();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Position 1 holds the first user, because rows() counts the adapter's item at position 0
        // as not being a row.
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.a73);
        assertEquals(name.getText().toString(), profile.getStringExtra("nickname"));
        options(list, R.id.j4);
        assertEquals(PaiActivity.class.getName(), next().getComponent().getClassName());
        // No coins: both calls offer a recharge before asking the server.
        for (int button : new int[]{R.id.j9, R.id.j5}) {
            options(list, button);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChargeDialog);
            ShadowDialog.getLatestDialog().dismiss();
        }

        // 100 coins pay a video call (40) for less than five minutes: warned, then called anyway.
        buy(m.getUid(), "3");
        // The invite passes through the same EventBus event the screen listens for; invite()
        // builds it with sendTime 7.
        EventBus.getDefault().post(new EventType(invite(f, 13), EventType.EVENT_SHOW_VIP_DIALOG));
        confirmDialog("您的Y币余额不足通话5分钟，是否去充值？").findViewById(R.id.ch).performClick();
        Intent call = nextCall(4);
        assertTrue(JsonParser.parseString(call.getStringExtra("call")).getAsJsonObject().has("channel"));
        // The key joins the sender's uid and the invite's sendTime, for example "<uid>_7", and it
        // marks this invite as answered by a call.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("push_messages", Context.MODE_PRIVATE)
                .getString(f.getUid() + "_7", null));
        // Five minutes of voice (20) without VIP: the upgrade is offered; a VIP calls at once.
        EventBus.getDefault().post(new EventType(invite(f, 12), EventType.EVENT_SHOW_VIP_DIALOG));
        // Without VIP the dialog offers the upgrade; tapping that button opens MyYCoinActivity
        // with from true.
        confirmDialog("升级VIP，享受打折优惠，聊天更便宜！是否去开通？").findViewById(R.id.d0).performClick();
        Intent upgrade = next();
        assertEquals(MyYCoinActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("from", false));
        buy(m.getUid(), "1");
        UserManager.getInstance().refresh();
        // The VIP level comes from the refreshed user data, which arrives asynchronously, so the
        // test waits before replaying the invite.
        waitFor(() -> UserManager.getInstance().getVipLevel() > 0);
        EventBus.getDefault().post(new EventType(invite(f, 12), EventType.EVENT_SHOW_VIP_DIALOG));
        nextCall(3);
        // A later call from the grid takes no invite.
        SharedPreferences taken = RuntimeEnvironment.getApplication().getSharedPreferences("push_messages", Context.MODE_PRIVATE);
        // Emptied with commit() so the check below sees only what the grid call writes.
        taken.edit().clear().commit();
        options(list, R.id.j9);
        nextCall(3);
        assertTrue(taken.getAll().isEmpty());
    }

    private void open() {
        // The host is a plain FragmentActivity, so the fragment under test is the only content.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DiscoverFragment discover = new DiscoverFragment();
        // commitNow attaches the fragment at once, so its child fragment and views can be looked
        // up on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        root = discover.getChildFragmentManager().findFragmentById(R.id.discover_calls).getView();
    }

    private static int rows(IRecyclerView list) {
        // Subtracts the two adapter items that are not user rows; the item at position 0 is one of
        // them.
        return list.getAdapter().getItemCount() - 2;
    }

    /** Opens the options sheet of the first user and taps one of its buttons. */
    private void options(IRecyclerView list, int button) {
        // The list scrolls to the top and is laid out first, so that a view holder exists for
        // position 1.
        list.scrollToPosition(0);
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.za).performClick();
        // The buttons belong to the sheet dialog, so they are looked up in the latest dialog, not
        // in root.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private Intent next() {
        // Takes the started intent off Robolectric's queue, so each started screen can be read
        // only once.
        return shadowOf(host.get()).getNextStartedActivity();
    }

    private Intent nextCall(int type) {
        // Peeks without taking, because the call screen starts after a server reply; next() then
        // takes the intent.
        waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Intent call = next();
        assertEquals(VideoChatViewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(type, call.getIntExtra("type", 0));
        return call;
    }

    /** The shown ConfirmDialog with the message (a ChatActivity left open may show its own). */
    private static Dialog confirmDialog(String message) {
        Dialog[] found = new Dialog[1];
        // Every dialog shown so far is scanned, and only a showing ConfirmDialog whose a71 text
        // equals message is chosen; the array carries the match out of the lambda.
        waitFor(() -> (found[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog && d.isShowing()
                && message.equals(((TextView) d.findViewById(R.id.a71)).getText().toString())).findFirst().orElse(null)) != null);
        return found[0];
    }

    private static ChatMessage invite(UserBean from, int msgType) {
        // sendTime is fixed at 7, so the push_messages key written for an accepted invite ends in
        // "_7".
        return new Gson().fromJson("{\"uid\":" + from.getUid() + ",\"msgType\":" + msgType + ",\"sendTime\":7}", ChatMessage.class);
    }
}
