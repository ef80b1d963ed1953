/*
 * One banner of the ad_list answer, filled by Gson: a position and a type as ints, plus two image
 * URLs and a link URL, all read-only.
 */
package com.brabelor.http.api;

public class BannerItem {
    // row of the list the banner takes
    private int position;
    private int type;
    private String imageUrl;
    private String onImageUrl;
    private String linkUrl;

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOnImageUrl() {
        return onImageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
