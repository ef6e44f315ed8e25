/*
 * Dressing screen that shows commodities in a store-style grid, together with a discount map. The
 * constructor fills the grid with the first category; the parent's toggle bar refills it on each
 * tab switch. Leaving the screen releases the clothes, the body and the status bar layer.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.widget.AdapterView;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.layer.StatusBarLayer;
import com.sybenia.android_mallgirl.view.GridDataInterface;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.wiyun.engine.opengl.Texture2D;

import java.util.ArrayList;
import java.util.HashMap;

public class ClothesLayer extends DressLayer {

	private HashMap<String, Commodity> discountMap;
	
	public ClothesLayer(HashMap<String, Commodity> discountMap, BaseActivity baseActivity,
			ArrayList<ArrayList<Commodity>> clothesList, Texture2D bgTex,
			OnGridItemBuyListener buyItemClickListener) {
		super(baseActivity, clothesList, bgTex, null, buyItemClickListener, false, false);
		
		// Assigned before the first fill. The posted runnable reads this field only when it runs.
		this.discountMap = discountMap;
		setGridContent(clothesList.get(0), onItemClickListener, buyItemClickListener, true);
	}
	
	@Override
	public void setGridContent(final ArrayList<Commodity> commoditieList,
			final AdapterView.OnItemClickListener onItemClickListener, final OnGridItemBuyListener buyItemClickListener, final boolean isAlpha) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The wrapper reads the given list at call time, so the grid sees the list's
				// current size and items.
				GridDataInterface gridDataInterface = new GridDataInterface() {

					@Override
					public GridItem getItem(int position) {
						return commoditieList.get(position);
					}

					@Override
					public int size() {
						return commoditieList.size();
					}
					
				};
				
				act.getGridViewBuilder().setStoreGridContent(-1, 
						discountMap, gridDataInterface, drawableCreater, onItemClickListener, cancelClickListener, buyItemClickListener,
						isAlpha);
			}
		});
	}
	
	@Override
	public void onBackClick() {
		// The bar layer is fetched before the parent's back handling runs. Clothes are recycled
		// first and the bar layer last, after super.onBackClick.
		StatusBarLayer barLayer = act.getStatusBarUpdater().getBarLayer();
		personLayer.recycleClothes();
		super.onBackClick();
		barLayer.recycle();
	}
}
