/*
 * Fills the share screen's ID line from the current user's uid, formatted through mine_share_id,
 * and opens a ShareDialog each time the share button is tapped.
 */
package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.share.ShareDialog;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

/** Invite friends to earn: the invitation with the user's ID, shared through ShareDialog. */
public class ShareToMakeMoneyActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_share;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.share_uid))
                .setText(getString(R.string.mine_share_id, App.getInstance().getCurrentUser().getUid()));
        // Each tap builds a new dialog, with this activity as its context.
        findViewById(R.id.share_button).setOnClickListener(v -> new ShareDialog(this).show());
    }
}
