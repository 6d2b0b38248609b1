/*
 * Binds the password-change screen's user-id label, three ClearEditText inputs and submit button
 * into UserModifyPwdAct, and clears them again on unbind.
 */
package com.midalio.android.fate_it.ui.mine;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.ui.custom.ClearEditText;

public class UserModifyPwdAct$$ViewBinder<T extends UserModifyPwdAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // findRequiredView fails with an error naming the quoted field if the id is missing under
        // source; castView then converts the view to the field type, here a TextView.
        target.txtModifypwdId = finder.castView(finder.findRequiredView(source, R.id.aa9, "field 'txtModifypwdId'"), R.id.aa9, "field 'txtModifypwdId'");

        // The three password inputs land in ClearEditText fields, so the views under these ids
        // must be of that type for the cast to succeed.
        target.edtTxtModifyOldpwd = finder.castView(finder.findRequiredView(source, R.id.gk, "field 'edtTxtModifyOldpwd'"), R.id.gk, "field 'edtTxtModifyOldpwd'");

        target.edtTxtModifyNewpwd = finder.castView(finder.findRequiredView(source, R.id.gj, "field 'edtTxtModifyNewpwd'"), R.id.gj, "field 'edtTxtModifyNewpwd'");

        target.edtTxtModifyRenewpwd = finder.castView(finder.findRequiredView(source, R.id.gl, "field 'edtTxtModifyRenewpwd'"), R.id.gl, "field 'edtTxtModifyRenewpwd'");

        target.btnModifyPwdSubmit = finder.castView(finder.findRequiredView(source, R.id.cc, "field 'btnModifyPwdSubmit'"), R.id.cc, "field 'btnModifyPwdSubmit'");

    }

    @Override
    public void unbind(T target) {

        // After unbind the activity holds no view references; touching these fields then throws
        // NullPointerException.
        target.txtModifypwdId = null;
        target.edtTxtModifyOldpwd = null;
        target.edtTxtModifyNewpwd = null;
        target.edtTxtModifyRenewpwd = null;
        target.btnModifyPwdSubmit = null;
    }
}
