/*
 * Data holder that GiftFragment fills from one good's JSON object; RewardListAdapter reads it for
 * the row and for ContactActivity's extras.
 */
package com.zentetec.pirateship.model;

/**
 * One reward good as /api/getPointGoods lists it.
 */
public class RewardList {

    /**
     * isUse and regDate are kept as the Strings the JSON holds, with no parsing.
     */
    private String isUse;
    private String regDate;
    private String goodsCode;
    private String goodsFullName;
    private String goodsName;
    private String userToken;
    /**
     * goodsPrice and goodsPoint are ints read with getInt; RewardListAdapter shows goodsPoint with
     * a P suffix and sends goodsPrice on as a String.
     */
    private int goodsPrice;
    private int goodsPoint;
    private String goodsPin;
    /**
     * goodsType goes to ContactActivity as the int extra reward_type.
     */
    private int goodsType;

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsFullName() {
        return goodsFullName;
    }

    public void setGoodsFullName(String goodsFullName) {
        this.goodsFullName = goodsFullName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getGoodsPoint() {
        return goodsPoint;
    }

    public void setGoodsPoint(int goodsPoint) {
        this.goodsPoint = goodsPoint;
    }

    public void setGoodsPin(String goodsPin) {
        this.goodsPin = goodsPin;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }
}
