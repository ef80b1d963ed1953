/*
 * Consumes every long click on the view it is attached to. The offerwall passed to the constructor
 * is not stored.
 */
package net.torleza.flex;

import android.view.View;

/**
 * Long presses on the offerwall page are taken here: no text selection or copy menu.
 */
public class OfferwallLongClickListener implements View.OnLongClickListener {

	public OfferwallLongClickListener(FlexOfferwall offerwall) {
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true marks the long press as handled, so the view's default long-press
		// behavior never starts.
		return true;
	}
}
