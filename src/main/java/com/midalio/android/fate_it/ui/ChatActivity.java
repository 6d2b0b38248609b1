/*
 * Runs one conversation with the user whose id arrives in the "uid" extra. onViewCreate reads the
 * intent, registers payReceiver and calls initViews, which loads the message history from
 * ChatManager and registers this screen for new messages; then the partner's details and the
 * wallet income are fetched. The Y-coin balance and feeRules are shared state: refreshAccount and
 * startCall reload them from the server, the cost getters read them before each paid action, and
 * successful sends lower the balance locally. Clicks reach onCheckDoubleClick. Media follows one
 * path: permission request, then a balance check, then an external activity, then
 * onActivityResult, then a ChatManager send. onDestroy undoes the registrations and sends any
 * follow change still pending.
 */
package com.midalio.android.fate_it.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.chatservice.android.push.FeeType;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.ChatMessageAdapter2;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.api.GifLoader;
import com.midalio.android.fate_it.api.ProfileNavigator;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.CommonConfig;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.bean.GiftItem;
import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.bean.Wallet;
import com.midalio.android.fate_it.chat.message.GiftMessage;
import com.midalio.android.fate_it.chat.message.VideoMessage;
import com.midalio.android.fate_it.handler.MessageListener;
import com.midalio.android.fate_it.handler.WeakHandler;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.net.callback.UploadCallback;
import com.midalio.android.fate_it.net.callback.UploadProgress;
import com.midalio.android.fate_it.state.ReplyState;
import com.midalio.android.fate_it.manager.MailReadManager;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ActionDialog;
import com.midalio.android.fate_it.ui.custom.AudioRecorderButton;
import com.midalio.android.fate_it.ui.custom.TitleBar;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.custom.XListView;
import com.midalio.android.fate_it.ui.login.SessionManager.AccountCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.utils.AnimUtils;
import com.midalio.android.fate_it.utils.AppConfig;
import com.midalio.android.fate_it.utils.ClickHandler;
import com.midalio.android.fate_it.utils.DensityUtils;
import com.midalio.android.fate_it.utils.FileProviderHelper;
import com.midalio.android.fate_it.utils.FileUtils;
import com.midalio.android.fate_it.utils.HashUtils;
import com.midalio.android.fate_it.utils.JsonUtils;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PathUtils;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.midalio.android.fate_it.utils.ReceiverUtils;
import com.midalio.android.fate_it.utils.VoiceCheckable;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements VoiceCheckable, ChatManager.ChatManagerListener,
        AudioRecorderButton.AudioFinishListener, MessageListener {
    /**
     * Order matters: the request-101 branch of onRequestPermissionsResult reads grantResults[0] as
     * camera and grantResults[1] as storage.
     */
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest
            .permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] storagePermissions = new String[]{Manifest.permission
            .WRITE_EXTERNAL_STORAGE};
    private static final String[] recordPermissions = new String[]{Manifest
            .permission.RECORD_AUDIO};
    /**
     * Order matters: the request-104 branch reads index 0 as audio, 1 as camera and 2 as storage.
     */
    private static final String[] videoPermissions = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so these costs persist beyond this instance. refreshAccount and startCall overwrite
     * both from feeRules.subYNumber on every account load.
     */
    public static int videoCallCost;
    public static int voiceCallCost;
    /**
     * Stored in preferences under "chat_mode" as 1 or 0 by setVoiceMode, and restored in
     * initViews.
     */
    private boolean voiceMode = false;
    /**
     * Written only by setPanelShown, which also sets panelView's visibility, so the flag and the
     * view stay in step.
     */
    private boolean panelShown = false;
    /**
     * 视频list
     */
    private List<VideoBean> videos;
    /**
     * 照片list
     */
    private List<UserPhoto> photos;
    /**
     * Long extra "uid", defaulting to 0 when absent. It is the key for ChatManager's current chat
     * and the filter in onNewMessage.
     */
    private long otherUid;
    /**
     * Created in initViews before any listener is attached. The ids of the views registered with
     * it are the ones handled in onCheckDoubleClick.
     */
    private ClickHandler clickHandler;
    // ui
    private Acount.Rules feeRules;
    private RelativeLayout unlockLayout;
    private View contentView;
    private ImageView menuButton;
    private TextView followButton;
    private ImageView callButton;
    private TitleBar titleBar;
    private AudioRecorderButton voiceRecordButton;
    private ImageView chatModeButton;
    private View toggleInputButton, panelView;
    private EditText inputEdit;
    private View sendButton;
    /**
     * 礼物按钮
     */
    private ImageView giftButton;
    /**
     * Carries only what == 1, the delayed follow report that handleMessage sends and onDestroy
     * flushes.
     */
    private WeakHandler<ChatActivity> messageHandler;
    /**
     * The current user's gender id, read once in initViews. "1" picks one set of labels and call
     * paths, and any other value picks the other.
     */
    private String genderId;
    private String otherNickname;
    private LinearLayout vipLayout;
    private View loadingView;

    /**
     * Holds the dialog most recently created by showChargeDialog, so that onResume can dismiss it
     * after a pause.
     */
    ChargeDialog chargeDialog;
    /**
     * Local copy of the balance. Server loads replace it, successful sends subtract from it, and
     * each paid action compares it with a cost getter.
     */
    int yCoinBalance = 0;
    /**
     * Set by ChatActivity$$ViewBinder.bind and cleared by its unbind.
     */
    @Bind(R.id.or)
    ImageView gifImageView;
    private LinearLayout menuLayout;
    private LinearLayout incomeLayout;
    private LinearLayout authLayout;
    private TextView todayIncomeText;
    private TextView totalIncomeText;
    /**
     * Set just before launching the camera or a picker and reset to null in onActivityResult; case
     * 11 reads it to find the captured photo. It is kept in the saved state, so a screen that the
     * system recreates while the camera is open still finds it.
     */
    private String tempPhotoPath;

    private int screenWidth;
    private int screenHeight;
    /**
     * Flipped locally on each tap of the follow button; the server learns the value 5 s after the
     * last tap, or in onDestroy.
     */
    private boolean following;
    private XListView messageList;
    ChatMessageAdapter2 chatAdapter;
    TextView yCoinText;
    /**
     * 标记用户是否主动访问了聊天
     */
    private boolean needVisitOther = false;
    /**
     * Set in onPause and never cleared, so after the first pause every onResume dismisses the
     * charge dialog and refreshes the account.
     */
    private boolean wasPaused;

    private boolean isPanelShown() {
        return panelShown;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is checked (repeat count 0). While the panel is
        // open it is consumed, so back closes the panel instead of the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 表情框显示时，需要退出表情框
            if (isPanelShown()) {
                setPanelShown(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.bn;
    }

    /**
     * 判断当前用户是否是女性用户
     *
     * @return
     */
    private boolean isFemaleUser() {
        // True only when the gender id is exactly "2"; an empty or null id gives false. The
        // message cost getters return 0 when it is true.
        String genderId = UserManager.getInstance().getUser().getGenderId();
        if (!TextUtils.isEmpty(genderId) && genderId.equals("2")) {
            return true;
        }
        return false;
    }


    /**
     * 检查审核状态
     */
    private void checkAuditStatus() {
        // Called from initViews only when the cached audit key does not match. The wallet's
        // isAudits value decides between the unlocked and the locked layout.
        final String uid = UserManager.getInstance().getUser()
                .getUid();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        ApiClient.getWallet(map, new ResponseCallback<Wallet>() {

            @Override
            public void onResponse(Wallet data) {
                // Guards against responses that arrive after the user has left, so views of a
                // finishing screen are not touched.
                if (isFinishing()) {
                    return;
                }

                if (data != null) {
                    // The loading view is hidden only for a non-null response; on failure it stays
                    // and a toast shows the server message.
                    loadingView.setVisibility(View.GONE);
                    if (data.getIsAudits() == 1) {
                        // Caches md5(uid + "1") so the next initViews takes the unlocked branch
                        // without a network call. The "0" variant stored below never matches, so
                        // the check repeats on the next open.
                        UserManager.getInstance().saveAuditState(HashUtils.md5(uid + "1"));
                        if (ApiClient.chargeEnabled == 1) {
                            menuButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            menuButton.setVisibility(View.GONE);
                        }

                        unlockLayout.setVisibility(View.GONE);
                        callButton.setVisibility(View.VISIBLE);
                        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
                        RequestCreator requestCreator = Picasso.get()
                                .load(R.drawable.fj);
                        requestCreator.config(Bitmap.Config.RGB_565);
                        requestCreator.into(callButton);
                    }
                    else {
                        menuButton.setVisibility(View.GONE);
                        unlockLayout.setVisibility(View.VISIBLE);
                        UserManager.getInstance().saveAuditState(HashUtils.md5(uid + "0"));
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtil.show(errorMessage);
            }

            @Override
            public void onAsyncResponse(Wallet result) {

            }
        });
    }

    /**
     * Registered in onViewCreate and unregistered in onDestroy. Only the action
     * "pay_diamond_success" triggers a balance reload; null, empty or other actions are ignored.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("pay_diamond_success")) {
                refreshAccount();
            }
        }
    };

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        WindowManager wm = this.getWindowManager();
        // Screen size in pixels, used only to centre the gift animation in onMainThread.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        messageHandler = new WeakHandler<>(this);
        Intent intent = getIntent();
        // ReplyState.isReply is static, so this extra's value outlives this screen until another
        // write.
        ReplyState.isReply = intent.getBooleanExtra("isReply", false);
        otherUid = intent.getLongExtra("uid", 0);
        needVisitOther = intent.getBooleanExtra("need_visit_other", false);
        // Registered before the views exist; refreshAccount writes yCoinText, so it relies on the
        // finishing check and the UI thread order.
        ReceiverUtils.register(this, payReceiver);
        // initViews must run first: the callbacks of loadOtherDetail, loadIncome and the
        // refreshAccount call inside loadOtherDetail write to followButton, titleBar, the income
        // views, yCoinText and chatAdapter.
        initViews();
        loadOtherDetail();
        loadIncome();

        // Glide is given the drawable id as an Integer so that it can decode and animate the GIF
        // resource.
        gifImageView.setVisibility(ApiClient.showGifEntry ? View.VISIBLE : View.GONE);
        Glide.with(this).load(Integer.valueOf(R.drawable
                .ut)).into(gifImageView);
        gifImageView.setOnClickListener(view -> {
            GifLoader.getInstance().open(this);
        });

    }

    private void initMessageList() {
        messageList = this.findViewById(R.id.tp);
        // Any touch on the list hides the menu. Returning false lets the list still scroll.
        messageList.setOnTouchListener((v, event) -> {
            menuLayout.setVisibility(View.GONE);
            return false;
        });
        // Both handlers only stop the indicator, so pulling the list never loads more; the whole
        // history comes from ChatManager.getMessages below.
        messageList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                messageList.stopRefresh();

            }

            @Override
            public void onLoadMore() {
                messageList.stopLoadMore();

            }
        });
        chatAdapter = new ChatMessageAdapter2();
        /**
         * 图片或者视频点击事件
         */
        chatAdapter.setItemClickListener(new ChatMessageAdapter2.ItemClickListener() {

            @Override
            public void onPrivateImageClick(final View view, final ChatMessage msg) {
                // 别人发来的私密图片需要先扣费
                requireImageCost((dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The balance is checked after the user confirms. The media type argument is 1
                    // here and 2 for videos below.
                    if (yCoinBalance < getCostFor(FeeType.MSG_IMG)) {
                        showChargeDialog();
                        return;
                    }
                    PrivateImageCallback callback = new PrivateImageCallback(ChatActivity.this, msg);
                    ApiClient.viewPrivateMedia(msg.getUid(), 1, callback);
                });
            }

            @Override
            public void onOpenIntent(final View view, final ChatMessage msg, final Intent intent) {
                ChatActivity.this.startActivity(intent);
            }

            @Override
            public void onVideoClick(final View view, final ChatMessage msg, final VideoMessage video) {
                // 自己发送的视频直接播放
                if (msg.isSend()) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.putExtra("VIDEO_URL", video.getUrl());
                    intent.putExtra("VIDEO_THUMBNAIL", video.getThumbnail());
                    intent.putExtra("VIDEO_DURATION", video.getDuration());
                    context.startActivity(intent);
                    return;
                }

                // 别人发来的视频需要判断vip和Y币
                if (!isVip()) {
                    // 显示vip对话框
                    showVipDialog("成为vip才能观看视频");

                    return;
                }

                // Uses the viewing cost from getCostFor, which is 0 for gender id "2" or before
                // the fee rules load.
                if (yCoinBalance < getCostFor(FeeType.MSG_VIDEO)) {
                    showChargeDialog();
                    return;
                }


                ResponseCallback<String> callback = new ResponseCallback<String>() {


                    @Override
                    public void onResponse(String data) {
                        if (isFinishing()) {
                            return;
                        }
                        // The deduction is local and only after server success; the next
                        // refreshAccount replaces it with the server value.
                        yCoinBalance = yCoinBalance - getCostFor(FeeType.MSG_VIDEO);
                        yCoinText.setText("Y币:" + yCoinBalance);
                        Context context = view.getContext();
                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("VIDEO_URL", video.getUrl());
                        intent.putExtra("VIDEO_THUMBNAIL", video.getThumbnail());
                        intent.putExtra("VIDEO_DURATION", video.getDuration());
                        context.startActivity(intent);
                    }


                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.show(errorMessage);
                    }

                    @Override
                    public void onAsyncResponse(String result) {

                    }
                };
                ApiClient.viewPrivateMedia(msg.getUid(), 2, callback);

            }
        });
        messageList.setAdapter(chatAdapter);
        // Registers for onNewMessage; onDestroy removes the listener again.
        ChatManager.getInstance().addListener(this);
        List<ChatMessage> msgs = ChatManager.getInstance().getMessages();
        chatAdapter.setMessages(msgs);
        // Scrolls to the newest message; with 10 messages the selection is position 9.
        if (chatAdapter.getCount() > 0) {
            messageList.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * Wires the menu overlay: the income and audit panels and its buttons. It needs clickHandler,
     * so initViews calls it last. R.id.ts is the same view as menuButton, whose listener initViews
     * already set.
     */
    private void bindAuxViews() {
        loadingView = this.findViewById(R.id.ws);
        ImageView menu = this.findViewById(R.id.ts);
        menuLayout = this.findViewById(R.id.tt);
        ImageView close = this.findViewById(R.id.ug);
        incomeLayout = this.findViewById(R.id.uj);
        todayIncomeText = this.findViewById(R.id.ui);
        totalIncomeText = this.findViewById(R.id.uh);
        Button red = this.findViewById(R.id.bt);
        Button skilled = this.findViewById(R.id.bu);
        authLayout = this.findViewById(R.id.uk);
        menu.setOnClickListener(clickHandler);
        close.setOnClickListener(clickHandler);
        red.setOnClickListener(clickHandler);
        skilled.setOnClickListener(clickHandler);
    }

    private void initViews() {
        CommonConfig mCommonConfig = JsonUtils.fromJson(UserManager
                .getInstance().getCommonConfig(),
                CommonConfig.class);
        photos = new ArrayList<>();
        videos = new ArrayList<>();
        // Marks this partner as the open chat and clears its unread count; onDestroy resets the
        // current chat to 0.
        ChatManager.getInstance().setCurrentChatUid(otherUid);
        ChatManager.getInstance().clearUnread(String.valueOf(otherUid));
        contentView = this.findViewById(R.id.z_);
        // Must exist before any setOnClickListener below; a listener set while it is null would
        // ignore clicks.
        clickHandler = new ClickHandler(this);
        genderId = UserManager.getInstance().getUser().getGenderId();
        titleBar = this.findViewById(R.id
                .a35);
        unlockLayout = this.findViewById(R.id.a2w);
        Button unlock = this.findViewById(R.id.ia);
        TextView unlockContent = this.findViewById(R.id.a9v);
        unlockContent.setSelected(true);
        unlock.setOnClickListener(clickHandler);
        titleBar.setRightBtText("举报TA");
        titleBar.setRightBtClick(v -> {
            Intent intent = new Intent();
            intent.putExtra("otherUid", String.valueOf(otherUid));
            intent.setClass(ChatActivity.this, ReportActivity.class);
            startActivity(intent);
        });

        RelativeLayout backRl = this.findViewById(R.id.a0z);

        Button skilled = this.findViewById(R.id.a3a);
        ImageView back = this.findViewById(R.id.ev);
        TextView photo = this.findViewById(R.id.a6r);
        TextView video = this.findViewById(R.id.a6q);
        followButton = this.findViewById(R.id.a6m);
        vipLayout = this.findViewById(R.id.s4);
        TextView profile = this.findViewById(R.id.a6n);

        yCoinText = this.findViewById(R.id.a6s);
        skilled.setOnClickListener(clickHandler);
        back.setOnClickListener(clickHandler);
        video.setOnClickListener(clickHandler);
        photo.setOnClickListener(clickHandler);
        followButton.setOnClickListener(clickHandler);
        yCoinText.setOnClickListener(clickHandler);

        profile.setOnClickListener(clickHandler);
        // Only gender id "1" gets the "约她" label; every other value gets "查看资料".
        if ("1".equals(genderId)) {
            profile.setText("约她");
        }
        else {
            profile.setText("查看资料");

        }

        View nextView = this.findViewById(R.id.a6o);
        nextView.setOnClickListener(clickHandler);

        callButton = this.findViewById(R.id.tq);
        callButton.setOnClickListener(clickHandler);
        menuButton = this.findViewById(R.id.ts);
        menuButton.setOnClickListener(clickHandler);

        // Focuses the input whenever the soft keyboard is detected, so typing goes to the message
        // field.
        watchKeyboardVisibility(contentView);

        initMessageList();

        // sending GIFT button
        giftButton = this.findViewById(R.id.to);
        giftButton.setOnClickListener(clickHandler);

        // The balance label and the gift button appear only when ApiClient.chargeEnabled is 1.
        if (ApiClient.chargeEnabled == 1) {
            yCoinText.setVisibility(View.VISIBLE);
            giftButton.setVisibility(View.VISIBLE);
        }
        else {
            yCoinText.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
        }
        sendButton = this.findViewById(R.id.tm);
        inputEdit = this.findViewById(R.id.tn);
        inputEdit.setLongClickable(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Non-empty text shows the send button and hides the panel toggle; empty text does
                // the reverse. The watcher fires only on later edits, after toggleInputButton is
                // assigned below.
                sendButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                toggleInputButton.setVisibility(TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(clickHandler);
        toggleInputButton = this.findViewById(R.id.bw);
        toggleInputButton.setOnClickListener(clickHandler);
        // Initial state for an empty input, matching what the watcher would set.
        sendButton.setVisibility(View.GONE);
        toggleInputButton.setVisibility(View.VISIBLE);

        // 设置显示输入框
        panelView = this.findViewById(R.id.rq);

        // gallery
        findViewById(R.id.sc).setOnClickListener(clickHandler);
        // camera
        findViewById(R.id.rm).setOnClickListener(clickHandler);
        // 高级图片
        findViewById(R.id.sd).setOnClickListener(clickHandler);
        // capture video
        findViewById(R.id.sl).setOnClickListener(clickHandler);
        findViewById(R.id.sm).setOnClickListener(clickHandler);
        // voice call
        findViewById(R.id.rk).setOnClickListener(clickHandler);
        // video call
        findViewById(R.id.rj).setOnClickListener(clickHandler);
        TextView voice = this.findViewById(R.id.a_9);
        TextView videoCall = this.findViewById(R.id.a_5);
        findViewById(R.id.sq).setVisibility(View.VISIBLE);
        chatModeButton = this.findViewById(R.id.ix);

        voiceRecordButton = this.findViewById(R.id.j_);
        voiceRecordButton.setAudioFinishRecorderListener(this);
        // Needs panelView and inputEdit, both assigned above, because setPanelShown touches both.
        setPanelShown(false);
        // A stored value of 1 starts in voice mode; a missing key reads as 0, which is text mode.
        voiceMode = (PrefsUtil.getInstance().getInt("chat_mode", 0) == 1);
        chatModeButton.setImageResource(isVoiceMode() ? R.drawable
                .e1 : R.drawable.e2);
        voiceRecordButton.setVisibility(isVoiceMode() ? View.VISIBLE : View.INVISIBLE);
        chatModeButton.setOnClickListener(clickHandler);
        // Gender id "1": call button shown, menu and unlock banner hidden, direct-call labels.
        // Other ids get invitation labels, and the call button appears only once the cached audit
        // key matches md5(uid + "1").
        if ("1".equals(genderId)) {
            menuButton.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.GONE);
            voice.setText("语音通话");
            videoCall.setText("视频通话");

        }
        else {
            // 女性用户发起语音或者视频邀请
            voice.setText("语音邀请");
            videoCall.setText("视频邀请");
            if (ApiClient.chargeEnabled == 1) {
                menuButton.setVisibility(View.VISIBLE);
            }
            else {
                menuButton.setVisibility(View.GONE);
            }
            callButton.setVisibility(View.GONE);
            String unlockKey = UserManager.getInstance()
                    .getAuditState();
            String uid = App.getInstance().getCurrentUser()
                    .getUid();
            String key = HashUtils.md5(uid + "1");
            // Compares the key that checkAuditStatus cached. A match applies the unlocked layout
            // right away; otherwise the banner stays and the server is asked.
            if (unlockKey.equals(key)) {
                if (ApiClient.chargeEnabled == 1) {
                    menuButton.setVisibility(View.VISIBLE);
                }
                else {
                    menuButton.setVisibility(View.GONE);
                }
                unlockLayout.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.get()
                        .load(R.drawable.fj);
                requestCreator.config(Bitmap.Config.RGB_565);
                requestCreator.into(callButton);
            }
            else {
                unlockLayout.setVisibility(View.VISIBLE);
                checkAuditStatus();
            }


        }

        // The upgrade banner shows only for users whose VIP level is 0 or lower; tapping it opens
        // MyYCoinActivity with from = true.
        if (isVip()) {
            vipLayout.setVisibility(View.GONE);
        }
        else {
            vipLayout.setVisibility(View.VISIBLE);
        }
        vipLayout.setOnClickListener(v -> {
            Intent intent = new Intent(ChatActivity.this, MyYCoinActivity.class);
            intent.putExtra("from", true);
            startActivity(intent);
        });
        bindAuxViews();


    }

    private boolean isVoiceMode() {
        return voiceMode;
    }

    private boolean isVip() {

        // Read live from UserManager on every call, so an upgrade made elsewhere counts without
        // recreating the screen. Level 0 means not VIP.
        return UserManager.getInstance().getVipLevel() > 0;
    }

    /**
     * 发送文本信息
     */
    private void sendText(String text) {
        // Only null or empty text is rejected here. The send button trims first, so input made
        // only of spaces never reaches this method.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("发送内容不能为空");
            return;
        }
        // The text is trimmed again before sending. ActivitySendCallback forwards the result to
        // deductYCoin or handleSendError.
        ChatManager.getInstance().sendMessage(otherUid, text.trim(), new ActivitySendCallback(this));
    }


    /**
     * 查看别人的图片，跳到详情界面
     *
     * @param url
     */
    final void openPhotoView(String url) {
        // Wraps one URL into a one-element list, so PhotoViewListAct opens at index 0 with nothing
        // to swipe to.
        List<UserPhoto> photos = new ArrayList<>();
        UserPhoto photo = new UserPhoto();
        photo.setPhoto(url);
        photos.add(photo);
        Intent intent = new Intent(ChatActivity.this, PhotoViewListAct.class);
        intent.putExtra("pics", (Serializable) photos);
        intent.putExtra("position", 0);
        startActivity(intent);

    }


    /**
     * 判断录音的权限
     */
    private boolean hasRecordPermission() {
        // Checks only RECORD_AUDIO, through the base class's mPermissionHelper.
        return mPermissionHelper.hasPermissions(recordPermissions);
    }

    /**
     * 获取到其他人照片的地址
     */
    private void openOtherPhotos() {
        // Fetches the partner's detail again instead of reusing loadOtherDetail's result. An empty
        // photo list shows a toast; a failed request shows nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUser().getUid());
        map.put("otheruid", otherUid + "");
        ApiClient.getOtherDetail(map,
                new ResponseCallback<OtherDetail>() {

                    @Override
                    public void onResponse(OtherDetail data) {
                        if (isFinishing()) {
                            return;
                        }

                        if (data != null) {
                            if (data.getPhotoList() != null && data.getPhotoList().size() > 0) {
                                photos = data.getPhotoList();
                                Intent intent = new Intent(ChatActivity.this,
                                        PhotoViewListAct.class);
                                intent.putExtra("pics", (Serializable) photos);
                                intent.putExtra("isOther", true);
                                intent.putExtra("position", 0);
                                startActivity(intent);

                            } else {
                                ToastUtil.show("对方暂时没有上传照片");
                            }
                        }
                    }


                    @Override
                    public void onAsyncResponse(OtherDetail result) {

                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {

                    }
                });
    }

    /**
     * 打开其他人的视频列表
     */
    private void openOtherVideos() {

        HashMap<String, String> map = new HashMap<>();
        // Unlike the detail requests, this one sends the partner's id as "uid".
        map.put("uid", otherUid + "");
        ApiClient.getVideoList(map,
                new ListCallback<VideoBean>() {

                    @Override
                    public void onAsyncResponse(List<VideoBean> data) {

                    }


                    @Override
                    public void onResponse(List<VideoBean> data) {
                        if (isFinishing()) {
                            return;
                        }

                        if (data != null && data.size() > 0) {
                            videos = data;
                            Intent intent = new Intent(ChatActivity.this,
                                    VideoListActivity.class);
                            intent.putExtra("name", otherNickname);
                            intent.putExtra("videoList", (Serializable) videos);
                            startActivity(intent);
                        } else {
                            ToastUtil.show("对方暂时没有上传视频");
                        }
                    }


                    @Override
                    public void onFailure(String errorCode, String errorMessage) {

                    }
                });
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // report the follow state once the follow button has been left alone for 5 seconds
                reportFollowState(following);
                break;

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across recreation; onRestoreInstanceState reads it back.
        outState.putString("tempPhotoPath", tempPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tempPhotoPath = savedInstanceState.getString("tempPhotoPath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = "";
        switch (requestCode) {
            // video capture
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture screen reports its duration in ms and it is sent in whole
                    // seconds: 9500 ms becomes 9.
                    long videoDuration = data.getLongExtra("VIDEO_DURATION", 0);
                    String videoThumbnail = data.getStringExtra("VIDEO_THUMBNAIL_PATH");
                    sendVideoMessage(data.getData().toString(), videoThumbnail, (int)
                            (videoDuration /
                                    1000));
                }
                break;
            // 获取相册选取
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        // The picked file is copied into the app's image folder under its own name
                        // and the copy is sent, so two picks with the same file name share one
                        // savePath.
                        filePath = PathUtils.getPath(this, selectedImage);
                        File file = new File(filePath);
                        if (!file.exists()) {
                            ToastUtil.show("选择的文件不存在");
                            return;
                        }
                        String newName = file.getName();
                        String savePath = Environment.getExternalStorageDirectory()
                                + "/com.ralrarix.xl/Imgs/" + newName;
                        FileUtils.copy(filePath, savePath);
                        sendImageMessage(savePath, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("图片发送失败");
                    }
                }
                // Cleared although this branch sends the picker's file; the path prepared by
                // pickImage is not read here.
                tempPhotoPath = null;
                break;
            // 直接拍照获取
            case 11:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera wrote to tempPhotoPath; it is copied to a timestamped .jpg
                        // before sending. The temp file is deleted below whatever the result code,
                        // so a cancelled capture is removed too.
                        String newName = System.currentTimeMillis() + ".jpg";
                        String newPath = Environment.getExternalStorageDirectory()
                                + "/com.ralrarix.xl/Imgs/" +
                                newName;
                        FileUtils.copy(tempPhotoPath, newPath);
                        sendImageMessage(newPath, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("图片发送失败");
                    }
                }
                // clear temp photo file
                File file = new File(tempPhotoPath);
                if (file.exists()) {
                    file.delete();
                }
                tempPhotoPath = null;
                break;
            // 高级表情
            case 3:
                // Same copy-and-send path as the gallery case, but sendImageMessage gets true as
                // its security flag.
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();

                        String path = PathUtils.getPath(this, selectedImage);
                        File imgFile = new File(path);
                        if (!imgFile.exists()) {
                            ToastUtil.show("选择的文件不存在");
                            return;
                        }
                        String newName = imgFile.getName();
                        String savePath = Environment.getExternalStorageDirectory()
                                + "/com.ralrarix.xl/Imgs/" + newName;
                        FileUtils.copy(path, savePath);
                        sendImageMessage(savePath, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("图片发送失败");
                    }
                }
                tempPhotoPath = null;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the count again on leave, so messages that arrived while the screen was open are
        // not left unread.
        ChatManager.getInstance().clearUnread(String.valueOf(otherUid));
        super.onBackPressed();
    }

    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.ev:
                finish();
                break;
            // Opens the skilled screen and closes this chat.
            case R.id.a3a: // skilled馆
                Intent intent = new Intent();
                intent.setClass(ChatActivity.this, SkilledActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.a6m:
                // follow
                following = !following;
                followButton.setText(following ? "已关注" : "关注TA");
                // Debounce: each tap cancels the pending report and schedules a new one in 5000
                // ms. For three taps 1 s apart, one report is sent 5 s after the third, with the
                // final state.
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 5000);
                break;
            //查看更多资料
            case R.id.a6n:
            case R.id.a6o:
                // Gender id "1" goes through an ActionDialog whose action opens the profile
                // through ProfileNavigator; other ids open UserInfoActivity directly.
                if ("1".equals(genderId)) {
                    new ActionDialog(this, () -> ProfileNavigator.getInstance().openProfile(this,
                            String.valueOf(otherUid))).showDialog();
                    return;
                }
                intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("uid", String.valueOf(otherUid));
                intent.putExtra("nickname", otherNickname);
                v.getContext().startActivity(intent);
                break;
            //视频
            case R.id.a6q:
                openOtherVideos();
                break;
            //照片
            case R.id.a6r:
                openOtherPhotos();
                break;
            // 菜单权限打开
            case R.id.ts:
                menuLayout.setVisibility(View.VISIBLE);
                // Income is reloaded on every menu open, so the figures are current each time.
                loadIncome();
                break;
            // 菜单关闭
            case R.id.ug:
                menuLayout.setVisibility(View.GONE);
                break;
            case R.id.bt:
                intent = new Intent();
                intent.setClass(this, RedBoxRecordAct.class);
                startActivity(intent);
                break;

            // 案例馆
            case R.id.bu:
                intent = new Intent();
                intent.setClass(this, BRSkilledActivity.class);
                startActivity(intent);
                break;
            // 解锁
            case R.id.ia: // unlock
                intent = new Intent();
                intent.setClass(this, BRSkilledActivity.class);
                startActivity(intent);

                break;
            case R.id.a6s:
                // 充值
                showChargeDialog();
                break;
            // 礼物
            case R.id.to:
                // 礼品对话框
                showGiftDialog();
                break;
            // 发送信息
            case R.id.tm:
                // The input is cleared before the send, so the text is gone even if sending then
                // fails.
                String message = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                inputEdit.setText("");
                sendText(message);
                break;
            // 键盘
            case R.id.bw:
                setPanelShown(!isPanelShown());
                break;
            // 打开相册
            case R.id.sc:
                setPanelShown(false);
                // Both the granted callback and the 102 branch of onRequestPermissionsResult lead
                // to pickImage, which checks the balance itself.
                requestPermissions(storagePermissions, 102,
                        () -> {
                            pickImage();
                        });

                break;
            // 拍一个图片
            case R.id.rm:
                setPanelShown(false);
                requestPermissions(cameraPermissions, 101,
                        () -> {
                            takePhotoIfAffordable();
                        });
                break;
            // 加密图片
            case R.id.sd:
                setPanelShown(false);
                // The VIP and balance checks come before the picker, and this path asks for no
                // permission.
                if (!isVip()) {
                    // 显示vip对话框
                    showVipDialog("成为vip会员才能发图片");
                    return;
                }
                if (yCoinBalance < getImageCost()) {
                    showChargeDialog();
                    return;
                }
                // The result handler for request 3 reads the picker's returned Uri, not this file.
                tempPhotoPath = Environment.getExternalStorageDirectory()
                        + "/com.ralrarix.xl/Imgs/" + System.currentTimeMillis() + ".jpg" + ".tmp";
                File imgaeFile = new File(tempPhotoPath);
                File dirFile = imgaeFile.getParentFile();
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                Intent intent2 = new Intent(android.content.Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images
                        .Media.EXTERNAL_CONTENT_URI, "image/*");
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(imgaeFile));
                startActivityForResult(intent2, 3);
                break;
            // 开启视频
            case R.id.sm:
            case R.id.sl:
                setPanelShown(false);
                // Both capture buttons share request 104, which needs audio, camera and storage
                // before startVideoCapture runs.
                requestPermissions(videoPermissions, 104,
                        () -> {
                            startVideoCapture();
                        });

                break;
            // 启动语音
            case R.id.rk:
                // Gender id "2" sends request type 12 with code 0, which leads to a call notice
                // once the server accepts. Other ids go through startCall's balance checks for a
                // voice call.
                if ("2".equals(genderId)) {
                    requestCall(0, 12, otherUid + "");
                }
                else {
                    startCall(0, otherUid + "");
                }
                break;
            // 启动视频
            case R.id.rj:
                if ("2".equals(genderId)) {
                    requestCall(0, 13, otherUid + "");
                }
                else {
                    startCall(1, otherUid + "");
                }

                break;
            // 呼叫
            case R.id.tq:
                // Gender id "1" starts a video call through startCall; other ids send the same
                // type-13 request as the video invite button.
                if ("1".equals(genderId)) {
                    startCall(1, otherUid + "");
                }
                else {
                    requestCall(0, 13, otherUid + "");
                }
                break;
            //显示聊天模式
            case R.id.ix:
                setVoiceMode(!isVoiceMode());
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // reset current chat delegator
        ChatManager.getInstance().setCurrentChatUid(0);
        ChatManager.getInstance().removeListener(this);

        // release resources in complete state
        chatAdapter.release();

        // A follow change made in the last 5 s is still pending; it is sent right away so closing
        // the screen does not lose it.
        if (messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
            // 更新关注状态
            reportFollowState(following);
        }

        ReceiverUtils.unregister(this, payReceiver);
        if (needVisitOther) {
            ReceiverUtils.notifyVisit(this, otherUid);
        }
        AppConfig.release(this);
        // Frees the recorder button's resources before the base class tears down the screen.
        voiceRecordButton.release();
        super.onDestroy();
    }

    /**
     * 响应事件
     *
     * @param eventType
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(final EventType eventType) {

        // Account notifications reload the balance. The VIP event shows the dialog with the
        // call-specific text, unless a VIP notice is configured.
        if (eventType.getType() == EventType.EVENT_NOTYFY_TYPE) {
            refreshAccount();
        }
        else if (eventType.getType() == EventType.EVENT_SHOW_VIP_DIALOG) {
            showVipDialog("成为vip才能拨打电话");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any loading overlay is removed so it is not still showing when the user returns.
        if (LoadingHelper.getInstance().isShowing()) {
            LoadingHelper.getInstance().dismiss();
        }
        wasPaused = true;
    }


    /**
     * 上报关注状态
     */
    private void reportFollowState(boolean follow) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUser().getUid());
        map.put("otheruid", otherUid + "");
        // The flag is sent as the string "true" or "false". The callback is null, so the outcome
        // is not checked.
        map.put("type", follow ? "true" : "false");
        ApiClient.reportFollow(map, null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A camera or storage denial shows its toast and stops there; takePhotoIfAffordable runs
        // only when both are granted.
        if (requestCode == 101) {
            // A denial leaves a toast and returns, so takePhotoIfAffordable runs only when neither
            // result is a denial.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有摄像头权限，拍照失败");
                return;
            }
            if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有SD写入权限，拍照失败");
                return;
            }
            takePhotoIfAffordable();
        }
        else if (requestCode == 102) {
            // Unlike the other branches, an empty result array counts as a denial here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                ToastUtil.show("没有SD写入权限，生成缩略图失败");
            }
        }
        else if (requestCode == 104) {
            // Checked in the same order as videoPermissions: audio, camera, storage. The first
            // denial sets the toast.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有录音权限，不能录制短视频");
                return;
            }

            if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有摄像头权限，不能录制短视频");
                return;
            }
            if (grantResults.length > 0 && grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有SD卡写入权限，不能录制短视频");
                return;
            }
            startVideoCapture();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // bind current chat delegator
        ChatManager.getInstance().bindContext(this);

        // After a pause a payment may have happened elsewhere, so a stale charge dialog is closed
        // and the balance is reloaded.
        if (wasPaused) {
            if (chargeDialog != null && chargeDialog.isShowing()) {
                chargeDialog.dismiss();
            }
            refreshAccount();
        }

        // update Vip locking states
        if (isVip() && !chatAdapter.isEmpty()) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载对方的资料
     */
    private void loadOtherDetail() {
        long uid = UserManager.getInstance().getUserId();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(uid));
        map.put("otheruid", String.valueOf(otherUid));
        ApiClient.getOtherDetail(map, new ResponseCallback<OtherDetail>() {

            @Override
            public void onResponse(OtherDetail data) {
                if (isFinishing()) {
                    return;
                }
                // Hands the detail to otherDetailCache, then sets the follow state and the title
                // from it.
                otherDetailCache.saveDetail(data);
                following = data.getIs_follow() == 1;
                followButton.setText(following ? "已关注" : "关注TA");
                otherNickname = data.getNickname();
                titleBar.setTitle(otherNickname);
            }


            @Override
            public void onAsyncResponse(OtherDetail result) {

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
        // Runs right away in parallel with the detail request rather than after it, loading fee
        // rules and balance for this partner.
        refreshAccount();
    }

    /**
     * A field initializer, so it is set when the object is built, before onViewCreate uses it in
     * loadOtherDetail.
     */
    private MailReadManager otherDetailCache = MailReadManager.getInstance();

    private void loadIncome() {
        HashMap<String, String> map = new HashMap<>();
        final String uid = UserManager.getInstance().getUser().getUid();
        map.put("uid", uid);
        ApiClient.getWallet(map, new ResponseCallback<Wallet>() {

            @Override
            public void onResponse(Wallet data) {
                if (isFinishing()) {
                    return;
                }

                if (data != null) {
                    loadingView.setVisibility(View.GONE);
                    // isAudits == 1 shows today's and total income; any other value shows the auth
                    // panel instead.
                    if (data.getIsAudits() == 1) {
                        incomeLayout.setVisibility(View.VISIBLE);
                        authLayout.setVisibility(View.GONE);
                        todayIncomeText.setText(data.getTodaymoney() + "");
                        totalIncomeText.setText(data.getMoney() + "");
                    }
                    else {
                        incomeLayout.setVisibility(View.GONE);
                        authLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtil.show(errorMessage);
            }

            @Override
            public void onAsyncResponse(Wallet result) {

            }
        });

    }

    /**
     * Y币够发图片时才拍照
     */
    private void takePhotoIfAffordable() {
        // Compares against the image cost, which is 0 for gender id "2" or before the fee rules
        // load.
        if (yCoinBalance < getImageCost()) {
            showChargeDialog();
            return;
        }

        openCamera();
    }

    private void showGiftDialog() {

        GiftDialog dialog = new GiftDialog(this);

        // The dialog gets the local balance as it stands now; later changes are not pushed to it.
        dialog.setBalance(yCoinBalance);

        dialog.setListener(new GiftDialog.GiftDialogListener() {

            @Override
            public void onSendGift(GiftItem item, int price, int index) {
                ChatManager.getInstance().sendGift(otherUid, item, price, index, new ChatManager.SendListener() {
                    @Override
                    public void onSendSuccess(ChatMessageResponse response) {
                        if (isFinishing()) {
                            return;
                        }

                        // update chat list
                        playGiftAnimation(response.getChatMessage());
                        chatAdapter.addMessage(response.getChatMessage());

                        refreshAccount();
                    }


                    @Override
                    public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                        if (isFinishing()) {
                            return;
                        }

                        // Error 122 opens the charge dialog; other errors toast the server text,
                        // or the default text when it is empty.
                        if (errorCode == 122) {
                            showChargeDialog();
                        }
                        else {
                            ToastUtil.show(
                                    TextUtils.isEmpty(errorMessage) ? "礼物发送失败,请重试" : errorMessage);
                        }
                    }
                });

            }


            @Override
            public void onRecharge() {
                showChargeDialog();
            }
        });

        dialog.show();
    }

    private void showChargeDialog() {
        // A new dialog is created on each call and replaces the reference, so onResume can dismiss
        // only the latest one.
        LoadingHelper.getInstance().dismiss();
        chargeDialog = new ChargeDialog(this, this, null);
        chargeDialog.setListener(new ChargeDialog.ChargeListener() {

            @Override
            public void onPay(int value, String payMethod) {
                if (isFinishing()) {
                    return;
                }
                // After a payment the balance and fee rules are reloaded from the server.
                refreshAccount();
            }


            @Override
            public void onCancel() {

            }
        });
        chargeDialog.show();
    }

    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only when some app can take photos; otherwise a toast appears and tempPhotoPath is left
        // as it was.
        if (intent.resolveActivity(getPackageManager()) != null) {

            tempPhotoPath = Environment.getExternalStorageDirectory()
                    + "/tempHeap/" + System.currentTimeMillis() + ".jpg" + ".tmp";
            File file = new File(tempPhotoPath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The file is shared through FileProviderHelper so the camera app can write to it.
            // Request 11's handler reads the result from tempPhotoPath.
            Uri photoURI = FileProviderHelper.getUriForFile(this,
                    null, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, 11);
        } else {
            ToastUtil.show("相机启动失败");
        }
    }

    public void pickImage() {
        // Balance check before the picker opens; EXTRA_OUTPUT points at the temp file, but request
        // 2's handler uses the returned Uri.
        if (yCoinBalance < getImageCost()) {
            showChargeDialog();
            return;
        }
        tempPhotoPath = Environment.getExternalStorageDirectory()
                + "/com.ralrarix.xl/Imgs/" + System.currentTimeMillis() + ".jpg" + ".tmp";
        File imgaeFile = new File(tempPhotoPath);
        File dirFile = imgaeFile.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgaeFile));
        startActivityForResult(intent2, 2);
    }

    public void startVideoCapture() {
        //判断Y币是否够用
        if (yCoinBalance < getImageCost()) {
            showChargeDialog();
            return;
        }
        launchVideoCapture();
    }

    private void launchVideoCapture() {
        // setPackage limits this custom action to an activity inside the app's own package.
        // Request 5's result carries the video Uri, the duration and the thumbnail path.
        Intent intent = new Intent("pjc.action.VIDEO_CAPTURE");
        // video capture use front
        intent.putExtra("USE_CAMERA_FACING_FRONT", true);
        // video min duration
        intent.putExtra("MIN_DURATION", 1);
        // video max duration
        intent.putExtra("DURATION_LIMIT", 10);
        // video output dir
        intent.putExtra("VIDEO_OUTPUT_DIR", PathUtils.getVideoDir());
        // video thumbnail output dir
        intent.putExtra("VIDEO_THUMBNAIL_OUTPUT_DIR", PathUtils.getThumbnailDir());
        // use package name
        intent.setPackage("com.ralrarix.xl");
        startActivityForResult(intent, 5);
    }

    private void setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
        // Saved first, so the next screen starts in the same mode.
        PrefsUtil.getInstance().putInt("chat_mode", voiceMode ? 1 : 0);
        chatModeButton.setImageResource(isVoiceMode() ? R.drawable
                .e1 : R.drawable.e2);
        voiceRecordButton.setVisibility(isVoiceMode() ? View.VISIBLE : View.INVISIBLE);
        // Voice mode hides the keyboard; text mode focuses the input and asks for the keyboard.
        if (voiceMode) {
            View view = getWindow().getDecorView();
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            // request focus and show input
            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputEdit, 0);
            }
        }
    }


    private void sendVideoInvite(int action) {

        // Sends an invite with content "ff" and the given action type. Success does nothing and
        // failure shows a toast.
        ChatManager.getInstance().sendInvite(otherUid, "ff", action,
                new ChatManager.SendListener() {

                    @Override
                    public void onSendSuccess(ChatMessageResponse response) {

                    }


                    @Override
                    public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                        ToastUtil.show("视频发送失败 错误：" + errorMessage);
                    }
                });

    }

    /**
     * 键盘弹出时让输入框获得焦点
     *
     * @param activityRootView
     */
    private void watchKeyboardVisibility(final View activityRootView) {
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Reused on every layout pass, so no Rect is allocated per callback.
                    private Rect visibleFrame = new Rect();


                    @Override
                    public void onGlobalLayout() {
                        getWindow()
                                .getDecorView()
                                .getWindowVisibleDisplayFrame(visibleFrame);
                        // The keyboard counts as shown when the visible frame ends above the
                        // root's bottom: a root height of 1920 with bottom 1200 gives 720 > 0. The
                        // check runs on every layout pass.
                        boolean keyboardShown = getWindow().getDecorView().getRootView()
                                .getHeight()
                                -
                                visibleFrame.bottom > 0;
                        if (keyboardShown) {
                            inputEdit.requestFocus();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMainThread(EventType eventType) {
        // Both subscribers here take EventType, so each event reaches both and each handles only
        // its own types. GIFT_ANIMATION carries the drawable that playGiftAnimation loaded.
        if (eventType.getType() == EventType.GIFT_ANIMATION) {
            Drawable drawable = (Drawable) eventType.getObj();
            ImageView view = new ImageView(ChatActivity.this);
            view.setImageDrawable(drawable);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils
                    .dp2px(this, 84), DensityUtils.dp2px(this, 65));
            // Centres an 84 × 65 dp image. At density 3 on a 1080 px wide screen: 1080 / 2 − 252 /
            // 2 = 414 px.
            view.setX(screenWidth / 2 - DensityUtils.dp2px(this, 84) / 2);
            view.setY(screenHeight / 2 - DensityUtils.dp2px(this, 65) / 2);
            addContentView(view, params);
            AnimUtils.startGiftAnimation(view,
                    new PointF(screenWidth / 2 - DensityUtils.dp2px(this, 84) / 2, screenHeight / 2 -
                            DensityUtils
                                    .dp2px(this, 65) / 2));

        }
        else if (eventType.getType() == EventType.SEND_GIFT_DATA) {
            ChatMessage chatMessage = (ChatMessage) eventType.getObj();
            // Send time is in seconds, so it is scaled to ms. A gift sent 15 s ago gives 15000 <
            // 20000 and plays; one sent 25 s ago does not.
            long interval = System.currentTimeMillis() - chatMessage.getSendTime() * 1000;
            // 只播放20s内发送的礼物
            if (interval < 20 * 1000) {
                playGiftAnimation(chatMessage);
            }
        }
    }

    public void playGiftAnimation(final ChatMessage chatMessage) {
        // Picasso's synchronous get() may not run on the main thread, so the image loads on a new
        // thread. The drawable is posted back through EventBus to the main-thread subscriber.
        // Failures are only printed.
        new Thread(() -> {
            try {
                Drawable drawable;
                GiftMessage giftMessage = GiftMessage.parse(chatMessage.getContent());
                String url = giftMessage.getGift().getImg();
                Bitmap bitmap = Picasso.get().load(url).get();
                drawable = new BitmapDrawable(bitmap);
                EventBus.getDefault().post(new EventType(drawable,
                        EventType.GIFT_ANIMATION));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void setPanelShown(boolean shown) {
        panelShown = shown;
        panelView.setVisibility(shown ? View.VISIBLE : View.GONE);

        // 键盘和表情互相排斥
        if (panelShown) {
            View view = getWindow().getDecorView();
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                inputEdit.clearFocus();
            }
        }
    }

    /**
     * Static nested class that keeps the activity passed in and casts it to ChatActivity. Any
     * exception in the forwarded call, such as a failed cast, is printed rather than thrown.
     */
    static class ActivitySendCallback implements ChatManager.SendListener {
        private Activity activity;

        public ActivitySendCallback(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSendSuccess(ChatMessageResponse response) {
            try {
                ((ChatActivity) activity).deductYCoin(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
            try {
                ((ChatActivity) activity).handleSendError(errorCode, errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * use for check Audio when click recorder button
     *
     * 用于检测录音时候的钱
     *
     * @return canUseRecord
     */
    @Override
    public boolean canRecordVoice() {
        // request permission for record voice message.Android 6.0
        if (!hasRecordPermission()) {
            // The permission callback is empty, so after granting the user must press the record
            // button again. Returning false stops this recording attempt.
            requestPermissions(recordPermissions, 103, () -> {

            });

            return false;
        }
        // Checked in order: permission, then VIP, then balance. The first failed check opens its
        // own dialog and stops recording.
        if (!isVip()) {
            showVipDialog("成为vip会员才能发语音");
            return false;
        }
        if (yCoinBalance < getVoiceCost()) {
            showChargeDialog();
            return false;
        }
        return true;
    }

    /**
     * 显示vip的对话框
     */
    public void showVipDialog(String content) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setCancelable(true);
        // A configured VIP notice replaces the passed text, so the caller's message shows only
        // when no notice is set.
        builder.setMessage(AppConfig.getConfig().getVipnotice() != null ? AppConfig.getConfig()
                .getVipnotice() : content);
        builder.setCancelButton("继续转转", null);
        builder.setConfirmButton("华丽升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ChatActivity.this, MyYCoinActivity.class);
                intent.putExtra("from", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    public void refreshAccount() {
        // Loads the account for this partner, replacing feeRules, both static call costs and the
        // balance. The balance string goes through Integer.parseInt, so a non-numeric value throws
        // inside the callback. Failures are ignored.
        UserManager.getInstance().loadAccount(new AccountCallback() {

            @Override
            public void onSuccess(Acount data) {
                if (isFinishing()) {
                    return;
                }

                feeRules = data.getFeeRulers();
                videoCallCost = feeRules
                        .subYNumber(FeeType.VIDEO_CALL);
                voiceCallCost = feeRules
                        .subYNumber(FeeType
                                .VOICE_CALL);
                yCoinBalance = Integer.parseInt(data.getYcoin());
                yCoinText.setText("Y币:" + yCoinBalance);
                PrefsUtil.getInstance().putString("upload_url", data.getUploader());
                // Redraws the list so that rows depending on balance or fees update.
                chatAdapter.notifyDataSetChanged();

            }


            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        }, otherUid + "");

    }


    /**
     * 图片消息发送请求
     *
     * @param path
     * @param isSecurityImage
     */
    private void sendImageMessage(String path, boolean isSecurityImage) {
        ChatManager.getInstance().sendImage(otherUid, path, isSecurityImage, new UploadCallback() {
            @Override
            public void onProgress(final UploadProgress progress, final double overall) {
                if (isFinishing()) {
                    return;
                }
            }

            @Override
            public void onSuccess(UploadProgress progress) {
                if (isFinishing()) {
                    return;
                }
                // Image sends are charged locally only on upload success; errors leave the balance
                // unchanged.
                yCoinBalance = yCoinBalance - getImageCost();
                yCoinText.setText("Y币:" + yCoinBalance);
            }

            @Override
            public void onError(UploadProgress progress, int errorCode, String errorMessage) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.show("图片发送失败 错误：" + errorMessage);
            }
        });

    }

    /**
     * Returns 0 for gender id "2" or before the fee rules arrive; otherwise the sending cost from
     * subYNumber.
     */
    private int getImageCost() {
        if (isFemaleUser()) {
            return 0;
        }

        if (feeRules == null) {
            return 0;
        }
        return feeRules.subYNumber(FeeType.MSG_IMG);
    }

    private int getVideoCost() {
        if (isFemaleUser()) {
            return 0;
        }
        if (feeRules == null) {
            return 0;
        }
        return feeRules.subYNumber(FeeType.MSG_VIDEO);
    }

    /**
     * No gender check, so the video call cost applies to every user once the rules are loaded.
     */
    private int getVideoCallCost() {

        if (feeRules == null) {
            return 0;
        }
        return feeRules.subYNumber(FeeType.VIDEO_CALL);
    }

    private int getVoiceCallCost() {
        // Called only from startCall, right after feeRules is assigned, so it is never null there.
        return feeRules.subYNumber(FeeType.VOICE_CALL);
    }


    /**
     * 发送语音
     *
     * @param seconds
     * @param path
     */
    @Override
    public void sendVoiceMessage(float seconds, String path) {
        if (isFinishing()) {
            return;
        }
        // Seconds are truncated, not rounded: 3.7 s is sent as 3.
        ChatManager.getInstance().sendVoice(otherUid, path, (int) seconds, new UploadCallback() {
            @Override
            public void onProgress(final UploadProgress progress, double percent) {
            }

            @Override
            public void onSuccess(UploadProgress progress) {
                if (isFinishing()) {
                    return;
                }
                yCoinBalance = yCoinBalance - getVoiceCost();
                yCoinText.setText("Y币:" + yCoinBalance);
            }

            @Override
            public void onError(UploadProgress progress, int errorCode, String errorMessage) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.show("语音发送失败 错误：" + errorMessage);
            }
        });

    }

    private int getVoiceCost() {
        if (isFemaleUser()) {
            return 0;
        }
        if (feeRules == null) {
            return 0;
        }
        return feeRules.subYNumber(FeeType.MSG_VOICE);
    }

    /**
     * 查看消息的费用
     */
    private int getCostFor(FeeType type) {
        if (isFemaleUser()) {
            return 0;
        }
        if (feeRules == null) {
            return 0;
        }
        return feeRules.viewsYNumber(type);
    }

    /**
     * 发送视频信息
     *
     * @param localPath
     * @param videoThumbnail
     */
    private void sendVideoMessage(String localPath, String videoThumbnail, int videoDuration) {
        ChatManager.getInstance().sendVideo(otherUid, localPath, videoThumbnail, videoDuration, new UploadCallback() {
            @Override
            public void onProgress(final UploadProgress progress, double percent) {
            }

            @Override
            public void onSuccess(UploadProgress progress) {
                if (isFinishing()) {
                    return;
                }
                // Subtracts the video sending cost, which may differ from the image cost checked
                // before capture.
                yCoinBalance = yCoinBalance - getVideoCost();
                yCoinText.setText("Y币:" + yCoinBalance);
            }

            @Override
            public void onError(UploadProgress progress, int errorCode, String errorMessage) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.show("视频发送失败 错误：" + errorMessage);
            }
        });

    }

    /**
     * Y币减少
     */
    private void deductYCoin(ChatMessageResponse response) {
        // Subtracts the amount the server reports in the response, not a locally computed cost.
        yCoinBalance = yCoinBalance - response.getYCoin();
        yCoinText.setText("Y币:" + yCoinBalance);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * handle errors during chat message sending
     */
    private void handleSendError(int errorCode, String errorMessage) {
        // An empty server message is replaced by a default text. The listed codes also open the
        // charge dialog, and the toast and list redraw happen in every case.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "消息发送失败";
        }
        //下面为余额不足的提示
        if (errorCode == 1000 || errorCode == 1005 || errorCode == 11110) {
            showChargeDialog();
        }
        ToastUtil.show(errorMessage);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * 启动通话
     *
     * @param callType 0为语音,1为视频
     */
    public void startCall(final int callType, final String otherUid) {
        final UserManager userManager = UserManager.getInstance();
        // Reloads the account first so the decisions below use the server's balance and rules. The
        // partner id sent with the load is this screen's field, not the parameter.
        userManager.loadAccount(new AccountCallback() {
            @Override
            public void onSuccess(Acount data) {
                if (isFinishing()) {
                    return;
                }

                feeRules = data.getFeeRulers();
                videoCallCost = feeRules.subYNumber(FeeType.VIDEO_CALL);
                voiceCallCost = feeRules.subYNumber(FeeType.VOICE_CALL);
                yCoinBalance = Integer.parseInt(data.getYcoin());
                if (callType == 0) {
                    //voice call
                    if (yCoinBalance < getVoiceCallCost()) {
                        // no enough yCoin, pop up to recharge
                        showChargeDialog();
                        return;
                    }
                    // The five-minute check: with a cost of 10 and a balance of 30, 30 ≥ 10 passes
                    // the check above but 30 < 50 opens the recharge choice, with call type 3.
                    if (yCoinBalance < (getVoiceCallCost() * 5)) {
                        // less than 5 minutes of balance, offer to recharge
                        showPayChoiceDialog("您的Y币余额不足语音通话5分钟，是否去充值？", "继续拨打", "去充值", false, 3, otherUid);
                        return;
                    }
                    if (isVip()) {
                        requestCall(1, 3, otherUid); // vip user make call directly
                    }
                    else {
                        // Not Vip, inform user promotion of upgrade to vip
                        showPayChoiceDialog("升级VIP，享受打折优惠，聊天更便宜！是否去开通？", "继续拨打", "华丽升级", true, 3,
                                otherUid);

                    }
                }
                //video call
                else if (callType == 1) {
                    // A video call below cost is still allowed when the user's free-video count is
                    // not 0.
                    if (yCoinBalance < getVideoCallCost() && userManager.getUser().getFreeVideo() == 0) {
                        // no enough yCoin, pop up to recharge
                        showChargeDialog();
                        return;
                    }

                    if (yCoinBalance < (getVideoCallCost() * 5)) {
                        // less than 5 minutes of balance, offer to recharge
                        showPayChoiceDialog("您的Y币余额不足视频通话5分钟,是否去充值？", "继续拨打", "去充值", false, 4, otherUid);
                        return;
                    }
                    if (isVip()) {
                        // VIP users skip the upgrade prompt and go straight to requestCall with
                        // code 1, which opens the call screen.
                        requestCall(1, 4, otherUid);
                        // vip user make call directly
                    }
                    else {
                        // Not Vip, inform user promotion of upgrade to vip
                        showPayChoiceDialog("升级VIP，享受打折优惠，聊天更便宜！是否去开通？", "继续拨打", "华丽升级", true, 4,
                                otherUid);

                    }
                }
            }


            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        }, this.otherUid + "");

    }

    /**
     * 启动视频通话
     *
     * @param uid
     * @param callType
     */
    private void startVideoChat(String uid, int callType, String call) {
        LoadingHelper.getInstance().dismiss();
        Intent intent = new Intent(this, VideoChatViewActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", "");
        intent.putExtra("type", callType);
        // The string from the server's call response is passed on as "call".
        intent.putExtra("call", call);
        startActivity(intent);
    }


    /**
     * 呼叫发送
     */
    private void sendCallNotice(int type) {
        // Forwards the call type as the invite action.
        sendVideoInvite(type);

    }

    private void showConfirmDialog(final String message, final String buttonText, final
    DialogInterface.OnClickListener listener) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setConfirmButton(buttonText, (dialog, which) -> {
            // A non-null listener must close the dialog itself; only the null case dismisses here.
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            else {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    /**
     * 显示余额不足,让玩家选择是继续拨打,还是去充值或开vip
     *
     * @param less         提示内容
     * @param action       继续拨打按钮文字
     * @param rechargeText 充值按钮文字
     * @param recharge     传给充值页面的from参数
     * @param callType     通话类型
     * @param otherUid     对方的uid
     */
    public void showPayChoiceDialog(String less, String action, String rechargeText, final boolean
            recharge, int callType, String otherUid) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(less);
        builder.setCancelButton(action, (dialog, which) -> {
            //0为继续拨打
            if (which == 0) {
                requestCall(1, callType, otherUid);
            }
            dialog.dismiss();
        });
        builder.setConfirmButton(rechargeText, (dialog, which) -> {
            //1为去充值或者去开vip
            if (which == 1) {
                Intent intent = new Intent(ChatActivity.this, MyYCoinActivity.class);
                intent.putExtra("from", recharge);
                startActivity(intent);
            }
            dialog.dismiss();
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    private void requireImageCost(final DialogInterface.OnClickListener listener) {
        int cost = getCostFor(FeeType.MSG_IMG);
        // At zero cost the listener runs at once with a null dialog and which 0; otherwise a
        // confirm dialog shows the cost and runs it on confirmation.
        if (cost == 0) {
            if (listener != null) {
                listener.onClick(null, 0);
            }
        }
        else {
            showConfirmDialog("查看私密图片需要消耗" + cost + "Y币", "确定", listener);
        }
    }


    /**
     * listener get new Message send to ChatPage
     *
     * @param msg
     */
    @Override
    public void onNewMessage(ChatMessage msg) {
        // Message types 21, 22 and 23 never reach the list.
        if (msg.getMsgType() == 21 || msg.getMsgType() == 22
                || msg.getMsgType() == 23) {
            return;
        }
        // only messages of the current chat are added
        if (otherUid == msg.getUid()) {
            chatAdapter.addMessage(msg);
            // Only gifts from the partner animate. The event goes through onMainThread, which
            // applies the 20 s window.
            if (msg.getMsgType() == ChatManager.TYPE_GIFT && !msg.isSend()) { // the partner's gift animates
                EventBus.getDefault().post(new EventType(msg, EventType.SEND_GIFT_DATA));
            }
        }
    }

    /**
     * 请求通话
     *
     * @param code     0为发送呼叫通知,其他为直接进入通话界面
     * @param type     通话类型
     * @param otherUid 对方的uid
     */
    private void requestCall(final int code, final int type,
                             final String otherUid) {
        if ("1".equals(genderId)) {
            // The loading overlay is shown only for gender id "1"; startVideoChat and onFailure
            // dismiss it.
            LoadingHelper.getInstance().show(ChatActivity.this, "正在启动通话······");
        }

        HashMap<String, String> map = new HashMap<>();
        String uid = UserManager.getInstance().getUser().getUid();
        map.put("uid", uid);
        map.put("otheruid", otherUid);
        map.put("type", type + "");
        ApiClient.requestCall(map, new ResponseCallback<String>() {

            @Override
            public void onResponse(String data) {
                // Code 0 sends a call notice of this type; any other code opens the call screen
                // with the server's response string.
                if (code == 0) {
                    ChatActivity.this.sendCallNotice(type);
                }
                else {
                    ChatActivity.this.startVideoChat(otherUid, type, data);
                }
            }

            @Override
            public void onAsyncResponse(String result) {

            }


            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LoadingHelper.getInstance().dismiss();

                ToastUtil.show(errorMessage);
            }
        });

    }


}
