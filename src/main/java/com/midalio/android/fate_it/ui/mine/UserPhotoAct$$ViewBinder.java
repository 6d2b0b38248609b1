/*
 * Binds UserPhotoAct's photo grid to its view by id and releases it on unbind.
 */
package com.midalio.android.fate_it.ui.mine;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class UserPhotoAct$$ViewBinder<T extends UserPhotoAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Fails with an error naming gridPhoto if the id is absent, otherwise casts the found view
        // to the GridView field.
        target.gridPhoto = finder.castView(finder.findRequiredView(source, R.id.ob, "field 'gridPhoto'"), R.id.ob, "field 'gridPhoto'");

    }

    @Override
    public void unbind(T target) {

        target.gridPhoto = null;
    }
}
