/*
 * Gives each single-screen Activity a fixed start-up order and owns its EventBus registration and
 * permission callbacks. mContext is set before any hook runs, so subclass code can use it.
 * Registration happens only after onViewCreate, so a subclass that registered itself there is not
 * registered twice. onDestroy unregisters whichever way the registration happened. Permission
 * requests and their results both pass through mPermissionHelper.
 */
package com.midalio.android.fate_it.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.midalio.android.fate_it.utils.PermissionUtils;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Base of the single screens: sets the layout from setContentViewLayoutId, binds the @Bind views,
 * then calls onViewCreate. A screen with @Subscribe methods that has not registered itself is
 * registered with EventBus here and unregistered when it is destroyed.
 */
public abstract class BaseActivity extends Activity {
    protected Context mContext;
    public final PermissionUtils mPermissionHelper = new PermissionUtils(this);

    protected abstract int setContentViewLayoutId();

    protected abstract void onViewCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(setContentViewLayoutId());
        ButterKnife.bind(this);
        onViewCreate(savedInstanceState);
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** Click hook for the views given a ClickHandler; a quick second tap never reaches it. */
    public void onCheckDoubleClick(View v) {
    }

    public void requestPermissions(String[] permissions, int requestCode, Runnable onGranted) {
        mPermissionHelper.requestPermissions(permissions, requestCode, onGranted);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every result on to the helper, which needs them to answer requests made through
        // requestPermissions.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check keeps unregister from being called on a screen that had no
        // subscribers and was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
