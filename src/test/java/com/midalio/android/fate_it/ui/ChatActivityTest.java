/*
 * Tests ChatActivity against the stub server and its push relay, with each test taking two fresh
 * users from users() and a new screen from open(). Fees come out of a Y-coin balance bought
 * through buy(), which creates an order and marks it paid on the server, after which a pay
 * broadcast, an event or a resume lets the screen read the new balance. Taps go through click(),
 * which spaces them beyond the screen's tap debounce and then waits in settle() until no HTTP call
 * is running or queued and the main looper is idle. Other devices' actions, such as sending,
 * uploading or paying, are made straight through ApiClient by call() or through the relay by
 * push().
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.net.HttpClient;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.utils.HashUtils;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PathUtils;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.midalio.android.fate_it.utils.ReceiverUtils;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import okhttp3.Dispatcher;
import stubserver.StubServer;

/** The chat screen's jobs, opened with "uid" as the mail list and the message tip open it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * The same application object is used for preferences, permissions, broadcasts and the push
     * service throughout a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the screen opened by open(); close() ends its lifecycle and sets the field back to
     * null.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity a;
    private UserBean me, other;
    /**
     * Time of the last click(), used to keep taps apart; open() resets it to 0 for each new
     * screen.
     */
    private long lastClick;

    @Before
    public void setUp() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The app configuration is requested with no callback, and settle() waits until that
        // request and its looper work are done before any screen opens.
        ApiClient.getAppConfig(null);
        settle();
    }

    @After
    public void tearDown() {
        close();
        // Each test's external storage folder differs, so the FileProvider roots cached by the
        // previous test are dropped.
        forgetFileProviderRoots();
    }

    @Test
    public void openingShowsHistoryPartnerBalanceAndEntries() {
        users("1", "2");
        buy(me, "3");
        // The message is pushed before the screen exists, so it arrives as unread; opening the
        // chat must show it and clear the unread count.
        push(other, 1, "你好");
        until(() -> ChatManager.getInstance().getUnreadCount() == 1);
        open(false);
        assertEquals(0, ChatManager.getInstance().getUnreadCount());
        assertEquals(1, a.chatAdapter.getCount());
        assertEquals(detail().getNickname(), text(((ViewGroup) a.findViewById(R.id.a35)).getChildAt(0)));
        assertEquals("关注TA", text(R.id.a6m));
        // One pack of type 3 gives the balance of 100.
        assertEquals("Y币:100", text(R.id.a6s));
        assertEquals("约她", text(R.id.a6n));
        assertEquals(View.VISIBLE, a.findViewById(R.id.to).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.s4).getVisibility());
        a.findViewById(R.id.s4).performClick();
        assertTrue(next(MyYCoinActivity.class).getBooleanExtra("from", false));
        assertEquals(View.VISIBLE, a.gifImageView.getVisibility());
        a.gifImageView.performClick();
        next(WebActivity.class);
    }

    @Test
    public void balanceRefreshesOnPayBroadcastEventAndResume() {
        users("1", "2");
        open(false);
        assertEquals("Y币:0", text(R.id.a6s));
        buy(me, "3");
        // Each refresh path is checked after a new purchase, so the balance climbs by 100 each
        // time: 100 after the broadcast, 200 after the event and 300 after the resume.
        ReceiverUtils.notifyPaySuccess(app);
        settle();
        assertEquals("Y币:100", text(R.id.a6s));
        buy(me, "3");
        EventBus.getDefault().post(new EventType(null, EventType.EVENT_NOTYFY_TYPE));
        settle();
        assertEquals("Y币:200", text(R.id.a6s));
        click(R.id.a6s);
        Dialog charge = charge();
        LoadingHelper.getInstance().show(a, "正在启动通话······");
        buy(me, "3");
        // Pausing must hide the loading overlay, and the resume must both close the charge dialog
        // and read the new balance.
        controller.pause();
        assertFalse(LoadingHelper.getInstance().isShowing());
        controller.resume();
        settle();
        assertFalse(charge.isShowing());
        assertEquals("Y币:300", text(R.id.a6s));
    }

    @Test
    public void callButtonsAndIncomeMenuFollowRoleAndAudit() {
        users("1", "2");
        open(false);
        // With gender "1" the call button tq shows and the income entry a2w is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ts).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tq).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.a2w).getVisibility());
        assertEquals("视频通话", text(R.id.a_5));
        close();

        users("2", "1");
        open(false);
        assertEquals("语音邀请", text(R.id.a_9));
        assertEquals(View.GONE, a.findViewById(R.id.tq).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.a2w).getVisibility());
        // The stored audit state is the MD5 of the uid followed by "0" while the woman is not
        // audited.
        assertEquals(HashUtils.md5(me.getUid() + "0"), UserManager.getInstance().getAuditState());
        assertTrue(a.findViewById(R.id.a9v).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.uk).getVisibility());
        click(R.id.ia);
        next(BRSkilledActivity.class);
        close();

        // audited: the man's paid message earned her 0.2 yuan
        buy(other, "3");
        // A paid message from the man and her ID and bank submission give her an audited state and
        // the income shown below.
        call((p, cb) -> ApiClient.sendMessage(p, cb), "uid", other.getUid(), "otheruid", me.getUid(), "type", "1", "content", "hi");
        call((p, cb) -> ApiClient.submitIdBankInfo(p, cb), "uid", me.getUid(), "name", "张三", "cardno", "1", "bankName", "b",
                "bankCardno", "2", "bankAddress", "c", "positivePhoto", "AAAA", "reversePhoto", "AAAA", "handhelPhoto", "AAAA");
        open(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tq).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.a2w).getVisibility());
        assertEquals(HashUtils.md5(me.getUid() + "1"), UserManager.getInstance().getAuditState());
        click(R.id.ts);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.uj).getVisibility());
        assertEquals("0.2", text(R.id.ui));
        click(R.id.ug);
        assertEquals(View.GONE, a.findViewById(R.id.tt).getVisibility());
        click(R.id.ts);
        // A touch on the message list closes the income menu, just as the close button ug did.
        a.findViewById(R.id.tp).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, a.findViewById(R.id.tt).getVisibility());
        // the saved audit key shows the call button at once
        close();
        controller = Robolectric.buildActivity(ChatActivity.class, intent(false)).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tq).getVisibility());
    }

    @Test
    public void reportHallsPanelAndBack() {
        users("1", "2");
        open(false);
        ((ViewGroup) a.findViewById(R.id.a35)).getChildAt(1).performClick();
        assertEquals(other.getUid(), next(ReportActivity.class).getStringExtra("otherUid"));
        click(R.id.bt);
        next(RedBoxRecordAct.class);
        click(R.id.bu);
        next(BRSkilledActivity.class);
        click(R.id.bw);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rq).getVisibility());
        // While the panel is open, back only closes it, and onKeyDown reports the key as handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, a.findViewById(R.id.rq).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        open(false);
        // Both a3a and ev finish the chat screen; a3a also opens SkilledActivity.
        click(R.id.a3a);
        next(SkilledActivity.class);
        assertTrue(a.isFinishing());
        open(false);
        click(R.id.ev);
        assertTrue(a.isFinishing());
    }

    @Test
    public void followIsReportedAfterFiveSecondsAndFlushedOnDestroy() {
        users("1", "2");
        // need_visit_other true makes the screen report a visit, which the receiver below collects
        // by uid.
        open(true);
        List<Long> visits = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                visits.add(intent.getLongExtra("uid", 0));
            }
        }, new IntentFilter(ReceiverUtils.ACTION_VISIT));
        click(R.id.a6m);
        assertEquals("已关注", text(R.id.a6m));
        // The label changes at once, but the server still reports no follow until 5 seconds of
        // looper time have passed.
        assertEquals(0, detail().getIs_follow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(1, detail().getIs_follow());
        click(R.id.a6m);
        // Three quick taps leave the follow switched off; the pending state must reach the server
        // when the screen is destroyed.
        click(R.id.a6m);
        click(R.id.a6m);
        assertEquals("关注TA", text(R.id.a6m));
        close();
        settle();
        assertEquals(0, detail().getIs_follow());
        // The visit broadcast has gone out once, carrying the partner's uid.
        assertEquals(List.of(Long.parseLong(other.getUid())), visits);
        // closed: the partner's messages count as unread and no longer reach the screen
        push(other, 1, "还在吗");
        until(() -> ChatManager.getInstance().getUnreadCount() == 1);
        assertEquals(0, a.chatAdapter.getCount());
    }

    @Test
    public void profileVideosAndPhotosOfThePartner() {
        users("1", "2");
        open(false);
        click(R.id.a6n);
        // Item 0 of the dialog opened by a6n is the partner's profile.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(other.getUid(), next(UserInfoActivity.class).getStringExtra("uid"));
        click(R.id.a6q);
        assertEquals("对方暂时没有上传视频", ShadowToast.getTextOfLatestToast());
        click(R.id.a6r);
        assertEquals("对方暂时没有上传照片", ShadowToast.getTextOfLatestToast());
        // The partner's uploads are made straight to the server, so reopening the lists now finds
        // one video and one photo.
        call((p, cb) -> ApiClient.uploadVideo(p, cb), "uid", other.getUid(), "url", "http://127.0.0.1/v.mp4", "duration", "3");
        call((p, cb) -> ApiClient.uploadPhoto(p, cb), "uid", other.getUid(), "type", "2", "content", "AAAA");
        click(R.id.a6q);
        Intent videos = next(VideoListActivity.class);
        assertEquals(detail().getNickname(), videos.getStringExtra("name"));
        assertEquals(1, ((List<?>) videos.getSerializableExtra("videoList")).size());
        click(R.id.a6r);
        Intent photos = next(PhotoViewListAct.class);
        assertEquals(1, ((List<?>) photos.getSerializableExtra("pics")).size());
        assertTrue(photos.getBooleanExtra("isOther", false));
        close();

        users("2", "1");
        open(false);
        // With the roles swapped, a6n reads "查看资料" and the profile opens from a6o, carrying the
        // uid and nickname.
        assertEquals("查看资料", text(R.id.a6n));
        click(R.id.a6o);
        Intent info = next(UserInfoActivity.class);
        assertEquals(other.getUid(), info.getStringExtra("uid"));
        assertEquals(detail().getNickname(), info.getStringExtra("nickname"));
    }

    @Test
    public void giftIsSentAnimatedAndShortBalanceAsksForRecharge() {
        users("1", "2");
        buy(me, "3");
        open(false);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The first gift costs 10, so the balance falls from 100 to 90 and one gift message
        // appears.
        waitForNewView(content, () -> sendGift(0));
        assertEquals("Y币:90", text(R.id.a6s));
        assertEquals(1, a.chatAdapter.getCount());
        // the dialog refuses a gift above the balance
        sendGift(2);
        charge().dismiss();
        // the server refuses one the balance no longer covers (122)
        call((p, cb) -> ApiClient.sendGift(p, cb), "uid", me.getUid(), "otheruid", other.getUid(), "giftId", "2");
        sendGift(1);
        charge();
        assertEquals(1, a.chatAdapter.getCount());
        // the partner's gift arrives in the open chat and is animated
        waitForNewView(content, () -> push(other, 7, a.chatAdapter.getItem(0).getContent()));
        assertEquals(2, a.chatAdapter.getCount());
    }

    @Test
    public void textIsSentForItsFeeButNotWhenBlankOrUnpaid() {
        users("1", "2");
        open(false);
        EditText input = a.findViewById(R.id.tn);
        input.setText("  ");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bw).getVisibility());
        click(R.id.tm);
        // Blank text is neither sent nor cleared.
        assertEquals("  ", input.getText().toString());
        input.setText("你好");
        click(R.id.tm);
        // Text with no coins clears the input but adds no message, and it opens the charge dialog
        // with a toast.
        assertEquals("", input.getText().toString());
        charge();
        assertEquals("Y币不足，请充值", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.chatAdapter.getCount());
        buy(me, "3");
        ReceiverUtils.notifyPaySuccess(app);
        settle();
        input.setText(" 你好 ");
        click(R.id.tm);
        // The sent text is trimmed and costs 2: 100 becomes 98.
        assertEquals("Y币:98", text(R.id.a6s));
        assertEquals("你好", a.chatAdapter.getItem(0).getContent());
    }

    @Test
    public void galleryAndCameraImagesAreSentForTheirFee() throws Exception {
        users("1", "2");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // A resolvable camera activity is registered, so the screen finds a camera for the capture
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open(false);
        click(R.id.sc);
        charge().dismiss();
        click(R.id.rm);
        charge().dismiss();
        // Without coins neither the gallery nor the camera starts.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        buy(me, "3");
        ReceiverUtils.notifyPaySuccess(app);
        settle();

        click(R.id.bw);
        click(R.id.sc);
        assertEquals(View.GONE, a.findViewById(R.id.rq).getVisibility());
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "pick.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // The picked file is copied under the app's folder in external storage and sent for 10
        // coins: 100 becomes 90.
        result(pick, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("Y币:90", text(R.id.a6s));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "com.ralrarix.xl/Imgs/pick.jpg").exists());
        // a camera denial opens no camera
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(R.id.rm);
        assertEquals(101, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // The result marks the first permission denied (-1) and the second granted (0), so no
        // camera is started.
        a.onRequestPermissionsResult(101, new String[0], new int[]{-1, 0});
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        row(0, R.id.chat_image).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // The camera's output URI comes from FileProvider, so its roots are read again for this
        // test's storage folder.
        forgetFileProviderRoots();
        click(R.id.rm);
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, shot.requestCode);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The temporary file named in EXTRA_OUTPUT is written here in place of the camera.
        File temp = new File(Environment.getExternalStorageDirectory(), "tempHeap/" + output.getLastPathSegment());
        Files.write(temp.toPath(), new byte[]{4, 5});
        // the system recreates the screen while the camera is open
        a = controller.recreate().get();
        settle();
        // Even after recreation, a null result data makes the screen send the temporary file,
        // charge 10 (90 becomes 80) and delete the file.
        result(shot, null);
        assertEquals("Y币:80", text(R.id.a6s));
        assertFalse(temp.exists());
        assertEquals(2, a.chatAdapter.getCount());
    }

    @Test
    public void secureImageNeedsVipAndItsFee() throws Exception {
        users("1", "2");
        open(false);
        click(R.id.sd);
        // Without VIP the secure image opens the upgrade dialog first.
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("华丽升级", text(vip.findViewById(R.id.d0)));
        vip.findViewById(R.id.d0).performClick();
        assertTrue(next(MyYCoinActivity.class).getBooleanExtra("from", false));
        buy(me, "1");
        UserManager.getInstance().refresh();
        settle();
        click(R.id.sd);
        charge().dismiss();
        buy(me, "3");
        ReceiverUtils.notifyPaySuccess(app);
        settle();
        click(R.id.sd);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        File picked = new File(app.getCacheDir(), "secret.jpg");
        Files.write(picked.toPath(), new byte[]{1});
        result(pick, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("Y币:90", text(R.id.a6s));
        // The sent image's JSON content carries secure true; the pick used request code 3, not the
        // 2 used for plain images.
        assertTrue(new JSONObject(a.chatAdapter.getItem(0).getContent()).getBoolean("secure"));
        // the call screen's VIP event shows the same dialog
        EventBus.getDefault().post(new EventType(null, EventType.EVENT_SHOW_VIP_DIALOG));
        assertTrue(ShadowDialog.getLatestDialog() != vip && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortVideoFromTheCaptureScreenIsSentAndPlays() throws Exception {
        users("1", "2");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(false);
        click(R.id.sl);
        charge().dismiss();
        buy(me, "3");
        ReceiverUtils.notifyPaySuccess(app);
        settle();
        click(R.id.sm);
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, capture.requestCode);
        assertEquals("pjc.action.VIDEO_CAPTURE", capture.intent.getAction());
        assertEquals("com.ralrarix.xl", capture.intent.getPackage());
        assertEquals(10, capture.intent.getIntExtra("DURATION_LIMIT", 0));
        assertEquals(PathUtils.getVideoDir(), capture.intent.getStringExtra("VIDEO_OUTPUT_DIR"));
        File video = new File(PathUtils.getVideoDir(), "v.mp4"), thumb = new File(PathUtils.getThumbnailDir(), "v.jpg");
        Files.write(video.toPath(), new byte[]{1, 2});
        Files.write(thumb.toPath(), new byte[]{3});
        // The duration is given in milliseconds; 3500 is stored as 3 seconds, and sending costs
        // 20: 100 becomes 80.
        result(capture, new Intent().setData(Uri.parse(video.getPath())).putExtra("VIDEO_DURATION", 3500L)
                .putExtra("VIDEO_THUMBNAIL_PATH", thumb.getPath()));
        assertEquals("Y币:80", text(R.id.a6s));
        assertEquals(3, new JSONObject(a.chatAdapter.getItem(0).getContent()).getInt("duration"));
        row(0, R.id.chat_image).performClick();
        Intent play = next(PlayerActivity.class);
        // The player gets the server's URL for the upload, not the local file.
        assertTrue(play.getStringExtra("VIDEO_URL").startsWith("http://127.0.0.1"));
    }

    @Test
    public void voiceModeRecordingChecksAndSending() throws Exception {
        users("1", "2");
        open(false);
        View record = a.findViewById(R.id.j_);
        click(R.id.ix);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Switching to voice mode stores chat_mode 1; switching back at the end stores 0.
        assertEquals(1, PrefsUtil.getInstance().getInt("chat_mode", 0));
        touch(record, MotionEvent.ACTION_DOWN);
        // Without RECORD_AUDIO the first press only asks for it, with request code 103.
        assertEquals(103, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(record, MotionEvent.ACTION_DOWN);
        assertEquals("华丽升级", text(ShadowDialog.getLatestDialog().findViewById(R.id.d0)));
        buy(me, "1");
        UserManager.getInstance().refresh();
        settle();
        touch(record, MotionEvent.ACTION_DOWN);
        charge().dismiss();
        buy(me, "3");
        ReceiverUtils.notifyPaySuccess(app);
        settle();
        // Each press meets the next check in order: permission, VIP, balance. Only the last press
        // starts recording.
        touch(record, MotionEvent.ACTION_DOWN);
        assertEquals("松开 结束", text(record));
        touch(record, MotionEvent.ACTION_UP);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        // what the button hands over after a recording of a second or more
        File voice = new File(app.getCacheDir(), "v.amr");
        Files.write(voice.toPath(), new byte[]{1, 2});
        // Sending is called directly with 2.6 seconds; the stored duration is 2 and the fee is 5:
        // 100 becomes 95.
        a.sendVoiceMessage(2.6f, voice.getPath());
        settle();
        assertEquals("Y币:95", text(R.id.a6s));
        assertEquals(2, new JSONObject(a.chatAdapter.getItem(0).getContent()).getInt("duration"));
        click(R.id.ix);
        assertEquals(View.INVISIBLE, record.getVisibility());
        assertEquals(0, PrefsUtil.getInstance().getInt("chat_mode", 1));
    }

    @Test
    public void womenInviteAndMenCallByBalanceAndVip() {
        users("2", "1");
        open(false);
        click(R.id.bw);
        click(R.id.rk);
        // The woman's taps send messages instead of starting calls; the second one, type 13, is an
        // invitation.
        click(R.id.tq);
        assertEquals(2, a.chatAdapter.getCount());
        assertEquals(13, a.chatAdapter.getItem(1).getMsgType());
        assertNull(shadowOf(a).getNextStartedActivity());
        close();

        users("1", "2");
        open(false);
        click(R.id.rk);
        charge().dismiss();
        buy(me, "3");
        click(R.id.rk);
        // With 100 coins the voice call offers VIP and the video call offers a recharge, at the
        // rates noted in CallListFragmentTest (voice 20, video 40).
        vipOrRecharge(true);
        click(R.id.rk);
        // ch goes ahead with the voice call; the loading overlay shows until the server answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.ch).performClick();
        assertTrue(LoadingHelper.getInstance().isShowing());
        settle();
        assertFalse(LoadingHelper.getInstance().isShowing());
        Intent voiceCall = next(VideoChatViewActivity.class);
        assertEquals(other.getUid(), voiceCall.getStringExtra("uid"));
        assertEquals("", voiceCall.getStringExtra("name"));
        assertEquals(3, voiceCall.getIntExtra("type", 0));
        click(R.id.rj);
        vipOrRecharge(false);
        buy(me, "1");
        buy(me, "4");
        UserManager.getInstance().refresh();
        settle();
        click(R.id.tq);
        // With VIP and 400 coins in all, the video call starts at once as type 4.
        assertEquals(4, next(VideoChatViewActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void privateImageAndReceivedVideoAreViewedForTheirFee() throws Exception {
        users("1", "2");
        // The secure image points to a file on the stub server, so viewing it can load it.
        push(other, 2, "{\"url\":\"http://127.0.0.1:" + TestSupport.PORT + "/files/p.jpg\",\"secure\":true}");
        push(other, 4, "{\"url\":\"http://127.0.0.1/v.mp4\",\"thumbnail\":\"\",\"duration\":3}");
        until(() -> ChatManager.getInstance().getUnreadCount() == 2);
        open(false);
        row(0, R.id.chat_image).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Viewing a private image asks for 10 coins; with none, confirming opens the charge
        // dialog.
        assertEquals("查看私密图片需要消耗10Y币", text(confirm.findViewById(R.id.a71)));
        confirm.findViewById(R.id.d0).performClick();
        charge().dismiss();
        row(1, R.id.chat_image).performClick();
        // A received video needs VIP first.
        assertEquals("华丽升级", text(ShadowDialog.getLatestDialog().findViewById(R.id.d0)));
        buy(me, "1");
        buy(me, "3");
        UserManager.getInstance().refresh();
        ReceiverUtils.notifyPaySuccess(app);
        settle();
        row(0, R.id.chat_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.d0).performClick();
        settle();
        Intent photo = next(PhotoViewListAct.class);
        assertTrue(((List<?>) photo.getSerializableExtra("pics")).size() == 1);
        assertEquals("Y币:90", text(R.id.a6s));
        row(1, R.id.chat_image).performClick();
        settle();
        assertEquals("http://127.0.0.1/v.mp4", next(PlayerActivity.class).getStringExtra("VIDEO_URL"));
        // The image costs 10 and the video 30: 100 becomes 90 and then 60.
        assertEquals("Y币:60", text(R.id.a6s));
    }

    @Test
    public void onlyThePartnersMessagesAppear() {
        users("1", "2");
        UserBean third = TestSupport.register("2");
        open(false);
        push(other, 1, "在吗");
        until(() -> a.chatAdapter.getCount() == 1);
        // A third user's message is counted as unread but is not added to this chat.
        push(third, 1, "你好");
        until(() -> ChatManager.getInstance().getUnreadCount() == 1);
        assertEquals(1, a.chatAdapter.getCount());
    }

    // ---- helpers ----

    /** Logs in a new user of myGender, with the push service, and registers a partner. */
    private void users(String myGender, String otherGender) {
        // The push service is logged out before the new login and started again after it, so it
        // runs for the new user.
        ChatManager.getInstance().logout(app);
        me = TestSupport.login(myGender);
        other = TestSupport.register(otherGender);
        ChatManager.getInstance().init(app);
    }

    private Intent intent(boolean visit) {
        // The uid travels as a long, the form that ChatActivity is opened with.
        return new Intent(app, ChatActivity.class).putExtra("uid", Long.parseLong(other.getUid()))
                .putExtra("need_visit_other", visit);
    }

    private void close() {
        if (controller != null) {
            // The full pause, stop and destroy order runs the screen's teardown, such as flushing
            // the follow state and the visit broadcast.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private void open(boolean visit) {
        close();
        controller = Robolectric.buildActivity(ChatActivity.class, intent(visit)).setup();
        a = controller.get();
        // A new screen has no earlier tap to space from.
        lastClick = 0;
        settle();
    }

    /** Waits until no request is under way and the main looper has nothing left to do. */
    private static void settle() {
        Dispatcher d = HttpClient.CLIENT.dispatcher();
        // Both conditions are needed: a response posts work to the looper, and that work may start
        // another request.
        until(() -> d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds; unlike TestSupport.waitFor the looper's clock stands still. */
    private static void until(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall time; the 5 ms sleeps let HTTP threads run between
        // looper passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap as a user makes it: ClickHandler drops a second tap within half a second. */
    private void click(int id) {
        // 510 ms is the debounce plus a margin: a tap at 1000 followed by one at 1200 waits 310
        // ms.
        long wait = lastClick + 510 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        a.findViewById(id).performClick();
        lastClick = System.currentTimeMillis();
        settle();
    }

    private void touch(View v, int action) {
        // Event times of 0 and the point (1, 1) are enough for views that read only the action.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        settle();
    }

    private View row(int position, int id) {
        // Builds a fresh row through the adapter with the list tp as parent, so a click runs the
        // row's own listeners.
        return a.chatAdapter.getView(position, null, a.findViewById(R.id.tp)).findViewById(id);
    }

    private void result(IntentForResult request, Intent data) {
        // Always answers RESULT_OK; data may be null, as the camera test passes.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
        settle();
    }

    private String text(int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private Intent next(Class<?> screen) {
        // Takes the intent off the queue, so a second call sees the next screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Dialog charge() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing ChargeDialog; the test returns it so the caller can
        // dismiss it.
        assertTrue(d instanceof ChargeDialog && d.isShowing());
        return d;
    }

    /** The pay-choice dialog's recharge button opens MyYCoinActivity with from (VIP upgrade or recharge). */
    private void vipOrRecharge(boolean vip) {
        ShadowDialog.getLatestDialog().findViewById(R.id.d0).performClick();
        // The default is the opposite of vip, so a missing extra fails the check.
        assertEquals(vip, next(MyYCoinActivity.class).getBooleanExtra("from", !vip));
    }

    /** Picks gift index in the gift dialog and sends it. */
    private void sendGift(int index) {
        click(R.id.to);
        GiftDialog dialog = (GiftDialog) ShadowDialog.getLatestDialog();
        // Looper time moves 100 ms ahead before the first grid in the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = (GridView) ((ViewPager) dialog.findViewById(R.id.gift_pages)).getChildAt(0);
        // The click goes through the grid with a view from its adapter, so the dialog records the
        // selection before send.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, grid.getAdapter().getItemId(index));
        dialog.findViewById(R.id.gift_send).performClick();
        settle();
    }

    /** Pays for an order of the given pay type (1 VIP, 3 a pack of 100 Y coins, 4 of 300) as the server records it. */
    private static void buy(UserBean u, String type) {
        String order = call((p, cb) -> ApiClient.createOrder(p, cb), "uid", u.getUid(), "type", type);
        // The order id comes from the JSON that createOrder returns; markPaid must report success.
        assertTrue(StubServer.markPaid(new Gson().fromJson(order, JsonObject.class).get("orderid").getAsString()));
    }

    private OtherDetail detail() {
        AtomicReference<OtherDetail> d = new AtomicReference<>();
        HashMap<String, String> p = new HashMap<>();
        p.put("uid", me.getUid());
        p.put("otheruid", other.getUid());
        // Reads the partner's detail straight from the server, so follow changes are checked where
        // they are stored.
        ApiClient.getOtherDetail(p, new ResponseCallback<OtherDetail>() {
            @Override
            public void onResponse(OtherDetail detail) {
                d.set(detail);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        until(() -> d.get() != null);
        return d.get();
    }

    private interface Api {
        void call(HashMap<String, String> params, ResponseCallback<String> cb);
    }

    /** Makes a server call the screen does not make (another user's device, a payment); answers its data as JSON. */
    private static String call(Api api, String... kv) {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        AtomicReference<String[]> answer = new AtomicReference<>();
        api.call(p, new ResponseCallback<String>() {
            @Override
            public void onResponse(String data) {
                // A success is kept as a one-element array and a failure as null plus the code and
                // message, so the waiting loop sees an answer either way.
                answer.set(new String[]{data});
            }

            @Override
            public void onFailure(String code, String msg) {
                answer.set(new String[]{null, code + " " + msg});
            }
        });
        until(() -> answer.get() != null);
        assertNotNull(answer.get()[answer.get().length - 1], answer.get()[0]);
        return answer.get()[0];
    }

    /** What the sender's device hands the push relay: a message of msgType from "from" to me. */
    private void push(UserBean from, int msgType, String content) {
        try {
            // sendTime is in seconds; nickName and msgType are set as the relay passes them to the
            // receiving device.
            JSONObject msg = new JSONObject().put("nickName", "对方").put("msgType", msgType).put("content", content)
                    .put("sendTime", System.currentTimeMillis() / 1000);
            // The request is a URL-encoded form post to the relay on the stub server's port.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/push/send").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("from=" + from.getUid() + "&to=" + me.getUid() + "&content="
                    + URLEncoder.encode(msg.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** FileProvider keeps the roots it read first, while every test has its own external storage folder. */
    private static void forgetFileProviderRoots() {
        try {
            // sCache is a static map on FileProvider, read and cleared by reflection.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs trigger and waits until it has added a view to group (the gift animation removes it again). */
    private static void waitForNewView(ViewGroup group, Runnable trigger) {
        List<View> added = new ArrayList<>();
        // The listener replaces any listener the content view had; added children are recorded
        // before trigger runs.
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        trigger.run();
        // The wait is for an addition only, because the animated view may already be gone.
        until(() -> !added.isEmpty());
    }
}
