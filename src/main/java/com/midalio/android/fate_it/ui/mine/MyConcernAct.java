/*
 * Hosts one MyConcernFragment in concern_container with the "fans" argument set to true, so the
 * screen lists followers.
 */
package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;

import com.midalio.android.fate_it.ui.base.BaseFragmentActivity;
import com.ralrarix.xl.R;

/** "谁关注我" of the Mine menu: hosts MyConcernFragment listing the users who follow me. */
public class MyConcernAct extends BaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.mine_concern;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start avoids two stacked copies.
        if (savedInstanceState == null) {
            MyConcernFragment fans = new MyConcernFragment();
            Bundle args = new Bundle();
            args.putBoolean("fans", true);
            fans.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.concern_container, fans).commit();
        }
    }
}
