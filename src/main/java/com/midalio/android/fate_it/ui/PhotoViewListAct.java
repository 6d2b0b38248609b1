/*
 * Reads three extras from its intent, builds a PhotoPagerAdapter over a new list of the photos,
 * and then moves the pager to the starting page.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;

import com.midalio.android.fate_it.adapter.PhotoPagerAdapter;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ViewPagerFixed;
import com.ralrarix.xl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the photos of "pics", starting at "position". Another user's photos ("isOther")
 * show locked until unlocked; one's own show as they are.
 */
public class PhotoViewListAct extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_photo_view_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onViewCreate(Bundle savedInstanceState) {
        List<UserPhoto> pics = (List<UserPhoto>) getIntent().getSerializableExtra("pics");
        ViewPagerFixed pager = findViewById(R.id.photo_view_pager);
        // The adapter gets a new ArrayList built from pics. "isOther" defaults to false, so
        // without it the photos are treated as one's own.
        pager.setAdapter(new PhotoPagerAdapter(new ArrayList<>(pics), this,
                getIntent().getBooleanExtra("isOther", false)));
        // Set after the adapter is attached, so there are pages to move to. A missing "position"
        // opens the first photo.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
