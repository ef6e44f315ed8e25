/*
 * Holds process-wide static state for the game: screen-fit values computed by initScale, plus
 * shared data lists and job tables that other code fills and reads. initScale must run before
 * anything reads scale, the screen sizes or correction, because they stay at zero until then.
 */
package com.sybenia.android_mallgirl;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Food;
import com.sybenia.android_mallgirl.bean.Job;
import com.sybenia.android_mallgirl.bean.PetItem;
import com.sybenia.android_mallgirl.bean.PetProbability;
import com.sybenia.android_mallgirl.bean.Store;

import java.util.ArrayList;

public class App extends Application {

	public static final int SCREEN_FLAG_NORMAL = 0;
	public static final int SCREEN_FLAG_WIDTH = 1;
	public static final int SCREEN_FLAG_HEIGHT = 2;

	/**
	 * One of the SCREEN_FLAG_* values, telling which axis initScale fitted the design resolution
	 * to.
	 */
	public static int screenAdapterFlag;
	public static float scale;
	public static float textScale;
	public static int screen_width;
	public static int screen_height;
	public static int assumedResWidth;
	public static int assumedResHeight;
	/**
	 * Half of the extra design-space pixels on the longer axis, used to centre the fixed design
	 * area; it is only assigned when the two scale factors differ.
	 */
	public static int correction;

	public static ArrayList<Store> storeList;
	public static ArrayList<ArrayList<Commodity>> salonList;
	public static int[] storeNews;
	public static ArrayList<Food> foodList;
	public static ArrayList<ArrayList<Commodity>> buyClotheList;
	public static ArrayList<ArrayList<ArrayList<Commodity>>> clotheList;
	public static ArrayList<Commodity> skinList;
	public static ArrayList<PetProbability> petProbabilitieList;
	public static ArrayList<PetItem> petFoodList;
	public static ArrayList<PetItem> petToyList;
	public static ArrayList<PetItem> petPlayList;

	public static String[] jobCategories;

	public static Job[] jobs;

	public static boolean isBuying = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static void initScale(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();

		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;

		// always treat the screen as portrait
		if (screen_width > screen_height) {
			int t = screen_width;
			screen_width = screen_height;
			screen_height = t;
		}

		// build -> 640*960
		int width = Global.RES_WIDTH;
		int height = Global.RES_HEIGHT;

		float scaleWidth = (float) screen_width / width;
		float scaleHeight = (float) screen_height / height;

		if (scaleWidth == scaleHeight) {
			scale = scaleWidth;
			screenAdapterFlag = SCREEN_FLAG_NORMAL;
			assumedResWidth = width;
			assumedResHeight = height;
		} else if (scaleWidth < scaleHeight) {
			scale = scaleWidth;
			screenAdapterFlag = SCREEN_FLAG_WIDTH;
			assumedResWidth = width;
			assumedResHeight = (int) (screen_height / scale);
			correction = (assumedResHeight - height) / 2;
		} else {
			scale = scaleHeight;
			screenAdapterFlag = SCREEN_FLAG_HEIGHT;
			assumedResWidth = (int) (screen_width / scale);
			assumedResHeight = height;
			correction = (assumedResWidth - width) / 2;
		}

		// Expresses the pixel scale per density unit; for example, scale 0.75 at density 1.5 gives
		// textScale 0.5.
		textScale = scale / dm.density;
	}

}
