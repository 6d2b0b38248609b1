/*
 * Runs one live video call through an Agora RtcEngine. onViewCreate reads the call JSON and
 * extras, then asks for audio and then camera permission. Once both are held, startCall creates
 * the engine, sets up the encoder and local preview, joins the channel (which starts the billing
 * timer) and loads the balance. A one-second Timer reports the call to the server; each successful
 * report reloads the coin balance and, from the first minute on, checks the channel. Teardown goes
 * through endCall, and the callEnded flag lets endCallIfNeeded skip a second teardown. Engine
 * callbacks are moved onto the UI thread with runOnUiThread.
 */
package com.midalio.android.fate_it.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.ChannelInfo;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.GiftItem;
import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.chat.message.GiftMessage;
import com.midalio.android.fate_it.call.CallManager;
import com.midalio.android.fate_it.helper.RechargeNavigator;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.api.GifLoader;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.CircleImageView;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.AccountCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.AnimUtils;
import com.midalio.android.fate_it.utils.DensityUtils;
import com.midalio.android.fate_it.utils.JsonUtils;
import com.xrzs.media.call.CallEndReason;
import com.xrzs.media.call.CallSession;
import com.xrzs.media.call.util.CallExtras;
import com.xrzs.media.call.util.MainHandler;
import com.xrzs.utils.LogFileUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.videoprp.AgoraYuvEnhancer;
import io.rong.imkit.CallMessage;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for one live video call. The RTC channel, order and peer come from intent extras. Gift
 * chat messages (type 7) arrive through the ChatManager listener added in onViewCreate and
 * removed in onDestroy.
 */
public class VideoChatViewActivity extends BaseActivity implements ChatManager.ChatManagerListener {

    @Bind(R.id.a5y)
    ImageView imgSwitchCamera;
    @Bind(R.id.a5z)
    ImageView imgHangUp;
    @Bind(R.id.a4o)
    ImageView tvCharge;
    @Bind(R.id.a9d)
    ImageView tvSilence;
    @Bind(R.id.n8)
    ImageView imgVideo;
    /**
     * This container starts with the peer's renderer, but a tap on mLocalView swaps the two
     * containers' surfaces, so it can later hold the own one.
     */
    @Bind(R.id.xz)
    FrameLayout mRemoteView;
    @Bind(R.id.t8)
    FrameLayout mLocalView;
    @Bind(R.id.k1)
    CircleImageView imgHeader;
    @Bind(R.id.a73)
    TextView tvName;
    @Bind(R.id.a9t)
    TextView tvTime;
    @Bind(R.id.a4w)
    TextView tvConcern;
    @Bind(R.id.ky)
    ImageView imgGift;
    @Bind(R.id.or)
    ImageView gifImageView;

    /**
     * Created in initRtcEngine and set to null in onDestroy after RtcEngine.destroy.
     */
    private RtcEngine rtcEngine;
    /**
     * Both renderer views are kept so the swap in viewClick can move them between containers.
     * remoteSurface stays null until setupRemoteVideo creates it.
     */
    private SurfaceView localSurface, remoteSurface;
    /**
     * Set by the first call of setupRemoteVideo, so that onUserJoined and
     * onFirstRemoteVideoDecoded, which both call it, set up the remote view only once.
     */
    private boolean remoteViewAdded;
    /**
     * True while the peer's surface sits in mRemoteView and the own surface in mLocalView; each
     * swap in viewClick flips it.
     */
    private boolean remoteInLocalView = true;
    /**
     * Set to true in onViewCreate, and each tap on mRemoteView flips it.
     */
    private boolean controlsVisible;
    /**
     * Cancelled in endCall. A cancelled Timer rejects further schedule calls with
     * IllegalStateException, which the catch in startTimer absorbs.
     */
    private Timer callTimer = new Timer();
    /**
     * Count of timer ticks since startTimer; it is also the duration put into the hang-up message.
     */
    private int elapsedSeconds;
    /**
     * Latest coin count from loadAccount. It is passed to the gift dialog and divided by yPrice
     * for the time-left text.
     */
    private int coinBalance;
    /**
     * Holds this activity so the TimerTask and the gift-dialog callbacks can reach it from their
     * inner classes.
     */
    private Activity hostActivity;

