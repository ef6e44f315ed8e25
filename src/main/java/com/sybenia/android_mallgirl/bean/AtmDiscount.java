/*
 * Plain data holder for an ATM discount: a remaining time, an end-time string and a map of
 * AtmDiscountItem entries keyed by string, read and written only through its accessors.
 */
package com.sybenia.android_mallgirl.bean;

import java.util.HashMap;

public class AtmDiscount {
    private int remainTime;
    private String endTime;
    /**
     * Null until setDiscountMap is called; getDiscountMap returns the stored map itself.
     */
    private HashMap<String, AtmDiscountItem> discountMap;

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public HashMap<String, AtmDiscountItem> getDiscountMap() {
        return discountMap;
    }

    public void setDiscountMap(HashMap<String, AtmDiscountItem> discountMap) {
        this.discountMap = discountMap;
    }


}
