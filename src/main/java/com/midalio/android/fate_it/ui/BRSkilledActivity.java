/*
 * Adds a bind button to the shared web page screen. A tap fetches the user's binding state and
 * opens the binding form in the matching mode. A 111 result from the form is relayed back to
 * whoever opened this screen.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.BRBindInf;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.mine.AuthenticaionActivity;
import com.ralrarix.xl.R;

import java.util.HashMap;

/**
 * The case hall (案例馆) opened from the chat screen's unlock and case buttons and from the binding
 * tile of Mine: the server's page of earning cases and how to bind a bank card and identity, with
 * a button to the binding form. A submitted binding (result 111) is handed on to the opener.
 */
public class BRSkilledActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return serverPage("web/cases");
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        View bind = findViewById(R.id.web_bind);
        bind.setVisibility(View.VISIBLE);
        bind.setOnClickListener(v -> openBinding());
    }

    /** Opens the binding form: add (1) when nothing is bound, view only (3) when both are, else edit (4). */
    private void openBinding() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        ApiClient.getBindInfo(params, new ResponseCallback<BRBindInf>() {
            @Override
            public void onResponse(BRBindInf bind) {
                // notBindAll is checked first, so any mixed state gets 4; e.g. a bound bank card
                // with unbound identity gives 4.
                int code = bind.notBindAll() ? 1 : bind.bindedAll() ? 3 : 4;
                // The form is opened with request code 111, which is also the result code checked
                // in onActivityResult.
                startActivityForResult(new Intent(BRSkilledActivity.this, AuthenticaionActivity.class).putExtra("code", code), 111);
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure only the message is shown and no form opens.
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any child that returns 111
        // closes this screen with 111 too.
        if (resultCode == 111) {
            setResult(111);
            finish();
        }
    }
}