    private int yPrice;
    private String uid;
    private String callType;
    private String channelId = "";
    private String orderId = "";
    private String otherUid = "";
    /**
     * Set in joinChannel before the join. It keeps a second permission result from starting
     * another call and tells onDestroy that there is a call to end.
     */
    private boolean channelJoined = false;
    /**
     * Set by endCall; endCallIfNeeded reads it so that later triggers do not run the teardown
     * again.
     */
    private boolean callEnded = false;
    /**
     * Copy of the server's is_follow flag, set only by refreshFollowState; the follow button sends
     * its opposite.
     */
    private boolean isFollowing;
    private AgoraYuvEnhancer yuvEnhancer;
    /**
     * The engine invokes these callbacks on its own thread, so each one that touches views posts
     * to the UI thread first.
     */
    private final IRtcEngineEventHandler  handler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, final int elapsed) {
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(() -> {
                // Only the peer leaving ends the call. uid is compared as a string because
                // otherUid is the text of the intent extra.
                if (TextUtils.equals(otherUid, String.valueOf(uid))) {
                    endCallIfNeeded();
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            // The peer's video is set up from this callback or from onFirstRemoteVideoDecoded,
            // whichever comes first; setupRemoteVideo ignores the later one.
            runOnUiThread(() -> VideoChatViewActivity.this.setupRemoteVideo(uid));
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {

        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(() -> updateRemoteVideoMute(uid, muted));
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(() -> VideoChatViewActivity.this.setupRemoteVideo(uid));
        }

        @Override
        public void onError(final int err) {
        }
    };

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        hostActivity = this;
        // Registers for onNewMessage; onDestroy removes the listener.
        ChatManager.getInstance().addListener(this);
        // callType holds the user's gender id. The value "1" selects the time-left display,
        // callType "0" in reports and the own-uid-first order of the session id.
        callType = UserManager.getInstance().getUser().getGenderId();
        uid = App.getInstance().getCurrentUser().getUid();

        // "call" is the server's answer to requestCall/startCall: orderId, channel and yprice.
        JsonObject call = JsonParser.parseString(getIntent().getStringExtra("call")).getAsJsonObject();
        channelId = call.get("channel").getAsString();
        orderId = call.get("orderId").getAsString();
        // The peer's id comes from the extra, not from the call JSON.
        otherUid = getIntent().getStringExtra("uid");
        // It divides the coin balance in refreshBalance, so a value of 0 would throw
        // ArithmeticException there.
        yPrice = call.get("yprice").getAsInt();

        String name = getIntent().getStringExtra("name");
        // When there is no name extra, the nickname is fetched from the server instead.
        if (TextUtils.isEmpty(name)) {
            loadOtherDetail();
        } else {
            tvName.setText(name);
        }
        Glide.with(this).load(R.drawable.ut).into(gifImageView);
        // Assigns true to the field and shows the controls in the same step.
        setControlsVisible(controlsVisible = true);

        // checkPermission returns false after it has started a request, and the call then starts
        // from onRequestPermissionsResult. The camera is asked for only once audio is held.
        if (checkPermission(Manifest.permission.RECORD_AUDIO, REQUEST_CODE_AUDIO)) {
            if (checkPermission(Manifest.permission.CAMERA, REQUEST_CODE_VIDEO)) {
                if (!channelJoined) {
                    startCall();
                }
            }
        }
        refreshFollowState();
    }

    private void loadOtherDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("otheruid", otherUid);
        ApiClient.getOtherDetail(params, new ResponseCallback<OtherDetail>() {
            @Override
            public void onResponse(OtherDetail response) {
                // The answer may arrive after the screen has closed, or be null, and is then
                // dropped.
                if (isFinishing() || response == null) {
                    return;
                }
                tvName.setText(response.getNickname());
            }

            @Override
            public void onFailure(String err_code, String err_msg) {

            }

            @Override
            public void onAsyncResponse(OtherDetail response) {

            }
        });
    }

    /**
     * Request codes that onRequestPermissionsResult switches on.
     */
    private static final int REQUEST_CODE_VIDEO = 23;
    private static final int REQUEST_CODE_AUDIO = 22;

    /**
     * The order matters: the encoder and local canvas need the engine from initRtcEngine.
     * joinChannel also starts the timer, so billing begins with the join.
     */
    private void startCall() {
        initRtcEngine();
        setupVideoEncoder();
        setupLocalVideo();
        joinChannel();
        refreshBalance();
    }

    /**
     * Resets the count and schedules a tick every 1000 ms, starting at once, on the Timer's own
     * thread.
     */
    private void startTimer() {
        elapsedSeconds = 0;
        try {
            callTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The tick body runs on the UI thread, so elapsedSeconds is only changed
                    // there.
                    hostActivity.runOnUiThread(() -> {
                        // report the call at 2 s and then at every full minute
                        if (elapsedSeconds == 2 || elapsedSeconds % 60 == 0) {
                            // Trace: the first tick sees 0, which passes the minute test but is
                            // skipped here. The tick that sees 2 reports 2, and after that the
                            // ticks at 60, 120 and so on report.
                            if (elapsedSeconds != 0) {
                                reportCall(elapsedSeconds, "1".equals(callType));
                            }
                        }
                        // The count rises after the report, so the report at 2 carries 2 while the
                        // label then shows 00:03.
                        elapsedSeconds++;
                        // For callType "1", tvTime holds the time-left text from refreshBalance
                        // instead of the clock.
                        if (!"1".equals(callType)) {
                            updateTimeText(elapsedSeconds);
                        }
                    });
                }
            }, 0L, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        // Gifts arriving from chat are shown as received (type 2). Own sends are animated from
        // showGiftDialog as type 1.
        if (message.getMsgType() == ChatManager.TYPE_GIFT) {
            showGiftAnimation(message, 2);
        }
    }


    private void initRtcEngine() {
        try {
            // The handler field receives every engine event for this call.
            rtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", handler);
            rtcEngine.setParameters("{\"rtc.log_filter\": 65535}");
            rtcEngine.setLogFile(LogFileUtils.getLogFilePath());
        } catch (Exception e) {
            // When the engine fails to start, the call state is reset and the screen closed. The
            // error is then rethrown, so startCall stops here.
            CallManager.getInstance().onCallError(channelId,otherUid);
            ApiClient.setCallStatus(0);

            CallManager.getInstance().setCallState(0);
            this.finish();
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        // Set before the join so that a second permission result cannot start another call.
        channelJoined = true;
        // The account uid must parse as an int, or NumberFormatException is thrown. "0" goes in as
        // the optional info string.
        rtcEngine.joinChannel(null, channelId, "0", Integer.parseInt(App.getInstance().getCurrentUser().getUid()));
        // The ids are ordered by callType, matching the sessionid that reportCall builds. Example:
        // own 100, peer 200, order 9 and callType "1" give 100_200_9; any other callType gives
        // 200_100_9.
        CallSession.sessionId = ("1".equals(callType) ? uid : otherUid)
                + "_" + ("1".equals(callType) ? otherUid : uid) + "_" + orderId;
        // These states stay set until endCall, or the engine-init failure path, resets them to 0.
        ApiClient.setCallStatus(1);
        CallManager.getInstance().setCallState(2);

        startTimer();
    }

    private void setupVideoEncoder() {
        // The encoder sends 640x360 at 15 fps in fixed portrait. Under poor bandwidth the engine
        // lowers quality but keeps the frame rate.
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        configuration.degradationPrefer = VideoEncoderConfiguration.DEGRADATION_PREFERENCE.MAINTAIN_FRAMERATE;
        rtcEngine.setVideoEncoderConfiguration(configuration);
        rtcEngine.enableVideo();
        // Started here and stopped in onDestroy.
        yuvEnhancer = new AgoraYuvEnhancer(this);
        yuvEnhancer.StartPreProcess();
    }

    private void setupLocalVideo() {
        localSurface = RtcEngine.CreateRendererView(getBaseContext());
        // The local preview is drawn over the full-screen remote SurfaceView; without the overlay
        // order one SurfaceView could hide the other.
        localSurface.setZOrderMediaOverlay(true);
        if (mLocalView == null) {
            mLocalView = findViewById(R.id.t8);
        }
        mLocalView.addView(localSurface);
        // RENDER_MODE_HIDDEN fills the container and crops whatever overflows.
        rtcEngine.setupLocalVideo(new VideoCanvas(localSurface, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(uid)));
    }

    private void setupRemoteVideo(int remoteUid) {
        if (remoteViewAdded) {
            return;
        }
        remoteViewAdded = true;


        // If the container already holds a child, the method returns with the flag set, and later
        // callbacks return at the first check.
        int childCount = mRemoteView.getChildCount();
        if (childCount >= 1) {
            return;
        }
        remoteSurface = RtcEngine.CreateRendererView(getBaseContext());

        if (mRemoteView == null) {
            mRemoteView = findViewById(R.id.xz);
        }
        mRemoteView.addView(remoteSurface);

        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurface, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid));
        // The tag lets updateRemoteVideoMute match mute events to this surface's uid.
        remoteSurface.setTag(remoteUid);
    }

    private void refreshFollowState() {
        // Uses the numeric user id from UserManager, where loadOtherDetail uses the uid string
        // from App.
        long uid = UserManager.getInstance().getUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("otheruid", String.valueOf(otherUid));
        ApiClient.getOtherDetail(params, new ResponseCallback<OtherDetail>() {
            @Override
            public void onResponse(OtherDetail response) {
                if (isFinishing()) {
                    return;
                }
                // is_follow 1 means following, and any other value means not following. The
                // selected state, label and color are set together, so the button matches
                // isFollowing.
                isFollowing = (response.getIs_follow() == 1);
                if (isFollowing) {
                    tvConcern.setSelected(true);
                    tvConcern.setText("已关注");
                    tvConcern.setTextColor(getResources().getColor(R.color.gg));
                } else {
                    tvConcern.setSelected(false);
                    tvConcern.setText("关注");
                    tvConcern.setTextColor(getResources().getColor(R.color.ir));
                }
            }

            @Override
            public void onAsyncResponse(OtherDetail response) {

            }

            @Override
            public void onFailure(String err_code, String err_msg) {

            }
        });
    }

    /**
     * Leaves the channel, detaches both canvases, stops the billing timer, resets the call state
     * to 0, sends the hang-up message and closes the screen. It does not check callEnded itself:
     * the hang-up button and the channel check call it directly, and the other paths go through
     * endCallIfNeeded.
     */
    private void endCall() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.setupRemoteVideo(null);
            rtcEngine.setupLocalVideo(null);
        }
        if (callTimer != null) {
            callTimer.cancel();
        }
        // Set before finish, so the endCallIfNeeded in onDestroy sees it and sends no second
        // hang-up message.
        callEnded = true;

        ApiClient.setCallStatus(0);
        CallManager.getInstance().setCallState(0);
        // The first tick fires at once, so after about n seconds the count is n + 1.
        sendHangupMessage(elapsedSeconds);
        finish();
    }

    private void endCallIfNeeded() {
        if (!callEnded) {
            endCall();
        }
    }

    /**
     * Loads the account, stores ycoin as coinBalance and, for callType "1", shows how many minutes
     * the balance buys. Example: 250 coins at a yPrice of 20 give 12 after integer division.
     */
    private void refreshBalance() {
        UserManager.getInstance().loadAccount(new AccountCallback() {
            @Override
            public void onSuccess(Acount account) {
                if (isFinishing()) {
                    return;
                }
                // ycoin must be an integer string, or NumberFormatException is thrown inside the
                // callback.
                coinBalance = Integer.parseInt(account.getYcoin());
                if ("1".equals(callType)) {
                    updateRechargeText(coinBalance / yPrice);
                }
            }

            @Override
            public void onFailure(String err_code, String err_msg) {

            }
        }, "");
    }

    /**
     * GONE hides the controls so they take no space and get no clicks.
     */
    private void setControlsVisible(boolean visible) {
        tvCharge.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgSwitchCamera.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvSilence.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgHangUp.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgVideo.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgGift.setVisibility(visible ? View.VISIBLE : View.GONE);
        gifImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int setContentViewLayoutId() {
        // Android requires requestWindowFeature before content is set, so it runs in this hook,
        // which only returns the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.b6;
    }

    /**
     * Only closes the screen. Once a channel was joined, the endCallIfNeeded in onDestroy does the
     * teardown.
     */
    public void onEncCallClicked(View view) {
        finish();
    }

    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        // The selected state means muted. Selecting tints the icon by multiplying it with
        // R.color.ae; deselecting clears the tint.
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.ae), PorterDuff.Mode.MULTIPLY);
        }

        // The engine's audio mute follows the icon's new selected state.
        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    public void onSwitchCameraClicked(View view) {
        rtcEngine.switchCamera();
    }

    /**
     * Same toggle as for audio, applied to the outgoing video stream.
     */
    public void onLocalVideoMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.ae), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.muteLocalVideoStream(iv.isSelected());

        SurfaceView surfaceView = (SurfaceView) mLocalView.getChildAt(0);
        if (surfaceView != null) {
            surfaceView.setZOrderMediaOverlay(true);
            // Hides localSurface wherever it sits, so after a swap the muted preview disappears
            // from mRemoteView.
            localSurface.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Callable from any thread; the toast itself is shown on the UI thread.
     */
    public void showToast(final String msg) {
        runOnUiThread(() -> ToastUtil.show(msg));
    }

    /**
     * The results chain: granted audio goes on to ask for the camera, and a granted camera starts
     * the call. A denied or cancelled request, which gives an empty grantResults, closes the
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermission(Manifest.permission.CAMERA, REQUEST_CODE_VIDEO)) {
                        if (!channelJoined) {
                            startCall();
                        }
                    }
                } else {
                    showToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                    finish();
                }
                break;
            }
            case REQUEST_CODE_VIDEO: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!channelJoined) {
                        startCall();
                    }
                } else {
                    showToast("No permission for " + Manifest.permission.CAMERA);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives in onRequestPermissionsResult under
     * requestCode.
     */
    public boolean checkPermission(String permission, int requestCode) {
        Log.i("111","checkSelfPermission " + permission + " " + requestCode);
        boolean checkResult = true;
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
            checkResult = false;
            ActivityCompat.requestPermissions(this,new String[]{permission},requestCode);
        }
        return checkResult;
    }

    /**
     * Asks the server about the channel. A missing channel or a total below 2 ends the call with a
     * toast; a failure, or a screen that is already closing, changes nothing.
     */
    private void checkChannelStatus() {
        ApiClient.getChannelInfo(channelId, new ChannelListener() {
            @Override
            public void onSuccess(String channelInfo) {
                if (isFinishing()) {
                    return;
                }
                // channelInfo arrives as raw JSON text and is parsed into ChannelInfo here.
                ChannelInfo info = JsonUtils.fromJson(channelInfo, ChannelInfo.class);
                if (info.getData().isChannel_exist()) {
                    if (info.getData().getTotal() < 2) {
                        ToastUtil.show("对方已掉线,通话结束");
                        endCall();
                    }
                } else {
                    ToastUtil.show("频道不存在");
                    endCall();
                }
            }

            @Override
            public void onFailure(String err_msg) {

            }
        });
    }

    /**
     * Callback for ApiClient.getChannelInfo, which passes back the raw JSON text.
     */
    public interface ChannelListener {
        void onSuccess(String channelInfo);

        void onFailure(String err_msg);
    }

    private void setFollow(boolean follow) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("otheruid", String.valueOf(otherUid));
        // The wanted state goes as the text "true" or "false". On failure nothing is reloaded, so
        // the button keeps its old state.
        params.put("type", follow ? "true" : "false");
        ApiClient.setFollow(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                refreshFollowState(); // the label follows the server once the change has landed
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    /**
     * Sends the peer a call message marked as sent from this side, with msg type 4, reason HANGUP
     * and the duration in seconds packed by CallExtras.
     */
    private void sendHangupMessage(int seconds) {
        CallMessage callMessage = new CallMessage();
        CallMessage.MsgContent content = new CallMessage.MsgContent();
        callMessage.setTargetId(otherUid);
        callMessage.setSend(true);
        callMessage.setSendTime(System.currentTimeMillis());
        content.setExtra(CallExtras.fromDuration(seconds));
        content.setMsgType(4);
        content.setReason(CallEndReason.HANGUP.getValue());
        callMessage.setContent(content);
        ChatManager.getInstance().sendMessage(callMessage);

    }

    private void updateRemoteVideoMute(int uid, boolean mute) {
        // After a swap, child 0 is the local surface. It has no tag, so a mute event then changes
        // nothing. The remoteSurface field keeps the peer's surface for the swap.
        SurfaceView surface = (SurfaceView) mRemoteView.getChildAt(0);
        Object tag = surface.getTag();
        // The tag is the Integer set in setupRemoteVideo; a surface without a tag is left alone.
        if (tag != null && (int) tag == uid) {
            surface.setVisibility(mute ? View.GONE : View.VISIBLE);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateTimeText(long second) {
        if (isFinishing()) {
            return;
        }
        String text;
        if (second >= 3600) {
            text = String.format("%d:%02d:%02d",
                    second / 3600, second % 3600 / 60, second % 60);
        } else {
            text = String.format("%02d:%02d",
                    second % 3600 / 60, second % 60);
        }
        tvTime.setText(text);
    }

    @SuppressLint("DefaultLocale")
    private void updateRechargeText(long minutes) {
        if (isFinishing()) {
            return;
        }
        // Example: 150 minutes give hour 2 and min 30, which takes the hours-and-minutes text,
        // while 45 minutes take the minutes-only text.
        long hour = minutes / 60;
        long min = minutes % 60;
        String tip = null;
        // tip stays null only when minutes is negative.
        if (hour == 0) {
            tip = String.format("还能通话%d分钟", min);
        } else if (hour > 0) {
            tip = String.format("还能通话%d小时%d分钟", hour, min);
        }
        tvTime.setText(tip);
    }

    /*展示礼物动画*/
    public void showGiftAnimation(ChatMessage message, int giftType) {
        // Picasso's get() loads the bitmap synchronously, so it runs on a new thread and only the
        // view work is posted to the main thread.
        new Thread(() -> {
            try {
                final GiftMessage giftMessage = GiftMessage.parse(message.getContent());
                String url = giftMessage.getGift().getImg();
                final Drawable tempDrawable = new BitmapDrawable(Picasso.get().load(url).get());

                MainHandler.post(() -> {
                    try {
                        // giftType 1 shows the sent text and any other value the received text,
                        // each followed by the gift's name.
                        ToastUtil.show((giftType == 1 ? "送出一个" : "收到一个") + giftMessage.getGift().getName());

                        ImageView imgGift = new ImageView(this);
                        imgGift.setImageDrawable(tempDrawable);
                        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(DensityUtils.dp2px(this, 84.0F), DensityUtils.dp2px(this, 65.0F));
                        // Centres the 84x65 dp image on the screen: x is half the screen width
                        // minus half the image width. Example: if dp2px gives 252 for 84 dp, a
                        // 1080 px screen gives x = 540 - 126 = 414.
                        imgGift.setX(App.screenWidth / 2 - DensityUtils.dp2px(this, 84.0F) / 2);
                        imgGift.setY(App.screenHeight / 2 - DensityUtils.dp2px(this, 65.0F) / 2);
                        addContentView(imgGift, params);
                        // The image is added over all content, and AnimUtils gets the same
                        // top-left point as its start.
                        AnimUtils.startGiftAnimation(imgGift, new PointF(App.screenWidth / 2 - DensityUtils.dp2px(this, 84.0F) / 2, App.screenHeight / 2 - DensityUtils.dp2px(this, 65.0F) / 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                // A parse or download failure is printed, and no animation appears.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Reports billing for the call. calltime is 60 plus time, so the report at 2 sends 62 and the
     * one at 60 sends 120. isSend chooses callType "0" and the own-uid-first session id, the same
     * order as CallSession.sessionId.
     */
    private void reportCall(final long time, final boolean isSend) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("otheruid", otherUid);
        params.put("type", String.valueOf(4));
        params.put("callType", isSend ? "0" : "1");
        params.put("sessionid", (isSend ? uid : otherUid)
                + "_" + (isSend ? otherUid : uid) + "_" + orderId);
        params.put("calltime", String.valueOf(60 + time));
        params.put("ycoin", yPrice + "");
        ApiClient.reportCall(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                refreshBalance();
                // The report at 2 s only reloads the balance; from 60 on, each report also checks
                // the channel.
                if (time >= 60) {
                    checkChannelStatus();
                }
            }

            @Override
            public void onFailure(String err_code, String err_msg) {
                // Any report failure ends the call, unless it has already ended.
                ToastUtil.show(err_msg);
                endCallIfNeeded();
            }

            @Override
            public void onAsyncResponse(String response) {

            }
        });
    }


    @OnClick({R.id.a4o,R.id.n8, R.id.or, R.id.a5y, R.id.a9d, R.id.xz,R.id.t8,R.id.a4w,R.id.ky,R.id.a5z})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.a5y:
                onSwitchCameraClicked(view);
                break;
            case R.id.a5z:
                // endCall cancels the timer too, and a second cancel has no effect.
                if (callTimer != null) {
                    callTimer.cancel();
                }
                endCall();
                break;
            case R.id.a4o:
                RechargeNavigator.openRecharge(this);
                break;
            case R.id.a9d:
                onLocalAudioMuteClicked(view);
                break;
            case R.id.n8:
                onLocalVideoMuteClicked(view);
                break;
            case R.id.a4w:
                // Sends the opposite of the last state the server reported.
                if (isFollowing) {
                    setFollow(false);
                } else {
                    setFollow(true);
                }
                break;
            case R.id.ky:
                showGiftDialog();
                break;
            case R.id.t8:
                try {
                    // Both containers are emptied before re-adding. Whichever surface lands in
                    // mLocalView gets the media-overlay z-order. Any exception here is printed and
                    // the click ends. Until the peer's surface exists there is nothing to swap.
                    if (remoteSurface == null) {
                        break;
                    }
                    mRemoteView.removeAllViews();
                    mLocalView.removeAllViews();
                    if (remoteInLocalView) {
                        mLocalView.addView(remoteSurface,0);
                        mRemoteView.addView(localSurface,0);
                        remoteSurface.setZOrderMediaOverlay(true);
                        localSurface.setZOrderMediaOverlay(false);
                        remoteInLocalView = false;
                    } else {
                        mRemoteView.addView(remoteSurface,0);
                        mLocalView.addView(localSurface,0);
                        remoteSurface.setZOrderMediaOverlay(false);
                        localSurface.setZOrderMediaOverlay(true);
                        remoteInLocalView = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.xz:
                // A tap on mRemoteView shows or hides the controls, whichever surface it currently
                // holds.
                controlsVisible = !controlsVisible;
                setControlsVisible(controlsVisible);
                break;
            case R.id.or:
                GifLoader.getInstance().open(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setStatus(3);
    }

    /**
     * Back does nothing. The call ends only via the hang-up button, a failed report, a channel
     * check, the peer going offline, a denied permission, or the screen's destroy.
     */
    @Override
    public void onBackPressed() {

    }

    private void showGiftDialog() {
        GiftDialog dialog = new GiftDialog(this);
        // The dialog gets coinBalance as last loaded by refreshBalance.
        dialog.setBalance(coinBalance);
        dialog.setListener(new GiftDialog.GiftDialogListener() {
            @Override
            public void onRecharge() {
                RechargeNavigator.openRecharge(hostActivity);
            }

            @Override
            public void onSendGift(GiftItem gift, int price, int index) {
                // otherUid must parse as a long. A successful send is animated as sent, and the
                // balance is reloaded.
                ChatManager.getInstance().sendGift(Long.parseLong(otherUid), gift, price, index, new ChatManager.SendListener() {
                    @Override
                    public void onSendSuccess(ChatMessageResponse messageResponse) {
                        if (isFinishing()) {
                            return;
                        }
                        showGiftAnimation(messageResponse.getChatMessage(), 1);
                        refreshBalance();
                    }

                    @Override
                    public void onSendError(ChatMessage message, int rong_err_code, String err_msg) {
                        if (isFinishing()) {
                            return;
                        }
                        // Error code 122 opens the recharge screen instead of a toast. Other
                        // errors show the server's text, or a default text when it is empty.
                        if (rong_err_code != 122) {
                            ToastUtil.show(TextUtils.isEmpty(err_msg) ? "礼物发送失败,请重试" : err_msg);
                        } else {
                            RechargeNavigator.openRecharge(hostActivity);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatManager.getInstance().removeListener(this);
        // Closed during a call without the hang-up (e.g. by the system): the call ends as on
        // hang-up, so the channel is left and the timer's billing reports stop.
        if (channelJoined) {
            endCallIfNeeded();
        }
        if (yuvEnhancer != null) {
            yuvEnhancer.StopPreProcess();
        }
        CallManager.getInstance().inCallScreen = false;

        // The engine is destroyed only after endCallIfNeeded has left the channel; the field is
        // cleared afterwards.
        RtcEngine.destroy();
        rtcEngine = null;
    }
}
