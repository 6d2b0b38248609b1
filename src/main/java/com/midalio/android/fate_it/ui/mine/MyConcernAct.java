package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;

import com.midalio.android.fate_it.ui.base.BaseFragmentActivity;
import com.ralrarix.xl.R;

/** The follow list of the Mine menu: hosts MyConcernFragment, the same list as the follows tab. */
public class MyConcernAct extends BaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.mine_concern;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.concern_container, new MyConcernFragment()).commit();
        }
    }
}
