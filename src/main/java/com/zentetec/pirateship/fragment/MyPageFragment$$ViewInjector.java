/*
 * Binds MyPageFragment's point text view and makes eleven buttons in its inflated layout call one
 * click method. Every button shares the same handler, MyPageFragment.handleClick, which tells them
 * apart by view id. The fragment calls inject once from onCreateView, and reset clears the view
 * field again.
 */
package com.zentetec.pirateship.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zentetec.pirateship.R;

public class MyPageFragment$$ViewInjector<T extends MyPageFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root view that MyPageFragment.onCreateView passes to ButterKnife.inject. If any
   * of the twelve ids is missing, findRequiredView throws with the quoted label, so the layout
   * must contain all of them.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.point, "field 'mPointTV'");
    // castView turns the found view into the field's TextView type. fetchUserPoint later writes
    // the formatted balance into this field.
    target.pointText = finder.castView(view, R.id.point, "field 'mPointTV'");
    // The single local view is reused for each id. The listeners capture target rather than view,
    // so reassigning view does not change which fragment gets the click.
    view = finder.findRequiredView(source, R.id.pointList, "method 'onClick'");
    // DebouncingOnClickListener drops a second tap that arrives before the first one has been
    // handled, so a double tap does not start an activity or open the dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.store, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.invite, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.logout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.signout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.notice, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.qa, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.faq, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.service, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.privacy, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.info, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clicked) {
        target.handleClick(clicked);
      }
    });
  }

  /**
   * Only the field is nulled, and the listeners stay on the views. This null is why fetchUserPoint
   * checks pointText before writing to it.
   */
  @Override public void reset(T target) {
    target.pointText = null;
  }
}
