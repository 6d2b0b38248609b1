/*
 * Pages through a caller-supplied fragment list by index and also returns a tab title for each
 * page from a parallel array.
 */
package com.midalio.android.fate_it.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TitledFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public TitledFragmentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must have at least as many entries as fragments, or the later pages throw
		// ArrayIndexOutOfBoundsException here.
		return titles[position];
	}
}
