/*
 * Wires MainActivity's views from a layout source into the activity's fields and routes their
 * clicks to its single onClick method. bind looks up each id through the Finder. Where the field
 * is narrower than View, it casts the view to the field's type. It then attaches a debouncing
 * listener that forwards to target.onClick. unbind clears the same fields so the activity stops
 * holding the views, but the listeners stay attached to the views themselves.
 */
package com.midalio.android.fate_it.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralrarix.xl.R;

public class MainActivity$$ViewBinder<T extends com.midalio.android.fate_it.ui.MainActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView fails with the quoted description if the id is
   * absent from the source, so each id here must exist in the activity's layout. The single local
   * view variable is reused for every id, so each listener has to be attached before view is
   * reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fa, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.fa, "field 'frameLayout'");
    view = finder.findRequiredView(source, R.id.ul, "field 'msgRl'");
    target.msgRl = finder.castView(view, R.id.ul, "field 'msgRl'");
    view = finder.findRequiredView(source, R.id.ml, "field 'imgShare' and method 'onClick'");
    target.imgShare = finder.castView(view, R.id.ml, "field 'imgShare'");
    // All these listeners call the same onClick, which tells the views apart by v.getId();
    // DebouncingOnClickListener drops rapid repeat taps before they reach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.m_, "field 'imgPai' and method 'onClick'");
    target.imgPai = finder.castView(view, R.id.m_, "field 'imgPai'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.a7n, "field 'tvOrderNum'");
    target.tvOrderNum = finder.castView(view, R.id.a7n, "field 'tvOrderNum'");
    view = finder.findRequiredView(source, R.id.kx, "field 'imgFloat' and method 'onClick'");
    target.imgFloat = finder.castView(view, R.id.kx, "field 'imgFloat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iq, "field 'home_layout' and method 'onClick'");
    // These fields are declared as plain View, so no castView is needed; the description still
    // names both the field and the onClick method it serves.
    target.home_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tr, "field 'mail_layout' and method 'onClick'");
    target.mail_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.vj, "field 'concern_layout' and method 'onClick'");
    target.concern_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ng, "field 'info_layout' and method 'onClick'");
    target.info_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fy, "field 'dis_layout' and method 'onClick'");
    target.dis_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ty, "field 'mMessageView' and method 'onClick'");
    target.mMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tz, "field 'tv_unReadNum'");
    target.tv_unReadNum = finder.castView(view, R.id.tz, "field 'tv_unReadNum'");
    // The last two ids get a click handler but no field, which is why unbind has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.xv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.a6, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls exactly the thirteen fields set in bind; click listeners are not removed, so a view that
   * outlives unbind still calls onClick on the target.
   */
  @Override public void unbind(T target) {
    target.frameLayout = null;
    target.msgRl = null;
    target.imgShare = null;
    target.imgPai = null;
    target.tvOrderNum = null;
    target.imgFloat = null;
    target.home_layout = null;
    target.mail_layout = null;
    target.concern_layout = null;
    target.info_layout = null;
    target.dis_layout = null;
    target.mMessageView = null;
    target.tv_unReadNum = null;
  }
}
