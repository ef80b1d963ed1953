// Stand-in for the NASWall ad SDK (com.nextapps.naswall), which no registry serves: one ad of the list.
package com.nextapps.naswall;

public class NASWallAdInfo {

    private final int adId;
    private final String title;
    private final String missionText;
    private final int rewardPrice;
    final String packageName;

    NASWallAdInfo(int adId, String title, String missionText, int rewardPrice, String packageName) {
        this.adId = adId;
        this.title = title;
        this.missionText = missionText;
        this.rewardPrice = rewardPrice;
        this.packageName = packageName;
    }

    int getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getMissionText() {
        return missionText;
    }

    public int getRewardPrice() {
        return rewardPrice;
    }

    @Override
    public String toString() {
        return "NASWallAdInfo{adId=" + adId + ", title=" + title + ", reward=" + rewardPrice + "}";
    }
}
