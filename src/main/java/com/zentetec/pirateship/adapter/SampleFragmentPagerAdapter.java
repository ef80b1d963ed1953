/*
 * Pager adapter whose page count and titles come from tabTitles, so the array's length decides how
 * many pages exist.
 */
package com.zentetec.pirateship.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zentetec.pirateship.fragment.PageFragment;

/**
 * MainActivity's four pages, PageFragment 1 to 4, with the titles PagerSlidingTabStrip shows.
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

    private final String[] tabTitles = new String[]{"무료충전", "상품교환", "이벤트", "더보기"};

    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions start at 0 but PageFragment numbers start at 1, so position 0 makes page 1 and
        // position 3 makes page 4.
        return PageFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
