package com.brabelor.lib;

import com.brabelor.http.api.AdItem;

public interface HolderInterface {

	void onAdLoaded(AdItem data);

	void onAdEvent(String holderID, int event);
}
