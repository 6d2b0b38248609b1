/*
 * Binds the view with id a_1 into SettingActivity.tvUpdate on bind and sets that field back to
 * null on unbind.
 */
package com.midalio.android.fate_it.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class SettingActivity$$ViewBinder<T extends com.midalio.android.fate_it.ui.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the view is missing and names the field in its error message.
    view = finder.findRequiredView(source, R.id.a_1, "field 'tvUpdate'");
    target.tvUpdate = finder.castView(view, R.id.a_1, "field 'tvUpdate'");
  }

  @Override
  public void unbind(T target) {
    target.tvUpdate = null;
  }
}
