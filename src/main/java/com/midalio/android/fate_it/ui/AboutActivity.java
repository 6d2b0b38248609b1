/*
 * Fills the about screen from the package manager: the app label, and the version name formatted
 * into a string resource.
 */
package com.midalio.android.fate_it.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

/** About: the app's name and version, read from its package info. */
public class AboutActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_about;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 is enough, since only the version name and the application info are read;
            // versionName is the format argument of about_version.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.about_app_name)).setText(info.applicationInfo.loadLabel(pm));
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
    }
}
