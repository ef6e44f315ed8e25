/*
 * Runs the pet shop screen, which has three tabs: pets, food and toys. The constructor loads or
 * regenerates the store's pets, shows the player's current pet and wires a tab listener that
 * throws away and rebuilds gridLayer on each tab change. Tapping a grid item calls
 * onButtonClicked, which records the slot in select and moves a selector and buy button onto it.
 * onBuyClick then opens a confirmation dialog for that slot, charges gold or cash through
 * statusBarUpdater, and offers a jump to an ATM scene when payment fails. While the pets tab is
 * shown, PetRefreshThread posts a countdown update to the GL thread every second, and
 * getTimeString restocks the pets once the countdown expires.
 */
package com.sybenia.android_mallgirl.layer.view;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Pet;
import com.sybenia.android_mallgirl.bean.PetItem;
import com.sybenia.android_mallgirl.layer.PetUpdater;
import com.sybenia.android_mallgirl.layer.SettingUpdater;
import com.sybenia.android_mallgirl.layer.ToggleBarLayer;
import com.sybenia.android_mallgirl.utils.AndroidAudio;
import com.sybenia.android_mallgirl.utils.AndroidSound;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.MoveByPath;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PetStoreLayer extends ViewLayer {
	
	/**
	 * Vertical scale applied to the grid background sprite in createGridLayer.
	 */
	public final float GRID_SCALE = 1.15f;
	/**
	 * Content size of every grid layer; the background is centred at half of these, (150, 362.25).
	 */
	public final float GRID_WIDTH = 300,GRID_HEIGHT = 724.5f;
	/**
	 * Toggle bar images; position 0 is pets, 1 is foods and 2 is toys, the same order the
	 * toggleIndex switches use.
	 */
	public static final int[] PET_STORE_NORMAL_RESOUCES = {R.drawable.pettab_pets,R.drawable.pettab_foods,R.drawable.pettab_toys};
	public static final int[] PET_STORE_SELECT_RESOUCES = {R.drawable.pettab_pets_h,R.drawable.pettab_foods_h,R.drawable.pettab_toys_h};

	/**
	 * Large image of the player's pet or of a tapped store pet; it is created once and later only
	 * retextured.
	 */
	private Sprite petSprite;//当前选中的宠物
	private Sprite effectKindSprite;
	private Label effectKindLabel;
	private Label refreshLabel;//宠物刷新
	private Label petRefreshTimeLabel;
	/**
	 * These three arrays are sized to pets.length in createPetLayer and share the pets slot index;
	 * a petSoldSprites entry stays null for a slot that was never sold.
	 */
	private Sprite[] petSoldSprites;//宠物已经售出
	private Label[] petCoinLabels;
	private Button[] petButtons;//宠物图片按钮
	private boolean isInit = false;
	/**
	 * Tab currently built into gridLayer: 0 pets, 1 food, 2 toys.
	 */
	private int toggleIndex;
	/**
	 * Index of the tapped grid item, or -1 when nothing has been tapped since the current tab was
	 * built; onBuyClick uses it to index pets or the item lists.
	 */
	private int select = -1;//选中了哪个
	private final float ANIMATION_TIME = 0.5f;
	/**
	 * Entry 0 is the open x and entry 1 the slid-away x, for the button and the layer
	 * respectively; both pass through PositionOffset.getCorrectX. Both pairs are 300 apart, the
	 * grid's width.
	 */
	private final float[] buttonXs = {321,621};
	private final float[] layerXs = {340,640};
	private Button toggleButton;
	/**
	 * Flipped only in the slide animation's onStop, so during a slide it still describes the
	 * starting state.
	 */
	private boolean isOpen = true;
	/**
	 * Replaced on every tab change. Item buttons are added with their item index as tag, and that
	 * index is what getChild is given when positioning the selector, buy button and sold overlay.
	 */
	private Layer gridLayer;
	private Sprite seletorSprite;
	private Button buyButton;
	private ToggleBarLayer toggleBarLayer;
	/**
	 * Set when a purchase dialog opens and cleared in the dialog's callback, so repeated taps
	 * cannot stack dialogs.
	 */
	private boolean isBuyDialog = false;
	private PetRefreshThread petRefreshThread;
	
	
	private PetUpdater petUpdater;
	
	/**
	 * Current store stock, written back to petUpdater after every sale and restock.
	 */
	private Pet[] pets;	
	/**
	 * Created only by createFoodLayer; a food purchase updates it, and a purchase can only happen
	 * while the food tab is built.
	 */
	private Label foodNumLabel;
	
	private AndroidSound puppySound;
	private AndroidSound kittenSound;
	private AndroidSound bunnySound;

	public PetStoreLayer(BaseActivity act,int selectToggle) {
		super(act);
		petUpdater = act.getPetUpdater();
		// Either rolls a new stock using the player's VIP level and saves it, or reuses the saved
		// stock, so sold flags survive leaving the screen.
		if(petUpdater.isRefreshPet()){
			pets = Pet.getRandomPets(statusBarUpdater.getVip());//产生商店宠物
			petUpdater.setStorePets(pets);
		}else {
			pets = petUpdater.getStorePets();
		}
		// The three pet sounds belong to this layer and are recycled in onBackClick.
		AndroidAudio audio = act.getSettingUpdater().getAudio();
		puppySound = audio.newSound("sound_puppy.mp3");
		kittenSound = audio.newSound("sound_kitten.mp3");
		bunnySound = audio.newSound("sound_bunny.mp3");
		act.addBaseLayer(this, R.drawable.pet_bg);
		Button backButton = Button.make(R.drawable.back_button,0, this, "onBackClick");
		PositionOffset.setPos(backButton, 60, 130);
		this.addChild(backButton);
		
		toggleBarLayer = new ToggleBarLayer(PET_STORE_NORMAL_RESOUCES, PET_STORE_SELECT_RESOUCES);
		this.addChild(toggleBarLayer);
		// Shows the owned pet, or the default image when petUpdater has none.
		setPetEffect(petUpdater.getPet());
		
		toggleButton = Button.make(R.drawable.menu_arrow, 0, this, "onToggleClicked");
		PositionOffset.setPos(toggleButton, 321, 520);
		addChild(toggleButton);
		IItemClickListener toggleClickListener = new IItemClickListener() {
			@Override
			public void onItemClickListener(int index) {
				// The isInit flag forces a rebuild on the first call, which the constructor makes
				// directly. After that, tapping the tab that is already shown does nothing.
				if(toggleIndex != index || !isInit){
					// The old selector and buy button go away with the removed layer, so select is
					// reset and the next tap creates fresh ones in the new layer.
					select = -1;
					isInit = true;
					toggleIndex = index;
					if(gridLayer != null){
						removeChild(gridLayer,true);
					}
					switch (index) {
					case 0:
						gridLayer = createPetLayer();
						addChild(gridLayer);
						setRefreshTimeVisible(true);
						break;
					case 1:
						gridLayer = createFoodLayer();
						addChild(gridLayer);
						setRefreshTimeVisible(false);
						break;
					case 2:
						gridLayer = createToyLayer();
						addChild(gridLayer);
						setRefreshTimeVisible(false);
						break;
					}
					// A newly built layer starts at the open x from createGridLayer. When the
					// panel is collapsed it is hidden instead, and the next slide moves it back
					// from the closed x.
					if(!isOpen){
						gridLayer.setVisible(false);
					}
				}
			}
		};
		toggleBarLayer.setItemClickListener(toggleClickListener);
		// Called directly to build the initial tab, then the bar is told which button to
		// highlight.
		toggleClickListener.onItemClickListener(selectToggle);
		toggleBarLayer.setSelectButton(selectToggle);
	}
	
	/**
	 * The two labels are created the first time and only shown or hidden afterwards. Each show
	 * starts a new countdown thread, and each hide stops the current one.
	 */
	public void setRefreshTimeVisible(boolean isVisible){
		if(isVisible){
			if(refreshLabel != null && petRefreshTimeLabel != null){
				refreshLabel.setVisible(true);
				petRefreshTimeLabel.setVisible(true);
			}else {
				refreshLabel = Label.make(act.getString(R.string.pet_refresh_remind), 25);
				PositionOffset.setPos(refreshLabel, 258, 880);
				addChild(refreshLabel);
				// Computing the first countdown text can already restock the pets if the refresh
				// time has passed.
				petRefreshTimeLabel = Label.make(getTimeString(), 25);
				PositionOffset.setPos(petRefreshTimeLabel, 430, 880);
				addChild(petRefreshTimeLabel);
			}
			petRefreshThread = new PetRefreshThread();
			petRefreshThread.start();
		}else {
			if(refreshLabel != null && petRefreshTimeLabel != null){
				refreshLabel.setVisible(false);
				petRefreshTimeLabel.setVisible(false);
			}		
			if(petRefreshThread != null){
				// The thread only checks the flag after its sleep, so it can post one more update
				// before it ends.
				petRefreshThread.isRun = false;
				petRefreshThread = null;
			}
		}
	}
	
	/**
	 * A null pet shows the default image without an effect icon. Pet kinds 1, 2 and 3 pick an
	 * effect icon and scale; any other kind leaves resource id 0 at scale 1.
	 */
	public void setPetEffect(Pet pet){
		if(pet == null){
			Texture2D petTex = Texture2D.makePNG(getPath("pet","pet_default",false));
			petSprite = Sprite.make(petTex);
			PositionOffset.setPos(petSprite, 170, 520);
			addChild(petSprite);
		}else {
			Texture2D petTex = Texture2D.makePNG(getPath("pet",pet.getImg(),false));
			if(petSprite == null){
				petSprite = Sprite.make(petTex);
				PositionOffset.setPos(petSprite, 170, 520);
				addChild(petSprite);
			}else {
				petSprite.setTexture(petTex);
			}
			int resId=0;
			float scale=1;
			switch (pet.getKind()) {
			case 1:
				resId = R.drawable.main_vip;
				scale = 0.7f;
				break;
			case 2:
				resId = R.drawable.timer;
				scale = 0.7f;
				break;
			case 3:
				resId = R.drawable.main_energy;
				scale = 1;
				break;
			}
			// The icon and label are created together on the first non-null pet and retextured or
			// retexted afterwards.
			if(effectKindSprite == null && effectKindLabel == null){
				effectKindSprite = Sprite.make(resId);
				effectKindSprite.setScale(scale);
				// Places the icon just under the pet image: a texture 200 high gives y = 520 - 100
				// - 20 = 400, with the label 40 to the right of the icon.
				PositionOffset.setPos(effectKindSprite, 120,520 - petTex.getHeight()/2 - 20);
				addChild(effectKindSprite);
				effectKindLabel = Label.make(Pet.getEffectString(pet.getKind(),pet.getLevel()), 25);
				effectKindLabel.setAnchorX(0);
				PositionOffset.setPos(effectKindLabel, 160,520 - petTex.getHeight()/2 - 20);
				addChild(effectKindLabel);
			}else {
				Texture2D texture = Texture2D.makePNG(resId);
				effectKindSprite.setTexture(texture);
				PositionOffset.setPos(effectKindSprite, 120,520 - petTex.getHeight()/2 - 20);
				effectKindLabel.setText(Pet.getEffectString(pet.getKind(),pet.getLevel()));
				PositionOffset.setPos(effectKindLabel, 160,520 - petTex.getHeight()/2 - 20);
			}
		}
	}
		
	/**
	 * Slides the toggle button and the grid together over ANIMATION_TIME seconds. The open and
	 * closed x come from buttonXs and layerXs, and y stays the current one.
	 */
	public void onToggleClicked(){
		MoveByPath moveButton = (MoveByPath) MoveByPath.make().autoRelease();
		MoveByPath moveLayer = (MoveByPath) MoveByPath.make().autoRelease();		
		// Y values are read now so that the paths change only x.
		float y1 = toggleButton.getPositionY();
		float y2 = gridLayer.getPositionY();
		
		if(isOpen){
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[0]), y1, 0);
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[1]), y1, ANIMATION_TIME);
			
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[0]), y2, 0);
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[1]), y2, ANIMATION_TIME);
		}else {
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[1]), y1, 0);
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[0]), y1, ANIMATION_TIME);
			
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[1]), y2, 0);
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[0]), y2, ANIMATION_TIME);
		}
		// Only the button's action carries the callback; it also fixes the layer's end state. The
		// button is disabled during the slide so a second tap cannot start a competing animation.
		moveButton.setCallback(new Action.Callback() {
			@Override
			public void onStart(int arg0) {
				// When opening, the hidden layer is shown at the start so it is visible while
				// sliding back in.
				if(!isOpen){
					gridLayer.setVisible(true);
				}
				toggleButton.setEnabled(false);
			}
			@Override
			public void onUpdate(int arg0, float arg1) {
			}
			@Override
			public void onStop(int arg0) {
				// Closing: swaps in the other arrow image, snaps the button to the closed x and
				// hides the layer once it has slid out.
				if(isOpen){//关闭
					isOpen = false;
					Texture2D texture2d = Texture2D.makePNG(R.drawable.menu_arrow_2);
					toggleButton.setTexture(texture2d, null, null, null);
					toggleButton.setPosition(PositionOffset.getCorrectX(buttonXs[1]), toggleButton.getPositionY());
					gridLayer.setVisible(false);
				}else {//打开
					isOpen = true;
					Texture2D texture2d = Texture2D.makePNG(R.drawable.menu_arrow);
					toggleButton.setTexture(texture2d, null, null, null);
					toggleButton.setPosition(PositionOffset.getCorrectX(buttonXs[0]), toggleButton.getPositionY());
					// Opening: snaps both the button and the layer to their exact open x when the
					// slide ends.
					gridLayer.setPosition(PositionOffset.getCorrectX(layerXs[0]), gridLayer.getPositionY());
				}
				toggleButton.setEnabled(true);
			}		
		});
		toggleButton.runAction(moveButton);
		gridLayer.runAction(moveLayer);
	}
	
	/**
	 * Called through TargetSelector by a grid button with its item index. Each tab picks its
	 * selector image, scale and buy-button y offset, then plays a sound: for a pet, the sound for
	 * its kind (1 to 3); otherwise the button sound.
	 */
	public void onButtonClicked(int index) {
		int selectorId = 0;
		float scale = 0;
		int yOfffset = 0;
		switch (toggleIndex) {
		case 0://宠物店
			selectorId = R.drawable.pet_play_selector;
			scale = 0.71111f;
			yOfffset = -60;
			// buyButton is null before the first tap of the screen. For pets it is hidden when the
			// slot is already sold.
			if(buyButton != null){
				if(!pets[index].isBuy()){
					buyButton.setVisible(true);
				}else {
					buyButton.setVisible(false);
				}
			}
			setPetEffect(pets[index]);
			SettingUpdater settingUpdater = act.getSettingUpdater();
			switch (pets[index].getKind()) {
			case 1:
				settingUpdater.playSound(puppySound);
				break;
			case 2:
				settingUpdater.playSound(kittenSound);
				break;
			case 3:
				settingUpdater.playSound(bunnySound);
				break;
			}
			break;
		case 1://宠物食品
			selectorId = R.drawable.selector;
			scale = 1f;
			yOfffset = -30;
			if(buyButton != null){
				buyButton.setVisible(true);
			}
			act.getSettingUpdater().playButtonSound();
			break;
		case 2://宠物玩具
			selectorId = R.drawable.selector;
			scale = 1f;
			yOfffset = -30;
			if(buyButton != null){
				buyButton.setVisible(true);
			}
			act.getSettingUpdater().playButtonSound();
			break;
		}
		// On the first tap in the current tab, a selector and a buy button are added to gridLayer.
		// The buy button goes at z 2, above the sold-out overlay at z 1.
		if(select < 0){
			seletorSprite = Sprite.make(selectorId);
			seletorSprite.setScale(scale);
			gridLayer.addChild(seletorSprite);
			buyButton = Button.make(R.drawable.buybutton, 0, this, "onBuyClick");
			gridLayer.addChild(buyButton,2);
			if(toggleIndex == 0){
				if(pets[index].isBuy()){
					buyButton.setVisible(false);
				}
			}
		}
		// Tapping the same slot again skips repositioning. Otherwise the selector covers the item
		// and the buy button sits yOfffset below it; a pet at y 590 gets its buy button at 530.
		if(index != select){
			select = index;
			Node node = gridLayer.getChild(index);
			float x = node.getPositionX();
			float y = node.getPositionY();
			seletorSprite.setPosition(x, y);
			buyButton.setPosition(x, yOfffset+y);
		}
	}
	
	/**
	 * Reached through the buy button, which exists only after onButtonClicked has set select. Each
	 * branch's dialog callback clears isBuyDialog.
	 */
	public void onBuyClick(){
		if(!isBuyDialog){
			isBuyDialog = true;
			act.getSettingUpdater().playBuySound();
			switch (toggleIndex) {
			case 0: {
				// The pet is captured now, so the callback acts on the slot that was selected when
				// the dialog opened.
				final Pet pet = pets[select];
				DialogChooseCallback petCallback = new DialogChooseCallback() {	
					@Override
					public void callback(boolean isRight) {
						isBuyDialog = false;
						if(isRight){
							// changeGold is given the negative price for the pet's level; its
							// boolean result decides between completing the sale and showing the
							// not-enough-coins dialog.
							if (statusBarUpdater.changeGold(-Pet.getPetCast(pet.getLevel()))) {
								pet.setBuy(true);
								buyButton.setVisible(false);
								// Saves the sold flag with the stock, makes the pet the player's
								// own, and overlays a sold-out sprite at z 1 on its slot. The
								// sprite is kept in petSoldSprites so a restock can remove it.
								petUpdater.setStorePets(pets);
								setPet(pet);
								Node node = gridLayer.getChild(select);
								float x = node.getPositionX();
								float y = node.getPositionY();
								Sprite soldoutSprite = Sprite.make(R.drawable.soldout);
								soldoutSprite.setScale(1.28889f);
								soldoutSprite.setPosition(x, y);
								gridLayer.addChild(soldoutSprite,1);
								petSoldSprites[select] = soldoutSprite;
								
								// Analytics key built from the kind name and level, for example
								// "<kind> Tier 2".
								StringBuilder sb = new StringBuilder(Pet.getKindName(pet.getKind()));
								sb.append(" Tier ").append(pet.getLevel());
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Pet Type", sb.toString());
								FlurryAgent.logEvent("Pet - Bought  New Pet",map);
							}else{
								// When gold is short, the right-hand button pushes an ATM scene;
								// both choices are logged as Accept or Cancel.
								DialogChooseCallback callback = new DialogChooseCallback() {
									
									@Override
									public void callback(boolean isRight) {

										HashMap<String, String> map = new HashMap<String, String>();
										if(isRight){
											map.put("Action", "Accept");
											// On back from the ATM scene, the grid view is
											// dismissed and the back transition played; returning
											// true reports the back press as handled.
											BaseScene.OnSceneBackListener gridSceneBackListener = new BaseScene.OnSceneBackListener() {
												
												@Override
												public boolean onSceneBack() {
													gridViewBuilder.outGridView();
													act.backTransitionAnimation();
													return true;
												}
											};
											AtmLayer atmLayer = new AtmLayer(act, 0);
											atmLayer.setOnSceneBackListener(gridSceneBackListener);
											BaseScene scene = new BaseScene(atmLayer);
											Director.getInstance().pushScene(scene);
										}else{
											map.put("Action", "Cancel");
										}
										FlurryAgent.logEvent("Conversion - User of Coins", map);
									}
								};
								act.showChooseDialog("", getString(R.string.purchase_coin_failed),
										getString(R.string.cancel), getString(R.string.get_more), callback);
							}
						}
					}
				};
				String content;
				// The prompt differs when the player already owns a pet, since buying replaces it.
				// The level price fills the text's placeholder.
				if(petUpdater.getPet() == null){
					content = getString(R.string.pet_buy);
				}else {
					content = getString(R.string.pet_buy_replace);
				}
				String petReplace = StringUtils.replaceString(content, new String[]{String.valueOf(Pet.getPetCast(pet.getLevel()))});
				act.showChooseDialog("", petReplace, getString(R.string.cancel), getString(R.string.buy), petCallback);
				break;
			}
			case 1: {
				// select indexes App.petFoodList the same way createFoodLayer tagged the buttons.
				final PetItem petFood = App.petFoodList.get(select);
				DialogChooseCallback callback = new DialogChooseCallback() {
					@Override
					public void callback(boolean isRight) {
						isBuyDialog = false;
						if(isRight){
							if (statusBarUpdater.changeGold(-petFood.getPrice())) {
								// Adds the food's capacity to the stored amount and shows the new
								// total in the food tab's label.
								petUpdater.changeFood(petFood.getCapacity());
								foodNumLabel.setText(String.valueOf(petUpdater.getFood()));
							}else{
								DialogChooseCallback callback = new DialogChooseCallback() {
									
									@Override
									public void callback(boolean isRight) {

										HashMap<String, String> map = new HashMap<String, String>();
										if(isRight){
											map.put("Action", "Accept");
											BaseScene.OnSceneBackListener gridSceneBackListener = new BaseScene.OnSceneBackListener() {
												
												@Override
												public boolean onSceneBack() {
													gridViewBuilder.outGridView();
													act.backTransitionAnimation();
													return true;
												}
											};
											AtmLayer atmLayer = new AtmLayer(act, 0);
											atmLayer.setOnSceneBackListener(gridSceneBackListener);
											BaseScene scene = new BaseScene(atmLayer);
											Director.getInstance().pushScene(scene);
										}else{
											map.put("Action", "Cancel");
										}
										FlurryAgent.logEvent("Conversion - User of Coins", map);
									}
								};
								act.showChooseDialog("", getString(R.string.purchase_coin_failed),
										getString(R.string.cancel), getString(R.string.get_more), callback);
							}
						}
					}
				};
				String content = getString(R.string.pet_food_buy);
				String foodContent = StringUtils.replaceString(content, new String[]{String.valueOf(petFood.getCapacity()),String.valueOf(petFood.getPrice())});		
				act.showChooseDialog("", foodContent, getString(R.string.cancel), getString(R.string.buy), callback);
				break;
			}
			case 2:
				// Toys need an owned pet. Confirming the no-pet dialog switches to the pets tab
				// through the same listener and highlights it.
				if(petUpdater.getPet() == null){
					DialogChooseCallback noPetCallback = new DialogChooseCallback() {
						@Override
						public void callback(boolean isRight) {
							isBuyDialog = false;
							if(isRight){
								toggleBarLayer.getItemClickListener().onItemClickListener(0);
								toggleBarLayer.setSelectButton(0);
							}
						}
					};
					act.showChooseDialog("", getString(R.string.no_pet_play), getString(R.string.no), getString(R.string.ok), noPetCallback);
				}else {
					// When petUpdater.isSpca is set, no toy is sold. Instead the dialog asks for a
					// cash amount based on the current pet's level, and paying it sets that same
					// pet again through petUpdater.setPet. The outcome is logged as Paid or Not
					// Paid.
					if(petUpdater.isSpca){
						final Pet pet = petUpdater.getPet();
						final int cashNum = Pet.getSpcaCash(pet.getLevel());
						DialogChooseCallback spcaCallback = new DialogChooseCallback() {
							@Override
							public void callback(boolean isRight) {
								HashMap<String, String> map = new HashMap<String, String>();
								isBuyDialog = false;
								if(isRight){
									if(act.getStatusBarUpdater().changeCash(-cashNum)){
										map.put("Action", "Paid");
										petUpdater.setPet(pet);
										HashMap<String, String> cashMap = new HashMap<String, String>();
										cashMap.put("Type", "Pet - SPCA");
										FlurryAgent.logEvent("Revenue - User uses Premium Currency", cashMap);
									}else {
										map.put("Action", "Not Paid");
										DialogChooseCallback callback = new DialogChooseCallback() {
											
											@Override
											public void callback(boolean isRight) {
	
												HashMap<String, String> map = new HashMap<String, String>();
												if(isRight){
													map.put("Action", "Accept");
													BaseScene.OnSceneBackListener gridSceneBackListener = new BaseScene.OnSceneBackListener() {
														
														@Override
														public boolean onSceneBack() {
															act.getGridViewBuilder().outGridView();
															act.backTransitionAnimation();
															return true;
														}
													};
													AtmLayer atmLayer = new AtmLayer(act, 0);
													atmLayer.setOnSceneBackListener(gridSceneBackListener);
													BaseScene scene = new BaseScene(atmLayer);
													Director.getInstance().pushScene(scene);
												}else{
													map.put("Action", "Cancel");
												}
												FlurryAgent.logEvent("Conversion - User of Cash", map);
											}
										};
										act.showChooseDialog("", act.getString(R.string.purchase_cash_failed), 
												act.getString(R.string.cancel), act.getString(R.string.get_more), callback);
									}
								}else {
									map.put("Action", "Not Paid");
								}
								FlurryAgent.logEvent("Pet - Pet SPCA", map);
							}
						};
						String content = act.getString(R.string.pet_spca);
						String spcaContent = StringUtils.replaceString(content, new String[]{String.valueOf(cashNum)});		
						act.showChooseDialog("", spcaContent, act.getString(R.string.no), act.getString(R.string.yes), spcaCallback);					
					}else {
						// Toys are priced in cash, not gold. A successful purchase adds the toy's
						// happy value to the love points and shows a confirmation naming the toy.
						final PetItem petToy = App.petToyList.get(select);
						DialogChooseCallback toyCallback = new DialogChooseCallback() {	
							@Override
							public void callback(boolean isRight) {
								isBuyDialog = false;
								if(isRight){
									if (statusBarUpdater.changeCash(-petToy.getPrice())) {
										petUpdater.changeLovePoint(petToy.getHappy());
										String content = getString(R.string.pet_toys_bought);
										String toyBuy = StringUtils.replaceString(content, new String[]{petToy.getName()});
										act.showConfirmDialog("", toyBuy, getString(R.string.ok), null);
										
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("Toy Name", petToy.getName());
										FlurryAgent.logEvent("Pet - Pet Toy Bought", map);
										
										HashMap<String, String> cashMap = new HashMap<String, String>();
										cashMap.put("Type", "Pet - Toy");
										FlurryAgent.logEvent("Revenue - User uses Premium Currency", cashMap);
									}else{
										DialogChooseCallback callback = new DialogChooseCallback() {
											
											@Override
											public void callback(boolean isRight) {

												HashMap<String, String> map = new HashMap<String, String>();
												if(isRight){
													map.put("Action", "Accept");
													BaseScene.OnSceneBackListener gridSceneBackListener = new BaseScene.OnSceneBackListener() {
														
														@Override
														public boolean onSceneBack() {
															gridViewBuilder.outGridView();
															act.backTransitionAnimation();
															return true;
														}
													};
													AtmLayer atmLayer = new AtmLayer(act, 0);
													atmLayer.setOnSceneBackListener(gridSceneBackListener);
													BaseScene scene = new BaseScene(atmLayer);
													Director.getInstance().pushScene(scene);
												}else{
													map.put("Action", "Cancel");
												}
												FlurryAgent.logEvent("Conversion - User of Cash", map);
											}
										};
										act.showChooseDialog("", getString(R.string.purchase_cash_failed),
												getString(R.string.cancel), getString(R.string.get_more), callback);
									}
								}
							}
						};
						String content = getString(R.string.pet_toys_buy);
						// The prompt's placeholders are filled in order with the happy value, the
						// toy name and the price.
						String toysReplace = StringUtils.replaceString(content, new String[]{String.valueOf(petToy.getHappy()), petToy.getName(),String.valueOf(petToy.getPrice())});
						act.showChooseDialog("", toysReplace, getString(R.string.cancel), getString(R.string.buy), toyCallback);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Makes the bought pet the player's own: the large sprite shows its image and petUpdater
	 * records it.
	 */
	private void setPet(Pet pet){
		Texture2D tex = (Texture2D) Texture2D.makePNG(getPath("pet",pet.getImg(),false)).autoRelease();
		petSprite.setTexture(tex);
		petUpdater.setPet(pet);
	}
			
	/**
	 * Builds an asset path. For example ("pet", "x", false) gives "pet" + separator + "x.png", and
	 * ("pet", "x", true) gives "pet" + Global.ICON + separator + "x_icon.png".
	 */
	private String getPath(String directory, String petName,boolean isIcon) {
		StringBuffer sb = new StringBuffer();
		sb.append(directory);
		if(isIcon){
			sb.append(Global.ICON);
		}
		sb.append(File.separator).append(petName);
		if(isIcon){
			sb.append("_icon");
		}
		sb.append(".png");
		return sb.toString();
	}
	
	/**
	 * Lays the pets out in one column at x 150, with y = 590 - i*220: three pets sit at 590, 370
	 * and 150. Each button is tagged with its slot and has its gold price 105 below it. Already
	 * sold slots get the overlay at z 1.
	 */
	private Layer createPetLayer(){
		Layer petLayer = createGridLayer();
		int startY = 590;
		int interval = 220;
		float x = 150;
		petButtons = new Button[pets.length];
		petSoldSprites = new Sprite[pets.length];
		petCoinLabels = new Label[pets.length];
		for (int i = 0; i < pets.length; i++) {
			Pet pet = pets[i];
			int y = startY - i*interval;
			Texture2D tex = Texture2D.makePNG(
					getPath("pet",
					pet.getImg(),true));
			Sprite sprite = Sprite.make(tex);
			Button button = Button.make(sprite, sprite, null, null, 
					new TargetSelector(this, "onButtonClicked(int)", new Object[]{i}));
			petButtons[i] = button;
			button.setScale(1.6f);
			button.setPosition(x, y);
			petLayer.addChild(button,0,i);
			
			float my = y - (75+30);
			Sprite coinSprite = Sprite.make(R.drawable.main_gold);
			coinSprite.setScale(0.7f);
			coinSprite.setPosition(x - 20f, my);
			petLayer.addChild(coinSprite);

			Label coinLabel = Label.make(String.valueOf(Pet.getPetCast(pet.getLevel())), 20);
			coinLabel.setPosition(20+x, my);
			petLayer.addChild(coinLabel);
			petCoinLabels[i] = coinLabel;
			if(pet.isBuy()){
				Sprite soldoutSprite = Sprite.make(R.drawable.soldout);
				soldoutSprite.setScale(1.28889f);
				soldoutSprite.setPosition(x, y);
				petLayer.addChild(soldoutSprite,1);
				petSoldSprites[i] = soldoutSprite;
			}
		}
		petLayer.autoRelease();
		return petLayer;
	}
	
	/**
	 * Two columns at x 82 and 224, with rows at y = 625 - row*172. The loop runs size/2 + 1 rows
	 * and stops at the last item: 5 items give 3 rows with one item in the last, and 4 items give
	 * a third row with nothing in it.
	 */
	private Layer createFoodLayer(){
		ArrayList<PetItem> petFoodList = App.petFoodList;
		Layer foodLayer = createGridLayer();
		
		int startX = 82;
		int startY = 625;
		int intervalX = 142;
		int intervalY = 172;
		
		for (int i = 0; i < petFoodList.size() / 2 + 1; i++) {
			float y = startY - i*intervalY;
			for (int j = 0; j < 2; j++) {
				float x = startX+intervalX*j;
				int index = i*2+j;
				if(index >= petFoodList.size()){
					break;
				}
				PetItem petItem = petFoodList.get(index);
				
				Texture2D tex = Texture2D.makePNG(
						getPath("pet_food",
						petItem.getImage(),true));
				Sprite sprite = Sprite.make(tex);
				Button button = Button.make(sprite, sprite, null, null, 
						new TargetSelector(this, "onButtonClicked(int)", new Object[]{index}));
				button.setPosition(x, y);
				foodLayer.addChild(button,0,index);
					
				float my = y - 85f;
				Sprite coinSprite = Sprite.make(R.drawable.main_gold);
				coinSprite.setScale(0.7f);
				coinSprite.setPosition(x - 20f, my);
				foodLayer.addChild(coinSprite);
				
				Label coinLabel = Label.make(String.valueOf(petItem.getPrice()), 20);
				coinLabel.setPosition(20+x, my);
				foodLayer.addChild(coinLabel);
			}
		}
		// Remaining-food count shown at the bottom of the grid; foodNumLabel is what food
		// purchases update.
		Sprite numSprite = Sprite.make(R.drawable.pet_foods_remain);
		numSprite.setPosition(153, 105);
		foodLayer.addChild(numSprite);
		foodNumLabel = Label.make(String.valueOf(petUpdater.getFood()), 30);
		foodNumLabel.setPosition(200, 80);
		foodLayer.addChild(foodNumLabel);
		return foodLayer;
	}
	
	/**
	 * Uses the same two-column grid as the food tab, with cash icons instead of gold. It has no
	 * remaining-count row.
	 */
	private Layer createToyLayer(){
		ArrayList<PetItem> petToyList = App.petToyList;
		Layer toyLayer = createGridLayer();
		
		int startX = 82;
		int startY = 625;
		int intervalX = 142;
		int intervalY = 172;
		
		for (int i = 0; i < petToyList.size() / 2 + 1; i++) {
			float y = startY - i*intervalY;
			for (int j = 0; j < 2; j++) {
				float x = startX+intervalX*j;
				int index = i*2+j;
				if(index >= petToyList.size()){
					break;
				}
				PetItem petItem = petToyList.get(i*2+j);
				
				Texture2D tex = Texture2D.makePNG(
						getPath("pet_toy",
						petItem.getImage(),true));
				Sprite sprite = Sprite.make(tex);
				Button button = Button.make(sprite, sprite, null, null, 
						new TargetSelector(this, "onButtonClicked(int)", new Object[]{index}));
				button.setPosition(x, y);
				toyLayer.addChild(button,0,index);
					
				float my = y - 85f;
				Sprite coinSprite = Sprite.make(R.drawable.main_cash);
				coinSprite.setScale(0.7f);
				coinSprite.setPosition(x - 20f, my);
				toyLayer.addChild(coinSprite);
				
				Label coinLabel = Label.make(String.valueOf(petItem.getPrice()), 20);
				coinLabel.setPosition(20+x, my);
				toyLayer.addChild(coinLabel);
			}
		}
		return toyLayer;
	}
	
	/**
	 * Shared panel for every tab: bottom-left anchored at the offset-adjusted (340, 117.75), sized
	 * GRID_WIDTH by GRID_HEIGHT, with its background centred and stretched vertically.
	 */
	private Layer createGridLayer(){
		Layer layer = Layer.make();
		layer.setAnchor(0, 0);
		PositionOffset.setPos(layer, 340, 117.75f);
		layer.setContentSize(GRID_WIDTH, GRID_HEIGHT);
		
		Sprite gridBgSprite = Sprite.make(R.drawable.menu_contentview);
		gridBgSprite.setScaleY(GRID_SCALE);
		gridBgSprite.setPosition(GRID_WIDTH/2, GRID_HEIGHT/2);
		layer.addChild(gridBgSprite);
		
		return layer;
	}
	
	@Override
	public void onBackClick() {
		// Stops the countdown thread before the sounds are recycled and the layer leaves.
		setRefreshTimeVisible(false);
		puppySound.recycle();
		kittenSound.recycle();
		bunnySound.recycle();
		super.onBackClick();
	}
	
	/**
	 * This is synchronized because both the refresh thread's posts and the UI thread can call it,
	 * and it may replace pets and rewrite the pet buttons.
	 */
	private synchronized String getTimeString(){
		// Remaining time until the next restock, counted from the last refresh time plus
		// PetUpdater.PET_REFRESH.
		long interval = petUpdater.getPetRefreshTime() + PetUpdater.PET_REFRESH - System.currentTimeMillis();
		String timeString;
		// On expiry, if petUpdater allows a refresh, new pets are rolled and the pet tab's
		// existing buttons, sold overlays and prices are updated in place. The stock is then saved
		// and the text recomputed by calling this method again.
		if(interval <= 0 && petUpdater.isRefreshPet()){
			pets = Pet.getRandomPets(statusBarUpdater.getVip());
			// The arrays exist only after the pets tab has been built; otherwise only the stock is
			// replaced.
			if(petButtons != null){
				for (int i = 0; i < pets.length; i++) {
					Pet pet = pets[i];
					Button button = petButtons[i];
					Texture2D tex = Texture2D.makePNG(
							getPath("pet",
							pet.getImg(),true));
					
					button.setTexture(tex, null, null, null);
					Sprite soldSprite = petSoldSprites[i];
					if(soldSprite != null){
						gridLayer.removeChild(soldSprite,false);
					}
					petCoinLabels[i].setText(String.valueOf(Pet.getPetCast(pet.getLevel())));
				}
			}
			petUpdater.setStorePets(pets);
			timeString = getTimeString();
		}else {
			StringBuffer sb = new StringBuffer();
			// Each field is zero-padded to two digits, so hour 1, minute 5 and second 9 print as
			// "01:05:09". Hours of 100 or more print in full.
			int hour = (int) (interval / Global.HOUR_TIME);
			int minute = (int) (interval % Global.HOUR_TIME / Global.MINUTE_TIME);
			int second = (int) (interval % Global.MINUTE_TIME / Global.SECOND_TIME);
			if(hour < 10){
				sb.append(0);
			}
			sb.append(hour);
			sb.append(":");
			if(minute < 10){
				sb.append(0);
			}
			sb.append(minute);
			sb.append(":");
			if(second < 10){
				sb.append(0);
			}
			sb.append(second);
			timeString = sb.toString();
		}
		return timeString;
	}
	
	/**
	 * Runs only while the pets tab is shown; setRefreshTimeVisible creates and stops it.
	 */
	class PetRefreshThread extends Thread{
		
		/**
		 * Volatile so that the UI thread's write in setRefreshTimeVisible is seen by this loop.
		 */
		public volatile boolean isRun = true;
		
		public void run() {
			while (isRun) {
				// This refreshes the countdown label once per second until isRun is cleared by
				// setRefreshTimeVisible(false). The label and a restock are done on the GL thread,
				// where the taps that read the pets run.
				Director.getInstance().runOnGLThread(new Runnable() {
					public void run() {
						petRefreshTimeLabel.setText(getTimeString());
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt only prints the trace; the loop keeps running until isRun is
					// cleared.
					e.printStackTrace();
				}
			}
		}
	}
}
