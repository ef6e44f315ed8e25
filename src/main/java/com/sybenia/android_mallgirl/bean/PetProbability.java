package com.sybenia.android_mallgirl.bean;

/**
 * probability[i] is the percent chance of pet level i; index 0 is unused.
 */
public class PetProbability {
    private int start;
    private int area;
    private int[] probability;

    public void setStart(int start) {
        this.start = start;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int[] getProbability() {
        return probability;
    }

    public void setProbability(int[] probability) {
        this.probability = probability;
    }
}
