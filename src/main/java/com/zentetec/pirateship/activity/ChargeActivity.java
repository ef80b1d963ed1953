/*
 * Main post-login screen with four pages (charge, store, invite and my page) hosted in a
 * ViewPager. Its TabLayout tabs are replaced by custom views that show a top icon. onCreate binds
 * views through ButterKnife, then looks them up again, hides the toolbar and wires the pager and
 * tabs. It finally hands the stored login token to the NASWall, Tnk and Brabelor SDKs. Tab setup
 * depends on the adapter reporting four pages.
 */
package com.zentetec.pirateship.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brabelor.lib.BrabelorSession;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.fragment.ChargeFragemnt;
import com.zentetec.pirateship.fragment.InviteFragment;
import com.zentetec.pirateship.fragment.MyPageFragment;
import com.zentetec.pirateship.fragment.StoreFragment;
import com.nextapps.naswall.NASWall;
import com.tnkfactory.ad.TnkSession;

public class ChargeActivity extends AppCompatActivity {


    /**
     * Public so the view injector can assign it; onCreate assigns it again with findViewById.
     */
    public TabLayout tabLayout;

    public ViewPager viewPager;

    public Toolbar toolbar;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        ButterKnife.inject(this);

        inflater = this.getLayoutInflater();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The toolbar still becomes the support action bar but starts hidden.
        toolbar.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        // Yields an empty string when no token was saved, and that empty value is then passed on
        // as the user name and id.
        String token = AppApplication.prefs.getString("token", "");

        NASWall.init(this, false);
        TnkSession.setUserName(this, token);
        BrabelorSession.init(this);
        BrabelorSession.setUserId(token);
    }

    /**
     * Must run after setupWithViewPager, because getTabAt(0..3) only returns tabs once the
     * adapter's four pages have been turned into tabs. With fewer pages getTabAt would return null
     * and setCustomView would throw.
     */
    private void setupTabIcons() {
        Drawable d = getResources().getDrawable(R.drawable.main_home_p);
        // Sets the tab bar height to this drawable's intrinsic height in pixels.
        tabLayout.getLayoutParams().height = d.getIntrinsicHeight();

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tab_home, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tab_store, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tab_recommend, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tab_page, 0, 0);
        tabLayout.getTabAt(3).setCustomView(tabFour);
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPager.setAdapter(new ViewPagerAdpater(getSupportFragmentManager()));
    }

    private class ViewPagerAdpater extends FragmentPagerAdapter {

        public ViewPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ChargeFragemnt.newInstance(getLayoutInflater());
            } else if (position == 1) {
                return StoreFragment.newInstance(getLayoutInflater());
            } else if (position == 2) {
                return InviteFragment.newInstance(getLayoutInflater());
            } else if (position == 3) {
                return MyPageFragment.newInstance(getLayoutInflater());
            }

            return MyPageFragment.newInstance(getLayoutInflater());
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
