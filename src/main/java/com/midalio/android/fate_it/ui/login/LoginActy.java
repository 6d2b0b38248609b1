/*
 * Reads the phone number and password, rejects the attempt with a toast when either is empty, and
 * otherwise sends both to ApiClient.login while a loading dialog is shown. On success the returned
 * user is handed to SessionManager's UserManager with persist true, so it is restored on the next
 * start, and the main screen replaces this one. On failure the server's message is shown and the
 * form stays, so the user can try again.
 */
package com.midalio.android.fate_it.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.MainActivity;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.ralrarix.xl.R;

import java.util.HashMap;

/** Login with phone number and password; the user is stored and the main screen opens. */
public class LoginActy extends BaseActivity {
    private EditText phoneView;
    private EditText passwordView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_login;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        phoneView = findViewById(R.id.login_phone);
        passwordView = findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(v -> login());
    }

    private void login() {
        // The phone number is trimmed, but the password is sent exactly as typed, so spaces in it
        // count.
        String phone = phoneView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(R.string.login_empty));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        LoadingHelper.getInstance().show(this, getString(R.string.login_loading));
        ApiClient.login(params, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                // The loading dialog is dismissed first on both paths, so it never outlives the
                // request.
                LoadingHelper.getInstance().dismiss();
                SessionManager.UserManager.getInstance().saveUser(user, true);
                startActivity(new Intent(mContext, MainActivity.class));
                // finish removes the login screen from the back stack, so Back from the main
                // screen does not return here.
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
