/*
 * Shows a screen where the player picks one of four pet-play entries from App.petPlayList, laid
 * out in a 2x2 grid, and pays gold to raise the pet's love points. The constructor builds the grid
 * and tags each button with its list index. onButtonClicked moves one shared selector sprite and
 * buy button onto the chosen entry, and onBuyClick then runs a chain of dialogs. While
 * petUpdater.isSpca is set, the buy button instead offers a cash payment, and a failed payment in
 * either path offers to push an AtmLayer scene.
 */
package com.sybenia.android_mallgirl.layer.view;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.LoveLevel;
import com.sybenia.android_mallgirl.bean.Pet;
import com.sybenia.android_mallgirl.bean.PetItem;
import com.sybenia.android_mallgirl.layer.PetUpdater;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.util.HashMap;

public class PetPlayLayer extends ViewLayer {

	private Button buyButton;
	/**
	 * Created lazily together with buyButton on the first selection, and null until then.
	 */
	private Sprite seletorSprite;
	/**
	 * Index of the chosen grid entry, or -1 before any choice. The -1 also tells onButtonClicked
	 * to create the selector and buy button.
	 */
	private int select = -1;
	/**
	 * True while a buy dialog waits for an answer, so repeated taps cannot stack dialogs. Each
	 * path that ends the dialog resets it.
	 */
	private boolean isBuyDialog = false;

	private PetUpdater petUpdater;

	public PetPlayLayer(BaseActivity act) {
		super(act);

		petUpdater = act.getPetUpdater();

		act.addBaseLayer(this, R.drawable.pet_bg);

		Button backButton = Button.make(R.drawable.back_button, 0, this, "onBackClick");
		PositionOffset.setPos(backButton, 60, 55);
		addChild(backButton);

		Sprite bgSprite = Sprite.make(R.drawable.pet_play_bg);
		PositionOffset.setPos(bgSprite, 320, 490);
		addChild(bgSprite);

		// With these values the column x is 185 or 455 and the row y is 660 or 350, so index 0 is
		// top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
		int startX = 185;
		int startY = 660;
		int intervalX = 270;
		int intervalY = 310;

		for (int row = 0; row < 2; ++row) {
			int y = startY - row * (intervalY);
			for (int col = 0; col < 2; ++col) {
				int x = startX + col * (intervalX);
				// index is both the list index and the child tag, which onButtonClicked passes to
				// getChild to find the button. App.petPlayList must hold at least four entries.
				int index = row * 2 + col;
				PetItem petItem = App.petPlayList.get(index);
				StringBuffer sb = new StringBuffer();
				sb.append("petplay").append(Global.ICON).append(File.separator).append(petItem.getImage()).append("_icon")
						.append(".png");
				String path = sb.toString();
				Texture2D petTex = Texture2D.makePNG(path);
				Sprite sprite = Sprite.make(petTex);

				// The same sprite serves as the normal and pressed image. The TargetSelector
				// passes index as the int argument of onButtonClicked.
				Button button = Button.make(sprite, sprite, null, null, new TargetSelector(this, "onButtonClicked(int)",
						new Object[] { index }));
				PositionOffset.setPos(button, x, y);
				addChild(button, 0, index);

				// The info row sits 150 below the icon, with price on the left half and happiness
				// gain on the right.
				int infoY = y - 150;
				Sprite coinSprite = Sprite.make(R.drawable.main_gold);
				coinSprite.setScale(0.7f);
				PositionOffset.setPos(coinSprite, x - 80, infoY);
				addChild(coinSprite);

				Label coinLabel = Label.make(String.valueOf(petItem.getPrice()), 20);
				PositionOffset.setPos(coinLabel, x - 45, infoY);
				addChild(coinLabel);

				Sprite happySprite = Sprite.make(R.drawable.happiness);
				happySprite.setScale(0.6f);
				PositionOffset.setPos(happySprite, x + 45, infoY);
				addChild(happySprite);

				Label happyLabel = Label.make(String.valueOf(petItem.getHappy()), 20);
				PositionOffset.setPos(happyLabel, x + 80, infoY);
				addChild(happyLabel);

			}
		}

	}

	/**
	 * On the first tap, creates the selector and buy button, so both always exist once select is
	 * at least 0.
	 */
	public void onButtonClicked(int btnNo) {

		if (select < 0) {
			seletorSprite = Sprite.make(R.drawable.pet_play_selector);
			addChild(seletorSprite);

			buyButton = Button.make(R.drawable.buybutton, 0, this, "onBuyClick");
			addChild(buyButton);
		}

		// Re-tapping the current entry changes nothing. Otherwise both nodes follow the button's
		// position as read from the node, with the buy button 90 lower.
		if (btnNo != select) {
			select = btnNo;

			Node node = getChild(btnNo);

			float x = node.getPositionX();
			float y = node.getPositionY();
			seletorSprite.setPosition(x, y);

			buyButton.setPosition(x, y - 90);
		}

	}

