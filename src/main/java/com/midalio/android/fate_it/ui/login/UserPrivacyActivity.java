/*
 * Fills the shared text-page layout with the privacy policy's title and body from string
 * resources; nothing else happens on this screen.
 */
package com.midalio.android.fate_it.ui.login;

import android.os.Bundle;
import android.widget.TextView;

import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

/** Shows the privacy policy. */
public class UserPrivacyActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        // UserProtocolActivity uses the same layout with different strings.
        return R.layout.act_text_page;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.text_page_title)).setText(R.string.user_privacy_title);
        ((TextView) findViewById(R.id.text_page_body)).setText(R.string.user_privacy_text);
    }
}
