/*
 * Blocks touches on the offerwall view while a page is loading, reading the pageLoaded flag that
 * OfferwallWebViewClient maintains.
 */
package net.torleza.flex;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches reach the offerwall page only once it has loaded.
 */
public class OfferwallTouchListener implements View.OnTouchListener {

	private final FlexOfferwall offerwall;

	public OfferwallTouchListener(FlexOfferwall offerwall) {
		this.offerwall = offerwall;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// true consumes the touch, so the view gets nothing until pageLoaded turns true.
		return !offerwall.pageLoaded;
	}
}
