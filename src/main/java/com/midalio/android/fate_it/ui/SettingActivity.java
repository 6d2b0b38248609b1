/*
 * Drives the settings screen. initViews, run from initData, copies the stored notification flags
 * into the toggles, sends every row's click to the shared onClick switch and asks the server for
 * the close status. Notification rows go through toggleSwitch, which writes PrefsUtil booleans
 * keyed by each toggle's numeric tag. The close row goes to the server through ApiClient, and
 * isClosed keeps the local copy of that state. Logout and account cancellation both end in logout,
 * which clears chat, preference, push and user state and then reopens the splash screen.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;

import c.a.c.f;
import c.a.c.g;

import com.chatservice.android.push.provider.PushHelper;
import com.ralrarix.xl.R;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.SplashActivity;
import com.midalio.android.fate_it.bean.EventCloseActivity;
import com.midalio.android.fate_it.dialog.UpdateDialog;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.manager.NotifySettings;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseFragmentActivity;
import com.midalio.android.fate_it.ui.custom.MaterialEditText;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.UserPrivacyActivity;
import com.midalio.android.fate_it.ui.login.UserProtocolActivity;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.UserModifyPwdAct;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ToggleButton msgToggle; //消息通知
    private ToggleButton soundToggle; //声音
    private ToggleButton vibrateToggle; //震动
    private ToggleButton exitToggle; //系统退出
    private ToggleButton closeToggle;
    //为了按进入弹出ID 的成员变量
    long[] clickTimes = new long[5]; //点击ID号 弹出添加好友的dialog--五次会被触发
    private LinearLayout genderLayout;
    private MaterialDialog logoutDialog=null;
    /**
     * Copied from the current user in initViews; only the value "2" makes the close row visible.
     */
    String genderId;
    private MaterialDialog idInputDialog; //添加好友的dialog

    /**
     * Local copy of the server close flag. loadCloseStatus sets it, and toggleClose flips it after
     * each successful switch; it stays false until the first status response arrives.
     */
    private boolean isClosed;

    //绑定分享的监听
    private void bindShareListeners() {
        g.a(this).a(this, c.a.c.l.a.QQ, new f() {
            @Override
            public void a(c.a.c.l.a platform) {

            }

            @Override
            public void a(c.a.c.l.a platform, int action) {

            }

            @Override
            public void a(c.a.c.l.a platform, int action, Map<String, String> userInfo) {

            }

            @Override
            public void a(c.a.c.l.a platform, int action, Throwable throwable) {
                ToastUtil.show(throwable.toString());
            }
        });
        g.a(this).a(this, c.a.c.l.a.WEIXIN, new f() {
            @Override
            public void a(c.a.c.l.a platform) {

            }

            @Override
            public void a(c.a.c.l.a platform, int action) {

            }

            @Override
            public void a(c.a.c.l.a platform, int action, Map<String, String> userInfo) {

            }

            @Override
            public void a(c.a.c.l.a platform, int action, Throwable throwable) {
                ToastUtil.show(throwable.toString());
            }
        });
    }

    /**
     * Sends the current uid to the cancellation endpoint; success runs the same logout as the
     * logout dialog, while failure only shows the error code and the user stays signed in.
     */
    private void cancelAccount() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.cancelAccount(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                logout();
            }

            @Override
            public void onAsyncResponse(String response) {

            }

            @Override
            public void onFailure(String errorMsg, String errorCode) {
                ToastUtil.show(errorCode);
            }
        });
    }

    //退出登录
    private void logout() {
        ChatManager.getInstance().logout(App.getAppContext());
        PrefsUtil.getInstance().clearData();
        PrefsUtil.getInstance().clearCache();
        App.getInstance().saveUser(null, false);

        PushHelper.onLogout(mContext);
        bindShareListeners();
        UserManager.getInstance().clear();
        EventBus.getDefault().post(new EventCloseActivity(MainActivity.class));
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Syncs the toggles before any click listener exists, registers this activity for each row,
     * then starts the close-status request; tvUpdate must already be bound here or the lambda
     * registration throws a NullPointerException.
     */
    private void initViews() {
        genderId = UserManager.getInstance().getUser().getGenderId();
        msgToggle = findViewById(R.id.a0k);
        soundToggle = findViewById(R.id.a0r);
        vibrateToggle = findViewById(R.id.a0t);
        exitToggle = findViewById(R.id.a0n);
        closeToggle = findViewById(R.id.a0g);
        syncToggles();
        findViewById(R.id.a0j).setOnClickListener(this); //接受消息通知
        findViewById(R.id.a0q).setOnClickListener(this); //通知声音
        findViewById(R.id.a0s).setOnClickListener(this); //接受消息震动
        findViewById(R.id.a0m).setOnClickListener(this); //系统退出
        findViewById(R.id.a4q).setOnClickListener(this); //注销账号
        genderLayout = findViewById(R.id.a0f);
        genderLayout.setOnClickListener(this);
        // A null or any other gender id hides the row, so only users whose id is exactly "2" can
        // reach toggleClose.
        if ("2".equals(genderId)) {
            genderLayout.setVisibility(View.VISIBLE);
        } else {
            genderLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.a97).setOnClickListener(this); //联系客服
        findViewById(R.id.a0l).setOnClickListener(this); //修改密码
        findViewById(R.id.a0h).setOnClickListener(this); //意见反馈
        findViewById(R.id.a0p).setOnClickListener(this); //用户隐私
        findViewById(R.id.a0o).setOnClickListener(this); //用户协议
        findViewById(R.id.a0b).setOnClickListener(this); //关于我们
        findViewById(R.id.a0d).setOnClickListener(this);//添加ID
        findViewById(R.id.a0i).setOnClickListener(this); //点击退出登录
        tvUpdate.setOnClickListener(v -> checkUpdate()); //检查更新

        loadCloseStatus();
    }

    //设置开关的状态
    private void syncToggles() {
        msgToggle.setChecked(!NotifySettings.isMessageOff());
        soundToggle.setChecked(!NotifySettings.isSoundOff());
        vibrateToggle.setChecked(!NotifySettings.isVibrateOff());
        exitToggle.setChecked(!NotifySettings.isExitOff());
        // While messages are on, the sound and vibrate rows stay hidden, the same as tag 1 in
        // toggleSwitch.
        if (! NotifySettings.isMessageOff()) {
            findViewById(R.id.a0q).setVisibility(View.GONE);
            findViewById(R.id.a0s).setVisibility(View.GONE);
        }
    }

    //显示退出登录的dialog
    private void showLogoutDialog() {
        if (logoutDialog== null) {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle("退出登录");
            dialog.setMessage("确定要退出登录么?");
            dialog.setNegativeButton("取消", v -> logoutDialog.dismiss());
            dialog.setPositiveButton("确定", v -> {
                logoutDialog.dismiss();
                // Marks the session logged out before logout clears the remaining user state.
                UserManager.getInstance().setLoggedIn(false);
                logout();
            });
            logoutDialog = dialog;
        }
        logoutDialog.show();
    }

    /**
     * Filled from view a_1 by SettingActivity$$ViewBinder and set to null on unbind.
     */
    @Bind(R.id.a_1)
    TextView tvUpdate;

    /**
     * Click handler for every row registered in initViews, chosen by view id; ids not listed here
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a0b: //关于我们的界面
                openActivity(AboutActivity.class);
                break;
            case R.id.a0d: //ID--显示添加好友的dialog
                // Example: taps at uptimes 10000, 10300, 10600, 10900 and 11200 leave
                // clickTimes[0] = 10000 ≥ 11200 − 2000 = 9200, so the dialog shows. The array is
                // not reset afterwards, so a sixth tap within the window opens it again.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    if (clickTimes.length == 5) {
                        showAddFriendDialog();
                    }
                }
                break;
            case R.id.a0f:
                toggleClose();
                break;
            case R.id.a0h:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.a0i: //点击退出登录
                showLogoutDialog();
                break;
            // The notification rows hand their toggle to toggleSwitch, which flips it and stores
            // the matching flag.
            case R.id.a0j:
                toggleSwitch(msgToggle);
                break;
            case R.id.a0l: //修改密码
                openActivity(UserModifyPwdAct.class);
                break;
            case R.id.a0m:
                toggleSwitch(exitToggle);
                break;
            case R.id.a0o://用户协议
                startActivity(new Intent(SettingActivity.this,UserProtocolActivity.class));
                break;
            case R.id.a0p://隐私条款
                startActivity(new Intent(SettingActivity.this,UserPrivacyActivity.class));
                break;
            case R.id.a0q:
                toggleSwitch(soundToggle);
                break;
            case R.id.a0s:
                toggleSwitch(vibrateToggle);
                break;
            case R.id.a4q: //注销账号
                // Shows the list of consequences; only onConfirm sends the cancellation request.
                LoadingHelper.getInstance().showConfirm(this,
                        "确定要注销账号吗？注销后你的账号将：\n1.所有信息将永久删除（动态、相册等内容），你的好友无法再与你取得联系; \n 2.绑定手机/QQ/微信/华为账号将会解绑，解绑后可再次注册（注意：注册需满足通用规定，同一手机/微信/QQ/华为账号48小时内只能注册一个账号）;\n3.你的实名信息会解绑，并永久删除。",
                        "取消", "确定注销", new LoadingHelper.Callback() {
                            @Override
                            public void onConfirm() {
                                cancelAccount();
                            }
                        });
                break;
            case R.id.a97: //联系客服--跳转聊天界面
                // The uid is stored as a long extra, so the receiving screen has to read it as a
                // long.
                Intent intent = new Intent(this, CustomerChatActivity.class);
                intent.putExtra("uid", 100000L);
                intent.putExtra("nickname", "官方客服");
                startActivity(intent);
                break;
        }
    }

    /**
     * Hands the check to UpdateDialog; only a false result is reported here, as a toast saying the
     * app is already the newest version.
     */
    private void checkUpdate() {
        UpdateDialog.checkUpdate(mContext, getSupportFragmentManager(),(value)->{
            if(!value) ToastUtil.show("已经是最新版了");
        });
    }

    //加载是否隐藏
    public void loadCloseStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.getCloseStatus(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject joResult = new JSONObject(response);
                    int closeFlag = joResult.getInt("isClose");
                    if (0 == closeFlag) {
                        SettingActivity.this.closeToggle.setChecked(true);
                        SettingActivity.this.isClosed = true;
                    } else {
                        SettingActivity.this.closeToggle.setChecked(false);
                        SettingActivity.this.isClosed = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncResponse(String response) {

            }

            @Override
            public void onFailure(String errorMsg, String errorCode) {

            }
        });
    }

    /**
     * The response body is not read; on success the local flag is simply inverted, so it stays
     * correct only if it matched the server before the call.
     */
    public void toggleClose() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.switchCloseStatus(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                SettingActivity.this.isClosed = !(SettingActivity.this.isClosed);
                SettingActivity.this.closeToggle.setChecked(SettingActivity.this.isClosed);
            }

            @Override
            public void onAsyncResponse(String response) {

            }

            @Override
            public void onFailure(String errorMsg, String errorCode) {
                ToastUtil.show(errorCode);
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h9;
    }

    //弹出添加好友的dialog
    public void showAddFriendDialog() {
        View view = getLayoutInflater().inflate(R.layout.ck, null);
        view.findViewById(R.id.j6).setVisibility(View.GONE);
        final MaterialEditText et = view.findViewById(R.id.j3);
        et.setHint("请输入对方的ID号");
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (null == idInputDialog) {
            MaterialDialog dialog = new MaterialDialog(SettingActivity.this);
            dialog.setTitle("ID");
            dialog.setContentView(view);
            dialog.setNegativeButton("取消", v -> idInputDialog.dismiss());
            dialog.setPositiveButton("确定", v -> {
                String inputStr = et.getText().toString();
                // Empty input only shows a toast; other input is sent as otheruid next to the
                // current uid, and this inside the lambda is the activity. The dialog closes in
                // both cases.
                if (TextUtils.isEmpty(inputStr)) {
                    ToastUtil.show("ID不能为空，请重新输入");
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", App.getInstance().getCurrentUser().getUid());
                    params.put("otheruid", inputStr);
                    ApiClient.searchUser(params, new SearchUserCallback(this, inputStr));
                }
               idInputDialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(true);
            idInputDialog = dialog;
        }

        idInputDialog.show();
    }

    //设置按钮切换的状态
    private void toggleSwitch(ToggleButton toggle) {
        String action = (String) toggle.getTag();
        // An unchecked toggle becomes checked with the x5 background and stores true; a checked
        // one loses its background and stores false.
        if (!toggle.isChecked()) {
            toggle.setBackgroundResource(R.drawable.x5);
            toggle.setChecked(true);
            switch (Integer.parseInt(action)) {
                case 1:
                    PrefsUtil.getInstance().putBoolean("msgTip", true);
                    findViewById(R.id.a0q).setVisibility(View.GONE);
                    findViewById(R.id.a0s).setVisibility(View.GONE);
                    break;
                case 2:
                    PrefsUtil.getInstance().putBoolean("snikTip", true);
                    break;
                case 3:
                    PrefsUtil.getInstance().putBoolean("voiceTip", true);
                    break;
                case 4:
                    PrefsUtil.getInstance().putBoolean("exitTip", true);
                    break;
            }
        } else {
            toggle.setBackgroundDrawable(null);
            toggle.setChecked(false);
            switch (Integer.parseInt(action)) {
                case 1:
                    PrefsUtil.getInstance().putBoolean("msgTip", false);
                    // Turning messages off shows the sound and vibrate rows again and reloads
                    // their toggles from NotifySettings, so they reflect the stored values.
                    findViewById(R.id.a0q).setVisibility(View.VISIBLE);
                    findViewById(R.id.a0s).setVisibility(View.VISIBLE);
                    soundToggle.setChecked(!NotifySettings.isSoundOff());
                    vibrateToggle.setChecked(!NotifySettings.isVibrateOff());
                    break;
                case 2:
                    PrefsUtil.getInstance().putBoolean("snikTip", false);
                    break;
                case 3:
                    PrefsUtil.getInstance().putBoolean("voiceTip", false);
                    break;
                case 4:
                    PrefsUtil.getInstance().putBoolean("exitTip", false);
                    break;
            }
        }
    }

    private void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
