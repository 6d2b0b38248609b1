package com.midalio.android.fate_it.ui.mine;

import java.util.HashMap;

/**
 * Changes the user's password on the server.
 */
public interface ModifyPwdPresenter {

    /**
     * @param params uid, oldpassword and newpassword
     */
    void changePassword(HashMap<String, String> params);
}
