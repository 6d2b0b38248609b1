/*
 * Binds the activity's form views and forwards clicks for ButterKnife, which finds this class by
 * the $$ViewBinder suffix on the activity's name. bind looks up each view by resource id and casts
 * it to its field's type. For five of the views it also installs a click listener that calls the
 * activity's onClick. unbind clears the same fields so the activity drops its view references. The
 * view ids must match the activity's @Bind and @OnClick annotations, because both sides name the
 * same ids.
 */
package com.midalio.android.fate_it.ui.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.ui.custom.TitleBar;

/**
 * Generic over T, so one binder serves this activity and any subclass of it. It writes the fields
 * directly, so they must not be private.
 */
public class AuthenticaionActivity$$ViewBinder<T extends AuthenticaionActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView and castView fail at once if a view is absent or has the wrong type. The
     * quoted text only names the field, and the method, in that error, so a layout missing any of
     * these ids fails inside bind rather than later.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.a31, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.a31, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.h4, "field 'etName'");
        target.etName = finder.castView(view, R.id.h4, "field 'etName'");
        // Views that also take onClick get a debouncing listener, which drops clicks that come in
        // quick succession. Each listener forwards the view to target.onClick, which tells them
        // apart by view id.
        view = finder.findRequiredView(source, R.id.a4h, "field 'tvBankName' and method 'onClick'");
        target.tvBankName = finder.castView(view, R.id.a4h, "field 'tvBankName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This view is driven by clicks: onClick answers its id by opening the city picker.
        view = finder.findRequiredView(source, R.id.h2, "field 'etCardAdd' and method 'onClick'");
        target.etCardAdd = finder.castView(view, R.id.h2, "field 'etCardAdd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.h8, "field 'etIdCard'");
        target.etIdCard = finder.castView(view, R.id.h8, "field 'etIdCard'");
        view = finder.findRequiredView(source, R.id.h5, "field 'etCardNum'");
        target.etCardNum = finder.castView(view, R.id.h5, "field 'etCardNum'");
        // The three upload rows all reach the same onClick, which records which photo slot the
        // next picture fills.
        view = finder.findRequiredView(source, R.id.yj, "field 'rlUploadFront' and method 'onClick'");
        target.rlUploadFront = finder.castView(view, R.id.yj, "field 'rlUploadFront'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.yk, "field 'rlUploadBack' and method 'onClick'");
        target.rlUploadBack = finder.castView(view, R.id.yk, "field 'rlUploadBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.yl, "field 'rlUploadHand' and method 'onClick'");
        target.rlUploadHand = finder.castView(view, R.id.yl, "field 'rlUploadHand'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The hint texts and image views get no listeners; the activity hides a hint once its
        // image has been shown.
        view = finder.findRequiredView(source, R.id.aba, "field 'tvUploadFront'");
        target.tvUploadFront = finder.castView(view, R.id.aba, "field 'tvUploadFront'");
        view = finder.findRequiredView(source, R.id.abb, "field 'tvUploadBack'");
        target.tvUploadBack = finder.castView(view, R.id.abb, "field 'tvUploadBack'");
        view = finder.findRequiredView(source, R.id.abc, "field 'tvUploadHand'");
        target.tvUploadHand = finder.castView(view, R.id.abc, "field 'tvUploadHand'");
        view = finder.findRequiredView(source, R.id.hy, "field 'imgFront'");
        target.imgFront = finder.castView(view, R.id.hy, "field 'imgFront'");
        view = finder.findRequiredView(source, R.id.b_, "field 'imgBack'");
        target.imgBack = finder.castView(view, R.id.b_, "field 'imgBack'");
        view = finder.findRequiredView(source, R.id.ij, "field 'imgHand'");
        target.imgHand = finder.castView(view, R.id.ij, "field 'imgHand'");
    }

    /**
     * Sets to null the same 15 fields that bind assigned, in the same order.
     */
    @Override
    public void unbind(T target) {
        target.titleBar = null;
        target.etName = null;
        target.tvBankName = null;
        target.etCardAdd = null;
        target.etIdCard = null;
        target.etCardNum = null;
        target.rlUploadFront = null;
        target.rlUploadBack = null;
        target.rlUploadHand = null;
        target.tvUploadFront = null;
        target.tvUploadBack = null;
        target.tvUploadHand = null;
        target.imgFront = null;
        target.imgBack = null;
        target.imgHand = null;
    }
}
