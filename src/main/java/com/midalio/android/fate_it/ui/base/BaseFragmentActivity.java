/*
 * Same start-up order as BaseActivity but for fragment-hosting screens and without EventBus
 * handling: mContext is set first, views are bound after setContentView so @Bind fields exist, and
 * initData runs last with the saved state.
 */
package com.midalio.android.fate_it.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.midalio.android.fate_it.utils.PermissionUtils;

import butterknife.ButterKnife;

/**
 * Base of the screens that hold fragments: sets the layout from getLayoutId, binds the @Bind
 * views, then calls initData.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context mContext;
    public final PermissionUtils mPermissionHelper = new PermissionUtils(this);

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initData(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every permission result to mPermissionHelper so requests made through it get their
        // answers.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
