/*
 * Food is a grid item with an id, an energy amount and an sid. Of these three, only energy can be
 * read back.
 */
package com.sybenia.android_mallgirl.bean;

public class Food extends GridItem {
    private int id;
    private int energy;
    private int sid;

    public void setId(int id) {
        this.id = id;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
