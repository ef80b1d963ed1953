/*
 * Shows the store screen: a hidden toolbar, a strip of five icon tabs and a pager of five pages.
 * The first page is GiftFragment and the other four are ReadyFragment placeholders. onCreateView
 * injects the views, gives the pager its adapter, links the tabs to the pager and then swaps each
 * tab for a custom icon view. This order matters: setupWithViewPager makes one tab per adapter
 * page, so the adapter must be set first and setupTabs must run last.
 */
package com.zentetec.pirateship.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zentetec.pirateship.R;

public class StoreFragment extends Fragment {

    protected TextView pointText;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public LayoutInflater inflater;

    public static StoreFragment newInstance(LayoutInflater inflater){
        StoreFragment storeFragment = new StoreFragment();
        storeFragment.inflater = inflater;
        return storeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_store, null);
        ButterKnife.inject(this, view);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        setupPager(viewPager);
        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        // This rebuilds the tab strip from the adapter's five pages, which drops any custom views
        // set earlier. That is why setupTabs comes after it.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
        return view;
    }

    private void setupTabs() {

        // The strip height is set to this drawable's natural height, so the tab row fits the icons
        // exactly.
        Drawable selectedIcon = getResources().getDrawable(R.drawable.store_munsang_n);
        tabLayout.getLayoutParams().height = selectedIcon.getIntrinsicHeight();

        TextView tabOne = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab2, null);
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.store_munsang, 0,0);
        // getTabAt(i) is non-null only for i below the adapter count of 5. Lowering getCount would
        // make one of these calls fail.
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab2, null);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.store_store, 0,0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab2, null);
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.store_out, 0,0);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab2, null);
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.store_bakery, 0,0);
        tabLayout.getTabAt(3).setCustomView(tabFour);

        TextView tabFive = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab2, null);
        tabFive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.store_cafe, 0,0);
        tabLayout.getTabAt(4).setCustomView(tabFive);

    }

    private void setupPager(ViewPager viewpager) {

        // The child fragment manager ties the pages to this fragment's lifecycle instead of the
        // activity's.
        viewpager.setAdapter(new ViewPagerAdpater(getChildFragmentManager()));


    }

    /**
     * FragmentPagerAdapter keeps created pages in memory and calls getItem only the first time a
     * position is needed. The inflater passed on is the field set by newInstance.
     */
    private class ViewPagerAdpater extends FragmentPagerAdapter{

        public ViewPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 4 return null. getCount keeps the pager from asking for them.
            Fragment fragment = null;
            switch (position){
                case 0 :
                    fragment = GiftFragment.newInstance(inflater);
                    break;
                case 1 :
                    fragment = ReadyFragment.newInstance(inflater);
                    break;
                case 2 :
                    fragment = ReadyFragment.newInstance(inflater);
                    break;
                case 3 :
                    fragment = ReadyFragment.newInstance(inflater);
                    break;
                case 4 :
                    fragment = ReadyFragment.newInstance(inflater);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match the five tabs that setupTabs customizes, or getTabAt fails.
            return 5;
        }
    }
}
