/*
 * A variant of the dress layer for the home screen. Its grid shows the first category of
 * commodities, and the back action only proceeds once the character is fully dressed.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.widget.AdapterView;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.layer.PersonLayerUpdater;
import com.sybenia.android_mallgirl.view.GridDataInterface;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.wiyun.engine.opengl.Texture2D;

import java.util.ArrayList;

public class HomeLayer extends DressLayer {

	public HomeLayer(BaseActivity act, ArrayList<ArrayList<Commodity>> data,
			Texture2D bgTex) {
		// Builds the dress layer without extra listeners, then fills the grid from the first inner
		// list, so data must hold at least one list.
		super(act, data, bgTex, null, null, true, true);
		setGridContent(data.get(0), onItemClickListener, null, true);
	}

	@Override
	public void setGridContent(final ArrayList<Commodity> commoditieList,
			final AdapterView.OnItemClickListener onItemClickListener,
			final OnGridItemBuyListener buyItemClickListener,
			final boolean isAlpha) {
		// Grid views are Android views and must be changed on the UI thread, so the update is
		// posted there.
		runOnUiThread(new Runnable() {
            public void run() {
            	// Wraps the list without copying it; items and size are read whenever the grid
            	// asks.
            	GridDataInterface gridDataInterface = new GridDataInterface() {
					public GridItem getItem(int position) {
						return commoditieList.get(position);
					}
					public int size() {
						return commoditieList.size();
					}
				};
				act.getGridViewBuilder().setHomeGridContent(-1, gridDataInterface, 
						drawableCreater, onItemClickListener, 
						cancelClickListener, buyItemClickListener, isAlpha);
            }
        });
	}
	
	@Override
	public void onBackClick() {
		PersonLayerUpdater pUpdater = act.getPersonLayerUpdater();
		// While not fully dressed, a confirm dialog keeps the player here; the main layer's
		// clothes are refreshed on both paths.
		if(pUpdater.isFullyDressed()) {
			super.onBackClick();
		} else {
			act.showConfirmDialog("", getString(R.string.not_fully_dressed),
					getString(R.string.ok), null);
		}
		pUpdater.refreshMainLayerClothes();
	}
}
