/*
 * Callbacks for reporting a clicked ad item, or an ad event with its detail URL and ad number.
 */
package com.brabelor.lib;

import com.brabelor.http.api.AdItem;

public interface HolderInterface {

	void onCpiAdClick(AdItem adItem);

	void onAdEvent(String detailUrl, int adNo);
}
