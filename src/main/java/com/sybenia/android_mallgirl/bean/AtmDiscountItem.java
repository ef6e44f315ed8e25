/*
 * Describes one ATM purchase option and builds the fixed catalogue of them from parallel static
 * arrays. getCash and getCoin each walk their price array and pair index i with a drawable and an
 * entry of Global.IAP_NAMES. getAll joins the two lists with cash first. Cash items take
 * IAP_NAMES[0..5] and coin items IAP_NAMES[6..11], so a position in getAll matches the same
 * position in IAP_NAMES.
 */
package com.sybenia.android_mallgirl.bean;

import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.R;

import java.util.ArrayList;

public class AtmDiscountItem {
    private int exchange;
    private String iapId;
    private String uiChange;
    private int price;
    private int imgId;

    /**
     * The price and drawable arrays are parallel: PRICE_CASH[i] pairs with ATM_CASH_RESOUCES[i]
     * and PRICE_COIN[i] with ATM_COIN_RESOUCES[i], so each pair of arrays must keep the same
     * length.
     */
    public static int[] PRICE_CASH = {18, 47, 99, 207, 540, 1125};
    public static int[] PRICE_COIN = {180, 930, 1980, 4140, 10800, 22500};
    public static final int[] ATM_COIN_RESOUCES = {R.drawable.coin_180, R.drawable.coin_930, R.drawable.coin_1980,
            R.drawable.coin_4140, R.drawable.coin_10800, R.drawable.coin_22500};
    public static final int[] ATM_CASH_RESOUCES = {R.drawable.cash_18, R.drawable.cash_47, R.drawable.cash_99,
            R.drawable.cash_207, R.drawable.cash_540, R.drawable.cash_1125};

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public String getUiChange() {
        return uiChange;
    }

    public void setUiChange(String uiChange) {
        this.uiChange = uiChange;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    /**
     * Builds a new list on every call; exchange and uiChange stay unset (0 and null) on every item
     * the factories build.
     */
    public static ArrayList<AtmDiscountItem> getAll() {
        ArrayList<AtmDiscountItem> atmDiscountItemList = new ArrayList<>();
        atmDiscountItemList.addAll(AtmDiscountItem.getCash());
        atmDiscountItemList.addAll(AtmDiscountItem.getCoin());
        return atmDiscountItemList;
    }

    public static ArrayList<AtmDiscountItem> getCash() {
        ArrayList<AtmDiscountItem> atmDiscountItemList = new ArrayList<>();
        AtmDiscountItem atmDiscountItem;

        for (int i = 0; i < PRICE_CASH.length; i++) {
            atmDiscountItem = new AtmDiscountItem();
            atmDiscountItem.setIapId(Global.IAP_NAMES[i]);
            atmDiscountItem.setPrice(PRICE_CASH[i]);
            atmDiscountItem.setImgId(ATM_CASH_RESOUCES[i]);
            atmDiscountItemList.add(atmDiscountItem);
        }
        return atmDiscountItemList;
    }

    public static ArrayList<AtmDiscountItem> getCoin() {
        ArrayList<AtmDiscountItem> atmDiscountItemList = new ArrayList<>();
        AtmDiscountItem atmDiscountItem;

        for (int i = 0; i < PRICE_COIN.length; i++) {
            atmDiscountItem = new AtmDiscountItem();
            // Skips past the cash entries, e.g. i = 0 reads IAP_NAMES[6] because PRICE_CASH has
            // six entries.
            atmDiscountItem.setIapId(Global.IAP_NAMES[PRICE_CASH.length + i]);
            atmDiscountItem.setPrice(PRICE_COIN[i]);
            atmDiscountItem.setImgId(ATM_COIN_RESOUCES[i]);
            atmDiscountItemList.add(atmDiscountItem);
        }
        return atmDiscountItemList;
    }
}
