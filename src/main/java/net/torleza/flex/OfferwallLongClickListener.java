package unnamed;

import android.view.View;

import net.torleza.flex.FlexOfferwall;

/**
 * Long presses on the offerwall page are taken here: no text selection or copy menu.
 */
public class OfferwallLongClickListener implements View.OnLongClickListener {

	public OfferwallLongClickListener(FlexOfferwall offerwall) {
	}

	@Override
	public boolean onLongClick(View view) {
		return true;
	}
}
