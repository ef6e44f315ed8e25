/*
 * Holds one event's fields: URLs for clothes, resources and UI, an end-time string, a unique name,
 * a remaining time, a type code and whether the clothes were downloaded.
 */
package com.sybenia.android_mallgirl.bean;

public class Event {
    private String clothesUrl;
    private String endTime;
    private String uniqueName;
    /**
     * remainTime is an int and endTime a String; the class stores both and never derives one from
     * the other.
     */
    private int remainTime;
    private int type;
    private String resouceUrl;
    private String uiUrl;
    /**
     * Starts as false until setClothesDownload(true) is called.
     */
    private boolean isClothesDownload;

    /**
     * Named values for type; setType accepts any int without checking it against these.
     */
    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_PROMOTION = 2;

    public String getClothesUrl() {
        return clothesUrl;
    }

    public void setClothesUrl(String clothesUrl) {
        this.clothesUrl = clothesUrl;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getResouceUrl() {
        return resouceUrl;
    }

    public void setResouceUrl(String resouceUrl) {
        this.resouceUrl = resouceUrl;
    }

    public String getUiUrl() {
        return uiUrl;
    }

    public void setUiUrl(String uiUrl) {
        this.uiUrl = uiUrl;
    }

    public boolean isClothesDownload() {
        return isClothesDownload;
    }

    public void setClothesDownload(boolean clothesDownload) {
        isClothesDownload = clothesDownload;
    }
}
