/*
 * Wires the video-call screen's layout to its activity. bind looks up thirteen views by id, casts
 * each one to its field's type and stores it on the target. It also gives ten of them a debounced
 * click listener that forwards to the target's viewClick. unbind clears those thirteen fields
 * again but leaves the listeners on the views. Every lookup goes through findRequiredView, so a
 * layout without one of these ids makes binding fail at once rather than leave a null field.
 */
package com.midalio.android.fate_it.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.ui.custom.CircleImageView;

public class VideoChatViewActivity$$ViewBinder<T extends VideoChatViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each field is assigned before the listener
        // goes onto that same view.
        View view;
        // The text is the description ButterKnife puts into its error when the id is not found
        // under source.
        view = finder.findRequiredView(source, R.id.a5y, "field 'imgSwitchCamera' and method 'viewClick'");
        // castView checks the view against the field's declared type and fails with a described
        // error on a mismatch.
        target.imgSwitchCamera = finder.castView(view, R.id.a5y, "field 'imgSwitchCamera'");
        // ButterKnife's debouncing listener ignores clicks until a re-enable step it posted to the
        // main thread has run. A quick double tap therefore reaches viewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener calls the same viewClick, which tells the views apart by id.
                // target is final so that the anonymous class can capture it.
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.a5z, "field 'imgHangUp' and method 'viewClick'");
        target.imgHangUp = finder.castView(view, R.id.a5z, "field 'imgHangUp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.a4o, "field 'tvCharge' and method 'viewClick'");
        target.tvCharge = finder.castView(view, R.id.a4o, "field 'tvCharge'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.a9d, "field 'tvSilence' and method 'viewClick'");
        target.tvSilence = finder.castView(view, R.id.a9d, "field 'tvSilence'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.n8, "field 'imgVideo' and method 'viewClick'");
        target.imgVideo = finder.castView(view, R.id.n8, "field 'imgVideo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.xz, "field 'mRemoteView' and method 'viewClick'");
        target.mRemoteView = finder.castView(view, R.id.xz, "field 'mRemoteView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.t8, "field 'mLocalView' and method 'viewClick'");
        target.mLocalView = finder.castView(view, R.id.t8, "field 'mLocalView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        // The header, name and time views only display data, so they get no listener.
        view = finder.findRequiredView(source, R.id.k1, "field 'imgHeader'");
        target.imgHeader = finder.castView(view, R.id.k1, "field 'imgHeader'");
        view = finder.findRequiredView(source, R.id.a73, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.a73, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.a9t, "field 'tvTime'");
        target.tvTime = finder.castView(view, R.id.a9t, "field 'tvTime'");
        view = finder.findRequiredView(source, R.id.a4w, "field 'tvConcern' and method 'viewClick'");
        target.tvConcern = finder.castView(view, R.id.a4w, "field 'tvConcern'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ky, "field 'imgGift' and method 'viewClick'");
        target.imgGift = finder.castView(view, R.id.ky, "field 'imgGift'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.or, "field 'gifImageView' and method 'viewClick'");
        target.gifImageView = finder.castView(view, R.id.or, "field 'gifImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
    }

    /**
     * Setting the fields to null stops the activity from referencing the views. The click
     * listeners stay on the views and still capture the target.
     */
    @Override
    public void unbind(T target) {
        target.imgSwitchCamera = null;
        target.imgHangUp = null;
        target.tvCharge = null;
        target.tvSilence = null;
        target.imgVideo = null;
        target.mRemoteView = null;
        target.mLocalView = null;
        target.imgHeader = null;
        target.tvName = null;
        target.tvTime = null;
        target.tvConcern = null;
        target.imgGift = null;
        target.gifImageView = null;
    }
}
