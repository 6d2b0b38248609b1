/*
 * Everything the presenter needs from the password screen: taking the presenter, building its
 * views, and showing a result or an error.
 */
package com.midalio.android.fate_it.ui.mine;

import com.midalio.android.fate_it.bean.ResponseStatus;

/**
 * The password screen as its presenter sees it: the presenter hands itself over, asks the screen to
 * build its views, and reports the server's answer.
 */
public interface ModifyPwdView {

    void setPresenter(ModifyPwdPresenter presenter);

    void initView();

    void showResult(ResponseStatus status);

    /**
     * type receives the presenter's failure code.
     */
    void showMessage(String type, String message);
}
