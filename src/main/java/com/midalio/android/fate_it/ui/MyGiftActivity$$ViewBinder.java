/*
 * Connects the six tab, cursor and pager fields of a MyGiftActivity to their views in the layout,
 * and clears them on unbind. bind looks up each id through the finder and casts the view to the
 * field's type. The quoted text names the field if a view cannot be found.
 */
package com.midalio.android.fate_it.ui;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class MyGiftActivity$$ViewBinder<T extends MyGiftActivity> implements ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tvGiftGet = finder.castView(finder.findRequiredView(source, R.id.a5n, "field 'tvGiftGet'"), R.id.a5n, "field 'tvGiftGet'");
        target.rlGiftGet = finder.castView(finder.findRequiredView(source, R.id.yt, "field 'rlGiftGet'"), R.id.yt, "field 'rlGiftGet'");
        target.tvGiftSend = finder.castView(finder.findRequiredView(source, R.id.a5x, "field 'tvGiftSend'"), R.id.a5x, "field 'tvGiftSend'");
        target.rlGiftSend = finder.castView(finder.findRequiredView(source, R.id.yu, "field 'rlGiftSend'"), R.id.yu, "field 'rlGiftSend'");
        target.homeCursor = finder.castView(finder.findRequiredView(source, R.id.ip, "field 'homeCursor'"), R.id.ip, "field 'homeCursor'");
        target.pagerMyGift = finder.castView(finder.findRequiredView(source, R.id.vy, "field 'pagerMyGift'"), R.id.vy, "field 'pagerMyGift'");
    }

    /**
     * Nulls every bound field so the activity stops holding its views.
     */
    public void unbind(T target) {
        target.tvGiftGet = null;
        target.rlGiftGet = null;
        target.tvGiftSend = null;
        target.rlGiftSend = null;
        target.homeCursor = null;
        target.pagerMyGift = null;
    }
}
