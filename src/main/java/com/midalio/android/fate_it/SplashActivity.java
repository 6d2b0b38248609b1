/*
 * Runs the launch screen: it loads a logo and a splash image, sends one-time install reports,
 * requests the server config, starts location, and routes the user when the 2000 ms fade of the
 * splash image ends. A stored user with all four IM values goes to MainActivity after 500 ms, a
 * stored user missing any of them is refreshed by fetchUserInfo first, and no stored user reveals
 * the login controls. The four login and register buttons do nothing but toast until the checkbox
 * sets protocolAgreed. Third-party logins come back through QqLoginCallback or WechatLoginCallback
 * into loginWithThirdParty.
 */
package com.midalio.android.fate_it;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import c.a.a.b_2;
import c.a.c.g;
import c.a.c.l.a;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.midalio.android.fate_it.api.PopupManager;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.ui.MainActivity;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.CircleImageView;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.LoginActy;
import com.midalio.android.fate_it.ui.login.SexSelectActivity;
import com.midalio.android.fate_it.ui.login.UserPrivacyActivity;
import com.midalio.android.fate_it.ui.login.UserProtocolActivity;
import com.midalio.android.fate_it.ui.login.reg.NRegActivity;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.AppConfig;
import com.midalio.android.fate_it.utils.Base64Util;
import com.midalio.android.fate_it.utils.DeviceChannel;
import com.midalio.android.fate_it.utils.DeviceIdUtil;
import com.midalio.android.fate_it.utils.HashUtils;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.LogUtil;
import com.midalio.android.fate_it.utils.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Non-null only while a location run is active: startLocation creates the client and
     * stopLocation destroys it and nulls both fields.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Requested with request code 1001 once the protocol popup's callback runs.
     */
    private static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Bind(R.id.jg)
    ImageView imageview;

    @Bind(R.id.xw)
    Button regBt;
    @Bind(R.id.t9)
    Button loginBt;

    @Bind(R.id.xx)
    LinearLayout regLoginLayout;

    @Bind(R.id.nb)
    CircleImageView imgWechat;

    @Bind(R.id.me)
    CircleImageView imgQQ;

    @Bind(R.id.a2q)
    ConstraintLayout thirdlayout;

    @Bind(R.id.p3)
    ImageView ivLogo;

    @Bind(R.id.yz)
    View rlLogo;
    @Bind(R.id.a8p)
    TextView tvProtocol;
    @Bind(R.id.a8n)
    TextView tvPrivacy;
    @Bind(R.id.ep)
    CheckBox checkBox;
    @Bind(R.id.ack)
    View privacyView;
    /**
     * Starts false and only the checkbox listener changes it; while it is false every button click
     * toasts and returns.
     */
    private boolean protocolAgreed;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.bi;
    }

    /**
     * The "umeng_install" preference holds 0 before any check, 1 after the server answered request
     * 1, and 2 after any other answer. Only state 0 contacts the server; 1 and 2 go straight to
     * b_2 with the device channel or with "a100001". A null response, a JSON error or a failed
     * call leave 0, so the check repeats on the next launch.
     */
    private void reportUmengInstall() {
        int reported = PrefsUtil.getInstance().getInt("umeng_install", 0);
        b_2.a(false);

        // The static ApiClient.channel is assigned on every launch, before the branch, not only
        // when the check is sent.
        String channel = ApiClient.channel = DeviceChannel.getChannel();
        if (reported == 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("channel", ApiClient.channel);
            params.put("client", "0");
            ApiClient.checkInstallChannel(params, new ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "request" is missing or not
                            // convertible to int; that lands in the catch below and leaves the
                            // state at 0.
                            int err = jsonObject.getInt("request");
                            if (err == 1) {
                                // State 1 is written before the report call answers, so a failed
                                // report is not sent again on later launches.
                                PrefsUtil.getInstance().putInt("umeng_install", 1);
                                ApiClient.reportInstallChannel(params, new ResponseCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        ToastUtil.show(response);

                                    }

                                    @Override
                                    public void onAsyncResponse(String response) {

                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMsg) {
                                        ToastUtil.show(errorMsg);

                                    }
                                });
                                b_2.a(new b_2.b_3(SplashActivity.this, "YOUR_UMENG_APP_KEY", DeviceChannel.getChannel(),
                                        b_2.a.E_UM_NORMAL));

                            } else {
                                PrefsUtil.getInstance().putInt("umeng_install", 2);
                                b_2.a(new b_2.b_3(SplashActivity.this, "YOUR_UMENG_APP_KEY", "a100001",
                                        b_2.a.E_UM_NORMAL));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAsyncResponse(String response) {

                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    ToastUtil.show(errorMsg);

                }
            });
        } else if (reported == 1) {
            b_2.a(new b_2.b_3(this, "YOUR_UMENG_APP_KEY", channel,
                    b_2.a.E_UM_NORMAL));
        } else {
            b_2.a(new b_2.b_3(this, "YOUR_UMENG_APP_KEY", "a100001",
                    b_2.a.E_UM_NORMAL));
        }

    }

    /**
     * Sends the MD5 of the device id under "UUID" at most once per success: the "appInstore" flag
     * is set only in onResponse, so a failed call sends it again on the next launch.
     */
    private void reportInstore() {
        if (!PrefsUtil.getInstance().getBoolean("appInstore")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UUID", HashUtils.md5(DeviceIdUtil.getDeviceId(this)));
            ApiClient.uploadDeviceUuid(params, new ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    PrefsUtil.getInstance().putBoolean("appInstore", true);

                }

                @Override
                public void onAsyncResponse(String response) {

                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {

                }
            });
        }
    }


    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        try {
            // The logo drawable is found by the name held in string am; any exception from the
            // lookup or the load is caught and leaves ivLogo without an image.
            int resid = getResources().getIdentifier(getResources().getString(R.string.am), "drawable", getBaseContext().getPackageName());
            Picasso.get().load(resid).into(ivLogo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        RequestCreator splashRequest = Picasso.get().load(R.drawable.splash_top2);

        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, so a 1080 by 1920 image
        // needs 4,147,200 bytes instead of 8,294,400.
        splashRequest.config(Bitmap.Config.RGB_565);
        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out of that
        // cache, so the one-time splash image takes no cache space.
        splashRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        splashRequest.into(imageview);

        reportInstore();
        ApiClient.getAppConfig(null); // the server's switches, read by showLoginLayout (thirdPartyLoginEnabled)


        reportUmengInstall();
        // Starts the 2000 ms fade whose end picks the route; location starts right after and runs
        // alongside it.
        setupAnimationAndClicks();
        startLocation();

        tvProtocol.setOnClickListener(v -> startActivity(new Intent(this, UserProtocolActivity.class)));
        tvPrivacy.setOnClickListener(v -> startActivity(new Intent(this, UserPrivacyActivity.class)));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                protocolAgreed = checked;
            }
        });
    }

    /**
     * Starts continuous location, one fix every 2000 ms, until the first fix with error code 0. At
     * that point the listener calls stopLocation. A client started before is released first.
     */
    private void startLocation() {
        stopLocation();
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        locationOption = createLocationOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * The runnable asks for location access with request code 1002; onRequestPermissionsResult
     * then starts location 500 ms later if the first entry was granted.
     */
    private void requestLocationPermission() {
        // 开启时请求权限，获准后开始定位
        LoadingHelper.getInstance().showConfirm(this, "我们想获取您的位置信息，用以向您推荐同城附近的人，若您不需要此功能，可以选择拒绝，是否开启定位？", "拒绝", "开启",
                () -> mPermissionHelper.requestLocationAccess(SplashActivity.this::startLocation, 1002));
    }

    /**
     * Writes the "location" preference: false on error code 12, true on code 0 together with the
     * App city, address and coordinates, which are kept as strings. Any other code changes nothing
     * and the client keeps polling every 2000 ms; a null location is ignored.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {

                //解析定位结果
                if (location.getErrorCode() == 12) {
                    PrefsUtil.getInstance().putBoolean("location", false);
                }
                if (location.getErrorCode() == 0) {
                    PrefsUtil.getInstance().putBoolean("location", true);
                    App.city = location.getCity();
                    App.address = location.getAddress();
                    App.longitude = String.valueOf(location.getLongitude());
                    App.latitude = String.valueOf(location.getLatitude());
                    LogUtil.d(App.city + App.address + App.longitude + App.latitude);
                    // Destroying the client here makes the first fix with code 0 the only one
                    // written to App.
                    stopLocation();
                }
            }
        }
    };

    /**
     * Safe to call twice, because the client is nulled. The listener, startLocation and onDestroy
     * call it.
     */
    private void stopLocation() {
        if (locationClient != null) {
            // 停止定位
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Continuous mode with a 2000 ms interval and a 30000 ms HTTP timeout; the listener, not the
     * option, ends the run. setLocationProtocol is a static setter called on the class, so its
     * HTTP choice is not tied to mOption.
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //可选，设置是否gps优先
        mOption.setGpsFirst(false);
        //可选，设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        //可选，连续定位间隔
        mOption.setInterval(2000);
        //可选，设置是否返回地址信息
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位
        mOption.setOnceLocation(false);
        //可选，设置是否获取最近一次定位
        mOption.setOnceLocationLatest(false);
        //可选，指定定位模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，修改定位协议类型
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器
        mOption.setSensorEnable(false);
        //可选，设置是否开启WiFi扫描
        mOption.setWifiScan(true);
        //可选，设置是否开启定位缓存机制
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * Only called when a stored user exists, so getUser() is non-null here. On success the user is
     * saved and MainActivity opens after 500 ms. On failure a toast asks to log in again and the
     * login controls are shown.
     */
    private void fetchUserInfo() {
        HashMap<String, String> infoParams = new HashMap<>();
        infoParams.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.getUserInfo(infoParams, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean obj) {
                App.getUserManager().saveUser(obj, true);

                navigateToMain();
            }

            @Override
            public void onAsyncResponse(UserBean obj) {

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.show(errorMsg + "请重新登录");
                showLoginLayout();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1001 is the storage request from showLoginLayout, and the location dialog follows
        // whatever the user chose. 1002 is the location request; location starts 500 ms later only
        // if the first result is PERMISSION_GRANTED, and an empty grantResults, as Android gives
        // for an interrupted request, starts nothing. Other codes are ignored.
        switch (requestCode) {
            case 1001:
                requestLocationPermission();
                break;
            case 1002:
                new Handler().postDelayed(() -> {
                    if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocation();
                    }
                }, 500);
                break;
        }
    }

    /**
     * The protocol popup appears while "show_protocol" is unset or true; its callback starts the
     * storage request with code 1001, which leads on to the location dialog. The login row then
     * fades in from 0 to full opacity over 2000 ms.
     */
    private void showLoginLayout() {
        if (PrefsUtil.getInstance().getBoolean("show_protocol", true)) {
            PopupManager.instance.show(this, () -> mPermissionHelper.requestPermissions(storagePermissions, 1001, this::requestLocationPermission));
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(2000);
        privacyView.setVisibility(View.VISIBLE);

        if (regLoginLayout != null) {
            regLoginLayout.setAnimation(fadeIn);
            regLoginLayout.setVisibility(View.VISIBLE);
            // The flag is read when this runs, not when getAppConfig was called, so the
            // third-party row follows whatever value it holds at this moment.
            if (ApiClient.thirdPartyLoginEnabled) {
                thirdlayout.setVisibility(View.VISIBLE);
            } else {
                thirdlayout.setVisibility(View.GONE);
            }
        }
        if (rlLogo != null) {
            rlLogo.setVisibility(View.VISIBLE);
        }
    }

    private void setupAnimationAndClicks() {
        // The image fades from 0.3 to full opacity over 2000 ms, and the end of this animation,
        // not a timer, decides the route.
        Animation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(2000);
        imageview.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UserBean user = UserManager.getInstance().getUser();
                // The order of the checks keeps each getter call behind a null test of its owner.
                // Examples: no stored user goes to showLoginLayout; a user whose imconfig exists
                // but whose getImtoken() is null goes to fetchUserInfo; a user with imconfig,
                // rongConfig and both tokens non-null goes to navigateToMain with no network call.
                if (user == null || user.getImconfig() == null ||
                        user.getRongConfig() == null || user.getImconfig().getImtoken() == null ||
                        user.getRongConfig().getToken() == null) {
                    if (user == null) {
                        showLoginLayout();
                    } else {
                        fetchUserInfo();
                    }
                } else {
                    navigateToMain();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Register and login both finish the splash after starting their screen, so Back from
        // there does not come back here.
        regBt.setOnClickListener((View v) -> {
            if (!protocolAgreed) {
                ToastUtil.show("请先阅读并同意用户协议和隐私政策");
                return;
            }
            Intent i = new Intent();
            i.setClass(mContext, NRegActivity.class);
            startActivity(i);
            finish();
        });
        loginBt.setOnClickListener(v -> {
            if (!protocolAgreed) {
                ToastUtil.show("请先阅读并同意用户协议和隐私政策");
                return;
            }
            Intent i = new Intent();
            i.setClass(mContext, LoginActy.class);
            startActivity(i);
            finish();
        });

        imgWechat.setOnClickListener(v -> {
            if (!protocolAgreed) {
                ToastUtil.show("请先阅读并同意用户协议和隐私政策");
                return;
            }
            // Each click builds a new WechatLoginCallback, which hands the returned map to
            // loginWithThirdParty with loginform 0; the QQ button below does the same with
            // loginform 1.
            g.a(this).b(SplashActivity.this, a.WEIXIN, new WechatLoginCallback(this));
        });
        imgQQ.setOnClickListener(v -> {
            if (!protocolAgreed) {
                ToastUtil.show("请先阅读并同意用户协议和隐私政策");
                return;
            }
            g.a(this).b(SplashActivity.this, a.QQ, new QqLoginCallback(this));
        });
    }

    /**
     * Runs on the thread started by a login callback, because Picasso's blocking get() below
     * cannot run on the main thread. The keys name, openid and access_token become nickname,
     * openId and passToken, and a missing key puts null. If the avatar download from iconurl or
     * its Base64 encoding fails, only "avatar" is left out and the login request is still sent.
     */
    final void loginWithThirdParty(Map<String, String> map, int loginform) {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", map.get("name"));
        params.put("openId", map.get("openid"));
        params.put("passToken", map.get("access_token"));

        try {
            Bitmap bit = Picasso.get().load(map.get("iconurl")).get();
            String pic = Base64Util.encode(bit);
            params.put("avatar", pic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loginform is 0 from WechatLoginCallback and 1 from QqLoginCallback, so this sends "0" or
        // "1".
        params.put("loginform", loginform + "");
        params.put("fileType", "png");
        params.put("client", "0");
        ApiClient.thirdPartyLogin(params, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                LoadingHelper.getInstance().dismiss();
                // Gender id "0" stores the user, sets genderId "0" on the stored copy and opens
                // SexSelectActivity with the uid under "id". Any other value, null included,
                // stores the user and opens MainActivity; both paths finish the splash.
                if ("0".equals(user.getGenderId())) {
                    App.getUserManager().saveUser(user, false);
                    App.getUserManager().getUser().setGenderId("0");
                    Intent intent = new Intent(mContext, SexSelectActivity.class);
                    intent.putExtra("id", user.getUid());
                    startActivity(intent);
                    finish();
                } else {
                    App.getUserManager().saveUser(user, true);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onAsyncResponse(UserBean obj) {

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.show(errorMsg);
                LoadingHelper.getInstance().dismiss();
            }
        });
    }

    private void navigateToMain() {
        // The 500 ms delay runs after the caller returns; finish() then removes the splash so Back
        // from MainActivity does not return to it.
        new Handler().postDelayed(() -> {
            Intent toMain = new Intent(SplashActivity.this.mContext, MainActivity.class);
            SplashActivity.this.startActivity(toMain);
            SplashActivity.this.finish();
        }, 500);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        g.a(this).a(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when the launch only brought a running task
        // forward; this extra splash then finishes so the screens already in the task show.
        // super.onCreate has already run by then, so the check does not stop that setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Covers the case where no fix with code 0 arrived before the activity went away; if the
        // listener already stopped the client, the call does nothing.
        stopLocation();
        AppConfig.release(this);
    }

    @Override
    protected void onPause() {
        b_2.a(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        b_2.b(this);

        super.onResume();
    }
}
