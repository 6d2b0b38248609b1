/*
 * Hosts the app's five bottom tabs and reacts to chat, order, gift and call-invite events while a
 * user is signed in. initData runs once at creation: it creates the WeakHandler used for delayed
 * work and registers with EventBus and ChatManager. It then fires a batch of network checks whose
 * callbacks update static config, popups and saved user state, and finally selects the saved or
 * default tab. Tab fragments are created once, tagged by class name and switched by hide/show, so
 * each keeps its state. pendingMessage, the ring player and handler messages 1 (back-press window)
 * and 2 (message-tip timeout) link the chat callbacks to the click handler.
 */
package com.midalio.android.fate_it.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.api.NotifyManager;
import com.midalio.android.fate_it.api.OrderManager;
import com.midalio.android.fate_it.api.PopupManager;
import com.midalio.android.fate_it.bean.AvatarAudit;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.CommonConfig;
import com.midalio.android.fate_it.bean.DeleteBean;
import com.midalio.android.fate_it.bean.EventCloseActivity;
import com.midalio.android.fate_it.bean.EventInvite;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.bean.Gift;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.bean.UserInfo;
import com.midalio.android.fate_it.bean.Wallet;
import com.midalio.android.fate_it.call.CallManager;
import com.midalio.android.fate_it.chat.message.GiftMessage;
import com.midalio.android.fate_it.dialog.AgreementDialog;
import com.midalio.android.fate_it.handler.MessageListener;
import com.midalio.android.fate_it.handler.WeakHandler;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.pay.PayManager;
import com.midalio.android.fate_it.pay.VipUpdateCallback;
import com.midalio.android.fate_it.share.ShareDialog;
import com.midalio.android.fate_it.ui.base.BaseFragmentActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.UnUploadHeadAct;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyConcernFragment;
import com.midalio.android.fate_it.utils.AppConfig;
import com.midalio.android.fate_it.utils.DeviceChannel;
import com.midalio.android.fate_it.utils.HashUtils;
import com.midalio.android.fate_it.utils.JsonUtils;
import com.midalio.android.fate_it.utils.NetworkUtil;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.xrzs.utils.event.GiftAnimEvent;
import lib.thirdparty.share.ShareManager;
import lib.thirdparty.stats.StatsAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
    extends BaseFragmentActivity
    implements View.OnClickListener,

    ChatManager.ChatStateListener, ChatManager.ChatMessageListener, ChatManager.ChatManagerListener,
    MessageListener {

  @Bind(R.id.fa) FrameLayout frameLayout;
  @Bind(R.id.ul) RelativeLayout msgRl;
  @Bind(R.id.ml) ImageView imgShare;
  @Bind(R.id.m_) ImageView imgPai;
  @Bind(R.id.a7n) TextView tvOrderNum;
  @Bind(R.id.kx) ImageView imgFloat;
  @Bind(R.id.iq) View home_layout;
  @Bind(R.id.tr) View mail_layout;
  @Bind(R.id.vj) View concern_layout;
  @Bind(R.id.ng) View info_layout;
  @Bind(R.id.fy) View dis_layout;
  @Bind(R.id.ty) View mMessageView;
  @Bind(R.id.tz) TextView tv_unReadNum; // 未读消息数

  /**
   * Filled lazily by getTabFragment and getFragmentAt; currentFragment is whichever fragment
   * switchFragment last showed, and it is hidden on the next switch.
   */
  private Fragment homeFragment, infoFragment, concernFragment, currentFragment;
  private MailFragment mailFragment;
  private DiscoverFragment discoverFragment;

  /**
   * Set in initData from the current user, defaulting to "1" when there is no user; branches below
   * compare it against "1" or "2".
   */
  private String genderId;
  private WeakHandler<MainActivity> handler;

  /**
   * Stays -1 until the first selectTab; onSaveInstanceState stores it so a recreated activity
   * reopens the same tab.
   */
  private int selectedTab = -1;
  public int currentPosition = 0;
  /**
   * True only during the two-second window after a first back press; handler message 1 resets it.
   */
  private boolean backPressed = false;

  /**
   * Loaded from the "last_tips" preference in initData; the mail-tab tip is shown at most once per
   * 24 hours measured from this value.
   */
  private long lastTipsTime;
  /**
   * The last voice/video invite taken by onNewMessage; the reject, accept and message-tip clicks
   * all act on it.
   */
  private ChatMessage pendingMessage;
  private int unreadCount;
  /**
   * At most one player exists at a time: a new invite releases the old one before creating
   * another, and onDestroy releases it.
   */
  private MediaPlayer ringPlayer;
  /**
   * Lets the completion listener restart the ring exactly once, giving two plays in total.
   */
  int ringRepeatCount;

  /**
   * Sends the uid plus the city, address and coordinates held in App's static fields; every
   * callback is empty, so a failed upload is neither retried nor reported.
   */
  private void uploadLocation() { // 上传定位信息
    StatsAgent.onProfileSignIn(UserManager.getInstance().getUser().getUid());
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", UserManager.getInstance().getUser().getUid());
    params.put("city", App.city);
    params.put("address", App.address);
    params.put("Longitude", App.longitude);
    params.put("Latitude", App.latitude);
    ApiClient.uploadLocation(params, new ResponseCallback<String>() {
      @Override public void onResponse(String uploadLocationBean) {
      }

      @Override public void onAsyncResponse(String uploadLocationBean) {
      }

      @Override public void onFailure(String errorCode, String msg) {
      }
    });
  }

  /**
   * Returns the cached fragment for a bottom tab, creating and adding it on first use: 0
   * HomeFragment, 1 DiscoverFragment, 2 MailFragment, 3 MyConcernFragment, 4 MineFragment; any
   * other position returns null.
   */
  private Fragment getTabFragment(int position) {
    Fragment fragment = null;
    switch (position) {
      case 0:
        if (homeFragment == null) {
          homeFragment = getOrAddFragment(HomeFragment.class);
        }
        fragment = homeFragment;
        break;
      case 1:
        if (discoverFragment == null) {
          discoverFragment = (DiscoverFragment) getOrAddFragment(DiscoverFragment.class);
        }
        fragment = discoverFragment;
        break;
      case 2:
        if (mailFragment == null) {
          mailFragment = (MailFragment) getOrAddFragment(MailFragment.class);
        }
        fragment = mailFragment;
        break;
      case 3:
        if (concernFragment == null) {
          concernFragment = getOrAddFragment(MyConcernFragment.class);
        }
        fragment = concernFragment;
        break;
      case 4:
        if (infoFragment == null) {
          infoFragment = getOrAddFragment(MineFragment.class);
        }
        fragment = infoFragment;
        break;
    }
    return fragment;
  }

  /**
   * uid is assigned before the token is read, so a missing config only prints a stack trace and
   * the uid is still registered; uid stays null only when there is no current user or getUid
   * throws.
   */
  private void bindUid() {
    String uid = null;
    try {
      UserBean userBean = App.getInstance().getCurrentUser();
      uid = userBean.getUid();
      userBean.getRongConfig().getToken();
    } catch (Exception e) {
      e.printStackTrace();
    }
    CallManager.getInstance().register(uid);
  }

  private void loadCommonConfig() { // 通用配置

    HashMap<String, String> params = new HashMap<>();
    params.put("uid", UserManager.getInstance().getUser().getUid());
    ApiClient.getCommonConfig(params, new ResponseCallback<CommonConfig>() {

      @Override public void onResponse(CommonConfig data) {
        // The response arrives asynchronously, so it is dropped if the activity is already
        // finishing, before any view is touched; an empty msg also skips every update below.
        if (isFinishing()) {
          return;
        }
        if (data == null || "".equals(data.getMsg())) {
          return;
        }
        ApiClient.bagTime = data.getBag_time();
        ApiClient.bagGift = data.isBag_gift();
        // A dispatch order of 0 hides the dispatch button for everyone; otherwise only gender "2"
        // shows it, and for others it stays hidden as initView left it.
        if (data.getDispatchOrder() == 0) {
          imgPai.setVisibility(View.GONE);
        } else {
          if ("2".equals(genderId)) {
            imgPai.setVisibility(View.VISIBLE);
          }
        }
        UserManager.getInstance().saveCommonConfig(JsonUtils.toJson(data));
        // The popups wait for the VIP refresh to succeed, and an error shows nothing. Gender "1"
        // with isFreeVip 1 gets the free-VIP popup. Gender "2" gets popup 2 with flag 1. Everyone
        // else gets popup 1 with flag 1 if R.id.hx exists inside the R.id.tx layout, else 0.
        UserManager.getInstance().updateVipInfo(new VipUpdateCallback() {
          @Override public void onSucess() {
            if (TextUtils.equals("1", genderId) && data.getIsFreeVip() == 1) {
              PopupManager.instance.showFreeVip(MainActivity.this);
            }
            if (TextUtils.equals("2", genderId)) {
              RelativeLayout payInfoFrameLayout = MainActivity.this.findViewById(R.id.tx);
              PopupManager.instance.show(2, payInfoFrameLayout, 1);
            } else {
              RelativeLayout payInfoFrameLayout = MainActivity.this.findViewById(R.id.tx);
              View imageView = payInfoFrameLayout.findViewById(R.id.hx);
              PopupManager.instance.show(1, payInfoFrameLayout, imageView == null ? 0 : 1);
            }
          }

          @Override public void onError() {

          }
        });
      }

      @Override public void onAsyncResponse(CommonConfig response) {
      }

      @Override public void onFailure(String errorCode, String msg) {
      }
    });
  }

  /**
   * Removes the pending five-second timeout (message 2) before hiding, so a tip shown later is not
   * cut short by an older timeout.
   */
  private void clearMessageTip() {
    if (handler.hasMessages(2)) {
      handler.removeMessages(2);
    }
    if (mMessageView.getVisibility() == View.VISIBLE) {
      mMessageView.setVisibility(View.GONE);
    }
  }

  /**
   * Adds this activity as state and message listener before init; both listeners are removed again
   * in onDestroy.
   */
  private void registerListeners() {
    ChatManager.getInstance().addStateListener(this);
    ChatManager.getInstance().addListener(this);
    ChatManager.getInstance().init(this);
    ChatManager.getInstance().setCallback(null);
  }

  /**
   * Runs in initData before the saved tab is restored: showTab(0) shows home first, and the later
   * selectTab call picks the final tab.
   */
  private void initView() {
    uploadLocation();
    if ("2".equals(genderId)) {
      Picasso.get().load(R.drawable.ez).config(Bitmap.Config.RGB_565).into(imgPai);
    } else {
      imgPai.setVisibility(View.GONE);
    }
    showTab(0);
  }

  /**
   * Reports the install only once: the "installs" flag is set only on a successful response, so a
   * failure retries the next time this activity is created.
   */
  private void reportInstall() {
    if (PrefsUtil.getInstance().getBoolean("installs")) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("uuid", UserManager.getInstance().getUser().getUid());
    params.put("channel", DeviceChannel.getChannel());
    ApiClient.reportInstall(params, new ResponseCallback<String>() {

      @Override public void onResponse(String s) {
        PrefsUtil.getInstance().putBoolean("installs", true);
      }

      @Override public void onAsyncResponse(String s) {

      }

      @Override public void onFailure(String errorCode, String msg) {
      }
    });
  }

  /**
   * Stores the result as md5(uid + "1") or md5(uid + "0") instead of a raw flag; initData compares
   * against the same md5(uid + "0"), so once the "1" form is stored no further fetch happens.
   */
  private void loadWalletAudit() { // 拉取钱包审核状态
    final String uid = UserManager.getInstance().getUser().getUid();
    HashMap<String, String> map = new HashMap<>();
    map.put("uid", uid);
    ApiClient.getWalletAudit(map, new ResponseCallback<Wallet>() {
      @Override public void onResponse(Wallet wallet) {
        if (isFinishing()) {
          return;
        }
        if (wallet != null) {
          if (wallet.getIsAudits() == 1) {
            UserManager.getInstance().saveAuditState(HashUtils.md5(uid + "1"));
          } else {
            UserManager.getInstance().saveAuditState(HashUtils.md5(uid + "0"));
          }
        }
      }

      @Override public void onAsyncResponse(Wallet wallet) {
      }

      @Override public void onFailure(String errorCode, String msg) {
        ToastUtil.show(msg);
      }
    });
  }

  /**
   * Reached only after the agreement dialog is accepted while a network connection is available.
   */
  private void checkUserStatus() {
    checkAvatarAudit();
    checkUsers();
  }

  /**
   * Finishes the activity when the user list comes back null or empty. Otherwise it joins the
   * uids, each followed by a comma, and stops at the first null entry; for users a and b the
   * string is "a,b,". That string goes to queryStatus with empty callbacks.
   */
  private void checkUsers() {
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", UserManager.getInstance().getUser().getUid());
    ApiClient.getUserList(params, new ListCallback<UserInfo>() {
      @Override public void onResponse(List<UserInfo> users) {
        if (isFinishing() || users == null || users.size() == 0) {
          finish();
          return;
        }
        List<String> uids = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
          UserInfo bean = users.get(i);
          if (bean == null) break;
          sb.append(bean.getUid());
          sb.append(",");
        }
        String uid = sb.toString();
        ChatManager.getInstance().queryStatus(uid, "", new ChatManager.SendListener() {
          @Override public void onSendError(ChatMessage message, int status, String msg) {
          }

          @Override public void onSendSuccess(ChatMessageResponse statusBean) {
          }
        });
      }

      @Override public void onAsyncResponse(List<UserInfo> users) {
      }

      @Override public void onFailure(String errorCode, String msg) {
      }
    });
  }

  /**
   * The badge is visible whenever OrderManager holds at least one order; called on every resume
   * and after each order message.
   */
  private void updateOrderBadge() {
    if (OrderManager.getInstance().getOrderList().size() != 0) {
      tvOrderNum.setVisibility(View.VISIBLE);
    } else {
      tvOrderNum.setVisibility(View.GONE);
    }
  }

  private void checkAvatarAudit() { // 头像被判定为不合格，跳转至图片替换界面

    HashMap<String, String> params = new HashMap<>();
    params.put("uid", App.getInstance().getCurrentUser().getUid());
    ApiClient.getAvatarAudit(params, new ResponseCallback<AvatarAudit>() {
      @Override public void onResponse(AvatarAudit data) {
        if (isFinishing() || data == null) {
          return;
        }
        // Audit values 2 or 3 open the avatar replacement screen after ten seconds; the delay runs
        // on handler, so onDestroy's removeCallbacksAndMessages cancels it if the activity goes
        // away first.
        if (data.getIsAuditAvatar() == 2 || data.getIsAuditAvatar() == 3) {
          handler.postDelayed(() -> {
            startActivity(new Intent(mContext, UnUploadHeadAct.class));
          }, 10000);
        } else {
          // For any other value, the server's avatar replaces the local one when it is missing or
          // different, and the user is saved only in those two cases.
          UserBean bean = App.getInstance().getCurrentUser();
          if (bean != null) {
            if (bean.getAvatar() == null) {
              bean.setAvatar(data.getAvatar());
              App.getInstance().saveUser(bean, true);
            } else {
              if (!bean.getAvatar().equals(data.getAvatar())) {
                bean.setAvatar(data.getAvatar());
                App.getInstance().saveUser(bean, true);
              }
            }
          }
        }
      }

      @Override public void onAsyncResponse(AvatarAudit data) {

      }

      @Override public void onFailure(String errorCode, String msg) {
        Log.d("tag", msg);
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void onEventCloseActivity(EventCloseActivity msg) {
    // Class objects are compared by identity, so only an event naming exactly MainActivity
    // finishes it.
    if (msg.getClassName() == MainActivity.class) {
      finish();
    }
  }

  /**
   * Message 1 ends the double-back window opened in onKeyDown; message 2 is the timeout that hides
   * the message tip.
   */
  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        backPressed = false;
        break;
      case 2:
        clearMessageTip();
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is also forwarded to ShareManager, after the default handling.
    ShareManager.getInstance(MainActivity.this).onActivityResult(requestCode, resultCode, data);
  }

  /**
   * One handler for all clickable views, dispatched by view id; the view binder calls it for the
   * same ids listed here.
   */
  @Override
  @OnClick({ R.id.ml, R.id.iq, R.id.tr, R.id.vj, R.id.ng, R.id.fy, R.id.m_, R.id.a6, R.id.xv,
      R.id.kx, R.id.ty }) public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ml:
        new ShareDialog(this).show();
        break;
      case R.id.iq:
        selectTab(0);
        break;
      case R.id.tr: // 消息列表
        selectTab(2);
        // 判断未读消息是否大于3
        if ((System.currentTimeMillis() - lastTipsTime) > 24 * 60 * 60 * 1000
            && PrefsUtil.getInstance().getInt("show_num", 0) < 3
            && unreadCount > 3
            && TextUtils.equals("1", genderId)) {
          // The tip needs all four conditions: more than 24 hours since lastTipsTime, fewer than
          // three shows under "show_num", more than three unread, and gender "1". With
          // lastTipsTime 0 on first use, the time check always passes. The new time is kept in
          // memory and handed to showTips.
          lastTipsTime = System.currentTimeMillis();
          PopupManager.instance.showTips(this, lastTipsTime);
        }
        break;
      case R.id.vj:
        selectTab(3);
        break;
      case R.id.ng:
        selectTab(4);
        break;
      case R.id.fy: // 发现
        selectTab(1);
        break;
      case R.id.m_: // 排单接单
        if ("1".equals(genderId)) {
          startActivityForResult(new Intent(MainActivity.this, PaiActivity.class), 111);
        } else {
          startActivityForResult(new Intent(MainActivity.this, RobOrderActivity.class), 111);
        }
        break;
      case R.id.xv: // 拒绝
        msgRl.setVisibility(View.GONE);
        // Sets the stored invite's content to "1", saves it back through PushMessageProvider, then
        // stops the ring if it is still playing.
        pendingMessage.setContent("1");
        com.chatservice.android.push.provider.PushMessageProvider.updateMessage(App.getAppContext(), pendingMessage);
        if (ringPlayer != null && ringPlayer.isPlaying()) {
          ringPlayer.reset();
        }
        break;
      case R.id.a6: // 接受
        msgRl.setVisibility(View.GONE);
        selectTab(1); // the Discover tab's call list takes the accepted invite
        // Runs the transactions queued by selectTab right away, so the Discover fragment is
        // attached before the event is posted.
        getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault()
            .post(new EventType(pendingMessage, EventType.EVENT_SHOW_VIP_DIALOG));
        if (ringPlayer != null && ringPlayer.isPlaying()) {
          ringPlayer.reset();
        }
        break;
      case R.id.kx: { // 悬浮框
        // Opens a payment web page for the current user's uid in WebActivity.
        String url = "https://pay.example/web/firstpay?uid=" + App.getInstance().getCurrentUser().getUid();
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
      }
      break;
      case R.id.ty: // 跳转至消息界面
        // Does nothing until an invite has been received. Otherwise it cancels the tip timeout,
        // switches to the mail tab and opens a chat with the invite's sender.
        if (pendingMessage != null) {
          clearMessageTip();
          selectTab(2);
          Intent intent = new Intent(v.getContext(), ChatActivity.class);
          intent.putExtra("uid", pendingMessage.getUid());
          intent.putExtra("nickname", pendingMessage.getNickName());
          startActivity(intent);
        }
        break;
    }
  }

  @Override public void onDestroy() {
    ToastUtil.cancel();
    // Clears every pending handler callback, including the delayed avatar screen and the tip
    // timeout, before detaching listeners and releasing the ring player.
    handler.removeCallbacksAndMessages(null);
    ChatManager.getInstance().removeStateListener(this);
    ChatManager.getInstance().removeListener(this);
    EventBus.getDefault().unregister(this);
    if (ringPlayer != null) {
      ringPlayer.release();
    }
    super.onDestroy();
  }

  /**
   * Receives the EventInvite that onNewMessage posts when an invite arrives while the app is not
   * in the foreground.
   */
  @Subscribe(threadMode = ThreadMode.MainThread) public void onEventInvite(EventInvite em) {
    Intent intent = new Intent(mContext, InviteActivity.class);
    intent.putExtra("msg", em);
    startActivity(intent);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听返回键

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Each press restarts the two-second window, because the earlier reset message is removed
      // before a new one is queued. A first press shows the toast and consumes the key. A second
      // press within two seconds unregisters calls and exits the app, then falls through to the
      // default handling.
      handler.removeMessages(1);
      handler.sendEmptyMessageDelayed(1, 2000);
      if (!backPressed) {
        backPressed = true;
        // 双击返回键，退出程序
        ToastUtil.show(getString(R.string.ek, getString(R.string.a)));
        return true;
      } else {
        CallManager.getInstance().unregister();
        App.getInstance().exit();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Push intents delivered to an existing instance get the same handling as the intent seen at
    // creation.
    handleIntent(intent);
  }

  @Override protected void onPause() {
    super.onPause();
    StatsAgent.onPause(this);
    ChatManager.getInstance().setState(2);
  }

  @Override protected void onResume() {
    // Each return to the foreground resets call and app status, refreshes the user and updates the
    // order badge.
    super.onResume();
    StatsAgent.onResume(this);
    ChatManager.getInstance().setState(1);
    CallManager.getInstance().setCallState(0);
    App.getInstance().setStatus(0);
    UserManager.getInstance().refresh();
    updateOrderBadge();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      // Saves selectedTab under the key "currentPosition", which initData reads back into
      // currentPosition.
      outState.putInt("currentPosition", selectedTab);
    }
    super.onSaveInstanceState(outState);
  }

  @Override protected void onStop() {
    // Stops the ring once the activity is no longer visible; reset keeps the player object, which
    // the next invite releases.
    if (ringPlayer != null && ringPlayer.isPlaying()) {
      ringPlayer.reset();
    }
    super.onStop();
  }

  @Override protected int getLayoutId() {
    return R.layout.al;
  }

  @Override protected void initData(Bundle savedInstanceState) {
    // The handler must exist before anything that posts to it, such as clearMessageTip and the
    // avatar audit callback.
    handler = new WeakHandler<>(this);
    EventBus.getDefault().register(this);
    UserBean bean = UserManager.getInstance().getUser();
    genderId = bean == null ? "1" : bean.getGenderId();
    // 排单审核状态暂存
    if ("2".equals(genderId)) {
      String state = UserManager.getInstance().getAuditState();
      // For gender "2", the audit state is fetched only when nothing is stored yet or the stored
      // value is the md5(uid + "0") form written by loadWalletAudit.
      if ("".equals(state) || state.equals(HashUtils.md5(App.getInstance().getCurrentUser().getUid() + "0"))) {
        loadWalletAudit();
      }
    }
    initView();
    NotifyManager.getInstance().refresh();
    // 展示服务协议
    if (PrefsUtil.getInstance().getBoolean("show_protocol", true)) {
      PopupManager.instance.show(this, null);
    }
    lastTipsTime = PrefsUtil.getInstance().getLong("last_tips", 0);

    reportInstall(); // 激活上报

    // 检测是否需要联网支付
    PayManager.netConPay(new PayManager.ShowUiLisitioner() {
      @Override public void showing() {

      }
    });

    // A push intent here calls selectTab(1), which also sets currentPosition to 1. The final
    // selectTab(currentPosition) keeps that tab, unless saved state overwrites currentPosition
    // first.
    handleIntent(getIntent());
    checkDeleted();

    AgreementDialog.show(mContext, getSupportFragmentManager(), declined -> {
      // User status checks run only when the dialog reports not declined and the device is online.
      if (!declined && NetworkUtil.isConnected()) {
        checkUserStatus();
      }
    });
    AppConfig.load(new ResponseCallback<String>() {
      @Override public void onResponse(String msg) {
        if (msg != null) {
          try {
            JSONObject obj = new JSONObject(msg);
            // A missing or non-integer isOpen is caught here and leaves ApiClient.isOpen at its
            // previous value.
            ApiClient.isOpen = obj.getInt("isOpen");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override public void onAsyncResponse(String s) {

      }

      @Override public void onFailure(String errorCode, String msg) {

      }
    });

    // Chat listeners are registered before the call uid is bound and the common config is
    // requested.
    registerListeners();
    bindUid();
    loadCommonConfig();
    // A recreated activity restores the tab saved by onSaveInstanceState; a fresh start keeps 0 or
    // whatever handleIntent chose.
    if (savedInstanceState != null) {
      currentPosition = savedInstanceState.getInt("currentPosition");
    }
    selectTab(currentPosition);
  }

  public void showDiscover() {
    // Selecting tab 1 creates the Discover fragment if needed, so refreshData then reaches it.
    selectTab(1);
    if (discoverFragment != null) {
      discoverFragment.refreshData();
    }
  }

  public void selectTab(int position) {
    //通过判断底部导航卡被选中的位置来切换tab界面
    switch (position) {
      case 0:
        currentPosition = 0;
        home_layout.setSelected(true);
        dis_layout.setSelected(false);
        mail_layout.setSelected(false);
        concern_layout.setSelected(false);
        info_layout.setSelected(false);
        if ("2".equals(genderId)) {
          imgShare.setVisibility(View.VISIBLE);
        }
        break;
      case 1:
        currentPosition = 1;
        home_layout.setSelected(false);
        dis_layout.setSelected(true);
        mail_layout.setSelected(false);
        concern_layout.setSelected(false);
        info_layout.setSelected(false);
        if ("2".equals(genderId)) {
          imgShare.setVisibility(View.VISIBLE);
        }
        break;
      case 2:
        currentPosition = 2;
        home_layout.setSelected(false);
        dis_layout.setSelected(false);
        mail_layout.setSelected(true);
        concern_layout.setSelected(false);
        info_layout.setSelected(false);
        if ("2".equals(genderId)) {
          imgShare.setVisibility(View.GONE);
        }
        break;
      case 3:
        currentPosition = 3;
        home_layout.setSelected(false);
        dis_layout.setSelected(false);
        mail_layout.setSelected(false);
        concern_layout.setSelected(true);
        info_layout.setSelected(false);
        if ("2".equals(genderId)) {
          imgShare.setVisibility(View.VISIBLE);
        }
        break;
      case 4:
        currentPosition = 4;
        home_layout.setSelected(false);
        dis_layout.setSelected(false);
        mail_layout.setSelected(false);
        concern_layout.setSelected(false);
        info_layout.setSelected(true);
        if ("2".equals(genderId)) {
          imgShare.setVisibility(View.VISIBLE);
        }
        break;
      default:
        break;
    }
    switchFragment(getTabFragment(position));
    // selectedTab is what gets saved on rotation; currentPosition is set to the same value so both
    // match after every call.
    selectedTab = position;
    currentPosition = position;
  }

  /**
   * Used only by showTab. 0 maps to home and 2 to the concern fragment, sharing the cached
   * instances used by getTabFragment; any other position gives null.
   */
  private Fragment getFragmentAt(int position) {
    Fragment fragment = null;
    switch (position) {
      case 0:
        if (homeFragment == null) {
          homeFragment = getOrAddFragment(HomeFragment.class);
        }
        fragment = homeFragment;
        break;
      case 2:
        if (concernFragment == null) {
          concernFragment = getOrAddFragment(MyConcernFragment.class);
        }
        fragment = concernFragment;
        break;
    }
    return fragment;
  }

  public void showTab(int position) {
    // ChatManager is bound to this activity before the fragment is shown.
    ChatManager.getInstance().bindContext(MainActivity.this);
    switchFragment(getFragmentAt(position));
  }

  private void checkDeleted() { // 删除检测

    HashMap<String, String> params = new HashMap<>();
    params.put("uid", UserManager.getInstance().getUser().getUid());
    ApiClient.checkDeleted(params, new ResponseCallback<DeleteBean>() {

      @Override public void onResponse(DeleteBean data) {
        if (isFinishing()) {
          return;
        }
        // isDelete 1 opens ReportedActivity; any other value, a null body or a failure does
        // nothing.
        if (data != null && data.getIsDelete() == 1) {
          Intent intent = new Intent(MainActivity.this, ReportedActivity.class);
          startActivity(intent);
        }
      }

      @Override public void onAsyncResponse(DeleteBean data) {

      }

      @Override public void onFailure(String errorCode, String msg) {

      }
    });
  }

  private void handleIntent(Intent intent) {
    // Only the push action with push_msg_type 1 is handled: it cancels the notification with
    // push_id when that id is positive, then selects tab 1.
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) return;
    if (action.equals("com.ralrarix.xl.action.push")) {
      int push_msg_type = intent.getIntExtra("push_msg_type", -1);
      if (push_msg_type == 1) {
        int push_id = intent.getIntExtra("push_id", 0);
        if (push_id > 0) {
          ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
              push_id);
        }
        selectTab(1);
      }
    }
  }

  private Fragment getOrAddFragment(Class<?> clazz) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // The fragment is looked up by its class name as tag. After recreation, the instance the
    // FragmentManager restored is reused instead of adding a duplicate. commitAllowingStateLoss
    // lets this run after state has been saved, and the commit is asynchronous, which is why the
    // accept click calls executePendingTransactions.
    Fragment fragment = fm.findFragmentByTag(clazz.getName());
    if (fragment == null) {
      try {
        fragment = (Fragment) clazz.newInstance();
      } catch (Exception e) {
      }
      ft.add(R.id.fa, fragment, clazz.getName());
    }
    ft.commitAllowingStateLoss();
    return fragment;
  }

  /**
   * switch fragment without saved.
   */
  private void switchFragment(Fragment willShowFragment) {
    // Only hide and show are used, never replace, so tab fragments keep their views and state.
    // Going from A to B hides A and shows B; passing the current fragment again just shows it once
    // more.
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    if (currentFragment != willShowFragment) {
      if (currentFragment != null) {
        ft.hide(currentFragment);
      }
      if (willShowFragment != null) {
        ft.show(willShowFragment);
        currentFragment = willShowFragment;
      }
    } else if (willShowFragment != null) {
      ft.show(willShowFragment);
      currentFragment = willShowFragment;
    }
    ft.commitAllowingStateLoss();
  }

  @Override public void onTextMessage(ChatMessage message) {
    if (isFinishing()) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(message.getContent());
      jsonObject.optString("text");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onUnreadCountChanged(final int count) {
    if (isFinishing()) {
      return;
    }
    // Counts of 100 or more display as "99+", so 150 shows "99+" and 42 shows "42". Zero hides the
    // badge with INVISIBLE, keeping its layout space. The view update goes through runOnUiThread
    // so it runs on the main thread whatever thread calls this.
    unreadCount = count;
    String countString = String.valueOf(count);
    if (count >= 100) {
      countString = "99+";
    }
    final String finalTips = countString;
    runOnUiThread(() -> {
      tv_unReadNum.setText(finalTips);
      tv_unReadNum.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    });
  }

  // 收到新消息
  @Override public void onNewMessage(ChatMessage message) {
    if (isFinishing()) {
      return;
    }
    // 12：语音邀请，13：视频邀请
    if (message.getMsgType() == 13
        || message.getMsgType() == 12) {
      // Only invites worth more than 300 rXcoin are handled, so 301 shows an invite and 300 is
      // ignored. Received invites show the banner and ring when the app is in the foreground.
      // Otherwise they show the message tip for five seconds and post EventInvite. Invites this
      // user sent are stored in pendingMessage but trigger nothing else.
      if (message.getrXcoin() > 300) {

        pendingMessage = message;
        if (!message.isSend() && AppConfig.isAppForeground(MainActivity.this)) {
          msgRl.setVisibility(View.VISIBLE);
          ImageView imgView = findViewById(R.id.uc);
          TextView tvName = findViewById(R.id.ud);
          TextView tvTip = findViewById(R.id.u_);
          Picasso.get()
              .load(message.getAvatar())
              .config(Bitmap.Config.RGB_565)
              .into(imgView);
          tvName.setText(message.getNickName());
          if (message.getMsgType() == 12) {
            tvTip.setText("发来一个语音邀请");
          } else if (message.getMsgType() == 13) {
            tvTip.setText("发来一个视频邀请");
          }
          ringRepeatCount = 0; // 铃声重复数设置
          try {
            // The previous player is released before a new one is created, so only one ring plays
            // at a time.
            if (ringPlayer == null) {
              ringPlayer = MediaPlayer.create(this, R.raw.ring);
              ringPlayer.start();
            } else {
              ringPlayer.release();
              ringPlayer = MediaPlayer.create(this, R.raw.ring);
              ringPlayer.start();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The first completion finds the count at 0, restarts the ring and sets it to 1; the
          // second completion finds 1 and stops, so the ring plays twice.
          ringPlayer.setOnCompletionListener(player -> {
            try {
              if (ringRepeatCount == 0) {
                ringPlayer.start();
                ringRepeatCount++;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
        } else if (!message.isSend()) {
          mMessageView.setVisibility(View.VISIBLE);
          // Message 2 hides the tip after five seconds unless clearMessageTip removes it first.
          handler.sendEmptyMessageDelayed(2, 5000);
          EventBus.getDefault().post(new EventInvite(message));
        }
      }
    } else if (message.getMsgType() == 21) {
      // Type 21 only refreshes the badge; 22 adds the content to OrderManager and 23 removes it,
      // each followed by a badge refresh.
      updateOrderBadge();
    } else if (message.getMsgType() == 22) {
      OrderManager.getInstance().addOrder(message.getContent());
      updateOrderBadge();
    } else if (message.getMsgType() == 23) {
      OrderManager.getInstance().removeOrder(message.getContent());
      updateOrderBadge();
    }
    else if (message.getMsgType() == ChatManager.TYPE_GIFT) { // 礼物消息
      try {
        GiftAnimEvent event = new GiftAnimEvent();
        GiftMessage giftMessage = GiftMessage.parse(message.getContent());
        Gift gift = giftMessage.getGift();
        // Posts a type-2 gift animation centred on the screen. A null gift still posts the event
        // without image or name, and a parse error is printed and skipped.
        event.setType(2);
        if (gift != null) {
          event.setImage(gift.getImg());
          event.setName(gift.getName());
        }
        event.setX(App.screenWidth / 2);
        event.setY(App.screenHeight / 2);
        EventBus.getDefault().post(event);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
