package com.sybenia.android_mallgirl.bean;

/**
 * Common data of a grid cell. ptype 1 is cash, anything else gold. hsv stays null until set, and
 * buy is a sold-out flag that is not read from JSON.
 */
public abstract class GridItem {
    private String img;
    private int[] hsv;
    private int price;
    private int ptype;
    private boolean buy;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int[] getHsv() {
        return hsv;
    }

    public void setHsv(int[] hsv) {
        this.hsv = hsv;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }
}
