/*
 * Sends the tapped gender, "1" from the male button and "2" from the female one, together with the
 * uid from the "id" extra to ApiClient.setGender. Only after the server accepts it is the gender
 * written into the in-memory user and persisted, which is the first persisted save after
 * NRegActivity's in-memory one. Then the main screen replaces this one.
 */
package com.midalio.android.fate_it.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.MainActivity;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.HashMap;

/**
 * Gender choice of a new account (extra "id": its uid). The choice is saved on the server, then the
 * user is stored and the main screen opens.
 */
public class SexSelectActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_sex_select;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        findViewById(R.id.sex_male).setOnClickListener(v -> save("1"));
        findViewById(R.id.sex_female).setOnClickListener(v -> save("2"));
    }

    private void save(final String genderId) {
        HashMap<String, String> params = new HashMap<>();
        // The uid comes from the extra, while the user updated below comes from UserManager;
        // NRegActivity sets both from the same new account.
        params.put("uid", getIntent().getStringExtra("id"));
        params.put("genderId", genderId);
        ApiClient.setGender(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                SessionManager.UserManager manager = SessionManager.UserManager.getInstance();
                UserBean user = manager.getUser();
                user.setGenderId(genderId);
                manager.saveUser(user, true);
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure nothing is stored and the screen stays, so the user can tap again.
                ToastUtil.show(msg);
            }
        });
    }
}
