/*
 * Each test logs in, and registers any other users, on the server TestSupport starts. It then sets
 * preferences and builds MainActivity through start, which keeps the controller for tearDown.
 * Network answers and push deliveries arrive off the test thread, so results are awaited with
 * waitFor or by idling the main looper. The helpers api, send and buyCoins call the server
 * directly to set up the state the screen then reacts to. EventBus events the screen posts are
 * captured in events, and every MediaPlayer created is kept in players.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.adapter.MailAdapter;
import com.midalio.android.fate_it.adapter.MailAdapter2;
import com.midalio.android.fate_it.adapter.UserListAdapter2;
import com.midalio.android.fate_it.api.OrderManager;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.EventCloseActivity;
import com.midalio.android.fate_it.bean.EventInvite;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.bean.Mail;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.login.UnUploadHeadAct;
import com.midalio.android.fate_it.ui.mine.MyConcernFragment;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.utils.HashUtils;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;
import com.xrzs.utils.event.GiftAnimEvent;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import stubserver.StubServer;

/**
 * The main screen's jobs, each started from MainActivity against the stub server: the start
 * sequence, the five tabs, the buttons, messages from another user (sent through the server and
 * the push relay as that user's app sends them), EventBus events and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start and used by tearDown and by tests that recreate or destroy the screen; it stays
     * null if a test never starts one.
     */
    private ActivityController<MainActivity> controller;
    /**
     * EventType and GiftAnimEvent objects received by this instance, in posting order; tests read
     * index 0 as the first one the screen posted.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Players the app created during the test, oldest first, so players.get(0) is the first ring.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a fresh process: ButterKnife's click debouncing on, no conversations or orders of earlier tests
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        ChatManager.getInstance().logout(App.getAppContext());
        OrderManager.getInstance().getOrderList().clear();
        // Registered so the @Subscribe methods below record what the screen posts. tearDown
        // unregisters it so the next test's instance does not share the bus with this one.
        EventBus.getDefault().register(this);
        // the device has the ring tone the app plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralrarix.xl/" + R.raw.ring),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // These are static fields set by the location test; resetting them keeps that location out
        // of later tests' uploads.
        App.city = null;
        App.longitude = null;
        // A screen that a test already destroyed, as the back-key test does, is not driven through
        // pause and stop again.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEventType(EventType event) {
        events.add(event);
    }

    @Subscribe
    public void onGiftAnim(GiftAnimEvent event) {
        events.add(event);
    }

    /** The logged-in user opens the main screen; agreed: the protocol and the agreement were accepted before. */
    private MainActivity start(boolean agreed) {
        // Both flags are written before setup. agreed true turns the protocol popup flag off;
        // false sets it and leaves the agreement unaccepted, so agree has two dialogs to accept.
        PrefsUtil.getInstance().putBoolean("agreement_agreed", agreed);
        PrefsUtil.getInstance().putBoolean("show_protocol", !agreed);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Accepts the protocol popup and the agreement. */
    private static void agree() {
        // Both dialogs must be showing before either is accepted; each is then accepted with its
        // positive button.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** A server call through ApiClient; answers its data as text. */
    private static String api(BiConsumer<Map<String, String>, ResponseCallback<String>> call, String... kv) {
        // Pairs the alternating key and value arguments into the map; an odd count would throw on
        // kv[i + 1]. The callback stores the data, with null turned into an empty string because
        // null is the "not yet" marker that waitFor polls.
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        AtomicReference<String> out = new AtomicReference<>();
        call.accept(p, new ResponseCallback<String>() {
            @Override
            public void onResponse(String r) {
                out.set(r == null ? "" : r);
            }

            @Override
            public void onFailure(String code, String msg) {
                out.set("failed " + code);
            }
        });
        waitFor(() -> out.get() != null);
        // The stored failure text is used as the assertion message, so a failing call reports its
        // code, and callers only ever get successful data.
        assertFalse(out.get(), out.get().startsWith("failed"));
        return out.get();
    }

    /** Sends as the other user's app does: the server records and charges it, the push relay delivers the receiver's copy. */
    private static void send(UserBean from, UserBean to, int type, String content) throws Exception {
        // Type 7 goes through sendGift and every other type through sendMessage. The reply's
        // chatMessage is the sender's copy. It is then relabelled with the sender's uid and send
        // false, so it reads as a received message when relayed.
        JsonObject copy = JsonParser.parseString(api(type == 7 ? ApiClient::sendGift : ApiClient::sendMessage, "uid", from.getUid(),
                "otheruid", to.getUid(), "type", "" + type, "content", content)).getAsJsonObject().getAsJsonObject("chatMessage");
        copy.addProperty("uid", Long.parseLong(from.getUid()));
        copy.addProperty("send", false);
        // The post to the relay's /push/send path runs synchronously and its response is closed at
        // once. The app still receives the copy asynchronously, so callers wait on the screen
        // afterwards.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + TestSupport.PORT + "/push/send")
                .post(new FormBody.Builder().add("from", from.getUid()).add("to", to.getUid()).add("content", copy.toString()).build())
                .build()).execute().close();
    }

    /** Buys Y coins (pack type 3: 100, 4: 300); the test marks the order paid. */
    private static void buyCoins(UserBean user, String pack) {
        // createOrder answers with an orderid. Marking that order paid on the server completes the
        // purchase without any payment screen, and the assertion fails if the id is unknown.
        String order = api(ApiClient::createOrder, "uid", user.getUid(), "type", pack);
        assertTrue(StubServer.markPaid(JsonParser.parseString(order).getAsJsonObject().get("orderid").getAsString()));
    }

    private static String nickname(UserBean user) {
        // Read from the server's profile, so the assertions compare with whatever nickname the
        // server stores for that user.
        return JsonParser.parseString(api(ApiClient::getProfile, "uid", user.getUid())).getAsJsonObject().get("nickname").getAsString();
    }

    private static Intent next(MainActivity a) {
        // Takes the next started intent off the queue, so each call consumes one launch and two
        // calls in a row see two different launches.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(MainActivity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        v.performClick();
        // Draining the main looper after the click lets posted UI work and fragment transactions
        // finish before any assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then advancing the looper 100 ms lets the RecyclerView lay the row out;
        // otherwise an off-screen position would have no view holder to return.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startUploadsLocationReportsInstallAndLoadsAuditAndConfig() {
        // a fresh install: nothing reported, no audit state or config kept
        PrefsUtil.getInstance().putBoolean("installs", false);
        // Clearing UserManager drops any kept audit state and common config, so the waits below
        // can only succeed on values this start produced.
        UserManager.getInstance().clear();
        UserBean me = TestSupport.login("2");
        // Set before start so the location upload has a city and longitude to send.
        App.city = "深圳";
        App.longitude = "113.9";
        MainActivity a = start(false);

        // the protocol popup and the agreement both ask; agreeing runs the user checks
        agree();
        // The upload is confirmed on the server side by reading the profile back until its city
        // matches.
        waitFor(() -> api(ApiClient::getProfile, "uid", me.getUid()).contains("\"city\":\"深圳\""));
        waitFor(() -> PrefsUtil.getInstance().getBoolean("installs"));
        // The kept audit state is the md5 of the uid with 0 appended: for a uid of 7 it would be
        // md5 of "70".
        waitFor(() -> HashUtils.md5(me.getUid() + "0").equals(UserManager.getInstance().getAuditState()));
        waitFor(() -> UserManager.getInstance().getCommonConfig() != null);
        // Once this config has loaded, m_ is shown and tx is hidden for this user.
        assertTrue(UserManager.getInstance().getCommonConfig().contains("\"dispatchOrder\":1"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.m_).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tx).getVisibility());
        assertFalse(a.isFinishing());

        // women take orders
        click(a, R.id.m_);
        // Started for a result under request code 111, so the reply returns to MainActivity's
        // result handling with that code.
        ShadowActivity.IntentForResult rob = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RobOrderActivity.class.getName(), rob.intent.getComponent().getClassName());
        assertEquals(111, rob.requestCode);
    }

    @Test
    public void rejectedAvatarOpensUnUploadHeadAfterTenSeconds() {
        UserBean me = TestSupport.login("1");
        // Avatar review state 3 leads start-up to open UnUploadHeadAct, and not before the delay
        // checked below.
        StubServer.reviewAvatar(me.getUid(), 3);
        MainActivity a = start(true);
        long t0 = SystemClock.uptimeMillis();
        AtomicReference<Intent> opened = new AtomicReference<>();
        // Each poll advances the clock one second and stops at the first started activity; the
        // uptime elapsed since t0 proves it was not opened before 10 s.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            opened.set(next(a));
            return opened.get() != null;
        });
        assertEquals(UnUploadHeadAct.class.getName(), opened.get().getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - t0 >= 10_000);
    }

    @Test
    public void deletedAccountOpensReportedAndUserCheckClosesTheScreen() {
        UserBean me = TestSupport.login("1");
        // The account is cancelled before start, so start-up already finds it gone.
        api(ApiClient::cancelAccount, "uid", me.getUid());
        MainActivity a = start(false);
        // peek leaves the intent queued, so next can read it on the following line.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ReportedActivity.class.getName(), next(a).getComponent().getClassName());
        // Opening ReportedActivity does not by itself close the main screen; closing only follows
        // the agreement below.
        assertFalse(a.isFinishing());
        // after the agreement the user list check finds the account gone
        agree();
        waitFor(a::isFinishing);
    }

    @Test
    public void tabsSwitchFragmentsAndSurviveRecreation() {
        TestSupport.login("2");
        MainActivity a = start(true);
        // Tab views and the fragment each one must show, matched by index; fragments are found by
        // using their class name as tag.
        int[] tabs = {R.id.iq, R.id.fy, R.id.tr, R.id.vj, R.id.ng};
        Class<?>[] fragments = {HomeFragment.class, DiscoverFragment.class, MailFragment.class, MyConcernFragment.class,
                MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(a, tabs[i]);
            for (int j = 0; j < tabs.length; j++) {
                // After each click exactly one tab is selected and exactly one fragment is
                // visible; the others may be absent (null) or hidden.
                assertEquals(i == j, a.findViewById(tabs[j]).isSelected());
                Fragment f = a.getSupportFragmentManager().findFragmentByTag(fragments[j].getName());
                assertEquals(fragments[j].getSimpleName(), i == j, f != null && f.isVisible());
            }
            // The share button is hidden only on the mail tab, index 2.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, a.imgShare.getVisibility());
        }
        // The Mine tab's profile has arrived before the screen is recreated.
        TextView nickname = a.findViewById(R.id.aax);
        waitFor(() -> nickname.getText().length() > 0);
        click(a, R.id.vj);
        // Recreation rebuilds the activity from saved state, so currentPosition 3 and the follows
        // fragment must come back instead of resetting to home.
        controller.recreate();
        MainActivity again = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.findViewById(R.id.vj).isSelected());
        assertEquals(3, again.currentPosition);
        assertTrue(again.getSupportFragmentManager().findFragmentByTag(MyConcernFragment.class.getName()).isVisible());
        assertFalse(again.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isVisible());
    }

    @Test
    public void homeCardsOpenTheProfileAndSayHi() {
        UserBean me = TestSupport.login("1");
        // refusing blacklists me just below, so greeting that user must fail while greeting her
        // succeeds.
        UserBean her = TestSupport.register("2"), refusing = TestSupport.register("2");
        api(ApiClient::setBlackList, "uid", refusing.getUid(), "otheruid", me.getUid(), "type", "true");
        MainActivity a = start(true);
        RecyclerView list = a.findViewById(R.id.home_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Rows are located by uid, because the order of the home list comes from the server.
        List<String> uids = new ArrayList<>();
        ((UserListAdapter2) list.getAdapter()).getUsers().forEach(u -> uids.add(u.getUid()));

        row(list, uids.indexOf(her.getUid())).performClick();
        Intent profile = next(a);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(her.getUid(), profile.getStringExtra("uid"));
        click(row(list, uids.indexOf(her.getUid())).findViewById(R.id.s2));
        waitFor(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful greeting puts a say-hi conversation first among the mails.
        assertEquals(ChatManager.TYPE_SAY_HI, ChatManager.getInstance().getMails().get(0).getMsgType());
        click(row(list, uids.indexOf(refusing.getUid())).findViewById(R.id.s2));
        waitFor(() -> "打招呼失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void discoverLoadsAndShowDiscoverRefreshesIt() {
        TestSupport.login("1");
        MainActivity a = start(true);
        click(a, R.id.fy);
        RecyclerView list = a.findViewById(R.id.discover_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int shown = list.getAdapter().getItemCount();
        // A user registered after the first load shows only once showDiscover reloads, and the
        // count grows by exactly one.
        TestSupport.register("2");
        a.showDiscover();
        waitFor(() -> list.getAdapter().getItemCount() == shown + 1);
    }

    @Test
    public void mailShowsConversationsOpensDeletesAndMarksRead() throws Exception {
        UserBean me = TestSupport.login("1");
        // One sender per message type: 1 for text, 2 for an image given as JSON, 8 for a greeting
        // with empty content.
        UserBean writer = TestSupport.register("2"), photographer = TestSupport.register("2"), greeter = TestSupport.register("2");
        MainActivity a = start(true);
        send(writer, me, 1, "你好");
        send(photographer, me, 2, "{\"url\":\"http://127.0.0.1/p.jpg\",\"secure\":false}");
        send(greeter, me, 8, "");
        // Each push adds one unread, and all three must arrive before the mail tab opens, so the
        // list is built from them.
        waitFor(() -> ChatManager.getInstance().getUnreadCount() == 3);
        click(a, R.id.tr);

        // the theme room and greet rows, then the conversations newest first with a preview by type
        RecyclerView list = a.findViewById(R.id.mail_list);
        // Two header rows plus three conversations. Rows 2 to 4 are greeter, photographer and
        // writer, newest first, so the first text sent is last.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("主题聊天室", text(row(list, 0), R.id.o2));
        assertEquals("未读1条新招呼", text(row(list, 1), R.id.nu));
        assertEquals("[打招呼]", text(row(list, 2), R.id.aa4));
        assertEquals("[图片]", text(row(list, 3), R.id.aa4));
        assertEquals("你好", text(row(list, 4), R.id.aa4));
        // aa8 on the writer's row shows that conversation's own unread count, 1.
        assertEquals("1", text(row(list, 4), R.id.aa8));

        // A click on nw in a row opens ChatActivity with that sender's uid as a long extra.
        click(row(list, 4).findViewById(R.id.nw));
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Long.parseLong(writer.getUid()), chat.getLongExtra("uid", 0));

        // fo on row 3 removes the photographer's conversation: unread goes from 3 to 2, two mails
        // remain and the tab badge tz reads 2.
        click(row(list, 3).findViewById(R.id.fo));
        assertEquals(2, ChatManager.getInstance().getUnreadCount());
        assertEquals(2, ChatManager.getInstance().getMails().size());
        assertEquals("2", ((TextView) a.findViewById(R.id.tz)).getText().toString());
        // After that removal the writer's row has moved up to position 3, so av acts on it. Unread
        // falls to 1, the greeter's mail is first and three rows remain.
        click(row(list, 3).findViewById(R.id.av));
        assertEquals(1, ChatManager.getInstance().getUnreadCount());
        assertEquals(Long.parseLong(greeter.getUid()), ChatManager.getInstance().getMails().get(0).getUid());
        assertEquals(3, list.getAdapter().getItemCount());

        // with one header row, deleting a mail removes that mail
        ArrayList<Mail> left = new ArrayList<>(ChatManager.getInstance().getMails());
        // left is a separate list that the new adapter is given, so its emptiness shows the click
        // removed the mail from the adapter's own list.
        list.setAdapter(new MailAdapter(a, left, 0));
        click(row(list, 1).findViewById(R.id.fo));
        assertTrue(left.isEmpty());

        // the check-box list: a reused row ticks the mail it shows
        Mail read = new Gson().fromJson("{\"show\":true}", Mail.class), unread = new Gson().fromJson("{\"unReadNum\":1}", Mail.class);
        // read has show true and unread has one unread message; both are built with Gson, so their
        // other fields keep default values.
        MailAdapter2 boxes = new MailAdapter2(300);
        boxes.setData(new ArrayList<>(List.of(read, unread)));
        // The view made for position 0 is passed back as convertView for position 1 before its ep
        // click, and the assertion expects read to be the ticked mail.
        View reused = boxes.getView(0, null, a.frameLayout);
        boxes.getView(1, reused, a.frameLayout).findViewById(R.id.ep).performClick();
        assertTrue(read.isChecked());
    }

    @Test
    public void followsTabLoadsTheFollowedUsers() {
        UserBean me = TestSupport.login("1");
        UserBean her = TestSupport.register("2");
        // The follow is set on the server before start, so the first load of the follows tab
        // already includes her.
        api(ApiClient::setFollow, "uid", me.getUid(), "otheruid", her.getUid(), "type", "true");
        MainActivity a = start(true);
        click(a, R.id.vj);
        ListView list = a.findViewById(R.id.concern_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter with no view to reuse; f6 must carry the
        // nickname the server holds.
        assertEquals(nickname(her), text(list.getAdapter().getView(0, null, list), R.id.f6));
        assertEquals(View.GONE, a.findViewById(R.id.concern_empty).getVisibility());
    }

    @Test
    public void shareOrderAndPromoButtonsOpenTheirScreens() {
        UserBean me = TestSupport.login("1");
        MainActivity a = start(true);
        // a man without VIP gets the VIP banner and no "pai" icon
        waitFor(() -> a.findViewById(R.id.tx).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.m_).getVisibility());

        click(a.imgShare);
        assertEquals("分享到", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        click(a, R.id.m_);
        assertEquals(PaiActivity.class.getName(), next(a).getComponent().getClassName());
        click(a, R.id.kx);
        Intent web = next(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The promo link passed to WebActivity carries the current user's uid as its query value.
        assertEquals("https://pay.example/web/firstpay?uid=" + me.getUid(), web.getStringExtra("url"));
    }

    @Test
    public void callInviteShowsBannerRingsAndIsRejectedOrAccepted() throws Exception {
        UserBean me = TestSupport.login("1");
        UserBean other = TestSupport.register("2");
        MainActivity a = start(true);
        TextView unread = a.findViewById(R.id.tz);

        // without coins to call back, the invite only counts as unread
        send(other, me, 13, "ff");
        // Without coins the invite only raises the unread count to 1, and the banner ul stays
        // hidden.
        waitFor(() -> "1".equals(unread.getText().toString()));
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ul).getVisibility());

        // Packs 4 and 3 add up to 400 coins, after which the next invite shows the banner.
        buyCoins(me, "4");
        buyCoins(me, "3");
        send(other, me, 13, "ff");
        waitFor(() -> a.findViewById(R.id.ul).getVisibility() == View.VISIBLE);
        assertEquals(nickname(other), ((TextView) a.findViewById(R.id.ud)).getText().toString());
        assertEquals("发来一个视频邀请", ((TextView) a.findViewById(R.id.u_)).getText().toString());
        // the ring tone started (it may have played out its two rounds while the test waited)
        assertEquals(R.raw.ring, shadowOf(players.get(0)).getSourceResId());
        assertTrue(EnumSet.of(STARTED, PLAYBACK_COMPLETED).contains(shadowOf(players.get(0)).getState()));
        // A click on xv hides the banner and stops the ring. The invite is then kept in the
        // push_messages preferences.
        click(a, R.id.xv);
        assertEquals(View.GONE, a.findViewById(R.id.ul).getVisibility());
        assertFalse(players.get(0).isPlaying());
        // The single stored entry parses as a ChatMessage whose content reads 1, not the ff that
        // was sent.
        String stored = a.getSharedPreferences("push_messages", Context.MODE_PRIVATE).getAll().values().iterator().next().toString();
        assertEquals("1", new Gson().fromJson(stored, ChatMessage.class).getContent());

        send(other, me, 12, "ff");
        waitFor(() -> a.findViewById(R.id.ul).getVisibility() == View.VISIBLE);
        assertEquals("发来一个语音邀请", ((TextView) a.findViewById(R.id.u_)).getText().toString());
        // A click on a6 hides the banner and posts an EventType asking for the VIP dialog,
        // carrying the inviter's message as its object.
        click(a, R.id.a6);
        assertEquals(View.GONE, a.findViewById(R.id.ul).getVisibility());
        EventType accepted = (EventType) events.get(0);
        assertEquals(EventType.EVENT_SHOW_VIP_DIALOG, accepted.getType());
        assertEquals(Long.parseLong(other.getUid()), ((ChatMessage) accepted.getObj()).getUid());
        // from a main screen whose Discover tab was never open, accepting reaches the call gate
        assertTrue(a.findViewById(R.id.fy).isSelected());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // the message tip opens the chat with the inviting user
        click(a, R.id.ty);
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Long.parseLong(other.getUid()), chat.getLongExtra("uid", 0));

        // Three invites have been sent and each counted one unread.
        assertEquals("3", unread.getText().toString());
        // Counts above 99 show as 99+; the looper is idled because the badge is updated on the
        // main thread.
        ChatManager.getInstance().setUnreadCount(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99+", unread.getText().toString());
    }

    @Test
    public void inviteInTheBackgroundShowsTheTipAndTheInviteScreen() throws Exception {
        UserBean me = TestSupport.login("1");
        UserBean other = TestSupport.register("2");
        buyCoins(me, "4");
        buyCoins(me, "3");
        MainActivity a = start(true);
        // A process entry with importance CACHED makes the app look backgrounded. The invite then
        // opens InviteActivity and the in-app tip instead of the banner.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(a.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
        send(other, me, 12, "ff");
        waitFor(() -> a.mMessageView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ul).getVisibility());
        Intent opened = next(a);
        assertEquals(InviteActivity.class.getName(), opened.getComponent().getClassName());
        EventInvite invite = (EventInvite) opened.getSerializableExtra("msg");
        assertEquals(other.getUid(), invite.getUid());
        assertEquals(nickname(other), invite.getName());
        assertEquals(12, invite.getMsgType());
        // After six seconds the tip mMessageView has hidden by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, a.mMessageView.getVisibility());
    }

    @Test
    public void freeVipAndUnreadTipsPopupsForMen() {
        UserBean me = TestSupport.login("1");
        // Free VIP granted on the server makes start-up show a congratulation dialog first; it is
        // accepted so that it is out of the way of the tips dialog checked later.
        StubServer.grantFreeVip(me.getUid());
        MainActivity a = start(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜您获得免费VIP体验", shadowOf(vip).getMessage().toString());
        vip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // more than three unread messages: the mail tab offers VIP, not again the same day
        ChatManager.getInstance().setUnreadCount(4);
        // With 4 unread, opening the mail tab shows the VIP tips dialog, and its positive button
        // opens MyYCoinActivity.
        click(a, R.id.tr);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有多条未读消息，成为VIP会员即可畅聊", shadowOf(tips).getMessage().toString());
        click(tips.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(MyYCoinActivity.class.getName(), next(a).getComponent().getClassName());
        click(a, R.id.iq);
        click(a, R.id.tr);
        // Leaving and coming back on the same day shows nothing new, so the latest dialog is still
        // that same instance.
        assertSame(tips, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void orderPushesShowAndClearTheOrderBadge() {
        UserBean me = TestSupport.login("2");
        UserBean man = TestSupport.register("1");
        MainActivity a = start(true);
        // The published order is pushed to this user and shows the order badge; robbing it pushes
        // again and clears the badge.
        String order = api(ApiClient::publishOrder, "uid", man.getUid(), "type", "1");
        waitFor(() -> a.tvOrderNum.getVisibility() == View.VISIBLE);
        // The id key in this reply is orderId, unlike the orderid key from createOrder.
        api(ApiClient::robOrder, "uid", me.getUid(), "orderId", JsonParser.parseString(order).getAsJsonObject().get("orderId").getAsString());
        waitFor(() -> a.tvOrderNum.getVisibility() == View.GONE);
    }

    @Test
    public void giftMessagePostsTheGiftAnimation() throws Exception {
        UserBean me = TestSupport.login("2");
        UserBean other = TestSupport.register("1");
        // The sender buys coins first, because the gift goes through sendGift, where the server
        // charges it.
        buyCoins(other, "3");
        start(true);
        send(other, me, 7, "{\"gift\":{\"img\":\"http://127.0.0.1/rose.png\",\"name\":\"玫瑰\"}}");
        waitFor(() -> !events.isEmpty());
        // The event is read through Gson, so its fields are checked by their serialized names:
        // name, image and a type of 2.
        JsonObject anim = new Gson().toJsonTree(events.get(0)).getAsJsonObject();
        assertEquals("玫瑰", anim.get("name").getAsString());
        assertEquals("http://127.0.0.1/rose.png", anim.get("image").getAsString());
        assertEquals(2, anim.get("type").getAsInt());
    }

    @Test
    public void eventsPushIntentAndBackKey() {
        TestSupport.login("1");
        MainActivity a = start(true);
        // A push intent with push_msg_type 1, delivered to the running screen, switches it to the
        // Discover tab.
        controller.newIntent(new Intent("com.ralrarix.xl.action.push").putExtra("push_msg_type", 1));
        assertTrue(a.findViewById(R.id.fy).isSelected());

        // back: a toast, and a second press within 2 s leaves
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出缘来", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms puts the next press outside the 2 s window, so it only shows the toast
        // again. The third press comes right after it and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());

        // The first screen is destroyed before a second is started, so only the second one is left
        // to receive the close events.
        controller.pause().stop().destroy();
        MainActivity second = start(true);
        // EventCloseActivity finishes only the screen whose class it names: SettingActivity leaves
        // the main screen open, while MainActivity finishes it.
        EventBus.getDefault().post(new EventCloseActivity(SettingActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        EventBus.getDefault().post(new EventCloseActivity(MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }
}
