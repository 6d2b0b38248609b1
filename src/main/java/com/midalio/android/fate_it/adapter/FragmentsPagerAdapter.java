/*
 * Serves a caller-supplied list of fragments to a pager. The page count is the list size, and page
 * i is the fragment at index i.
 */
package com.midalio.android.fate_it.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/*ViewPager 的 PagerAdapter*/
public class FragmentsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference from the constructor, so getCount and getItem always read the caller's
     * current list.
     */
    private List<Fragment> fragments;

    public FragmentsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
