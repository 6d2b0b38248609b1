package com.midalio.android.fate_it.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.imgBg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.k7, "field 'imgBg'"), R.id.k7, "field 'imgBg'");
        target.imgHead = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.la, "field 'imgHead'"), R.id.la, "field 'imgHead'");
        target.tvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.a73, "field 'tvName'"), R.id.a73, "field 'tvName'");
        target.tvType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.a_0, "field 'tvType'"), R.id.a_0, "field 'tvType'");
        target.tvWait = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.a__, "field 'tvWait'"), R.id.a__, "field 'tvWait'");
        target.imgHangUp = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.l8, "field 'imgHangUp'"), R.id.l8, "field 'imgHangUp'");
        target.imgAns = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.k5, "field 'imgAns'"), R.id.k5, "field 'imgAns'");
    }

    /**
     * Nulls every bound field so no view references remain after ButterKnife.unbind in onDestroy.
     */
    public void unbind(T target) {
        target.imgBg = null;
        target.imgHead = null;
        target.tvName = null;
        target.tvType = null;
        target.tvWait = null;
        target.imgHangUp = null;
        target.imgAns = null;
    }
}
