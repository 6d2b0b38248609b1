/*
 * Wires the sign-editing screen's five views into UserEditSignAct fields and releases them again;
 * bind must run before the screen touches any field, and unbind comes after its last use.
 */
package com.midalio.android.fate_it.ui.mine;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class UserEditSignAct$$ViewBinder<T extends UserEditSignAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Each lookup finds the view by id under source, casts it to the field's declared type and
        // assigns it; ButterKnife throws an error naming the quoted field when a required view is
        // absent.
        target.btnTopLeft = finder.castView(finder.findRequiredView(source, R.id.dc, "field 'btnTopLeft'"), R.id.dc, "field 'btnTopLeft'");

        target.btnTopRight = finder.castView(finder.findRequiredView(source, R.id.dd, "field 'btnTopRight'"), R.id.dd, "field 'btnTopRight'");

        target.editTxtSignContent = finder.castView(finder.findRequiredView(source, R.id.gh, "field 'editTxtSignContent'"), R.id.gh, "field 'editTxtSignContent'");

        target.txtSignContentNum = finder.castView(finder.findRequiredView(source, R.id.aam, "field 'txtSignContentNum'"), R.id.aam, "field 'txtSignContentNum'");

        target.imgSignContentDel = finder.castView(finder.findRequiredView(source, R.id.mm, "field 'imgSignContentDel'"), R.id.mm, "field 'imgSignContentDel'");

    }

    @Override
    public void unbind(T target) {

        // Nulling every field drops the view references so they can be reclaimed; the fields are
        // unusable afterwards.
        target.btnTopLeft = null;
        target.btnTopRight = null;
        target.editTxtSignContent = null;
        target.txtSignContentNum = null;
        target.imgSignContentDel = null;
    }
}