	public void onBuyClick() {
		if (!isBuyDialog) {
			isBuyDialog = true;
			act.getSettingUpdater().playBuySound();

			// The SPCA branch ignores the selected entry. Its cost comes from the pet's level, and
			// the early return skips the play flow.
			if (petUpdater.isSpca) {
				Pet pet = petUpdater.getPet();
				final int cashNum = Pet.getSpcaCash(pet.getLevel());

				DialogChooseCallback callback = new DialogChooseCallback() {

					@Override
					public void callback(boolean isRight) {

						HashMap<String, String> eventMap = new HashMap<String, String>();
						isBuyDialog = false;
						// On yes, cash is deducted. If changeCash reports failure, nothing is
						// charged and a second dialog offers more currency.
						if (isRight) {
							// 支付
							if (act.getStatusBarUpdater().changeCash(-cashNum)) {
								eventMap.put("Action", "Paid");
								petUpdater.setPet(pet);
								HashMap<String, String> revenueMap = new HashMap<String, String>();
								revenueMap.put("Type", "Pet - SPCA");
								FlurryAgent.logEvent("Revenue - User uses Premium Currency", revenueMap);
							} else {
								eventMap.put("Action", "Not Paid");

								DialogChooseCallback atmCallback = new DialogChooseCallback() {

									@Override
									public void callback(boolean isRight) {
										HashMap<String, String> eventMap = new HashMap<String, String>();
										if (isRight) {
											eventMap.put("Action", "Accept");

											// When the player leaves the pushed ATM scene, this
											// listener closes the grid view and plays the back
											// transition.
											BaseScene.OnSceneBackListener listener = new BaseScene.OnSceneBackListener() {

												@Override
												public boolean onSceneBack() {
													act.getGridViewBuilder().outGridView();
													act.backTransitionAnimation();
													return true;
												}
											};

											AtmLayer atmLayer = new AtmLayer(act, 0);
											atmLayer.setOnSceneBackListener(listener);
											BaseScene scene = new BaseScene(atmLayer);
											Director.getInstance().pushScene(scene);
										} else {
											eventMap.put("Action", "Cancel");
										}
										FlurryAgent.logEvent("Conversion - User of Cash", eventMap);
									}
								};

								act.showChooseDialog("", act.getString(R.string.purchase_cash_failed),
										act.getString(R.string.cancel), act.getString(R.string.get_more), atmCallback);
							}
						} else {
							eventMap.put("Action", "Not Paid");
						}
						// Logged once for every answer to the SPCA dialog, with Paid or Not Paid.
						FlurryAgent.logEvent("Pet - Pet SPCA", eventMap);
					}
				};

				String content = act.getString(R.string.pet_spca);
				content = StringUtils.replaceString(content, new String[] { String.valueOf(cashNum) });
				act.showChooseDialog("", content, act.getString(R.string.no), act.getString(R.string.yes), callback);
				return;
			}

			// Playing is allowed only after getPlayInterval() has elapsed since the stored play
			// time, compared in the units of System.currentTimeMillis. For example, an interval of
			// 3600000 with a last play 1000000 ms ago shows the not-ready dialog.
			final LoveLevel loveLevel = petUpdater.getLoveLevel();
			long playTime = petUpdater.getPlayTime();
			long now = System.currentTimeMillis();
			long interval = now - playTime;
			if (interval >= loveLevel.getPlayInterval()) {

				// select is at least 0 here, because the buy button exists only after a selection.
				final PetItem petItem = App.petPlayList.get(select);

				DialogChooseCallback callback = new DialogChooseCallback() {

					@Override
					public void callback(boolean isRight) {
						isBuyDialog = false;
						if (isRight) {

							// After a successful gold deduction, storing now as the play time
							// starts the next cooldown. The item's happy value is then added to
							// the love points.
							if (statusBarUpdater.changeGold(-petItem.getPrice())) {
								petUpdater.setPlayTime(System.currentTimeMillis());
								petUpdater.changeLovePoint(petItem.getHappy());

								String content = getString(R.string.pet_play_done);
								content = StringUtils.replaceString(content, new String[] { petItem.getName() });
								act.showConfirmDialog("", content, getString(R.string.ok), null);

								HashMap<String, String> eventMap = new HashMap<String, String>();
								eventMap.put("Location", petItem.getName());
								FlurryAgent.logEvent("Pet- Pet Play", eventMap);

							} else {

								// Reached when changeGold reports failure. Accepting opens the ATM
								// scene, and the conversion event records Accept or Cancel.
								DialogChooseCallback atmCallback = new DialogChooseCallback() {

									@Override
									public void callback(boolean isRight) {
										HashMap<String, String> map = new HashMap<String, String>();
										if (isRight) {

											map.put("Action", "Accept");
											BaseScene.OnSceneBackListener listener = new BaseScene.OnSceneBackListener() {

												@Override
												public boolean onSceneBack() {
													gridViewBuilder.outGridView();
													act.backTransitionAnimation();
													return true;
												}
											};

											AtmLayer atmLayer = new AtmLayer(act, 0);
											atmLayer.setOnSceneBackListener(listener);
											BaseScene scene = new BaseScene(atmLayer);
											Director.getInstance().pushScene(scene);
										} else {
											map.put("Action", "Cancel");
										}
										FlurryAgent.logEvent("Conversion - User of Coins", map);
									}
								};

								act.showChooseDialog("", getString(R.string.purchase_coin_failed),
										getString(R.string.cancel), getString(R.string.get_more), atmCallback);
							}

						}
					}
				};

				// The template is filled with the item name and then its price, in that order.
				String content = getString(R.string.pet_play);
				content = StringUtils.replaceString(content, new String[] { petItem.getName(),
						String.valueOf(petItem.getPrice()) });
				act.showChooseDialog("", content, getString(R.string.no), getString(R.string.yes), callback);
			} else {
				// the confirm dialog has no callback, so release the buy lock here
				isBuyDialog = false;
				act.showConfirmDialog("", getString(R.string.pet_play_no_ready), getString(R.string.ok), null);
			}
		}

	}

}
