/*
 * Abstract base for dressing screens. It draws a background texture, a back button, a category
 * toggle bar and a person preview. It builds three helpers that subclasses pass to the grid
 * through setGridContent: an item-click listener that tries clothes on, a cancel listener that
 * takes them off, and an icon loader. clothesList is indexed first by tab, then by grid position.
 * This constructor never fills the grid, so each subclass must call setGridContent itself.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.MainActivity;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.layer.ToggleBarLayer;
import com.sybenia.android_mallgirl.view.ClothesDrawableCreater;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class DressLayer extends ViewLayer {

	/**
	 * Selected category, used as the outer index into clothesList. Subclasses read it through
	 * getToggleIndex.
	 */
	private int toggleIndex = 0;
	protected PersonLayer personLayer;
	protected Texture2D bgTex;
	protected ClothesDrawableCreater drawableCreater;
	protected AdapterView.OnItemClickListener onItemClickListener;
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	protected OnGridItemBuyListener cancelClickListener;
	
	public DressLayer(BaseActivity baseActivity, final ArrayList<ArrayList<Commodity>> clothesList,
			Texture2D bgTex, final OnGridItemBuyListener gridItemClickListener,
			final OnGridItemBuyListener buyItemClickListener, final boolean isSave, final boolean isWear) {
		super(baseActivity);
		
		this.bgTex = bgTex;
		act.addBaseLayer(this, this.bgTex);

		Button backButton = Button.make(R.drawable.back_button, 0, this,
				"onBackClick");
		PositionOffset.setPos(backButton, 60, 130);
		addChild(backButton);

		ToggleBarLayer toggleBarLayer = new ToggleBarLayer(MainActivity.DRESS_NORMAL_RESOUCES,
				MainActivity.DRESS_SELECT_RESOUCES);
		addChild(toggleBarLayer);

		// Puts the tapped item on the preview, then passes it to the optional
		// gridItemClickListener. That listener's return value is ignored.
		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Commodity clothes = clothesList
						.get(getToggleIndex()).get(position);
				personLayer.setClothes(clothes);
				if (gridItemClickListener != null) {
					gridItemClickListener.onGridItemBuyClick(clothes, position);
				}
			}
			
		};
		
		// Removes the item's category from the preview. When isSave is true, it also clears that
		// category from the activity's person updater, both as clothes and as main. It always
		// returns false.
		cancelClickListener = new OnGridItemBuyListener() {
			
			@Override
			public boolean onGridItemBuyClick(GridItem gridItem, int index) {
				Commodity clothes = clothesList.get(toggleIndex).get(index);
				personLayer.clearClothes(clothes.getCatId());
				if (isSave) {
					act.getPersonLayerUpdater().clearClothes(clothes.getCatId());
					act.getPersonLayerUpdater().clearMain(clothes.getCatId());
				}
				return false;
			}
		};
		
		// Items stored as files load their icon from the item's own directory. Other items load
		// from the assets under the clothes icon folder. Either way the name is icon_ plus the
		// image name plus .png. An IOException from assets leaves the result null.
		drawableCreater = new ClothesDrawableCreater() {
			
			@Override
			public Drawable createDrawable(Commodity clothes) {
				StringBuffer sb = new StringBuffer();
				Drawable drawable = null;
				if (clothes.isFile()) {
					sb.append(clothes.getDir()).append("icon_").append(clothes.getImg()).append(".png");
					drawable = Drawable.createFromPath(sb.toString());
				} else {
					sb.append("clothes").append(Global.ICON).append(File.separator).append("icon_").append(clothes.getImg()).append(".png");
					try {
						InputStream is = act.getAssets().open(sb.toString());
						drawable = Drawable.createFromStream(is, null);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return drawable;
			}
		};
		
		
		// isSave and isWear are passed to the preview; isSave also controls whether the cancel
		// listener clears saved clothes.
		personLayer = (PersonLayer) new PersonLayer(190, 485, act.getPersonLayerUpdater(), isSave, isWear).autoRelease();
		addChild(personLayer, 4);

		
		toggleBarLayer.setItemClickListener(new IItemClickListener() {

			@Override
			public void onItemClickListener(int index) {
				// Re-selecting the current tab does nothing. Switches call the subclass fill with
				// isAlpha false and the same buy listener.
				if (toggleIndex != index) {
					toggleIndex = index;
					setGridContent(clothesList.get(index), onItemClickListener, buyItemClickListener, false);
				}
			}
			
		});

		autoRelease();
	}

	/**
	 * Subclasses must post the grid update themselves. The listeners they receive are the ones
	 * built in this constructor.
	 */
	public abstract void setGridContent(final ArrayList<Commodity> commoditieList,
			final AdapterView.OnItemClickListener onItemClickListener, final OnGridItemBuyListener buyItemClickListener, final boolean isAlpha);
	
	public OnGridItemBuyListener getCancelClickListener() {
		return cancelClickListener;
	}

	public int getToggleIndex() {
		return toggleIndex;
	}
	/**
	 * Frees the preview body and removes the background texture before the parent's back handling.
	 * The texture count is logged after the removal.
	 */
	@Override
	public void onBackClick() {
		personLayer.recycleBody();
		TextureManager.getInstance().removeTexture(bgTex, true);
		Log.e("textureCount-------------------->back", String.valueOf(TextureManager.getInstance().getTextureCount()));
		super.onBackClick();
	}
	
}
