/*
 * Runs VideoChatViewActivity against the test server for a paid video call in which m is the
 * caller and payer and f is the peer. The server bills the payer from the screen's reports. The
 * tests cover both sides joining one channel, view swapping, following, hanging up, gifts and
 * running out of balance, denied permission, a failed first report, and destruction without a
 * hang-up. Static helpers wrap ApiClient's callbacks into blocking calls that return text, and
 * ThemeMatchFragmentTest reuses them. UserManager's saved user is switched between m and f so that
 * each screen acts as its own side. Every ButterKnife click goes through click(), which runs the
 * main looper so that the next click is not dropped.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import butterknife.internal.DebouncingOnClickListener;

import io.agora.rtc.IRtcEngineEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoChatViewActivityTest {
    /**
     * The controller of the screen that open() built most recently, kept so that a test can
     * destroy that screen without going through the hang-up button.
     */
    private static ActivityController<VideoChatViewActivity> last;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else in setUp, so clicks work in this test even if an earlier test
        // ended right after a click.
        enableClicks();
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Both permissions are granted up front; only the permission test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @Test
    public void bothSidesShareTheChannelBillThePayerAndHangUp() throws Exception {
        UserBean f = TestSupport.register("2");
        UserBean m = TestSupport.login("1");
        buy(m.getUid(), "3");
        // m follows f before the screen opens, so the follow label must already read "已关注" once
        // the profile loads.
        call(cb -> ApiClient.setFollow(p("uid", m.getUid(), "otheruid", f.getUid(), "type", "true"), cb));
        // requestCall returns the call's JSON as text; the same text is the "call" extra that both
        // screens receive, and its "channel" field names the channel that channelTotal queries.
        String answer = call(cb -> ApiClient.requestCall(p("uid", m.getUid(), "otheruid", f.getUid(), "type", "4"), cb));
        VideoChatViewActivity mine = open(answer, f.getUid());
        TextView concern = mine.findViewById(R.id.a4w);
        String fName = json(call(cb -> ApiClient.getProfile(p("uid", f.getUid()), cb))).get("nickname").getAsString();
        waitFor(() -> fName.equals(text(mine, R.id.a73)) && "已关注".equals(concern.getText().toString()));

        // The other side answers: the server gives it the same call, and each engine sees the other.
        UserManager.getInstance().saveUser(f, true);
        String theirs = call(cb -> ApiClient.startCall(p("uid", f.getUid(), "otheruid", m.getUid(), "type", "13"), cb));
        // The server hands the answering side the same call, compared as the whole JSON text.
        assertEquals(answer, theirs);
        VideoChatViewActivity other = open(theirs, m.getUid());
        ViewGroup remote = mine.findViewById(R.id.xz), local = mine.findViewById(R.id.t8);
        // Each side joining shows up as one child view in the other side's remote container; the
        // child's tag is the peer's uid as an int.
        waitFor(() -> remote.getChildCount() == 1 && ((ViewGroup) other.findViewById(R.id.xz)).getChildCount() == 1);
        assertEquals(Integer.parseInt(f.getUid()), remote.getChildAt(0).getTag());
        assertEquals(2, channelTotal(json(answer).get("channel").getAsString()));
        // The saved user goes back to m, the payer, for the billing and clicks that follow.
        UserManager.getInstance().saveUser(m, true);

        // The payer's report at 2 s bills one minute at the call's price.
        waitFor(() -> "60".equals(coins(m)));

        click(mine.findViewById(R.id.a9d));
        assertTrue(mine.findViewById(R.id.a9d).isSelected());
        click(mine.findViewById(R.id.n8));
        // The local container's first child is hidden after this click.
        assertEquals(View.GONE, local.getChildAt(0).getVisibility());
        click(local);
        // Tapping the local container swaps the views, so it now holds the peer's view, tagged
        // with f's uid.
        assertEquals(Integer.parseInt(f.getUid()), local.getChildAt(0).getTag());
        // The peer mutes its video while the views are swapped; swapping back still restores both.
        IRtcEngineEventHandler rtc = field(mine, "handler");
        // The handler field is read by reflection, and its mute callback is called as the engine
        // would call it.
        rtc.onUserMuteVideo(Integer.parseInt(f.getUid()), true);
        click(local);
        // Swapping back puts f's view in the remote container again, even though the mute arrived
        // while the views were swapped.
        assertEquals(Integer.parseInt(f.getUid()), remote.getChildAt(0).getTag());
        click(remote);
        // Each tap on the remote container toggles this view between GONE and VISIBLE.
        assertEquals(View.GONE, mine.findViewById(R.id.a5y).getVisibility());
        click(remote);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.a5y).getVisibility());
        click(concern);
        // Unfollow must reach both the server (is_follow 0) and the label ("关注") before the test
        // follows again.
        waitFor(() -> isFollow(m.getUid(), f.getUid()) == 0 && "关注".equals(concern.getText().toString()));
        click(concern);
        waitFor(() -> isFollow(m.getUid(), f.getUid()) == 1 && "已关注".equals(concern.getText().toString()));

        // A plain performClick is enough here, since no ButterKnife click follows on this screen.
        mine.findViewById(R.id.a5z).performClick();
        assertTrue(mine.isFinishing());
        // The peer's screen sees the payer leave and ends too (as its own user).
        UserManager.getInstance().saveUser(f, true);
        waitFor(other::isFinishing);
        // Both sides have left, so the channel's total drops to zero.
        waitFor(() -> channelTotal(json(answer).get("channel").getAsString()) == 0);
        // Hanging up leaves a mail from f with msgType 101 in ChatManager.
        waitFor(() -> ChatManager.getInstance().getMails().stream()
                .anyMatch(mail -> mail.getUid() == Long.parseLong(f.getUid()) && mail.getMsgType() == 101));
    }

    @Test
    public void giftsAnimateAndAShortBalanceOpensRecharge() throws Exception {
        UserBean f = TestSupport.register("2");
        UserBean m = TestSupport.login("1");
        buy(m.getUid(), "3");
        String answer = call(cb -> ApiClient.requestCall(p("uid", m.getUid(), "otheruid", f.getUid(), "type", "4"), cb));
        VideoChatViewActivity screen = open(answer, f.getUid());
        // The first report bills one minute: 100 minus 40 gives 60.
        waitFor(() -> "60".equals(coins(m)));
        // No peer video yet: a tap on the own preview keeps it.
        ViewGroup local = screen.findViewById(R.id.t8);
        click(local);
        // With no peer view to swap in, the local container keeps its single child.
        assertEquals(1, local.getChildCount());

        sendRose(screen);
        waitFor(() -> "送出一个玫瑰".equals(ShadowToast.getTextOfLatestToast()));
        // The gift taken from the first page costs 10 here: 60 becomes 50.
        assertEquals("50", coins(m));

        // The gift is JSON held inside the content string, so its quotes carry an extra level of
        // escaping; the image is an app drawable resource URI, so nothing remote is fetched.
        String gift = "{\\\"gift\\\":{\\\"name\\\":\\\"巧克力\\\",\\\"img\\\":\\\"android.resource://com.ralrarix.xl/" + R.drawable.logo + "\\\"}}";
        // Feeds the message into ChatManager as if f had sent it, with msgType 7 and that gift as
        // content.
        ChatManager.getInstance().onMessage(f.getUid(), "{\"msgType\":7,\"content\":\"" + gift + "\"}");
        waitFor(() -> "收到一个巧克力".equals(ShadowToast.getTextOfLatestToast()));

        // The payer sees the minutes the balance buys. The dialog still shows 50 when the
        // server holds only 5: the server's 122 opens recharge.
        waitFor(() -> "还能通话1分钟".equals(text(screen, R.id.a9t)));
        click(screen.findViewById(R.id.ky));
        // The dialog shows the balance the screen knows, 50, not the server's value.
        assertEquals("Y币:50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gift_balance)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Spending 45 directly on the server leaves 5, fewer than the rose needs, without the
        // screen being told.
        call(cb -> ApiClient.sendGift(p("uid", m.getUid(), "otheruid", f.getUid(), "price", "45", "content", "{}"), cb));
        sendRose(screen);
        // The server refuses the gift and the screen opens MyYCoinActivity with "from" set to
        // true; the balance stays 5 because the failed gift charges nothing.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyYCoinActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("from", false));
        assertEquals("5", coins(m));
        // Destroyed without the hang-up, the screen still ends the call and leaves the chat.
        last.destroy();
        waitFor(() -> channelTotal(json(answer).get("channel").getAsString()) == 0);
        List<?> listeners = field(ChatManager.getInstance(), "listeners");
        assertFalse(listeners.contains(screen));
    }

    @Test
    public void deniedPermissionClosesAndAFailedReportEndsTheCall() {
        UserBean f = TestSupport.register("2");
        UserBean m = TestSupport.login("1");
        buy(m.getUid(), "3");
        String answer = call(cb -> ApiClient.requestCall(p("uid", m.getUid(), "otheruid", f.getUid(), "type", "4"), cb));
        String channel = json(answer).get("channel").getAsString();
        // Spending 62 of the 100 leaves 38, less than the 40 the first minute costs.
        call(cb -> ApiClient.sendGift(p("uid", m.getUid(), "otheruid", f.getUid(), "price", "62", "content", "{}"), cb));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        VideoChatViewActivity denied = open(answer, f.getUid());
        // A denied result finishes the screen with a toast naming the permission; the channel
        // total stays 0 because this screen never joined.
        denied.onRequestPermissionsResult(22, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        waitFor(() -> "No permission for android.permission.RECORD_AUDIO".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, channelTotal(channel));

        VideoChatViewActivity granted = open(answer, f.getUid());
        // The permissions are granted before the result arrives, so this screen goes on to join
        // the channel.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        granted.onRequestPermissionsResult(22, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> channelTotal(channel) == 1);
        // 38 coins cannot pay the 40 of the first minute: the report fails and the call ends.
        waitFor(granted::isFinishing);
        assertEquals("Y币不足，请充值", ShadowToast.getTextOfLatestToast());
        waitFor(() -> channelTotal(channel) == 0);
        // The refused report charged nothing, so the balance stays 38.
        assertEquals("38", coins(m));
    }

    /** A test that ended right after a ButterKnife click left its listeners disabled. */
    static void enableClicks() throws Exception {
        // The flag is a static field, so it is set on null; it stays false after a click until the
        // main looper runs the task that re-enables it.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * A click on a view that ButterKnife binds: its listener drops further clicks until the main
     * looper runs the re-enabling task, so the looper runs after each click.
     */
    static void click(View view) {
        view.performClick();
        // Idling the main looper runs that re-enabling task, so the next click on any bound view
        // is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VideoChatViewActivity open(String answer, String otherUid) {
        // The type extra is 4, the same type the tests pass to requestCall; the "call" extra is
        // the server's JSON text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChatViewActivity.class)
                .putExtra("uid", otherUid).putExtra("name", "").putExtra("type", 4).putExtra("call", answer);
        // Stores the controller in last before returning the activity, so the most recent screen
        // can be destroyed later.
        return (last = Robolectric.buildActivity(VideoChatViewActivity.class, intent).setup()).get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass; a wrong T fails with ClassCastException at the caller.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static void sendRose(Activity screen) {
        // The gift dialog's pages fill in asynchronously, so the test waits for a first page
        // before clicking its first item and sending.
        click(screen.findViewById(R.id.ky));
        GiftDialog dialog = (GiftDialog) ShadowDialog.getLatestDialog();
        ViewGroup pages = dialog.findViewById(R.id.gift_pages);
        waitFor(() -> pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.gift_send).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    static HashMap<String, String> p(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Keys and values alternate; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Runs one ApiClient call and answers its result as text; a refusal fails the test. */
    static String call(Consumer<ResponseCallback<String>> api) {
        // Holds the response text or an AssertionError; a null response is stored as "" so that
        // the wait below can still end.
        AtomicReference<Object> result = new AtomicReference<>();
        api.accept(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                result.set(response == null ? "" : response);
            }

            @Override
            public void onFailure(String code, String msg) {
                // The failure is stored and not thrown here, so it is thrown on the test's thread
                // below rather than from the callback.
                result.set(new AssertionError(code + " " + msg));
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return (String) result.get();
    }

    /** The user pays for a pack (1 VIP, 3 100 Y coins): an order, marked paid by the test's own call. */
    static void buy(String uid, String kind) {
        String order = call(cb -> ApiClient.createOrder(p("uid", uid, "type", kind), cb));
        // markPaid must report success; otherwise the pack is not credited and the later coin
        // checks would be meaningless.
        assertTrue(StubServer.markPaid(json(order).get("orderid").getAsString()));
    }

    /** The user's Y coins as the server holds them. */
    static String coins(UserBean user) {
        // ycoin is read as a string, so the tests compare balances as text such as "60".
        return json(call(cb -> ApiClient.getProfile(p("uid", user.getUid()), cb))).get("ycoin").getAsString();
    }

    private static int isFollow(String uid, String otherUid) {
        // is_follow comes back as 1 when uid follows otherUid and 0 when not.
        return json(call(cb -> ApiClient.searchUser(p("uid", uid, "otheruid", otherUid), cb))).get("is_follow").getAsInt();
    }

    static int channelTotal(String channel) {
        AtomicReference<String> info = new AtomicReference<>();
        // Success and failure both store their text, so the wait always ends; the stored text is
        // then parsed as JSON.
        ApiClient.getChannelInfo(channel, new VideoChatViewActivity.ChannelListener() {
            @Override
            public void onSuccess(String channelInfo) {
                info.set(channelInfo);
            }

            @Override
            public void onFailure(String err_msg) {
                info.set(err_msg);
            }
        });
        waitFor(() -> info.get() != null);
        // data.total is the number of users in the channel: 2 with both sides joined, 0 after both
        // leave.
        return json(info.get()).getAsJsonObject("data").get("total").getAsInt();
    }
}
