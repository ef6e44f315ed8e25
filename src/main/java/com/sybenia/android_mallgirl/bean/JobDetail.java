package com.sybenia.android_mallgirl.bean;

/**
 * One work row: each tap costs energy and earns coin, adding per percent of progress; cash is the
 * bonus at 100 percent.
 */
public class JobDetail {
    private int id;
    private String name;
    private int coin;
    private int cash;
    private int energy;
    private double per;
    private int vip;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public double getPer() {
        return per;
    }

    public void setPer(double per) {
        this.per = per;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
