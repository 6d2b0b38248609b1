/*
 * Fills ChatActivity's gifImageView. bind looks up the view with id R.id.or in source through the
 * Finder, which requires it to exist, and casts it into the field; unbind sets the field back to
 * null.
 */
package com.midalio.android.fate_it.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class ChatActivity$$ViewBinder<T extends com.midalio.android.fate_it.ui.ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.or, "field 'gifImageView'");
    target.gifImageView = finder.castView(view, R.id.or, "field 'gifImageView'");
  }

  @Override
  public void unbind(T target) {
    target.gifImageView = null;
  }
}
