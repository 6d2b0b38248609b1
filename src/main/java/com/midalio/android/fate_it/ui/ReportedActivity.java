/*
 * Both the exit button and Back call finishAffinity, which closes this screen and every activity
 * beneath it in the task.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;

import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

/**
 * The notice MainActivity opens when the server says the account has been deleted. The account
 * cannot be used any more, so leaving the notice closes the app.
 */
public class ReportedActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_reported;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        findViewById(R.id.reported_exit).setOnClickListener(v -> finishAffinity());
    }

    /**
     * Back does not return to the screen that opened the notice.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
