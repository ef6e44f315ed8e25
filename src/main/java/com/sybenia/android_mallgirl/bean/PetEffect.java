/*
 * Carries the petVip, petSec and petEnergy values built by Pet.getPetEffect, which sets at most
 * one of them to a non-zero value.
 */
package com.sybenia.android_mallgirl.bean;

public class PetEffect {
    public int petVip;
    public int petSec;
    public int petEnergy;

    public PetEffect(int petVip, int petSec, int petEnergy) {
        this.petVip = petVip;
        this.petSec = petSec;
        this.petEnergy = petEnergy;
    }
}
