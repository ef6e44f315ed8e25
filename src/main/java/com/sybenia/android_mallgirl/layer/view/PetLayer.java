/*
 * Builds and refreshes the pet-care screen: a love-level bar with point count and level icon, the
 * food count, the pet image, a store button and three care buttons (feed, play, toys). The
 * constructor reads its data from the activity's PetUpdater and registers the layer with it, and
 * the invalidate methods re-read that updater to refresh the matching widgets. Feed and play stay
 * disabled until the LoveLevel interval has passed since the last feed or play time. While a
 * button waits, a TimeUpdaterThread counts down on its label and calls invalidateButtonStatus when
 * the wait ends. Button handlers push store or play scenes, and onBackClick stops the countdown
 * threads and unregisters from the updater.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.os.Debug;
import android.util.Log;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.LoveLevel;
import com.sybenia.android_mallgirl.layer.PetUpdater;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.ProgressTimer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;

/**
 * 饲养场景
 */
public class PetLayer extends ViewLayer {
	
	/**
	 * Love-level icons indexed by getLlevel; index 0 also serves as the super-level icon in
	 * invalidateLove.
	 */
	public static int[] PET_LOVE_LEVELS = {R.drawable.happiness, R.drawable.level1, R.drawable.level2, R.drawable.level3};
	
	/**
	 * Milliseconds in an hour (3,600,000) and a minute (60,000); TimeUpdaterThread splits the
	 * remaining wait with them and sleeps MIN between updates.
	 */
	public int HOUR = 60*60*1000;
	
	public int MIN = 60*1000;
	
	/**
	 * 饲养按钮
	 */
	public int[] PET_BUTTON_RESOUCES = {
			R.drawable.pet_food,
		    R.drawable.pet_play,
			R.drawable.pet_toys,
			};
	
	/**
	 * 禁用的饲养按钮（玩具按钮没有禁用图片）
	 */
	public int[] PET_BUTTON_DISABLE_RESOUCES = {
												 R.drawable.pet_food_d,
												 R.drawable.pet_play_d,
												 0
												};
	
	/**
	 * 爱情等级
	 */
	private LoveLevel loveLevel;
	
	/**
	 * 饲养背景
	 */
	private Texture2D bgTex;
	
	/**
	 * 爱情等级进度
	 */
	private ProgressTimer lovePointTimerProgress;
	
	/**
	 * 爱情点数
	 */
	private Label lovelPonintLabel;
	
	/**
	 * 爱情等级图标
	 */
	private Sprite loveSprite;
	
	/**
	 * 食物数量
	 */
	private Label foodLabel;
	
	/**
	 * 喂食按钮和玩耍按钮
	 */
	private Button[] buttons = new Button[2];
	
	/**
	 * 按钮的时间提示
	 */
	private Label[] timeLabels = new Label[2];
	
	/**
	 * 按钮倒计时线程对象
	 */
	private TimeUpdaterThread[] timeUpdaterThreads = new TimeUpdaterThread[2];
	
	/**
	 * Shows the pet image and, like storeButton, calls onStoreClick; it is enabled only while the
	 * image is pet_default.
	 */
	private Button petButton = null; 
	
	/**
	 * Created lazily by invalidatePetSpca at the same position as petButton and drawn above it.
	 */
	private Button petSPCA = null; 
	
	private PetUpdater petUpdater;

