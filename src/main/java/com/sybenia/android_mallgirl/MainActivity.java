/*
 * Runs the mall game's main screen and connects each shop, job and promotion screen to the
 * purchase rules. onCreate builds the job and store page builders with click listeners, shows a
 * loading scene and starts Loader, whose background step creates eventControl and reads the JSON
 * data. Loader.onPostExecute then builds MainScene with a MainLayer, applies a default outfit,
 * shows welcome or news content and logs analytics. MainLayer's buttons push sub-scenes through
 * Director.pushScene, and each scene gets a back listener that restores the builders' state.
 * MainLayer must be built after doInBackground, because its constructor registers with
 * eventControl.
 */
package com.sybenia.android_mallgirl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.porting.common.newsblast.NewsBlast;
import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Event;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.bean.Store;
import com.sybenia.android_mallgirl.db.DBManager;
import com.sybenia.android_mallgirl.layer.EventWallLayer;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.layer.SettingLayer;
import com.sybenia.android_mallgirl.layer.view.AtmLayer;
import com.sybenia.android_mallgirl.layer.view.ClothesLayer;
import com.sybenia.android_mallgirl.layer.view.FoodLayer;
import com.sybenia.android_mallgirl.layer.view.HomeLayer;
import com.sybenia.android_mallgirl.layer.view.JobLayer;
import com.sybenia.android_mallgirl.layer.view.JobListLayer;
import com.sybenia.android_mallgirl.layer.view.PetLayer;
import com.sybenia.android_mallgirl.layer.view.PhotoLayer;
import com.sybenia.android_mallgirl.layer.view.PromotionLayer;
import com.sybenia.android_mallgirl.layer.view.SalonLayer;
import com.sybenia.android_mallgirl.layer.view.StoreListLayer;
import com.sybenia.android_mallgirl.utils.ClothesUtils;
import com.sybenia.android_mallgirl.utils.JsonUtils;
import com.sybenia.android_mallgirl.utils.PromotionUtils;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.sybenia.android_mallgirl.view.EventDialogBuilder;
import com.sybenia.android_mallgirl.view.GridViewBuilder;
import com.sybenia.android_mallgirl.view.JobPageBuilder;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.sybenia.android_mallgirl.view.StorePageBuilder;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Blink;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveByPath;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity {
	/**
	 * Indexes 0-7 match the cases of MainLayer.onButtonClicked. Entries 0-5 form the bottom row,
	 * while 6 (camera) and 7 (menu) sit one row above on the right.
	 */
	public static final int BUTTON_RESOUCES[] = { R.drawable.home_button, R.drawable.atm_button, R.drawable.salon_button, R.drawable.food_button,
			R.drawable.job_button, R.drawable.pet_icon, R.drawable.camera, R.drawable.menu_button };
	public static final String FLOOR_NAMES[] = { "1st Floor", "2nd Floor", "3rd Floor", "4th Floor", "5th Floor", "6th Floor", "7th Floor", "8th Floor",
			"9th Floor" };
	/**
	 * Normal and highlighted drawables for the six clothing categories, in the same 0-5 order as
	 * the category index used in the purchase label switches (top, bottom, dress, shoes, bag,
	 * jewelry/accessory).
	 */
	public static final int DRESS_NORMAL_RESOUCES[] = { R.drawable.bottom_top, R.drawable.bottom_bottom, R.drawable.bottom_dress,
			R.drawable.bottom_shoes, R.drawable.bottom_bag, R.drawable.bottom_jewerly };
	public static final int DRESS_SELECT_RESOUCES[] = { R.drawable.bottom_top_h, R.drawable.bottom_bottom_h, R.drawable.bottom_dress_h,
			R.drawable.bottom_shoes_h, R.drawable.bottom_bag_h, R.drawable.bottom_jewerly_h };

	/**
	 * Created in onCreate. doNewsBalst runs after loading when no welcome is shown, and breakOff
	 * is called on every main-screen button press.
	 */
	private NewsBlast blast;

	/**
	 * Set and cleared only by MainLayer.updateClothesEvent. It is null while no clothes event is
	 * shown, so the lifecycle forwarders and onPromotionClick check it first.
	 */
	private EventWallLayer eventWallLayer;

	/**
	 * One shared back handler for the home, ATM, salon and food scenes: it plays the back
	 * transition and slides the grid view out.
	 */
	protected BaseScene.OnSceneBackListener gridSceneBackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The NewsBlast helper needs the activity and the platform constant; debug output is
		// switched off right after.
		blast = new NewsBlast(this, Global.PLATFORM);
		NewsBlast.debug = false;

		gridSceneBackListener = new BaseScene.OnSceneBackListener() {

			@Override
			public boolean onSceneBack() {
				backTransitionAnimation();
				gridViewBuilder.outGridView();
				return true;
			}
		};

		jobPageBuilder = new JobPageBuilder(this);
		// isHandler acts as a re-entry gate. The first tap sets it, and only the pushed job
		// scene's back listener clears it, so further taps are ignored until the player returns.
		jobPageBuilder.setItemClickListener(new IItemClickListener() {

			@Override
			public synchronized void onItemClickListener(int index) {
				if (!jobPageBuilder.isHandler) {
					jobPageBuilder.isHandler = true;
					settingUpdater.playButtonSound();
					// index comes from the job page builder and selects an entry of App.jobs,
					// which Loader fills from jobs.json.
					JobLayer jobLayer = new JobLayer(MainActivity.this, App.jobs[index]);

					BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {

						@Override
						public boolean onSceneBack() {
							jobPageBuilder.inJob();
							backTransitionAnimation();
							jobPageBuilder.isHandler = false;
							return true;
						}
					};
					jobLayer.setOnSceneBackListener(onSceneBackListener);
					BaseScene baseScene = new BaseScene(jobLayer);
					// The job page is slid out before the scene is pushed; the back listener
					// slides it in again with inJob.
					jobPageBuilder.outJob();
					Director.getInstance().pushScene(baseScene);
				}
			}
		});

		storePageBuilder = new StorePageBuilder(this);
		// One listener instance serves every store tap, so its fields keep the last opened store's
		// layer and index. Purchase callbacks read them later through
		// clothesLayer.getToggleIndex() and storeIndex.
		storePageBuilder.setItemClickListener(new IItemClickListener() {
			private OnGridItemBuyListener onGridItemBuyListener;
			private ClothesLayer clothesLayer = null;
			private int storeIndex;
			// Blocks a second cash confirmation dialog while one is open. cashCallback resets it
			// after either answer.
			private boolean isBuyDialog = false;

			@Override
			public synchronized void onItemClickListener(int index) {
				if (!storePageBuilder.isHandler) {
					storePageBuilder.isHandler = true;
					settingUpdater.playButtonSound();
					storeIndex = index;
					final Store store = App.storeList.get(index);
					// The live per-store list, holding one inner list per category tab. Purchases
					// remove items from it, so later visits stop showing bought items.
					final ArrayList<ArrayList<Commodity>> clothesList = App.clotheList.get(index);

					// Each inner list is cloned, which is a shallow copy sharing the Commodity
					// objects. Removing a bought item from clothesList therefore leaves the lists
					// shown by this ClothesLayer unchanged, and the ATM return path refills the
					// grid from storeClothesList.
					final ArrayList<ArrayList<Commodity>> storeClothesList = new ArrayList<ArrayList<Commodity>>();
					for (int i = 0; i < clothesList.size(); i++) {
						storeClothesList.add((ArrayList<Commodity>) clothesList.get(i).clone());
					}
					storePageBuilder.outStore();

					StringBuffer sb = new StringBuffer();
					// Builds the asset path store/<bg>.jpg; for a background value of s1 the
					// texture is loaded from store/s1.jpg.
					sb.append("store").append(File.separator).append(store.getBg()).append(".jpg");
					final Texture2D bgTex = (Texture2D) Texture2D.makeJPG(sb.toString()).autoRelease();

					final DBManager dbManager = new DBManager(getBaseContext());
					HashMap<String, Commodity> discountCopy = null;
					// The live sale map for this store is keyed by item image name and is null
					// when the store has no sale. The clone is a snapshot for this visit: the
					// layer and price lookup use the snapshot, while the live map is what shrinks
					// as sale items sell.
					final HashMap<String, Commodity> discountSaleMap = eventControl.getDiscountStoreClothesMap(index);
					if (discountSaleMap != null) {
						discountCopy = (HashMap<String, Commodity>) discountSaleMap.clone();
					}
					final HashMap<String, Commodity> discountMap = discountCopy;

					onGridItemBuyListener = new OnGridItemBuyListener() {
						private GridItem gItem;
						private boolean isDiscount;

						@Override
						public synchronized boolean onGridItemBuyClick(final GridItem gridItem, final int index) {
							// gItem is the priced item, either the sale Commodity found by image
							// name or the tapped item itself. Price and payment type come from
							// gItem, while stock removal, database insert, VIP gain and category
							// come from commodity.
							final Commodity commodity = (Commodity) gridItem;

							if (discountMap == null) {
								gItem = gridItem;
								isDiscount = false;
							} else {

								Commodity discountCommodity = discountMap.get(gridItem.getImg());
								if (discountCommodity == null) {
									gItem = gridItem;
									isDiscount = false;
								} else {
									isDiscount = true;
									gItem = discountCommodity;
								}
							}

							boolean isBuySccuess = false;
							// A payment type of 1 pays with cash after a confirmation dialog, and
							// this path always returns false because the purchase finishes in the
							// callback. It marks the grid cell itself through setBuyStatus. Any
							// other type pays with gold at once and returns the result to the
							// grid.
							if (gItem.getPtype() == 1) {

								if (isBuyDialog) {
									return isBuySccuess;
								}
								isBuyDialog = true;

								settingUpdater.playBuySound();
								DialogChooseCallback cashCallback = new DialogChooseCallback() {

									@Override
									public void callback(boolean isRight) {
										if (isRight) {
											// The price is passed negated to changeCash. A false
											// result leads to the not-enough-funds dialog below.
											boolean isSuccess = statusBarUpdater.changeCash(-gItem.getPrice());
											if (isSuccess) {
												// 子栏目剩余商品 购买成功后 减去
												clothesList.get(clothesLayer.getToggleIndex()).remove(commodity);

												// 购买商品略微增加Vip值
												statusBarUpdater.changeVip(commodity.getEarnVip());

												// Saves the bought item so it persists; the
												// in-memory wardrobe App.buyClotheList is updated
												// just below.
												dbManager.insertClothes(commodity);

												// 整理商品栏目
												int tIndex = ClothesUtils.getIndexFromCatId(commodity.getCatId());
												// tIndex is the wardrobe category derived from
												// catId. It both picks the buyClotheList bucket and
												// selects the analytics label in the switch below.
												App.buyClotheList.get(tIndex).add(commodity);

												gridViewBuilder.setBuyStatus(index, true);

												if (commodity.isNew()) {
													// App.storeNews counts new items left per store.
													// When it drops to 0, the store page refreshes its
													// new-item markers.
													App.storeNews[storeIndex]--;
													if (App.storeNews[storeIndex] == 0) {
														storePageBuilder.updateNewViews();
													}
												}
												String value = null;
												// Maps category 0-5 to a label for the analytics
												// event; any other index leaves value null.
												switch (tIndex) {
												case 0:
													value = "Clothing - Top";
													break;
												case 1:
													value = "Clothing - Bottom";
													break;
												case 2:
													value = "Clothing - Dress";
													break;
												case 3:
													value = "Clothing - Shoes";
													break;
												case 4:
													value = "Clothing - Bag";
													break;
												case 5:
													value = "Clothing - Accessory";
													break;
												default:
													break;
												}
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("Type", value);
												FlurryAgent.logEvent("Revenue - User uses Premium Currency", map);

												// A sale purchase removes the item from the live
												// sale map, and an empty map refreshes the store
												// page sale markers. The sale event key comes from
												// eventControl and may be null, in which case
												// nothing is logged.
												if (isDiscount) {
													discountSaleMap.remove(gItem.getImg());
													if (discountSaleMap.size() == 0) {
														storePageBuilder.updateSaleViews();
													}
													String key = eventControl.getDiscountEvent("Sale <X> - Player Purchases Item");
													if (key != null) {
														HashMap<String, String> discount_map = new HashMap<String, String>();
														// Strips the prefix, so category 0, item id 12 and
														// price 300 give Top - 12 - 300 Coins.
														value = value.replace("Clothing - ", "");
														StringBuilder sb = new StringBuilder(value);
														sb.append(" - ").append(commodity.getId()).append(" - ").append(gItem.getPrice())
																.append(" Coins");
														discount_map.put("Item Purchased", sb.toString());
														FlurryAgent.logEvent(key, discount_map);
													}
												}

											} else {
												// Not enough cash: the dialog offers Get More.
												// Accept opens the ATM scene, whose back listener
												// brings the grid back and refills it from the
												// unsold snapshot of the current tab. Both answers
												// are logged as an analytics event.
												DialogChooseCallback callback = new DialogChooseCallback() {

													@Override
													public void callback(boolean isRight) {
														HashMap<String, String> map = new HashMap<String, String>();
														if (isRight) {
															map.put("Action", "Accept");
															BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {

																@Override
																public boolean onSceneBack() {
																	backTransitionAnimation();
																	gridViewBuilder.inGridView();
																	clothesLayer.setGridContent(storeClothesList.get(clothesLayer.getToggleIndex()),
																			clothesLayer.getOnItemClickListener(), onGridItemBuyListener, false);
																	return true;
																}
															};
															AtmLayer atmLayer = new AtmLayer(MainActivity.this, 0);
															atmLayer.setOnSceneBackListener(onSceneBackListener);
															BaseScene scene = new BaseScene(atmLayer);
															Director.getInstance().pushScene(scene);
														} else {
															map.put("Action", "Cancel");
														}
														FlurryAgent.logEvent("Conversion - User of Cash", map);
													}
												};
												showChooseDialog("", getString(R.string.buy_cothes_failed), getString(R.string.cancel),
														getString(R.string.get_more), callback);

											}
										}
										// Runs for both dialog answers, so the next cash purchase
										// can open a dialog again.
										isBuyDialog = false;
									}
								};
								String content = getString(R.string.clothes_cash_buy);
								// Inserts the price into the confirmation text template.
								content = StringUtils.replaceString(content, new String[] { String.valueOf(gItem.getPrice()) });
								showChooseDialog("", content, getString(R.string.cancel), getString(R.string.ok), cashCallback);

							} else {
								settingUpdater.playBuySound();
								// Gold is charged at once with the negated price; a false result
								// opens the Get More dialog instead.
								isBuySccuess = statusBarUpdater.changeGold(-gItem.getPrice());
								if (isBuySccuess) {
									// 子栏目剩余商品 购买成功后 减去
									clothesList.get(clothesLayer.getToggleIndex()).remove(commodity);

									// 购买商品略微增加Vip值
									statusBarUpdater.changeVip(commodity.getEarnVip());

									dbManager.insertClothes(commodity);

									// 整理商品栏目
									int tIndex = ClothesUtils.getIndexFromCatId(commodity.getCatId());
									App.buyClotheList.get(tIndex).add(commodity);
									if (commodity.isNew()) {
										App.storeNews[storeIndex]--;
										if (App.storeNews[storeIndex] == 0) {
											storePageBuilder.updateNewViews();
										}
									}
									// The sale bookkeeping matches the cash path, but the labels
									// here are built without the Clothing prefix because no
									// general revenue event is logged for gold.
									if (isDiscount) {
										String value = null;
										switch (tIndex) {
										case 0:
											value = "Top";
											break;
										case 1:
											value = "Bottom";
											break;
										case 2:
											value = "Dress";
											break;
										case 3:
											value = "Shoes";
											break;
										case 4:
											value = "Bag";
											break;
										case 5:
											value = "Accessory";
											break;
										default:
											break;
										}
										discountSaleMap.remove(gItem.getImg());
										if (discountSaleMap.size() == 0) {
											storePageBuilder.updateSaleViews();
										}
										String key = eventControl.getDiscountEvent("Sale <X> - Player Purchases Item");
										if (key != null) {
											HashMap<String, String> discount_map = new HashMap<String, String>();
											StringBuilder sb = new StringBuilder(value);
											sb.append(" - ").append(commodity.getId()).append(" - ").append(gItem.getPrice()).append(" Coins");
											discount_map.put("Item Purchased", sb.toString());
											FlurryAgent.logEvent(key, discount_map);
										}
									}

								} else {
									DialogChooseCallback callback = new DialogChooseCallback() {

										@Override
										public void callback(boolean isRight) {
											HashMap<String, String> map = new HashMap<String, String>();
											if (isRight) {
												map.put("Action", "Accept");
												BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {

													@Override
													public boolean onSceneBack() {
														backTransitionAnimation();
														gridViewBuilder.inGridView();
														clothesLayer.setGridContent(storeClothesList.get(clothesLayer.getToggleIndex()), clothesLayer
																.getOnItemClickListener(), onGridItemBuyListener, false);
														return true;
													}
												};
												AtmLayer atmLayer = new AtmLayer(MainActivity.this, 0);
												atmLayer.setOnSceneBackListener(onSceneBackListener);
												BaseScene scene = new BaseScene(atmLayer);
												Director.getInstance().pushScene(scene);
											} else {
												map.put("Action", "Cancel");
											}
											FlurryAgent.logEvent("Conversion - User of Coins", map);
										}
									};
									showChooseDialog("", getString(R.string.buy_cothes_failed), getString(R.string.cancel), getString(R.string.get_more),
											callback);
								}
							}
							return isBuySccuess;
						}
					};
					// The layer gets the sale snapshot, not the live map, so sale prices stay
					// visible during this visit.
					clothesLayer = new ClothesLayer(discountMap, MainActivity.this, storeClothesList, bgTex, onGridItemBuyListener);

					// Leaving the store hides the grid, slides the store page back in and clears
					// isHandler, so the next store tap is accepted.
					BaseScene.OnSceneBackListener dresssSceneBackListener = new BaseScene.OnSceneBackListener() {

						@Override
						public boolean onSceneBack() {
							gridViewBuilder.outGridView();
							storePageBuilder.inStore();
							backTransitionAnimation();
							storePageBuilder.isHandler = false;
							return true;
						}
					};
					clothesLayer.setOnSceneBackListener(dresssSceneBackListener);

					BaseScene mScene = new BaseScene(clothesLayer);
					Director.getInstance().pushScene(mScene);
				}
			}

		});

		// Must exist before any shop scene opens, since every purchase and back path calls into
		// gridViewBuilder.
		gridViewBuilder = new GridViewBuilder(this);

		// A placeholder scene holding only the loading image. onPostExecute later either replaces
		// the running scene or swaps this field, depending on isStart.
		scene = Scene.make();
		scene.addChild(new LoadingLayer());
		scene.autoRelease(true);
		new Loader().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (eventWallLayer != null) {
			eventWallLayer.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(eventWallLayer!=null){
			eventWallLayer.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// eventControl is created only in Loader.doInBackground, so it can still be null if the
		// activity is destroyed before loading runs.
		if (eventControl != null) {
			eventControl.onDestory();
		}
		super.onDestroy();
	}

	/**
	 * doInBackground runs off the UI thread and loads eventControl, the discount list and all JSON
	 * data. onPostExecute then runs on the UI thread and builds the main scene from that data.
	 */
	class Loader extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.e("提示------------------------------>", "后台数据开始执行");
			eventControl = new EventControl(MainActivity.this);
			eventControl.downloadDiscountList();

			JsonUtils jsonUtils = new JsonUtils(MainActivity.this);
			// All reads share one try block, so an IOException in one file skips every later read
			// and is only printed; loading still continues to onPostExecute.
			try {
				// 读取Clothes json
				jsonUtils.readJsonClothes("clothes.json");
				// 读取Job json
				jsonUtils.readJsonJobs("jobs.json");
				// 读取Foods json
				jsonUtils.readJsonFoods("foods.json");
				// 读取stores json
				jsonUtils.readJsonStores("stores.json");
				// 读取Salon json
				jsonUtils.readJsonSalons("salons.json");
				// 宠物玩耍
				jsonUtils.readPetPlays("petplays.json");
				// 宠物食品
				jsonUtils.readPetFoods("petfoods.json");
				// 宠物玩具、法术
				jsonUtils.readPetToys("toys.json");
				//概率
				jsonUtils.readPetProbabilitys("probability.json");

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Runs after the JSON reads, including jobs.json, have completed.
			jobPageBuilder.initPageJob();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The MainLayer constructor registers with eventControl, which exists only after
			// doInBackground; that is why the layer is built here.
			MainLayer mainLayer = new MainLayer();
			Scene mainScene = new MainScene(MainActivity.this);

			// Adds the main background image as the base layer before MainLayer, so the person and
			// buttons draw above it.
			addBaseLayer(mainScene, R.drawable.main_bg);

			mainScene.addChild(mainLayer);
			mainScene.autoRelease(true);

			// Without a full outfit, four categories are cleared and ID_DRESSES and ID_SHOES get a
			// default dress and shoes, which are then drawn on the main figure.
			if (!personLayerUpdater.isFullyDressed()) {
				setClothesImg(PersonLayer.ID_PANTS, null);
				setClothesImg(PersonLayer.ID_FATPANS, null);
				setClothesImg(PersonLayer.ID_CLOTHES, null);
				setClothesImg(PersonLayer.ID_BOOTS, null);
				setClothesImg(PersonLayer.ID_DRESSES, "dress6");
				setClothesImg(PersonLayer.ID_SHOES, "default_shoes");
				personLayerUpdater.updateMain(personLayerUpdater.getClothes(PersonLayer.ID_DRESSES));
				personLayerUpdater.updateMain(personLayerUpdater.getClothes(PersonLayer.ID_SHOES));
			}

			// isStart decides whether the loading scene is replaced on the running Director or
			// whether the scene field is simply swapped for the main scene.
			if (isStart) {
				Director.getInstance().replaceScene(mainScene);
			} else {
				scene.removeAllChildren(true);
				scene = mainScene;
			}

			// Only when no welcome guide is shown: the news content runs, and a no-pet reminder
			// dialog appears if there is no pet and this is the day's first entry.
			if (!noviceGuide.showWelcome()) {
				blast.doNewsBalst();
				if (petUpdater.getPet() == null && userRecord.isDayFisrtEnter()) {
					showConfirmDialog(R.string.pet_no_title, R.string.pet_no_content, R.string.ok, null);
				}
			}

			// The coins check is skipped when isFirstLaunch() returns true.
			if (!userRecord.isFirstLaunch()) {
				int gold = statusBarUpdater.getGold();
				String value = null;
				// Buckets the coin balance for the one-off analytics event; for example 4500 falls
				// in 4000-4999, 7000 in 7000-9999, and any value from 20000 up in 20000+.
				if (gold < 1000) {
					value = "0-999";
				} else if (gold < 2000) {
					value = "1000-1999";
				} else if (gold < 3000) {
					value = "2000-2999";
				} else if (gold < 4000) {
					value = "3000-3999";
				} else if (gold < 5000) {
					value = "4000-4999";
				} else if (gold < 7000) {
					value = "5000-6999";
				} else if (gold < 10000) {
					value = "7000-9999";
				} else if (gold < 20000) {
					value = "10000-19999";
				} else {
					value = "20000+";
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Coins", value);
				FlurryAgent.logEvent("ONE-OFF - Coins check v4.0", map);
			}
			
			// Runs before the retention switch, so sendFlurry reads the session count after this
			// increase.
			userRecord.increaseSessionTime();
			
			// Days 1, 2 and 3 send only the session count, while days 7, 14, 21 and 28 also send
			// the purchase count; every other day logs nothing.
			switch (userRecord.getDayPlayed()) {
			case 1:
				String event = "Retention -  Day 1";
				sendFlurry(event, false);
				break;
			case 2:
				event = "Retention -  Day 2";
				sendFlurry(event, false);
				break;
			case 3:
				event = "Retention -  Day 3";
				sendFlurry(event, false);
				break;
			case 7:
				event = "Retention -  Day 7";
				sendFlurry(event, true);
				break;
			case 14:
				event = "Retention -  Day 14";
				sendFlurry(event, true);
				break;
			case 21:
				event = "Retention -  Day 21";
				sendFlurry(event, true);
				break;
			case 28:
				event = "Retention -  Day 28";
				sendFlurry(event, true);
				break;

			default:
				break;
			}

			isLoaded = true;
		}

		/**
		 * Builds a bare Commodity carrying only a category and an image, where a null image clears
		 * that slot of the outfit.
		 */
		private void setClothesImg(int id, String img) {
			Commodity commodity = new Commodity();
			commodity.setCatId(id);
			commodity.setImg(img);
			personLayerUpdater.setClothes(commodity);
		}
		
		/**
		 * Logs the event only when getEventHappen reports it has not happened yet. The IAP count
		 * is added when isNeedIap is true.
		 */
		private void sendFlurry(String event,boolean isNeedIap){
			
			boolean isHappen=userRecord.getEventHappen(event);
			
			if(!isHappen){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Sessions Played", String.valueOf(userRecord.getSessionTime()));
				if(isNeedIap){
					map.put("IAP Purchased", String.valueOf(userRecord.getIapTime()));
				}
				FlurryAgent.logEvent(event, map);
			}

		}
	}

	/**
	 * Loading screen shown while Loader runs: the loading image is centered in the window.
	 */
	class LoadingLayer extends Layer {

		public LoadingLayer() {
			WYSize windowSize = Director.getInstance().getWindowSize();

			Texture2D tex = Texture2D.makeJPG(R.drawable.mallgirl_loading);
			Sprite bgSprite = Sprite.make(tex);
			bgSprite.setPosition(windowSize.width / 2, windowSize.height / 2);
			addChild(bgSprite);
			autoRelease();
		}
	}

	/**
	 * The main screen layer. It owns the bottom buttons, the pet sprite and the event promotion
	 * nodes, and it opens every sub-scene reached from the main screen.
	 */
	public class MainLayer extends Layer {

		/**
		 * Holds nine buttons in order: 0-5 bottom row, 6 camera, 7 menu, 8 up arrow. Indexes 1
		 * (ATM) and 4 (job) are read directly, and setButtonEnable walks the whole list.
		 */
		private ArrayList<Button> buttonList = new ArrayList<Button>();

		private Sprite petSprite = null;

		/**
		 * Child tags for the four promotion nodes, so updateClothesEvent and
		 * controlClothesPromotionAnimation can find and remove them with getChild.
		 */
		private final int PROMOTION_EVENT = 20;
		private final int PROMOTION_FLICKER = 21;
		private final int PROMOTION_UPREMIND = 22;
		private final int PROMOTION_BLANK = 23;

		private PromotionLayer promotionLayer;

		private OnGridItemBuyListener onGridItemBuyListener;

		public MainLayer() {

			// Row layout: button i sits at x = 57.5 + 105 * i, so the row spans 57.5 to 582.5 at y
			// 55. The two upper buttons reuse columns 4 and 5 (477.5 and 582.5) at y 160.
			float x = 57.5f;
			float y = 55;
			int interval = 105;
			// 存放按钮的初始位置作为坐标中心
			for (int i = 0; i < 6; i++) {
				Button button = Button.make(BUTTON_RESOUCES[i], 0, 0, 0, new TargetSelector(this, "onButtonClicked(int)", new Object[] { i }));
				PositionOffset.setPos(button, i * interval + x, y);
				// Row buttons are tagged with their index; buttons 6 and 7 are added without a
				// tag.
				addChild(button, 1, i);
				buttonList.add(button);
			}

			Button button = Button.make(BUTTON_RESOUCES[6], 0, 0, 0, new TargetSelector(this, "onButtonClicked(int)", new Object[] { 6 }));
			PositionOffset.setPos(button, 4 * interval + x, 1 * interval + y);
			addChild(button, 1);
			buttonList.add(button);

			button = Button.make(BUTTON_RESOUCES[7], 0, 0, 0, new TargetSelector(this, "onButtonClicked(int)", new Object[] { 7 }));
			PositionOffset.setPos(button, 5 * interval + x, 1 * interval + y);
			addChild(button, 1);
			buttonList.add(button);

			// The up arrow opens the store list. The action loops a path between y 750 and y 730
			// over 0.6 s and its reverse, so the arrow bobs.
			Button upButton = Button.make(R.drawable.arrow_mainpage, 0, this, "onUpClick");
			PositionOffset.setPos(upButton, 550f, 800f);
			addChild(upButton);
			buttonList.add(upButton);
			MoveByPath move = MoveByPath.make();
			move.autoRelease();
			move.addPoint(PositionOffset.getCorrectX(530), PositionOffset.getCorrectY(750), 0);
			move.addPoint(PositionOffset.getCorrectX(530), PositionOffset.getCorrectY(730), 0.6f);
			IntervalAction back = (IntervalAction) move.reverse().autoRelease();
			Action repeat = (Action) RepeatForever.make((IntervalAction) Sequence.make(move, back).autoRelease()).autoRelease();
			upButton.runAction(repeat);
			
			// The person layer is handed to personLayerUpdater, so updateMain calls from
			// onPostExecute draw on this figure.
			PersonLayer personLayer = new PersonLayer(350, 485, personLayerUpdater, true);
			addChild(personLayer);

			personLayerUpdater.setMainPersonLayer(personLayer);
			petUpdater.registerMainPet(this);

			// 注册事件管理器
			eventControl.registerMainLayer(this);

		}

		/**
		 * A null image removes the pet sprite if present. Otherwise pet/<img>.png is loaded; the
		 * first call creates a sprite anchored at its bottom edge at 40% scale, and later calls
		 * only swap its texture.
		 */
		public void setPet(String img) {
			if (img == null) {
				if (petSprite != null) {
					removeChild(petSprite, true);
					petSprite = null;
				}
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("pet").append(File.separator).append(img).append(".png");
				Texture2D petTex = Texture2D.makePNG(sb.toString());
				if (petSprite == null) {
					petSprite = Sprite.make(petTex);
					petSprite.setAnchorY(0f);

					PositionOffset.setPos(petSprite, 190f, 120f);
					petSprite.setScale(0.4f);
					addChild(petSprite);
				} else {
					petSprite.setTexture(petTex);
				}
			}
		}

		/**
		 * Index 1 of buttonList is the ATM button; its texture switches to the sale version while
		 * a discount applies.
		 */
		public void updateAtmPromotion(boolean isDiscount) {
			Button atmButton = buttonList.get(1);
			Texture2D tex;
			if (isDiscount) {
				tex = Texture2D.makePNG(R.drawable.atm_button_sale);
			} else {
				tex = Texture2D.makePNG(R.drawable.atm_button);
			}
			atmButton.setTexture(tex, null, null, null);
		}

		// 更新主页事件接口
		public void updateClothesEvent(boolean isClothesEvent) {
			if (isClothesEvent) {
				if (eventWallLayer != null) {
					eventWallLayer.setEventList(eventControl.getAllEvent());
					Log.i("要做修正数据的操作。。。。。。。。。。。。。。。。。。。。", "刷新事件壁纸");
				} else {
					eventWallLayer = new EventWallLayer(eventControl.getAllEvent(), 0);
					PositionOffset.setPos(eventWallLayer, 9, 532.5f);
					addChild(eventWallLayer, 0, PROMOTION_EVENT);

					Sprite promotionFlickerSprite = Sprite.make(R.drawable.discount_border);
					PositionOffset.setPos(promotionFlickerSprite, 90, 710);
					addChild(promotionFlickerSprite, 9, PROMOTION_FLICKER);
					IntervalAction blink = Blink.make(1f, 1);
					blink.autoRelease();
					Action blinkAction = RepeatForever.make(blink);
					blinkAction.autoRelease();
					promotionFlickerSprite.runAction(blinkAction);

					// A button with a blank image placed over the blinking border at the same
					// position, making the border area clickable.
					Button promotionButton = Button.make(R.drawable.discount_border_blank, 0, 0, 0,
							new TargetSelector(this, "onPromotionClick", new Object[0]));
					PositionOffset.setPos(promotionButton, 90, 710);
					addChild(promotionButton, 9, PROMOTION_BLANK);

					Sprite upRemindSprite = Sprite.make(R.drawable.promotion_arrow);
					PositionOffset.setPos(upRemindSprite, 90, 470);
					addChild(upRemindSprite, 0, PROMOTION_UPREMIND);
					MoveByPath move = MoveByPath.make();
					move.autoRelease();
					move.addPoint(PositionOffset.getCorrectX(90), PositionOffset.getCorrectY(470), 0);
					move.addPoint(PositionOffset.getCorrectX(90), PositionOffset.getCorrectY(490), 0.5f);
					IntervalAction back = (IntervalAction) move.reverse().autoRelease();
					Action repeat = (Action) RepeatForever.make((IntervalAction) Sequence.make(move, back).autoRelease()).autoRelease();
					upRemindSprite.runAction(repeat);

				}
			} else {
				Node node = getChild(PROMOTION_EVENT);
				if (node != null) {
					removeChild(node, false);
					// The wall is paused before the field is cleared, so the activity's onPause
					// and onResume stop forwarding to it.
					eventWallLayer.onPause();
					eventWallLayer = null;
				}
				node = getChild(PROMOTION_FLICKER);
				if (node != null) {
					node.stopAllActions();
					removeChild(node, false);
				}
				node = getChild(PROMOTION_UPREMIND);
				if (node != null) {
					node.stopAllActions();
					removeChild(node, false);
				}
				node = getChild(PROMOTION_BLANK);
				if (node != null) {
					removeChild(node, false);
				}
			}
		}

		/**
		 * Pauses or resumes the blinking border's actions and hides or shows it. Nothing happens
		 * when no promotion border exists.
		 */
		public void controlClothesPromotionAnimation(boolean status) {
			Node node = getChild(PROMOTION_FLICKER);
			if (node != null) {
				if (status) {
					node.resumeAllActions();
				} else {
					node.pauseAllActions();
				}
				node.setVisible(status);
			}
		}

		public void onPromotionClick() {
			// The dialog is built on the Android UI thread, where dialogs must be created. It
			// opens at the event currently shown on the wall and is skipped if no builder or wall
			// exists.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					EventDialogBuilder eventDialogBuilder = eventControl.getEventDialogBuilder();
					if (eventDialogBuilder != null && eventWallLayer != null) {
						eventDialogBuilder.show(eventWallLayer.getIndex());
					}
				}
			});
		}

		/**
		 * Opens an event's promotion shop. It works like the store flow but reads the clothes for
		 * the event's unique name, saves purchases with insertPromotionClothes and has no
		 * sale-price or new-item bookkeeping. An IOException while reading aborts opening and is
		 * only printed.
		 */
		public void goPromotion(Event event) {
			JsonUtils jsonUtils = new JsonUtils(MainActivity.this);
			try {
				final ArrayList<ArrayList<Commodity>> clothesList = jsonUtils.readPromotionClothes(event.getUniqueName());
				// Shallow copy per tab, as in the store flow: purchases shrink clothesList, while
				// the grid refills on ATM return come from this unsold snapshot.
				final ArrayList<ArrayList<Commodity>> storeClothesList = new ArrayList<ArrayList<Commodity>>();
				for (int i = 0; i < clothesList.size(); i++) {
					storeClothesList.add((ArrayList<Commodity>) clothesList.get(i).clone());
				}

				final DBManager dbManager = new DBManager(getBaseContext());
				
				StringBuilder sb = PromotionUtils.getPromotionResPath(event.getUniqueName(), event.getUniqueName()).append(".jpg");
				// The background comes from the promotion resource path built from the event name,
				// plus .jpg, and is loaded as a JPG file.
				final Texture2D bgTex=(Texture2D) Texture2D.make(Utilities.loadJPG(sb.toString(), true)).autoRelease();
				
				
				onGridItemBuyListener = new OnGridItemBuyListener() {

					private boolean isBuyDialog = false;

					@Override
					public synchronized boolean onGridItemBuyClick(final GridItem gridItem, final int index) {
						final Commodity commodity = (Commodity) gridItem;
						
						boolean isBuySccuess = false;
						// A payment type of 1 goes through the cash confirmation dialog and
						// returns false, and the callback marks the grid cell. Other types charge
						// gold at once; this gold path neither marks the cell nor logs a revenue
						// event, and only returns the result.
						if (gridItem.getPtype() == 1) {

							if (isBuyDialog) {
								return isBuySccuess;
							}
							isBuyDialog = true;
							
							settingUpdater.playBuySound();
							DialogChooseCallback cashCallback = new DialogChooseCallback() {

								@Override
								public void callback(boolean isRight) {
									if (isRight) {
										boolean isSuccess = statusBarUpdater.changeCash(-gridItem.getPrice());
										if (isSuccess) {
											// 子栏目剩余商品 购买成功后 减去
											clothesList.get(promotionLayer.getToggleIndex()).remove(commodity);

											// 购买商品略微增加Vip值
											statusBarUpdater.changeVip(commodity.getEarnVip());

											dbManager.insertPromotionClothes(commodity);

											// 整理商品栏目
											int tIndex = ClothesUtils.getIndexFromCatId(commodity.getCatId());
											App.buyClotheList.get(tIndex).add(commodity);

											gridViewBuilder.setBuyStatus(index, true);

											String value = null;
											switch (tIndex) {
											case 0:
												value = "Clothing - Top";
												break;
											case 1:
												value = "Clothing - Bottom";
												break;
											case 2:
												value = "Clothing - Dress";
												break;
											case 3:
												value = "Clothing - Shoes";
												break;
											case 4:
												value = "Clothing - Bag";
												break;
											case 5:
												value = "Clothing - Accessory";
												break;
											default:
												break;
											}
											
											HashMap<String, String> map = new HashMap<String, String>();
					                        map.put("Type", value);
					                        FlurryAgent.logEvent("Revenue - User uses Premium Currency", map); 
					                        
										} else {
											DialogChooseCallback callback = new DialogChooseCallback() {

												@Override
												public void callback(boolean isRight) {
													HashMap<String, String> map = new HashMap<String, String>();
													if (isRight) {
														map.put("Action", "Accept");
														BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {

															@Override
															public boolean onSceneBack() {
																backTransitionAnimation();
																gridViewBuilder.setGirdHeight(210);
																gridViewBuilder.inGridView();
																promotionLayer.setGridContent(storeClothesList.get(promotionLayer.getToggleIndex()),
																		promotionLayer.getOnItemClickListener(), onGridItemBuyListener, false);
																return true;
															}
														};
														// The grid is set to height 127 while the ATM is
														// shown and restored to 210 when the player returns
														// to the promotion grid.
														gridViewBuilder.setGirdHeight(127);
														AtmLayer atmLayer = new AtmLayer(MainActivity.this, 0);
														atmLayer.setOnSceneBackListener(onSceneBackListener);
														BaseScene scene = new BaseScene(atmLayer);
														Director.getInstance().pushScene(scene);
													} else {
														map.put("Action", "Cancel");
													}
													FlurryAgent.logEvent("Conversion - User of Cash", map);
												}
											};
											showChooseDialog("", getString(R.string.buy_cothes_failed), getString(R.string.cancel), getString(R.string.get_more), callback);
										}
									}
									// Cleared after either answer, so another cash dialog can
									// open.
									isBuyDialog = false;
								}
							};
							
							String content=getString(R.string.clothes_cash_buy);
							content=StringUtils.replaceString(content, new String[] { String
									.valueOf(gridItem.getPrice()) });
							showChooseDialog("", content, getString(R.string.cancel), getString(R.string.ok), cashCallback);
							
						} else {
							settingUpdater.playBuySound();
							isBuySccuess = statusBarUpdater.changeGold(-gridItem.getPrice());
							if (isBuySccuess) {
								// 子栏目剩余商品 购买成功后 减去
								clothesList.get(promotionLayer.getToggleIndex()).remove(commodity);
								// 购买商品略微增加Vip值
								statusBarUpdater.changeVip(commodity.getEarnVip());
								
								dbManager.insertPromotionClothes(commodity);

								// 整理商品栏目
								int tIndex = ClothesUtils.getIndexFromCatId(commodity.getCatId());
								App.buyClotheList.get(tIndex).add(commodity);
							} else {
								DialogChooseCallback callback = new DialogChooseCallback() {

									@Override
									public void callback(boolean isRight) {
										HashMap<String, String> map = new HashMap<String, String>();
										if (isRight) {
											map.put("Action", "Accept");
											BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {

												@Override
												public boolean onSceneBack() {
													backTransitionAnimation();
													gridViewBuilder.setGirdHeight(210);
													gridViewBuilder.inGridView();
													promotionLayer.setGridContent(storeClothesList.get(promotionLayer.getToggleIndex()),
															promotionLayer.getOnItemClickListener(), onGridItemBuyListener, false);
													return true;
												}
											};
											gridViewBuilder.setGirdHeight(127);
											AtmLayer atmLayer = new AtmLayer(MainActivity.this, 0);
											atmLayer.setOnSceneBackListener(onSceneBackListener);
											BaseScene scene = new BaseScene(atmLayer);
											Director.getInstance().pushScene(scene);
										} else {
											map.put("Action", "Cancel");
										}
										FlurryAgent.logEvent("Conversion - User of Coins", map);
									}
								};
								showChooseDialog("", getString(R.string.buy_cothes_failed), getString(R.string.cancel), getString(R.string.get_more), callback);
							}
						}
						return isBuySccuess;
					}
				};
				
				// Promotion grids use height 210. The back listener resets it to 127, the height
				// the other paths restore, and drops the layer reference.
				gridViewBuilder.setGirdHeight(210);
				promotionLayer = new PromotionLayer(MainActivity.this, event, storeClothesList, bgTex, onGridItemBuyListener);
				BaseScene.OnSceneBackListener dresssSceneBackListener = new BaseScene.OnSceneBackListener() {

					@Override
					public boolean onSceneBack() {
						gridViewBuilder.setGirdHeight(127);
						gridViewBuilder.outGridView();
						backTransitionAnimation();
						promotionLayer = null;
						return true;
					}
				};
				promotionLayer.setOnSceneBackListener(dresssSceneBackListener);

				BaseScene mScene = new BaseScene(promotionLayer);
				Director.getInstance().pushScene(mScene);
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		/**
		 * Enables or disables all nine buttons together and stops or restarts the promotion border
		 * blink to match; the settings menu calls it with false.
		 */
		public void setButtonEnable(boolean isEnable) {
			for (Button button : buttonList) {
				button.setEnabled(isEnable);
			}
			controlClothesPromotionAnimation(isEnable);
		}

		/**
		 * Pulses the job button (index 4) from scale 1.0 to 1.1 over 0.5 s and back, forever,
		 * until cancelJobScale stops all its actions.
		 */
		public void runJobScale() {
			Button jobButton = buttonList.get(4);
			IntervalAction scale = (IntervalAction) ScaleTo.make(0.5f, 1.0f, 1.1f).autoRelease();
			IntervalAction reverse = (IntervalAction) scale.reverse().autoRelease();
			IntervalAction seq = (IntervalAction) Sequence.make(scale, reverse).autoRelease();
			Action repeat = (Action) RepeatForever.make(seq).autoRelease();
			jobButton.runAction(repeat);
		}

		public void cancelJobScale() {
			Button jobButton = buttonList.get(4);
			jobButton.stopAllActions();
		}

		/**
		 * index is the argument bound in each button's TargetSelector. News content is interrupted
		 * and the click sound plays before any screen opens.
		 */
		public void onButtonClicked(int index) {
			blast.breakOff();
			settingUpdater.playButtonSound();
			switch (index) {
			case 0:
				Texture2D bgTex = (Texture2D) Texture2D.makeJPG(R.drawable.home_bg).autoRelease();
				HomeLayer homeLayer = new HomeLayer(MainActivity.this, App.buyClotheList, bgTex);
				homeLayer.setOnSceneBackListener(gridSceneBackListener);
				BaseScene mScene = new BaseScene(homeLayer);
				Director.getInstance().pushScene(mScene);
				break;
			case 1:
				AtmLayer atmLayer = new AtmLayer(MainActivity.this, 0);
				atmLayer.setOnSceneBackListener(gridSceneBackListener);
				mScene = new BaseScene(atmLayer);
				Director.getInstance().pushScene(mScene);
				break;
			case 2:
				SalonLayer salonLayer = new SalonLayer(MainActivity.this);
				salonLayer.setOnSceneBackListener(gridSceneBackListener);
				mScene = new BaseScene(salonLayer);
				Director.getInstance().pushScene(mScene);
				break;
			case 3:
				FoodLayer foodLayer = new FoodLayer(MainActivity.this);
				foodLayer.setOnSceneBackListener(gridSceneBackListener);
				mScene = new BaseScene(foodLayer);
				Director.getInstance().pushScene(mScene);
				break;
			case 4:
				// The job list is pushed first and then the job page slides in; the back listener
				// slides it out again. The job guide is shown over the new scene.
				JobListLayer jobListLayer = new JobListLayer(MainActivity.this);
				BaseScene.OnSceneBackListener jobListSceneBackListener = new BaseScene.OnSceneBackListener() {

					@Override
					public boolean onSceneBack() {
						jobPageBuilder.outJob();
						backTransitionAnimation();
						return true;
					}
				};
				jobListLayer.setOnSceneBackListener(jobListSceneBackListener);
				mScene = new BaseScene(jobListLayer);
				Director.getInstance().pushScene(mScene);
				jobPageBuilder.inJob();
				noviceGuide.showJobWelcome(this, mScene);
				break;
			case 5:
				PetLayer petLayer = new PetLayer(MainActivity.this);
				// Pet and photo scenes use the inherited onSceneBackListener rather than
				// gridSceneBackListener, and the photo scene also gets a transition layer before
				// being pushed.
				petLayer.setOnSceneBackListener(onSceneBackListener);
				mScene = new BaseScene(petLayer);
				Director.getInstance().pushScene(mScene);
				break;
			case 6:
				PhotoLayer photoLayer = new PhotoLayer(MainActivity.this);
				photoLayer.setOnSceneBackListener(onSceneBackListener);
				mScene = new BaseScene(photoLayer);
				addTransitionLayer(mScene);
				Director.getInstance().pushScene(mScene);
				break;
			case 7:
				// Settings open as an overlay child at z-order 10, not as a new scene. All main
				// buttons are disabled meanwhile, so re-enabling them is left to whoever closes
				// the settings layer.
				addChild(new SettingLayer(this, settingUpdater), 10, SettingLayer.TAG);
				setButtonEnable(false);

				break;
			default:
				break;
			}
		}

		/**
		 * Opens the store list and slides the store page in after pushing the scene. Its back
		 * listener slides the page out, and the store guide is shown over the new scene.
		 */
		public void onUpClick() {
			blast.breakOff();
			settingUpdater.playButtonSound();
			StoreListLayer storeListLayer = new StoreListLayer(MainActivity.this);
			BaseScene.OnSceneBackListener storeListSceneBackListener = new BaseScene.OnSceneBackListener() {

				@Override
				public boolean onSceneBack() {
					backTransitionAnimation();
					storePageBuilder.outStore();
					return true;
				}
			};
			storeListLayer.setOnSceneBackListener(storeListSceneBackListener);
			BaseScene mScene = new BaseScene(storeListLayer);
			Director.getInstance().pushScene(mScene);
			storePageBuilder.inStore();
			noviceGuide.showStoreWelcome(this, mScene);
		}
	}

}
