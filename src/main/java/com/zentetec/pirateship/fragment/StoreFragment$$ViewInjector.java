/*
 * Binds StoreFragment's point text, toolbar, tab strip and pager from its inflated layout. A
 * missing id throws with the quoted label, and reset sets all four fields to null.
 */
package com.zentetec.pirateship.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zentetec.pirateship.R;

public class StoreFragment$$ViewInjector<T extends StoreFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.point, "field 'mPointTV'");
    // castView makes each found view the field's declared type. A view of another type fails here,
    // not at first use.
    target.pointText = finder.castView(view, R.id.point, "field 'mPointTV'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // StoreFragment looks up the toolbar, tabs and pager again with findViewById after injection.
    // These fields therefore end up holding the same views either way.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
  }

  @Override public void reset(T target) {
    target.pointText = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
