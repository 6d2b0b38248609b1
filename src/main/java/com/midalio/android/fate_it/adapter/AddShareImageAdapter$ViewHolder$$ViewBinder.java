/*
 * Binds the view holder's image field to its layout view by id, and clears it again on unbind so
 * the holder stops referencing the view.
 */
package com.midalio.android.fate_it.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class AddShareImageAdapter$ViewHolder$$ViewBinder<T extends AddShareImageAdapter$ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, naming the field in its message.
    view = finder.findRequiredView(source, R.id.at, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.at, "field 'mImageView'");
  }

  @Override
  public void unbind(T target) {
    target.mImageView = null;
  }
}
