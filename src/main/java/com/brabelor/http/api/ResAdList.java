/*
 * The ad_list answer: BaseResult's status fields, plus the ads, banners, completed ads and the
 * user's point total.
 */
package com.brabelor.http.api;

import java.util.List;

public class ResAdList extends BaseResult {
    /**
     * Gson leaves a list null when its key is absent from the JSON, so each of the three lists can
     * be null as well as empty.
     */
    private List<AdItem> ads;
    private List<BannerItem> banners;
    private List<CompleteItem> completes;
    private int totalPoint;
    private String pointName;
    // url of the enquiry page shown by the footer
    private String userKey;

    public List<AdItem> getAds() {
        return ads;
    }

    public List<BannerItem> getBanners() {
        return banners;
    }

    public List<CompleteItem> getCompletes() {
        return completes;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public String getPointName() {
        return pointName;
    }

    public String getUserKey() {
        return userKey;
    }
}