	/** 
	 * 构造函数
	 */
	public PetLayer(BaseActivity act) {
		super(act);
		petUpdater = act.getPetUpdater();
		// The layer is registered before the widgets below exist, which is why invalidateLove
		// returns early while its progress bar or label is still null; onBackClick undoes the
		// registration.
		petUpdater.registerPetLayer(this);
		
		loveLevel = petUpdater.getLoveLevel();
		
		//背景图片
		bgTex = (Texture2D) Texture2D.makeJPG(R.drawable.pet_bg).autoRelease(); 
		// bgTex is kept in a field so onBackClick can remove it from the TextureManager.
		act.addBaseLayer(this, bgTex);
		
		//返回按钮
		Button backButton = Button.make(
				R.drawable.back_button, 
				0, 
				this, 
				"onBackClick");
		PositionOffset.setPos(backButton, 60, 55);
		addChild(backButton);
		
		//饲养说明框
		Sprite bgSprite = Sprite.make(R.drawable.pet_main_dialog);
		PositionOffset.setPos(bgSprite, 320, 490);
		addChild(bgSprite);
		
		float SCALE = 1.0f;
		
		float FONT_SIZE = 35;
		
		float y = 817;
		
		float x = 200; 
		
		//爱情等级进度
		Sprite progressSprite = Sprite.make(R.drawable.petfill_bg);
		PositionOffset.setPos(progressSprite, x, y);
		progressSprite.setScale(SCALE);
		addChild(progressSprite);
		lovePointTimerProgress = ProgressTimer.make(R.drawable.petfill);
		lovePointTimerProgress.setStyle(3);
		// Percent of the points needed for the next level, e.g. 30 points of 120 required gives
		// 30*100/120 = 25.
		lovePointTimerProgress.setPercentage(petUpdater.getLovePoint()*100/loveLevel.getRequirePoints());
		PositionOffset.setPos(lovePointTimerProgress, x, y);
		lovePointTimerProgress.setScale(SCALE);
		addChild(lovePointTimerProgress);
		lovelPonintLabel = Label.make(new StringBuilder().append(petUpdater.getLovePoint()).append("/").append(loveLevel.getRequirePoints()).toString(), FONT_SIZE);
		lovelPonintLabel.setColor(Global.textColor);
		PositionOffset.setPos(lovelPonintLabel, x, y);
		addChild(lovelPonintLabel);
		
		// Picks the icon by level index only; the invalidateLove call at the end of the
		// constructor applies the super-level rule.
		loveSprite = Sprite.make(PET_LOVE_LEVELS[petUpdater.getLlevel()]);
		PositionOffset.setPos(loveSprite, x-108, y);
		loveSprite.setScale(SCALE);
		addChild(loveSprite);
		
		//点心数量
		x = 470;
		Sprite foodSprite = Sprite.make(R.drawable.food_icon);
		PositionOffset.setPos(foodSprite, x, y);
		addChild(foodSprite);
		foodLabel = Label.make(String.valueOf(petUpdater.getFood()), FONT_SIZE);
		foodLabel.setColor(Global.textColor);
		PositionOffset.setPos(foodLabel, x+70, y);
		addChild(foodLabel);
		
		//主题
		String img = petUpdater.getPetImg();
		
		StringBuffer sb = new StringBuffer();
		// Builds pet/<img>.png with the platform separator; invalidatePet builds the same path.
		sb.append("pet").append(File.separator).append(img).append(".png");
		String path = sb.toString();
		
		Texture2D petTex = (Texture2D) Texture2D.makePNG(path).autoRelease();
		
		Sprite petSprite = Sprite.make(petTex);
		
		
		petButton = Button.make(
				petSprite, 
				null, null, null,
				this, 
				"onStoreClick");
		
		
		// Only the default pet image keeps the button clickable; invalidatePet applies the same
		// rule on refresh.
		if(!img.equals("pet_default")) {
			petButton.setEnabled(false);
		}
		
		PositionOffset.setPos(petButton, 170, 520);
		addChild(petButton);
		
		//商店按钮
		Button storeButton = Button.make(
				R.drawable.pet_store, 
				0, 
				this, 
				"onStoreClick");
		PositionOffset.setPos(storeButton, 450, 520);
		addChild(storeButton);
		
		
		x = 130;
		y = 210;
		int interval = 190; 

		//饲养按钮
		for (int i = 0; i < PET_BUTTON_RESOUCES.length; i++) {
			// Each button passes its index to onButtonClicked, so 0 feeds, 1 plays and 2 opens
			// toys; the toys entry has 0 as its disabled image.
			Button button = Button.make(
					PET_BUTTON_RESOUCES[i],
					0, 
					PET_BUTTON_DISABLE_RESOUCES[i], 
					0, 
					new TargetSelector(this, "onButtonClicked(int)", new Object[] {i}
					));
			PositionOffset.setPos(button, i*interval+x, y);
			addChild(button);
			
			// Only feed and play get a countdown label and a slot in buttons and timeLabels, so
			// invalidateButtonStatus never disables the toys button.
			if(i < 2) {
				// Initial text; invalidateButtonStatus below either hides this label or starts a
				// thread whose first update overwrites it.
				Label timeLabel = Label.make("2hr 58min", 20);
				PositionOffset.setPos(timeLabel, i*interval+x, 70+y);
				addChild(timeLabel);
				buttons[i] = button;
				timeLabels[i] = timeLabel;
			}
		}
		
		// Needs buttons and timeLabels filled by the loop above.
		invalidateButtonStatus();
		
		autoRelease(true);
		
		invalidatePetSpca();
		
		// Refreshes loveLevel and sets the icon with the super-level check that the setup above
		// skipped.
		invalidateLove();
		
	}
	
	
	/**
	 * 更改饲养按钮状态和定时器时间
	 */
	public void invalidateButtonStatus() {
		long feedTime = petUpdater.getFeedTime(); 
		long playTime = petUpdater.getPlayTime();
		
		// Time since the last feed; e.g. fed 1,000,000 ms ago with a 10,800,000 ms feed interval,
		// the button stays disabled and a countdown thread starts.
		long interval = System.currentTimeMillis() - feedTime;
		
		if(interval >= loveLevel.getFeedInterval()) {
			buttons[0].setEnabled(true);
			timeLabels[0].setVisible(false);
		}
		else {
			buttons[0].setEnabled(false);
			timeLabels[0].setVisible(true);
			// The thread refreshes the label once a minute and calls back here when the interval
			// ends. A thread still counting is stopped first, so one runs per button.
			if(timeUpdaterThreads[0] != null) timeUpdaterThreads[0].isUpdate = false;
			timeUpdaterThreads[0] = new TimeUpdaterThread(
					timeLabels[0], 
					feedTime,
					loveLevel.getFeedInterval());
			timeUpdaterThreads[0].start();
		}
		
		 interval = System.currentTimeMillis() - playTime;
		if(interval >= loveLevel.getPlayInterval()) {
			buttons[1].setEnabled(true);
			timeLabels[1].setVisible(false);
		}
		else {
			buttons[1].setEnabled(false);
			timeLabels[1].setVisible(true);
			if(timeUpdaterThreads[1] != null) timeUpdaterThreads[1].isUpdate = false;
			timeUpdaterThreads[1] = new TimeUpdaterThread(
					timeLabels[1], 
					playTime,
					loveLevel.getPlayInterval());
			timeUpdaterThreads[1].start();
		}
	}
	
