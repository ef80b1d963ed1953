/*
 * Main tabbed screen: a ViewPager filled by SampleFragmentPagerAdapter is bound to a
 * PagerSlidingTabStrip. On each page change the tab titles are recoloured, the position is stored
 * in a MainTabPosEvent and passed on to a FrenEventListener if one was set through
 * setFrenListener. The my-page icon replaces this screen with MyPageActivity.
 */
package com.zentetec.pirateship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.zentetec.pirateship.adapter.SampleFragmentPagerAdapter;
import com.zentetec.pirateship.common.Preferrence;
import com.zentetec.pirateship.event.FrenEventListener;
import com.zentetec.pirateship.event.MainTabPosEvent;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.view.MyPageActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private DebugLogcat logger;
    private LinearLayout tabContainer;
    private Preferrence preferrence;
    private Activity activity;
    private MainTabPosEvent tabPosEvent;
    private ImageView myPageButton;
    private ImageView settingButton;
    private FrenEventListener frenListener;

    private final int firstTab = 0;
    private final int secondTab = 1;
    private final int thirdTab = 2;

    private static final int[] clickIds = new int[]{
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        activity = this;
        preferrence = new Preferrence();
        logger = new DebugLogcat();
        tabPosEvent = new MainTabPosEvent();

        initViews();

        logger.logActivity(activity, "onCreate");

    }

    /**
     * Order matters: the adapter must be set before setViewPager so the strip can build one tab
     * view per page, and those tab views must exist before they are recoloured below.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager()));

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTextSize(50);
        tabStrip.setViewPager(viewPager);

        // Assumes the strip's first child is the LinearLayout holding the tab views and that each
        // of them is a TextView; any other view type would fail the cast.
        tabContainer = (LinearLayout) tabStrip.getChildAt(0);

        // Initial state treats page 0 as selected, with its title white and every other title
        // gray.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tv = (TextView) tabContainer.getChildAt(i);
            if(i == 0) {
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setTextColor(Color.GRAY);
            }
        }


        // setViewPager has taken the pager's own listener slot, so page events reach this code
        // through the strip's delegate rather than from viewPager directly.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the container again on each selection and colours only the selected
                // title white. The others get #d9d9d9, a lighter shade than the initial
                // Color.GRAY, so unselected titles change shade after the first page change.
                tabContainer = (LinearLayout) tabStrip.getChildAt(0);
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    TextView tv = (TextView) tabContainer.getChildAt(i);
                    if(i == position) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(Color.parseColor("#d9d9d9"));
                    }
                }

                // Positions 0 to 3 are passed through unchanged: selecting page 2 stores thirdTab
                // (2) and calls onMainTabMenuChanged(2). A position above 3 updates neither the
                // event nor the listener.
                switch (position) {
                    case 0:
                        tabPosEvent.setPosition(firstTab);
                        if (frenListener != null) {
                            frenListener.onMainTabMenuChanged(firstTab);
                        }
                        break;
                    case 1:
                        tabPosEvent.setPosition(secondTab);
                        if (frenListener != null) {
                            frenListener.onMainTabMenuChanged(secondTab);
                        }
                        break;
                    case 2:
                        tabPosEvent.setPosition(thirdTab);
                        if (frenListener != null) {
                            frenListener.onMainTabMenuChanged(thirdTab);
                        }
                        break;
                    case 3:
                        tabPosEvent.setPosition(3);
                        if (frenListener != null) {
                            frenListener.onMainTabMenuChanged(3);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every id in clickIds must exist in activity_main, since a null from findViewById would
        // throw here.
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }

        myPageButton = (ImageView) findViewById(R.id.tit_my);
        myPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen starts with NEW_TASK and this activity is finished rather than
                // left on the back stack.
                Intent i = new Intent(MainActivity.this, MyPageActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });

        settingButton = (ImageView) findViewById(R.id.tit_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and passing null stops
     * notifications.
     */
    public void setFrenListener(FrenEventListener frenListener) {
        this.frenListener = frenListener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



}
