/*
 * Connects each view field of an InviteActivity to its view in the layout, and clears those fields
 * again. bind looks up each id in source through the finder and casts the view to the field's
 * type. The quoted text names the field if a required view cannot be found.
 */
package com.midalio.android.fate_it.ui;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.imgBg = finder.castView(finder.findRequiredView(source, R.id.k7, "field 'imgBg'"), R.id.k7, "field 'imgBg'");
        target.imgHead = finder.castView(finder.findRequiredView(source, R.id.la, "field 'imgHead'"), R.id.la, "field 'imgHead'");
        target.tvName = finder.castView(finder.findRequiredView(source, R.id.a73, "field 'tvName'"), R.id.a73, "field 'tvName'");
        target.tvType = finder.castView(finder.findRequiredView(source, R.id.a_0, "field 'tvType'"), R.id.a_0, "field 'tvType'");
        target.tvWait = finder.castView(finder.findRequiredView(source, R.id.a__, "field 'tvWait'"), R.id.a__, "field 'tvWait'");
        target.imgHangUp = finder.castView(finder.findRequiredView(source, R.id.l8, "field 'imgHangUp'"), R.id.l8, "field 'imgHangUp'");
        target.imgAns = finder.castView(finder.findRequiredView(source, R.id.k5, "field 'imgAns'"), R.id.k5, "field 'imgAns'");
    }

    /**
     * Sets the same seven fields back to null, so the activity stops holding its views after it is
     * unbound.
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
