/*
 * Food shop that spends cash to refill energy. The grid reads App.foodList. A buy tap plays a
 * sound, then either reports that energy is already full or asks the player to confirm the price
 * and energy gain. A confirmed purchase that the status bar rejects for lack of cash offers a trip
 * to the bank. Accepting pushes an AtmLayer scene whose back listener refills this grid on return.
 * isBuyDialog blocks a second buy flow while one dialog chain is open.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.graphics.drawable.Drawable;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Food;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.sybenia.android_mallgirl.view.DialogConfirmCallback;
import com.sybenia.android_mallgirl.view.GridDataInterface;
import com.sybenia.android_mallgirl.view.HsvDrawableCreater;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FoodLayer extends ViewLayer {

	private OnGridItemBuyListener buyItemClickListener;
	private PersonLayer personLayer;
	/**
	 * Set when a buy flow starts. Cleared by the full-energy dialog callback or after the purchase
	 * choice is handled.
	 */
	private boolean isBuyDialog = false;
	
	public FoodLayer(BaseActivity baseActivity) {
		super(baseActivity);
		act.addBaseLayer(this, R.drawable.food_bg);
		
		Button back = Button.make(R.drawable.back_button, 0, this, "onBackClick");
		PositionOffset.setPos(back, 60, 55);
		addChild(back);
		
		// The grid reads this shared list at call time, through size and getItem.
		final ArrayList<Food> foodList = App.foodList;
		
		GridDataInterface gridData = new GridDataInterface() {
			
			@Override
			public int size() {
				return foodList.size();
			}
			
			@Override
			public GridItem getItem(int position) {
				return foodList.get(position);
			}
		};
		
		// Icons come from the assets: the food icon folder, icon_ plus the image name, plus .png.
		// An IOException returns null.
		HsvDrawableCreater drawableCreater = new HsvDrawableCreater() {
			
			@Override
			public Drawable createDrawable(String img, int[] hsv) {
				Drawable drawable = null;
				try {
					StringBuffer sb = new StringBuffer();
					sb.append("food").append(Global.ICON).append(File.separator).append("icon_").append(img).append(".png");
					InputStream is = act.getAssets().open(sb.toString());
					drawable = Drawable.createFromStream(is, null);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return drawable;
			}
		};
		
		buyItemClickListener = new OnGridItemBuyListener() {


			@Override
			public synchronized boolean onGridItemBuyClick(final GridItem gridItem, int index) {
				if (!isBuyDialog) {
					isBuyDialog = true;
					act.getSettingUpdater().playButtonSound();
					// When energy is full, no purchase is offered. Only the callback of the notice
					// dialog lets a new buy flow start.
					if (statusBarUpdater.isEnergyFull()) {
						DialogConfirmCallback confirmCallback = new DialogConfirmCallback() {
							
							@Override
							public void callback() {
								isBuyDialog = false;
							}
						};
						act.showConfirmDialog("", getString(R.string.already_full), getString(R.string.ok), confirmCallback);
					} else {
						final Food food = (Food) gridItem;
						DialogChooseCallback callback = new DialogChooseCallback() {
							
							@Override
							public void callback(boolean isRight) {
								if (isRight) {
									// The price is passed as a negative change. Energy is added
									// only when changeCash reports success.
									boolean isBuySuccess = statusBarUpdater.changeCash(-food.getPrice());
									if (isBuySuccess) {
										statusBarUpdater.changeEnergy(food.getEnergy());
										HashMap<String, String> cashMap = new HashMap<String, String>();
										cashMap.put("Type", "Energy Refill");
										FlurryAgent.logEvent("Revenue - User uses Premium Currency", cashMap);
									} else {
										DialogChooseCallback callback = new DialogChooseCallback() {
											
											@Override
											public void callback(boolean isRight) {
												HashMap<String, String> map = new HashMap<String, String>();
												if (isRight) {
													map.put("Action", "Accept");

													// When the bank scene closes, it plays the back
													// transition, re-enters the grid view and sets the
													// food content again on the UI thread. It returns
													// true.
													BaseScene.OnSceneBackListener gridSceneBackListener = new BaseScene.OnSceneBackListener() {
														@Override
														public boolean onSceneBack() {
															act.backTransitionAnimation();

															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	gridViewBuilder.inGridView();
																	gridViewBuilder.setGridContent(-1, gridData, drawableCreater, null, null, buyItemClickListener, true);
																}
															});


															return true;
														}
													};
													// Tab 0 opens the bank on the all-packages list.
													AtmLayer atmLayer = new AtmLayer(act, 0);
													atmLayer.setOnSceneBackListener(gridSceneBackListener);
													BaseScene scene = new BaseScene(atmLayer);
													Director.getInstance().pushScene(scene);
												} else {
													map.put("Action", "Cancel");
												}
												FlurryAgent.logEvent("Conversion - User of Cash", map);
											}
										};
										act.showChooseDialog("", 
												getString(R.string.purchase_cash_failed), 
												getString(R.string.cancel), 
												getString(R.string.get_more), 
												callback);
									}

								}
								// Runs for both answers. It clears the flag even while the
								// not-enough-cash dialog is still open.
								isBuyDialog = false;
							}
						};
						String content = getString(R.string.food_buy);
						// The two values are passed in a fixed order, energy first and price
						// second.
						content = StringUtils.replaceString(content, new String[]{String.valueOf(food.getEnergy()), 
								String.valueOf(food.getPrice())});
						act.showChooseDialog("", content, 
								getString(R.string.cancel), getString(R.string.buy), callback);
					}
				}


				return false;
			}
		};
		
		// The first fill is posted to the UI thread with isAlpha true. No item-click or cancel
		// listener is given, only the buy listener.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gridViewBuilder.setGridContent(-1, gridData, drawableCreater, null, null, buyItemClickListener, true);
			}
		});

		personLayer = new PersonLayer(190, 485, act.getPersonLayerUpdater(), true);
		addChild(personLayer, 4);

		autoRelease();
	}
}
