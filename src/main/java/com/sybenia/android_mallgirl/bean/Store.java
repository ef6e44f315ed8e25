package com.sybenia.android_mallgirl.bean;

/**
 * bg is the shop background (JSON "img") and img the floor-page icon (JSON "floor_img").
 */
public class Store {
    private int sid;
    private int vip;
    private String name;
    private String bg;
    private String img;

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
