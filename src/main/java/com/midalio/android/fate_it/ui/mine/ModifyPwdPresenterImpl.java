/*
 * Links itself and a ModifyPwdView in the constructor, then forwards each changePassword call to
 * ApiClient.changePassword. The server's status goes to showResult, and a failure's code and
 * message go to showMessage.
 */
package com.midalio.android.fate_it.ui.mine;

import android.content.Context;

import com.midalio.android.fate_it.bean.ResponseStatus;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;

import java.util.HashMap;

/**
 * Sends the password change and passes the answer to the view. Creating it hands it to the view and
 * has the view build itself, since the screen does neither.
 */
public class ModifyPwdPresenterImpl implements ModifyPwdPresenter {

    private final ModifyPwdView view;

    public ModifyPwdPresenterImpl(ModifyPwdView view, Context context) {
        this.view = view;
        // The view gets its presenter before initView runs, so whatever initView wires up can
        // already reach changePassword.
        view.setPresenter(this);
        view.initView();
    }

    @Override
    public void changePassword(HashMap<String, String> params) {
        ApiClient.changePassword(params, new ResponseCallback<ResponseStatus>() {
            @Override
            public void onResponse(ResponseStatus status) {
                view.showResult(status);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                view.showMessage(errorCode, errorMessage);
            }
        });
    }
}
