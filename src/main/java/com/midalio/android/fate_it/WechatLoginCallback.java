package com.midalio.android.fate_it;

import c.a.c.f;
import c.a.c.l.a;

import com.midalio.android.fate_it.ui.custom.ToastUtil;

import java.util.Map;

class WechatLoginCallback implements f {


    final SplashActivity activity;

    WechatLoginCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a platform) {

    }

    @Override
    public void a(a platform, int action, Map<String, String> map) {
        // Unlike QqLoginCallback, no loading dialog is shown first, yet loginWithThirdParty still
        // dismisses it on either outcome.
        new Thread(() -> activity.loginWithThirdParty(map, 0)).start();
    }

    @Override
    public void a(a platform, int action, Throwable t) {
        ToastUtil.show(t.toString());
    }

    @Override
    public void a(a platform, int action) {

    }
}
