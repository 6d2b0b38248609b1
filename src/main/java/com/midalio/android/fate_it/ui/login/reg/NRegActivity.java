/*
 * Checks that phone and password are filled in, then sends phone, password, trimmed nickname and
 * genderId "0" to ApiClient.register while a loading dialog is shown. The returned user is kept in
 * UserManager in memory only (persist false), and its uid goes as the "id" extra to
 * SexSelectActivity, which persists the user once the gender is saved. This screen finishes so
 * that Back does not return to the form.
 */
package com.midalio.android.fate_it.ui.login.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager;
import com.midalio.android.fate_it.ui.login.SexSelectActivity;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.ralrarix.xl.R;

import java.util.HashMap;

/**
 * Registration with phone number, password and nickname. The new account has no gender yet
 * (genderId "0"), so, as after a first third-party login, the gender choice follows.
 */
public class NRegActivity extends BaseActivity {
    private EditText phoneView;
    private EditText passwordView;
    private EditText nicknameView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_reg;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        phoneView = findViewById(R.id.reg_phone);
        passwordView = findViewById(R.id.reg_password);
        nicknameView = findViewById(R.id.reg_nickname);
        findViewById(R.id.reg_submit).setOnClickListener(v -> register());
    }

    private void register() {
        String phone = phoneView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            // Reuses the login screen's empty-field message. The nickname is not checked, so an
            // empty one is sent as an empty string.
            ToastUtil.show(getString(R.string.login_empty));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("nickname", nicknameView.getText().toString().trim());
        // "0" is sent for every registration; SexSelectActivity later sends "1" or "2".
        params.put("genderId", "0");
        LoadingHelper.getInstance().show(this, getString(R.string.reg_loading));
        ApiClient.register(params, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                LoadingHelper.getInstance().dismiss();
                // With persist false, storage keeps its previous contents until SexSelectActivity
                // saves the user with persist true.
                SessionManager.UserManager.getInstance().saveUser(user, false);
                Intent intent = new Intent(mContext, SexSelectActivity.class);
                intent.putExtra("id", user.getUid());
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                LoadingHelper.getInstance().dismiss();
                ToastUtil.show(msg);
            }
        });
    }
}
