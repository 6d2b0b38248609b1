/*
 * Relays results to SplashActivity: the overload of a taking a string map shows a loading dialog,
 * then runs loginWithThirdParty with loginform 1 on a new thread; the Throwable overload toasts
 * the error, and the other two overloads do nothing.
 */
package com.midalio.android.fate_it;

import c.a.c.f;
import c.a.c.l.a;

import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.utils.LoadingHelper;

import java.util.Map;

class QqLoginCallback implements f {


    final SplashActivity activity;

    QqLoginCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a platform) {

    }

    @Override
    public void a(a platform, int action, Map<String, String> map) {
        LoadingHelper.getInstance().show(activity, "正在登录");
        new Thread(() -> activity.loginWithThirdParty(map, 1)).start();
    }

    @Override
    public void a(a platform, int action, Throwable t) {
        ToastUtil.show(t.toString());
    }

    @Override
    public void a(a platform, int action) {

    }
}