	/**
	 * 更新爱心等级
	 */
	public synchronized void invalidateLove() {
		// loveLevel is re-read even when the widgets are not built yet, so later interval checks
		// use the current level.
		loveLevel = petUpdater.getLoveLevel(); 
		if(lovePointTimerProgress == null || lovelPonintLabel == null) {
			return;
		}
		lovePointTimerProgress.setPercentage(petUpdater.getLovePoint()*100/loveLevel.getRequirePoints());
		lovelPonintLabel.setText(new StringBuilder().append(petUpdater.getLovePoint()).append("/").append(loveLevel.getRequirePoints()).toString());
		
		int resId; 
		// The super level overrides the numeric level and shows the first icon.
		if(petUpdater.isPetSuperLevel) {
			resId = PET_LOVE_LEVELS[0];
		}
		else {
			resId = PET_LOVE_LEVELS[petUpdater.getLlevel()];
		}
		// A new texture is made on each call and autoreleased once the sprite takes it.
		Texture2D tex = Texture2D.makePNG(resId);
		tex.autoRelease();
		loveSprite.setTexture(tex);
	}
	
	/**
	 * 刷新主体
	 */
	public void invalidatePet() {
		String img = petUpdater.getPetImg(); 
		StringBuffer sb = new StringBuffer();
		sb.append("pet").append(File.separator).append(img).append(".png");
		String path = sb.toString();
		Texture2D petTex = (Texture2D) Texture2D.makePNG(path).autoRelease();
		petButton.setTexture(petTex, null, null , null);
		
		// Re-enables the button when the image returns to pet_default, since the constructor only
		// ever disables it.
		if(!img.equals("pet_default")) {
			petButton.setEnabled(false);
		}
		else {
			petButton.setEnabled(true);
		}
 
	}
	
