/*
 * One completed ad of the ad_list answer, filled by Gson; unlike AdItem, its point is held as an
 * int.
 */
package com.brabelor.http.api;

public class CompleteItem {
    private int adNo;
    private String title;
    private String thumbnailUrl;
    private int point;
    private String detailUrl;

    public int getAdNo() {
        return adNo;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getPoint() {
        return point;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
