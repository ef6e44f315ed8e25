/*
 * Holds app-wide constants shared statically, with no methods: release debug switches, the in-game
 * text colour, millisecond durations, the design resolution, the external storage folder, resource
 * directory names, server and discount endpoints, currency amounts, billing product identifiers
 * and scale factors. Most fields are final compile-time constants. APP_PATH and ICON are plain
 * static fields, so any code may reassign them.
 */
package com.sybenia.android_mallgirl;

import android.os.Environment;

import com.wiyun.engine.types.WYColor3B;

public class Global {

	// 正式版是false
	public static final boolean IS_DEBUG = false;

	// 正式版是false
	public static final boolean IS_DOWNLOAD_DEBUG = false;
	
	// 游戏中的字体的颜色
	public static final WYColor3B textColor = WYColor3B.make(251, 225, 131);

	/**
	 * One hour in milliseconds, 1000 × 60 × 60 = 3,600,000, which still fits in an int.
	 */
	public static final int HOUR_TIME = 1000 * 60 * 60;

	public static final int MINUTE_TIME = 1000 * 60;

	public static final int SECOND_TIME = 1000;

	/**
	 * Design resolution in pixels, 640 wide by 960 high, a portrait shape.
	 */
	public static final int RES_WIDTH = 640;
	public static final int RES_HEIGHT = 960;

	public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";

	/**
	 * Evaluated once when the class loads, from the external storage root, and ends with a slash
	 * so file names can be appended directly.
	 */
	public static String APP_PATH = Environment.getExternalStorageDirectory()
			.toString() + "/MallGirl/";

	public static String ICON = "_icon";

	public static final String PNG_POSFFIX = ".png";

	public static final String JPG_POSFFIX = ".jpg";

	public static final String DIRECTORY_STORE = "store";

	public static final String DIRECTORY_BODY = "body";

	public static final String DIRECTORY_CLOTHES = "clothes";

	public static final String DIRECTORY_FOOD = "food";

	public static final String DIRECTORY_PET = "pet";

	public static final String DIRECTORY_PET_FOOD = "pet_food";

	public static final String DIRECTORY_PET_TOY = "pet_toy";

	public static final String DIRECTORY_PET_PLAY = "petplay";

	public static final String DIRECTORY_JOB = "job";

	public static final String SERVER_URL = "http://updates.example/mall-girl-android/";

	public static final String DISCOUNT_URL = "http://updates.example/mall-girl-android/discount/";

	/**
	 * Built by concatenation, so this URL always sits under DISCOUNT_URL and changes with it.
	 */
	public static final String DISCOUNT_LIST = DISCOUNT_URL
			+ "discount_list.json";

	public static final String DISCOUNT_ATM_LIST = DISCOUNT_URL
			+ "atm_discount.json";

	public static final String PROMOTION_URL = "http://updates.example/mall-girl-android/promotions/";

	public static final String PROMOTION_LIST = PROMOTION_URL
			+ "promotion_list.json";

	// Flurry
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	public static final int GOLD = 100;

	public static final int CASH = 10;

	public static final int VIP = 1;

	public static final int PLATFORM = 32;

	/**
	 * 平台专有字符
	 */
	public static final String[] IAP_NAMES = {
			"com.sybenia.android_mallgirl.billing_cash_update_one",
			"com.sybenia.android_mallgirl_cash_two",
			"com.sybenia.android_mallgirl_cash_three",
			"com.sybenia.android_mallgirl_cash_four",
			"com.sybenia.android_mallgirl_cash_five",
			"com.sybenia.android_mallgirl_cash_six",

			"com.sybenia.android_mallgirl_coin_one",
			"com.sybenia.android_mallgirl_coin_two",
			"com.sybenia.android_mallgirl_coin_three",
			"com.sybenia.android_mallgirl_coin_four",
			"com.sybenia.android_mallgirl_coin_five",
			"com.sybenia.android_mallgirl_coin_six", };

	public static final int ENERGY_SCALE = 1;

	public static final int PET_REFRESH_SCALE = 1;

	public static final int PET_SCALE = 1;

	public static final int PET_SPCA_SCALE = 1;

	public static final int DISCOUNT_UPDATE_SCALE = 1;

}