	public synchronized void invalidatePetSpca() {
		// Without a pet, the special-event button is neither created nor hidden.
		if(petUpdater.getPet() == null) {
			return;
		}
		if(petUpdater.isSpca) {
			if(petSPCA == null) {
				petSPCA = Button.make(
						R.drawable.spca, 
						0, 
						this, 
						"spcaClick");
				PositionOffset.setPos(petSPCA, 170, 520);
				
				// Z-order 1 places it above petButton, which shares its position.
				addChild(petSPCA ,1);
			}
			else {
				petSPCA.setVisible(true);
			}
		}
		else {
			if(petSPCA != null) {
				petSPCA.setVisible(false);
			}
		}
	}
	
	/**
	 * 更新食物
	 */
	public  void invalidateFood() {
		foodLabel.setText(String.valueOf(petUpdater.getFood()));
	}
	
	
	
	//饲养按钮点击事件
	public void onButtonClicked(int id) {
		
		act.getSettingUpdater().playButtonSound();
		
		// While a pet is in the special-event state, every care button only shows that dialog.
		if(petUpdater.getPet() != null && petUpdater.isSpca) {
			petUpdater.showSpcaDialog(true);
			return;
		}
		
		// One listener shared by every scene pushed below; on back it plays the activity's back
		// transition and returns true.
		BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {
			
			@Override
			public boolean onSceneBack() {
				act.backTransitionAnimation();
				return true;
			}
		};
		
		switch (id) {
		//喂食
		case 0: { 
			// No pet: confirming the dialog opens the store with argument 0, the same as
			// onStoreClick.
			if(petUpdater.getPet() == null) {
				DialogChooseCallback callback = new DialogChooseCallback() {
					
					@Override
					public void callback(boolean isRight) {
						if(isRight) {
							PetStoreLayer petStoreLayer = new PetStoreLayer(act, 0);
							petStoreLayer.setOnSceneBackListener(onSceneBackListener);
							BaseScene scene = new BaseScene(petStoreLayer);
							Director.getInstance().pushScene(scene);
						}
						
					}
				};
				act.showChooseDialog("", getString(R.string.no_pet_feed), getString(R.string.no), getString(R.string.ok), callback);
				return;
			}
			
			// changeFood(-1) returning true means one food item was taken; the stored feed time is
			// what invalidateButtonStatus measures the feed interval from, and one love point is
			// added.
			if(petUpdater.changeFood(-1)) {
				//可以提供食物
				petUpdater.setFeedTime(System.currentTimeMillis());
				petUpdater.changeLovePoint(1);
				act.showConfirmDialog("", getString(R.string.pet_feed_done), getString(R.string.ok), null);
			}
			else {
				// Out of food: confirming opens the store with argument 1 instead.
				DialogChooseCallback callback = new DialogChooseCallback() {
					
					@Override
					public void callback(boolean isRight) {
						if(isRight) {
							PetStoreLayer petStoreLayer = new PetStoreLayer(act, 1);
							petStoreLayer.setOnSceneBackListener(onSceneBackListener);
							BaseScene scene = new BaseScene(petStoreLayer);
							Director.getInstance().pushScene(scene);
						}
						
					}
				};
				act.showChooseDialog("", getString(R.string.no_pet_food), getString(R.string.no), getString(R.string.ok), callback);

			}
		}
		break;
		
		//玩耍
		case 1: {
			if(petUpdater.getPet() == null) {
				DialogChooseCallback callback = new DialogChooseCallback() {
					
					@Override
					public void callback(boolean isRight) {
						if(isRight) {
							PetStoreLayer petStoreLayer = new PetStoreLayer(act, 0);
							petStoreLayer.setOnSceneBackListener(onSceneBackListener);
							BaseScene scene = new BaseScene(petStoreLayer);
							Director.getInstance().pushScene(scene);
						}
						
					}
				};
				act.showChooseDialog("", getString(R.string.no_pet_play), getString(R.string.no), getString(R.string.ok), callback);
				return;
			}
			// With a pet, play opens its own scene rather than the store.
			PetPlayLayer petPlayLayer = new PetPlayLayer(act);
			petPlayLayer.setOnSceneBackListener(onSceneBackListener);
			BaseScene scene = new BaseScene(petPlayLayer);
			Director.getInstance().pushScene(scene);
		}
			break;
			
			//玩具
		case 2: {
			if(petUpdater.getPet() == null) {
				DialogChooseCallback callback = new DialogChooseCallback() {
					
					@Override
					public void callback(boolean isRight) {
						if(isRight) {
							PetStoreLayer petStoreLayer = new PetStoreLayer(act, 0);
							petStoreLayer.setOnSceneBackListener(onSceneBackListener);
							BaseScene scene = new BaseScene(petStoreLayer);
							Director.getInstance().pushScene(scene);
						}
						
					}
				};
				act.showChooseDialog("", getString(R.string.no_pet_play), getString(R.string.no), getString(R.string.ok), callback);
				return;
			}
			// With a pet, toys opens the store with argument 2.
			PetStoreLayer petStoreLayer = new PetStoreLayer(act, 2);
			petStoreLayer.setOnSceneBackListener(onSceneBackListener);
			BaseScene scene = new BaseScene(petStoreLayer);
			Director.getInstance().pushScene(scene);
		}
			break;

		default:
			break;
		}
	}
	
