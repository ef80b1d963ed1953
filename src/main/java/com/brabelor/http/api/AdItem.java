/*
 * One ad row of the ad_list answer, filled by Gson from JSON keys that match the field names; it
 * offers only getters.
 */
package com.brabelor.http.api;

public class AdItem {
    private int adNo;
    private String title;
    private String thumbnailUrl;
    private String actionText;
    private String color;
    /**
     * Kept as a String, while CompleteItem holds its point as an int.
     */
    private String point;
    // 0 normal, 10 not applied yet (CPI)
    private int adType;
    /**
     * cpiType, confirmType and confirmMessage arrive as sent; nothing in this class checks or
     * combines them.
     */
    private String cpiType;
    private int confirmType;
    private String confirmMessage;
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

    public String getActionText() {
        return actionText;
    }

    public String getColor() {
        return color;
    }

    public String getPoint() {
        return point;
    }

    public int getAdType() {
        return adType;
    }

    public String getCpiType() {
        return cpiType;
    }

    public int getConfirmType() {
        return confirmType;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
