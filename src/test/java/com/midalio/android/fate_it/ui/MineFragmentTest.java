/*
 * Tests the Mine tab of MainActivity under Robolectric against the server that TestSupport starts
 * before each test. Each test logs in or registers a user through TestSupport and sets up server
 * state by calling ApiClient directly through call. It then opens the tab with openMineTab and
 * drives it by clicks. It checks the menu rows, the screens the rows start, and what the server
 * records afterwards, read back through mineInfo. Every check that depends on network or looper
 * work polls with TestSupport.waitFor instead of sleeping. An unknown account is made by saving an
 * altered UserBean into UserManager.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.*;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.*;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;
import com.steelkiwi.cropiwa.ICropActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

/** The Mine tab of MainActivity and the screens its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Common shape for ApiClient calls that take a parameter map and a callback, so call can drive
     * any of them; calls with another callback type are adapted by a lambda with a raw
     * ResponseCallback cast, as in mineInfo.
     */
    public interface Api {
        void run(Map<String, String> p, ResponseCallback<String> cb);
    }

    /**
     * Builds the map from alternating key and value arguments, so ("uid","7","type","true") gives
     * {uid=7, type=true}; a repeated key keeps its last value and an odd count throws on the final
     * key. Success comes back as "ok " plus the body and failure as the message alone, so callers
     * tell them apart by that prefix. A failure whose message is null leaves out empty, and the
     * wait does not end.
     */
    public static String call(Api api, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        AtomicReference<String> out = new AtomicReference<>();
        api.run(p, new ResponseCallback<String>() {
            public void onResponse(String r) {
                out.set("ok " + r);
            }

            public void onFailure(String code, String msg) {
                out.set(msg);
            }
        });
        TestSupport.waitFor(() -> out.get() != null);
        return out.get();
    }

    /**
     * Gives the raw profile JSON for u, so tests can check stored values with contains, such as
     * "\"isBusy\":1"; on failure it gives the error message instead.
     */
    static String mineInfo(UserBean u) {
        return call((p, cb) -> ApiClient.getMineInfo(p, (ResponseCallback) cb), "uid", u.getUid());
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The Picasso provider is set up by hand before any activity is built, so the screens that
        // load images find it registered.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Opens the Mine tab and gives its view, once the profile has loaded (when wait). */
    private static View openMineTab(boolean wait) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking R.id.ng switches to the Mine tab; a second of main-looper time lets the
        // fragment transaction run and create its view.
        main.findViewById(R.id.ng).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AtomicReference<View> tab = new AtomicReference<>();
        // The fragment list is searched again on every poll because the fragment may be added
        // after the first pass; the wait ends only once the view has R.id.aas, which the next wait
        // reads.
        TestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MineFragment && f.getView() != null) tab.set(f.getView());
            }
            return tab.get() != null && tab.get().findViewById(R.id.aas) != null;
        });
        // With wait false the condition holds at once, so the view can be returned before its
        // profile text fills, as needed when the profile never loads.
        TestSupport.waitFor(() -> !wait || text(tab.get(), R.id.aas).length() > 0);
        return tab.get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        // Joins item names from index 1 on, each followed by a comma, e.g. "A,B,"; item 0 is
        // skipped, so the expected strings never include it.
        for (int i = 1; i < list.getAdapter().getCount(); i++) s.append(((MineFragmentItem) list.getAdapter().getItem(i)).getName()).append(',');
        return s.toString();
    }

    /** Taps the menu row and gives the screen it started, or null. */
    private static Intent open(View tab, String row) {
        ListView list = tab.findViewById(R.id.rc);
        Activity main = (Activity) tab.getContext();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // After the loop above has drained earlier started intents, the intent read after the
        // click can only come from this row; a row that starts nothing gives null.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (row.equals(((MineFragmentItem) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, 0);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // An unknown row name fails the test with the name as its message, so a null result always
        // means the row was found but started nothing.
        throw new AssertionError(row);
    }

    private static Class<?> screen(Intent intent) {
        return shadowOf(intent).getIntentClass();
    }

    @Test
    public void profileAndMenuRowsOpenTheirScreens() {
        // The visitor acts only through direct API calls, while user is the account logged in when
        // the tab opens.
        UserBean visitor = TestSupport.register("2");
        UserBean user = TestSupport.login("1");
        // Tag ids 1 and 3 show on the tags screen as items 0 and 2 checked.
        call(ApiClient::setTags, "uid", user.getUid(), "tagIds", "1,3", "tagList", "温柔 幽默");
        // The detail view and the follow by the visitor make the single entry that the
        // recent-visitors and followers screens show below.
        call((p, cb) -> ApiClient.getOtherDetail(p, (ResponseCallback) cb), "uid", visitor.getUid(), "otheruid", user.getUid());
        call(ApiClient::setFollow, "uid", visitor.getUid(), "otheruid", user.getUid(), "type", "true");
        View tab = openMineTab(true);
        assertEquals("ID: " + user.getUid(), text(tab, R.id.aas));
        assertTrue(text(tab, R.id.aax).startsWith("用户"));
        assertEquals("温柔 幽默", text(tab, R.id.ew));
        // R.id.rd is visible for this unbound user and gone for the bound one in
        // anchorBlockBoundRowsBusyStatusAndVideos.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rd).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.n5).getVisibility());
        // not bound: of the income rows only the Y coins are added (incomeSwitch 1)
        TestSupport.waitFor(() -> rows(tab.findViewById(R.id.rc)).contains("我的Y币"));
        assertEquals("个人资料,我的相册,我的Y币,我的礼物,个性标签,最近来访,谁关注我,黑名单,设置中心,", rows(tab.findViewById(R.id.rc)));
        // screens and names are parallel arrays; the tags, visitors and followers rows are left
        // out because they are checked in detail below.
        Class<?>[] screens = {UserDetailAct.class, UserPhotoAct.class, MyYCoinActivity.class, MyGiftActivity.class,
                MyBlackListActivity.class, SettingActivity.class};
        String[] names = {"个人资料", "我的相册", "我的Y币", "我的礼物", "黑名单", "设置中心"};
        for (int i = 0; i < names.length; i++) assertEquals(screens[i], screen(open(tab, names[i])));

        // the tags screen starts with the profile's tags checked and saves the new choice
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, open(tab, "个性标签")).setup().get();
        ListView tagList = tags.findViewById(R.id.tags_list);
        assertTrue(tagList.isItemChecked(0) && !tagList.isItemChecked(1) && tagList.isItemChecked(2));
        // Item 0 is unchecked and item 1 checked while item 2 stays checked, so the saved ids
        // become 2,3.
        tagList.performItemClick(null, 0, 0);
        tagList.performItemClick(null, 1, 1);
        tags.findViewById(R.id.tags_save).performClick();
        // The server is read only after the screen finishes, because saving goes through a request
        // first.
        TestSupport.waitFor(tags::isFinishing);
        assertTrue(mineInfo(user).contains("\"tagIds\":\"2,3\""));

        // recent visitors: the visitor shows and opens its profile
        Intent intent = open(tab, "最近来访");
        assertEquals(2, intent.getIntExtra("from", 0));
        RecentVisitorActivity1 visitors = Robolectric.buildActivity(RecentVisitorActivity1.class, intent).setup().get();
        RecyclerView grid = visitors.findViewById(R.id.visitors_grid);
        // Waits for the holder as well as the count, since findViewHolderForAdapterPosition gives
        // null until layout has placed the item.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.o8).performClick();
        assertEquals(visitor.getUid(), shadowOf(visitors).getNextStartedActivity().getStringExtra("uid"));

        // who follows me: the visitor does, while I follow nobody
        MyConcernAct concern = Robolectric.buildActivity(MyConcernAct.class, open(tab, "谁关注我")).setup().get();
        ListView follows = concern.findViewById(R.id.concern_list);
        TestSupport.waitFor(() -> follows.getAdapter().getCount() == 1);
        // With one follower the empty view under R.id.concern_empty is gone.
        assertEquals(View.GONE, concern.findViewById(R.id.concern_empty).getVisibility());
    }

    @Test
    public void bindTileLeadsToTheBindingFormAndTheTabShowsTheSubmittedState() {
        UserBean user = TestSupport.login("1");
        View tab = openMineTab(true);
        Activity main = (Activity) tab.getContext();
        // The intent that R.id.qr started is kept in cases so that the hall's result can be
        // delivered back to MainActivity later.
        tab.findViewById(R.id.qr).performClick();
        Intent cases = shadowOf(main).getNextStartedActivity();
        BRSkilledActivity hall = Robolectric.buildActivity(BRSkilledActivity.class, cases).setup().get();
        Intent form = bindForm(hall);
        assertEquals(AuthenticaionActivity.class, screen(form));
        // Before any submission the form is opened with code 1.
        assertEquals(1, form.getIntExtra("code", 0));

        // The ID and bank data are sent straight through ApiClient instead of through the form's
        // fields.
        call(ApiClient::submitIdBankInfo, "uid", user.getUid(), "name", "张三", "cardno", "110101199003077777", "bankName", "工商银行",
                "bankCardno", "6222020200000000", "bankAddress", "北京-北京", "positivePhoto", "AAAA", "reversePhoto", "AAAA", "handhelPhoto", "AAAA");
        // Result 111 from the form makes the hall finish with the same code, and passing that
        // result to MainActivity makes the tab mark R.id.qr activated.
        shadowOf(hall).receiveResult(form, 111, null);
        assertTrue(hall.isFinishing());
        assertEquals(111, shadowOf(hall).getResultCode());
        shadowOf(main).receiveResult(cases, 111, null);
        TestSupport.waitFor(tab.findViewById(R.id.qr)::isActivated);
        // A hall built after the submission opens the form with code 3.
        assertEquals(3, bindForm(Robolectric.buildActivity(BRSkilledActivity.class, cases).setup().get()).getIntExtra("code", 0));
    }

    /** Taps the case hall's bind button and gives the form it opened. */
    private static Intent bindForm(BRSkilledActivity hall) {
        hall.findViewById(R.id.web_bind).performClick();
        // The form may start only after a request returns, so the wait peeks, which leaves the
        // intent queued, and the next line then takes it.
        TestSupport.waitFor(() -> shadowOf(hall).peekNextStartedActivity() != null);
        return shadowOf(hall).getNextStartedActivity();
    }

    @Test
    public void rowsBeforeTheProfileLoadedRefuseButSettings() {
        // a user the server does not know: the profile never loads
        UserBean user = TestSupport.register("1");
        // Putting "9" before the uid everywhere it appears in the JSON keeps the session but
        // points it at an account the server lacks, e.g. uid 12 becomes 912.
        String json = new Gson().toJson(user).replace(user.getUid(), "9" + user.getUid());
        UserManager.getInstance().saveUser(new Gson().fromJson(json, UserBean.class), true);
        View tab = openMineTab(false);
        // The row starts nothing and shows the network error toast instead, while the settings row
        // still opens its screen.
        assertNull(open(tab, "黑名单"));
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingActivity.class, screen(open(tab, "设置中心")));
    }

    @Test
    public void anchorBlockBoundRowsBusyStatusAndVideos() throws Exception {
        UserBean user = TestSupport.login("2");
        Map<String, String> bank = new HashMap<>();
        // Every ID and bank field gets a fixed value, and the whole map is passed on, so the map
        // that call builds stays empty.
        for (String k : new String[]{"name", "cardno", "bankName", "bankCardno", "bankAddress"}) bank.put(k, "x");
        for (String k : new String[]{"positivePhoto", "reversePhoto", "handhelPhoto"}) bank.put(k, "AAAA");
        bank.put("uid", user.getUid());
        assertTrue(call((p, cb) -> ApiClient.submitIdBankInfo(bank, cb)).startsWith("ok"));
        View tab = openMineTab(true);
        assertEquals(View.GONE, tab.findViewById(R.id.rd).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.sk).getVisibility());
        TestSupport.waitFor(() -> text(tab, R.id.a4l).length() > 0);
        // A new account has no calls, so both stats read zero; the text after the newline is the
        // label.
        assertEquals("0\n拨打次数", text(tab, R.id.a4l));
        assertEquals("0.0%\n接通率", text(tab, R.id.a4k));
        // bound: wallet, Y coins, invite and videos
        TestSupport.waitFor(() -> rows(tab.findViewById(R.id.rc)).contains("我的钱包"));
        assertEquals("个人资料,我的相册,我的钱包,我的Y币,邀请好友得收益,我的礼物,个性标签,最近来访,谁关注我,黑名单,我的视频,设置中心,",
                rows(tab.findViewById(R.id.rc)));
        assertEquals(RedBoxRecordAct.class, screen(open(tab, "我的钱包")));
        assertEquals(ShareToMakeMoneyActivity.class, screen(open(tab, "邀请好友得收益")));

        // busy status: sent only on a change
        assertEquals("空闲", text(tab, R.id.a9m));
        status(tab, R.id.c1);
        TestSupport.waitFor(() -> "忙碌".equals(text(tab, R.id.a9m)));
        assertTrue(mineInfo(user).contains("\"isBusy\":1"));
        // set back behind the screen: choosing busy again sends nothing
        call(ApiClient::updateBusyStatus, "uid", user.getUid(), "status", "0");
        status(tab, R.id.c1);
        assertTrue(mineInfo(user).contains("\"isBusy\":0"));
        // R.id.c7 differs from the busy state shown, so it is sent and the label returns to idle.
        status(tab, R.id.c7);
        TestSupport.waitFor(() -> "空闲".equals(text(tab, R.id.a9m)));

        // my videos: a recorded video is uploaded, listed and played
        MyVideoListActivity videos = Robolectric.buildActivity(MyVideoListActivity.class, open(tab, "我的视频")).setup().get();
        // Granted before the first grid item is tapped, so the capture can start without a
        // permission prompt.
        shadowOf(videos.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = videos.findViewById(R.id.videos_grid);
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Before the upload the grid holds one item, and tapping it starts the capture for a
        // result.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.r).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(videos).getNextStartedActivityForResult();
        assertEquals("pjc.action.VIDEO_CAPTURE", capture.intent.getAction());
        File clip = File.createTempFile("clip", ".mp4");
        File thumb = File.createTempFile("clip", ".jpg");
        // The result gives the clip path as data, a thumbnail path and a duration of 3000 ms; the
        // empty temp files are enough for the test server.
        shadowOf(videos).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(clip.getPath()))
                .putExtra("VIDEO_THUMBNAIL_PATH", thumb.getPath()).putExtra("VIDEO_DURATION", 3000L));
        // The upload adds the new video at position 1, and tapping it plays from URLs under
        // /files/.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.r).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(PlayerActivity.class, screen(play));
        assertTrue(play.getStringExtra("VIDEO_URL").contains("/files/") && play.getStringExtra("VIDEO_THUMBNAIL").contains("/files/"));
    }

    private static void status(View tab, int choice) {
        // R.id.sg opens the status dialog, and choice is the id of the option picked in the newest
        // dialog.
        tab.findViewById(R.id.sg).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        UserBean user = TestSupport.login("1");
        View tab = openMineTab(true);
        Activity main = (Activity) tab.getContext();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // uploaded, then refused for a user the server does not know: the spinner goes either way
        for (String toast : new String[]{"头像上传成功", "头像上传失败"}) {
            // R.id.n3 opens a dialog, and its R.id.j5 option starts a chooser for a picture.
            tab.findViewById(R.id.n3).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.j5).performClick();
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
            File png = File.createTempFile("face", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                // A real 40x30 PNG is written, so the cropper gets an image it can decode.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            Intent crop = shadowOf(main).getNextStartedActivity();
            assertEquals(ICropActivity.class, screen(crop));
            // The test expects the upload and its toast to follow once the crop screen has been
            // set up and destroyed, with the loading spinner hidden again afterwards.
            Robolectric.buildActivity(ICropActivity.class, crop).setup().destroy();
            TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(LoadingHelper.getInstance().isShowing());
            // After the first pass the session is replaced by uid 0, which the server does not
            // know, so the second pass expects the failure toast; the order of the toasts in the
            // array depends on this.
            UserManager.getInstance().saveUser(new Gson().fromJson("{\"uid\":\"0\"}", UserBean.class), false);
        }
        // Only the first pass reached the server, so user's profile now holds a /files/ path.
        assertTrue(mineInfo(user).contains("/files/"));
    }
}