	public void onStoreClick() {
		
		act.getSettingUpdater().playButtonSound();
		
		BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {
			
			@Override
			public boolean onSceneBack() {
				act.backTransitionAnimation();
				return true;
			}
		};
		// Reached from both storeButton and petButton.
		PetStoreLayer petStoreLayer = new PetStoreLayer(act, 0);
		petStoreLayer.setOnSceneBackListener(onSceneBackListener);
		BaseScene scene = new BaseScene(petStoreLayer);
		Director.getInstance().pushScene(scene);
	}
	
	/**
	 * 特殊事件
	 */
	public void spcaClick() {
		// Same dialog that the care buttons show while the pet is in the special-event state.
		petUpdater.showSpcaDialog(true);
	}
	
	
	@Override
	public void onBackClick() {
		// Drops the background texture made in the constructor before leaving.
		TextureManager.getInstance().removeTexture(bgTex, false);
		
		
		Log.e("----------------->", String.valueOf(Debug.getNativeHeapAllocatedSize()));
		Log.e("----------------->", String.valueOf(Debug.getNativeHeapFreeSize()));
		Log.e("----------------->", String.valueOf(Debug.getNativeHeapSize()));
		// Clearing each flag ends that thread at its next loop check, which comes after its
		// current sleep of up to a minute.
		for (int i = 0; i < timeUpdaterThreads.length; i++) {
			if(timeUpdaterThreads[i] != null) {
				timeUpdaterThreads[i].isUpdate = false;
			}
		}
		// After this the updater no longer holds this layer.
		petUpdater.unRegisterPetLayer();
		super.onBackClick();
	}
	
	/**
	 * 倒计时线程
	 *
	 */
	class TimeUpdaterThread extends Thread {
		/**
		 * Volatile so a write from the UI thread or invalidateButtonStatus is seen by run's loop.
		 */
		public volatile boolean isUpdate = true;
		
		private Label timeLabel;
		
		private long time;
		
		private long limitTime;
		
		
		
		/**
		 * 
		 * @param timeLabel
		 * @param time 开始时间
		 * @param limitTime 间隔时间
		 */
		public TimeUpdaterThread(Label timeLabel, long time, int limitTime) {
			super();
			this.timeLabel = timeLabel;
			this.time = time;
			// limitTime arrives as an int and is widened to long for the subtraction in
			// updateTime.
			this.limitTime = limitTime;
		}

		@Override
		public void run() {
			// Cleared either by updateTime when time is up or by onBackClick.
			while (isUpdate) {
				// The label is updated at once and then once per MIN milliseconds.
				updateTime();
				try {
					Thread.sleep(MIN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		private synchronized void updateTime() {
			long interval = System.currentTimeMillis()-time;
			// When the wait is over, the thread clears its own flag so run exits.
			// invalidateButtonStatus then re-checks both buttons, enabling this one; if the other
			// button is still waiting, it stops that button's thread and starts a fresh one.
			if(interval >= limitTime) {
				isUpdate = false;
				invalidateButtonStatus();
				return;
			}
			
			interval = limitTime-interval;
			// E.g. 10,680,000 ms remaining gives 10,680,000/3,600,000 = 2 hours, and the 3,480,000
			// ms remainder /60,000 = 58 minutes, so the label shows "2hr 58min".
			int hr = (int) (interval/HOUR);
			int min = (int) (interval%HOUR/MIN);
			
			StringBuffer sb = new StringBuffer();
			sb.append(hr).append("hr ").append(min).append("min");
			
			timeLabel.setText(sb.toString());
		}
	}
}
