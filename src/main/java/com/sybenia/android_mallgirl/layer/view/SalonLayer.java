/*
 * Lets the player restyle the character's skin, hair style and hair colour, previews each choice
 * on a PersonLayer, and charges for the changes only when leaving. The constructor saves the
 * current indices from the shared PersonLayerUpdater. It then wires a ToggleBarLayer whose three
 * tabs swap which grid data source and click listener go to the grid view builder. Grid clicks
 * change only the local indices and the preview. On back, onBackClick prices the changed
 * attributes and asks for confirmation, and saveBody writes the new indices back to the updater
 * only after a successful cash deduction.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.layer.PersonLayerUpdater;
import com.sybenia.android_mallgirl.layer.ToggleBarLayer;
import com.sybenia.android_mallgirl.utils.HsvUtils;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.sybenia.android_mallgirl.view.GridDataInterface;
import com.sybenia.android_mallgirl.view.HsvDrawableCreater;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.wiyun.engine.nodes.Button;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SalonLayer extends ViewLayer {

	private PersonLayer personLayer;

	private PersonLayerUpdater personLayerUpdater;
	/**
	 * toggleIndex is the open tab (0 skin, 1 hair style, 2 hair colour, in the order of the tab
	 * resource arrays). Each pre* value holds the index at opening and its partner holds the
	 * current pick, and onBackClick charges for every pair that differs.
	 */
	private int // 保存初始状态
	toggleIndex = 0, // 当前页面标签编码
			skin, preSkin, hairStyle, preHairStyle, hairColor, preHairColor;

	/**
	 * Number of colour variants per hair style. The colour grid always shows this many cells, so
	 * each inner list of App.salonList needs at least this many entries.
	 */
	public final static int HAIR_COLOR_NUM = 12;
	
	/**
	 * Tab images in tab order; an entry's index is the position the toggle bar reports and the
	 * switch in its listener expects.
	 */
	public final static int[] SALON_NORMAL_RESOUCES = {
		R.drawable.salon_skin,
		R.drawable.salon_hair,
		R.drawable.salon_color
	};
	
	public final static int[] SALON_SELECT_RESOUCES = {
		R.drawable.salon_skin_h,
		R.drawable.salon_hair_h,
		R.drawable.salon_color_h
	};

	public SalonLayer(BaseActivity act) {
		super(act);

		act.addBaseLayer(this, R.drawable.salonvc_bg);

		Button but = Button.make(R.drawable.back_button, 0, this, METHOD_BACK);
		PositionOffset.setPos(but, 60, 130);
		addChild(but);

		// toggle
		ToggleBarLayer toggleBar = new ToggleBarLayer(SALON_NORMAL_RESOUCES, SALON_SELECT_RESOUCES);
		addChild(toggleBar);

		personLayerUpdater = act.getPersonLayerUpdater();
		
		// 保存初始状态
		preSkin = skin = personLayerUpdater
				.getSkinIndex();
		preHairStyle = hairStyle = personLayerUpdater
				.getHairStyleIndex();
		preHairColor = hairColor = personLayerUpdater
				.getHairColorIndex();

		personLayer = new PersonLayer(190, 485, personLayerUpdater, true);
		// The preview is added above the background at z-order 4.
		addChild(personLayer, 4);

		autoRelease();

		// Loads a grid icon from the assets at body + Global.ICON + separator + icon_<img>.png and
		// tints it with the HSV colour matrix, so one icon file can show any colour variant. If
		// opening the asset throws IOException, the trace is printed and null is returned.
		HsvDrawableCreater drawableCreater = new HsvDrawableCreater() {

			public Drawable createDrawable(String img, final int[] hsv) {

				StringBuffer iconPath = new StringBuffer();
				iconPath.append("body").append(Global.ICON)
						.append(File.separator)
						.append("icon_").append(img)
						.append(".png");

				Drawable drawable = null;
				try {
					InputStream is = act.getAssets().open(iconPath.toString());
					drawable = Drawable.createFromStream(is, null);
					is.close();
					// change icon color
					drawable.setColorFilter(new ColorMatrixColorFilter(
							HsvUtils.getColorMatrix(hsv)));
				} catch (IOException e) {
					e.printStackTrace();
				}

				return drawable;
			}

		};
		
		// 肤色 数据
		final GridDataInterface skinGridData = new GridDataInterface() {

			public int size() {
				return App.skinList.size();
			}

			public GridItem getItem(int pos) {
				return App.skinList.get(pos);
			}
		};
		
		// 发型 数据
		GridDataInterface hairStyleGridData = new GridDataInterface() {

			public int size() {
				return App.salonList.size();
			}

			public GridItem getItem(int pos) {
				// App.salonList is indexed [style][colour]; this tab lists every style in the
				// currently chosen colour, so picking a new colour changes what this grid shows.
				return App.salonList.get(
						pos).get(hairColor);
			}
		};
		
		// 发色 数据
		GridDataInterface hairColorGridData = new GridDataInterface() {

			public int size() {
				return HAIR_COLOR_NUM;
			}

			public GridItem getItem(int pos) {
				// The colour tab lists the current style in each of its HAIR_COLOR_NUM colours,
				// e.g. style 3 gives salonList.get(3).get(0) to get(11).
				return App.salonList.get(
						hairStyle).get(pos);
			} 
		};

		// 选择肤色
		OnItemClickListener skinItemClickListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened.
					View arg1, // The view within the
								// AdapterView that was
								// clicked
					final int pos, // The position of the
									// view in the adapter.
					long arg3 // The row id of the item
								// that was clicked.
			) {
				// A click on the skin already chosen does nothing; the two hair listeners below
				// redraw the preview even on a repeat click.
				if (skin != pos) {
					skin = pos;
					Commodity commodity = App.skinList
							.get(pos);
					personLayer.setSkin(commodity.getImg());
				}
			}
		};
		
		// 选择发型
		OnItemClickListener hairStyleItemClickListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened.
					View arg1, // The view within the
								// AdapterView that was
								// clicked
					final int pos, // The position of the
									// view in the adapter.
					long arg3 // The row id of the item
								// that was clicked.
			) {

				// Style and colour together pick one commodity whose image and HSV go to the
				// preview; e.g. style 2 with colour 5 uses App.salonList.get(2).get(5).
				hairStyle = pos;
				Commodity commodity = App.salonList.get(
						hairStyle).get(hairColor);
				personLayer.setHair(commodity.getImg(), commodity
						.getHsv());
			}
		};
		
		// 选择发色
		OnItemClickListener hairColorItemClickListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened.
					View arg1, // The view within the
								// AdapterView that was
								// clicked
					final int pos, // The position of the
									// view in the adapter.
					long arg3 // The row id of the item
								// that was clicked.
			) {
				hairColor = pos;

				Commodity commodity = App.salonList
						.get(hairStyle).get(hairColor);
				personLayer.setHair(commodity.getImg(), commodity
						.getHsv());
			}
		};

		toggleBar.setItemClickListener(new IItemClickListener() {
			public void onItemClickListener(int position) {
				// A tap on the open tab is ignored, so the grid is rebuilt only when the tab
				// really changes. An unknown position leaves the data and listener null and the
				// selection at 0.
				if (toggleIndex == position)
					return;
				toggleIndex = position;
				GridDataInterface gridViewData = null;
				OnItemClickListener itemClickListener = null;
				int selectIndex = 0;

				switch (toggleIndex) {
				case 0:
					gridViewData = skinGridData;
					itemClickListener = skinItemClickListener;
					selectIndex = skin;
					break;
				case 1:
					gridViewData = hairStyleGridData;
					itemClickListener = hairStyleItemClickListener;
					selectIndex = hairStyle;
					break;
				case 2:
					gridViewData = hairColorGridData;
					itemClickListener = hairColorItemClickListener;
					selectIndex = hairColor;
					break;
				}
				setGridContent(selectIndex, gridViewData, drawableCreater,
						itemClickListener, null, false);
			}
		});

		// The first grid shows the skin tab, matching toggleIndex 0; only this first call passes
		// isAlpha as true.
		setGridContent(skin, skinGridData,
				drawableCreater, skinItemClickListener, null,
				true);
	}

	/**
	 * Posts the grid update to Android's UI thread through the activity, since Android views may
	 * only be changed there. The builder's fifth argument is passed null here, and the purchase
	 * listener goes in sixth place.
	 */
	protected void setGridContent(final int selectIndex,
			final GridDataInterface gridViewData,
			final HsvDrawableCreater drawableCreater,
			final OnItemClickListener itemClickListener,
			final OnGridItemBuyListener buyItemClickListener,
			final boolean isAlpha) {

		runOnUiThread(new Runnable() {
			public void run() {
				gridViewBuilder.setGridContent(
						selectIndex, gridViewData, drawableCreater,
						itemClickListener, null,
						buyItemClickListener, isAlpha);
			}
		});
	}

	public void onBackClick() {
		
		int	// 修改发型、发色、肤色
			money = 0;

		// Each changed attribute costs 5: changing skin and hair colour but not style gives 10. No
		// change gives 0, and the salon closes at once without a dialog.
		if (preSkin != skin) {
			money += 5;
		}

		if (preHairStyle != hairStyle) {
			money += 5;
		}

		if (preHairColor != hairColor) {
			money += 5;
		}

		final int chargeMoney = money;

		if (money == 0) {
			parentBackClick();
		} else {
			DialogChooseCallback callback = new DialogChooseCallback() {
				public void callback(boolean isRight) {
					// When isRight is true, the cost is taken through changeCash; the new look is
					// saved and a usage event logged only if that succeeds. On refusal or a failed
					// payment nothing is saved, so the updater keeps the original look.
					if (isRight) {
						// 有足够的金额可以扣钱
						if (statusBarUpdater.changeCash(-chargeMoney)) {
							saveBody();
							
							//Log Amount of Premium currency used and where
							HashMap<String,String> params = new HashMap<String,String>();
							params.put("Type", "Salon");
							FlurryAgent.logEvent("Revenue - User uses Premium Currency", params);
							
						} else {
							// 金额不足 , 恢复原样
							act.showConfirmDialog("",
									getString(R.string.purchase_cash_failed),
									getString(R.string.ok), null);
						}
					}
					// Reached on every answer, so the salon closes whatever the player chose.
					parentBackClick();
				}
			};
			String content = getString(R.string.style_change_content);
			// The total cost is put into the dialog text, e.g. 15 when all three attributes
			// changed.
			content = StringUtils.replaceString(content,
					new String[] { String.valueOf(money) });
			act.showChooseDialog(getString(R.string.style_change_title),
					content, getString(R.string.no),
					getString(R.string.yes), callback);
		}
	}

	/**
	 * 保存身 数据
	 */
	public void saveBody() {
		// Writes the current picks to the shared updater. Style and colour are both stored with
		// the image and HSV of the same salonList[style][colour] commodity.
		Commodity salonCommodity = App.skinList
				.get(skin);
		personLayerUpdater.setSkinIndex(skin, salonCommodity
				.getImg());
		salonCommodity = App.salonList.get(hairStyle)
				.get(hairColor);
		personLayerUpdater.setHairStyleIndex(hairStyle,
				salonCommodity.getImg(), salonCommodity.getHsv());
		personLayerUpdater.setHairColorIndex(hairColor,
				salonCommodity.getImg(), salonCommodity.getHsv());
	}

	/**
	 * Frees the preview body, then runs the base back handling, which plays the sound and may pop
	 * the scene. Used both for the free exit and after the charge dialog.
	 */
	public void parentBackClick() {
		personLayer.recycleBody();
		super.onBackClick();
	}

}
