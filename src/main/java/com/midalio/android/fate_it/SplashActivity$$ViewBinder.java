/*
 * Binds the 13 views of SplashActivity's layout to its @Bind fields and releases them again. bind
 * looks up each id in source and assigns the view to the matching field on target, and unbind sets
 * the same 13 fields back to null. Each field is assigned by hand here, so the ids must stay equal
 * to the @Bind annotations in SplashActivity.
 */
package com.midalio.android.fate_it;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an id is absent from source, and castView throws when the view
     * does not fit the field type; the quoted field text goes into that error message. rlLogo and
     * privacyView are plain View fields, so they need no cast.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.imageview = finder.castView(finder.findRequiredView(source, R.id.jg, "field 'imageview'"), R.id.jg, "field 'imageview'");
        target.regBt = finder.castView(finder.findRequiredView(source, R.id.xw, "field 'regBt'"), R.id.xw, "field 'regBt'");
        target.loginBt = finder.castView(finder.findRequiredView(source, R.id.t9, "field 'loginBt'"), R.id.t9, "field 'loginBt'");
        target.regLoginLayout = finder.castView(finder.findRequiredView(source, R.id.xx, "field 'regLoginLayout'"), R.id.xx, "field 'regLoginLayout'");
        target.imgWechat = finder.castView(finder.findRequiredView(source, R.id.nb, "field 'imgWechat'"), R.id.nb, "field 'imgWechat'");
        target.imgQQ = finder.castView(finder.findRequiredView(source, R.id.me, "field 'imgQQ'"), R.id.me, "field 'imgQQ'");
        target.thirdlayout = finder.castView(finder.findRequiredView(source, R.id.a2q, "field 'thirdlayout'"), R.id.a2q, "field 'thirdlayout'");
        target.ivLogo = finder.castView(finder.findRequiredView(source, R.id.p3, "field 'ivLogo'"), R.id.p3, "field 'ivLogo'");
        target.rlLogo = finder.findRequiredView(source, R.id.yz, "field 'rlLogo'");
        target.tvProtocol = finder.castView(finder.findRequiredView(source, R.id.a8p, "field 'tvProtocol'"), R.id.a8p, "field 'tvProtocol'");
        target.tvPrivacy = finder.castView(finder.findRequiredView(source, R.id.a8n, "field 'tvPrivacy'"), R.id.a8n, "field 'tvPrivacy'");
        target.checkBox = finder.castView(finder.findRequiredView(source, R.id.ep, "field 'checkBox'"), R.id.ep, "field 'checkBox'");
        target.privacyView = finder.findRequiredView(source, R.id.ack, "field 'privacyView'");
    }

    /**
     * Nulling every field drops these references to the views, so any use of the fields after
     * unbind sees null.
     */
    @Override
    public void unbind(T target) {
        target.imageview = null;
        target.regBt = null;
        target.loginBt = null;
        target.regLoginLayout = null;
        target.imgWechat = null;
        target.imgQQ = null;
        target.thirdlayout = null;
        target.ivLogo = null;
        target.rlLogo = null;
        target.tvProtocol = null;
        target.tvPrivacy = null;
        target.checkBox = null;
        target.privacyView = null;
    }
}
