/*
 * PetItem carries one item's name, image, price and two amounts, happy and capacity, as plain
 * fields filled through setters. The getters return exactly what was set, with no checks or
 * defaults beyond Java's zero and null.
 */
package com.sybenia.android_mallgirl.bean;

/**
 * A pet food, toy or play item. The list it belongs to, not priceType, decides the currency.
 */
public class PetItem {
    private String name;
    private int priceType;
    private int price;
    private String image;
    private int happy;
    private int capacity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * priceType has a setter but no getter, so nothing reads it through this class.
     */
    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHappy() {
        return happy;
    }

    public void setHappy(int happy) {
        this.happy = happy;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
