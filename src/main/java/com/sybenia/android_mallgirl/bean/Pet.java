/*
 * Models a pet by kind, level and image index, and supplies static tables and helpers for random
 * offers, prices and effects. Kind is 1 for puppy, 2 for kitten and 3 for bunny throughout. Kind
 * and level are 1-based and index the tables after subtracting one. getRandomPets reads
 * App.petProbabilitieList to draw one level, then draws three pets of that level through
 * getRandomPet, whose constructor derives the image name.
 */
package com.sybenia.android_mallgirl.bean;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.Global;

import java.util.Random;

public class Pet {
    private int kind;
    private int level;
    private String img;
    private int imgIndex;
    private boolean isBuy;

    public static final int[] EFFECT_PUPPY = {4, 6, 8, 10, 12, 14, 18};
    public static final int[] EFFECT_KITTEN = {-10, -15, -20, -25, -30, -35, -45};
    public static final int[] EFFECT_BUNNY = {1, 2, 3, 4, 5, 6, 7};
    /**
     * Rows follow kind order, so EFFECT_KINDS[kind - 1][level - 1] is a pet's effect value; each
     * row holds seven levels.
     */
    public static final int[][] EFFECT_KINDS = {EFFECT_PUPPY, EFFECT_KITTEN, EFFECT_BUNNY};
    public static final int[] PET_CAST = {150, 200, 250, 320, 430, 650, 1000};
    public static final int[] PET_SPCA_CAST = {4, 6, 10, 16, 26, 42, 68};

    public static final String IMG_PET_BUNNY = "bunny";
    public static final String IMG_PET_PUPPY = "puppy";
    public static final String IMG_PET_KITTEN = "kitten";
    public static final String IMG_NO_PET = "pet_default";

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    public void setImgIndex(int imgIndex) {
        this.imgIndex = imgIndex;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public Pet(int kind, int level, int imgIndex) {
        this.kind = kind;
        this.level = level;
        this.imgIndex = imgIndex;
        // img is computed once here; a later setKind or setImgIndex does not refresh it.
        this.img = convertPetImg();
    }

    /**
     * Builds kind name, underscore and image index, e.g. kind 2 with index 7 gives "kitten_7"; a
     * kind outside 1..3 returns "pet_default" with no index.
     */
    private String convertPetImg() {
        StringBuffer buffer = new StringBuffer();
        switch (kind) {
            case 1:
                buffer.append(IMG_PET_PUPPY).append("_");
                break;
            case 2:
                buffer.append(IMG_PET_KITTEN).append("_");
                break;
            case 3:
                buffer.append(IMG_PET_BUNNY).append("_");
                break;
            default:
                return IMG_NO_PET;
        }
        buffer.append(imgIndex);
        return buffer.toString();
    }

    public static String getKindName(int kind) {
        String name;
        switch (kind) {
            case 1:
                name = IMG_PET_PUPPY;
                break;
            case 2:
                name = IMG_PET_KITTEN;
                break;
            case 3:
                name = IMG_PET_BUNNY;
                break;
            default:
                name = IMG_NO_PET;
                break;
        }
        return name;
    }

    public static Pet getRandomPet(int level) {
        Random random = new Random();
        int kind = Math.abs(random.nextInt()) % 3 + 1;
        int imgIndex = Math.abs(random.nextInt()) % 10 + 1;
        return new Pet(kind, level, imgIndex);
    }

    public static Pet[] getRandomPets(int vip) {
        // Uses one probability row per 10 VIP, e.g. vip 25 uses row 2; a vip past the end of the
        // table uses the last row.
        int index = vip / 10;
        if (index >= App.petProbabilitieList.size()) {
            index = App.petProbabilitieList.size() - 1;
        }

        PetProbability petProbability = App.petProbabilitieList.get(index);
        int[] probabilities = petProbability.getProbability();
        int probablity = 0;
        Random random = new Random();
        // Walks a running total of probabilities from index 1 and takes the first level whose
        // total reaches mark. For example, with {0, 60, 30, 10} and mark 75, the totals are 60 and
        // then 90, which gives level 2. If no total reaches mark, level stays 1.
        int mark = Math.abs(random.nextInt()) % 100 + 1;
        int level = 1;
        for (int i = 1; i < probabilities.length; i++) {
            probablity += probabilities[i];
            if (probablity >= mark) {
                level = i;
                break;
            }
        }

        Pet[] pets = new Pet[3];
        // Count of chosen pets per kind, and per kind and image, to avoid duplicates
        int[] kindIndex = new int[3];
        int[][] typeIndex = new int[3][10];
        // Retries until three pets are accepted. A kind is taken if it is still unused, or if it
        // was used once and this image index is new for it. So at most two pets share a kind, and
        // those two have different images. All three pets share the drawn level.
        for (int i = 0; i < pets.length;) {
            Pet pet = Pet.getRandomPet(level);
            if (kindIndex[pet.getKind() - 1] == 0) {
                pets[i] = pet;
                kindIndex[pet.getKind() - 1]++;
                typeIndex[pet.getKind() - 1][pet.getImgIndex() - 1]++;
                i++;
            } else if (kindIndex[pet.getKind() - 1] == 1 && typeIndex[pet.getKind() - 1][pet.getImgIndex() - 1] == 0) {
                pets[i] = pet;
                kindIndex[pet.getKind() - 1]++;
                typeIndex[pet.getKind() - 1][pet.getImgIndex() - 1]++;
                i++;
            }
        }
        return pets;
    }

    public static int getPetCast(int petLevel) {
        // Level is 1-based, so level 1 costs 150 and level 7 costs 1000; a value outside 1..7
        // throws ArrayIndexOutOfBoundsException.
        return PET_CAST[petLevel - 1];
    }

    public static int getSpcaCash(int petLevel) {
        return PET_SPCA_CAST[petLevel - 1];
    }

    public static String getEffectString(int petKind, int petLevel) {
        StringBuffer buffer = new StringBuffer();
        // Non-negative values get a leading "+" and negatives keep their own sign, e.g. kind 1
        // level 1 gives "+4 vip" and kind 2 level 3 gives "-20 sec".
        int dataNumber = EFFECT_KINDS[petKind - 1][petLevel - 1];
        if (dataNumber >= 0) {
            buffer.append("+");
        }
        buffer.append(dataNumber);
        switch (petKind) {
            case 1:
                buffer.append(" vip");
                break;
            case 2:
                buffer.append(" sec");
                break;
            case 3:
                buffer.append(" max");
                break;
            default:
                break;
        }
        return buffer.toString();
    }

    public static PetEffect getPetEffect(int petKind, int petLevel) {
        int petVip = 0;
        int petSec = 0;
        int petEnergy = 0;
        int dataNumber = EFFECT_KINDS[petKind - 1][petLevel - 1];
        switch (petKind) {
            case 1:
                petVip = dataNumber;
                break;
            case 2:
                // Only the field for the pet's kind is set and the other two stay 0; kitten values
                // are scaled by Global.SECOND_TIME, e.g. level 1 gives -10 * SECOND_TIME.
                petSec = dataNumber * Global.SECOND_TIME;
                break;
            case 3:
                petEnergy = dataNumber;
                break;
            default:
                break;
        }
        return new PetEffect(petVip, petSec, petEnergy);
    }
}
