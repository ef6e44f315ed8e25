/*
 * Keeps a virtual pet's state (food, love points, love level, timestamps and three store slots) in
 * SharedPreferences, mirrors it in fields, and pushes changes to an optional PetLayer, the main
 * layer and the status bar. Love points decay over time: refreshSpca, run on resume and then once
 * a minute by a background thread, turns elapsed time into lost points, drops levels after a
 * waiting period, and at the lowest level marks the pet as spca, which makes it unavailable.
 * Earning points through changeLovePoint raises the level and shows a reward dialog on the UI
 * thread. onResume must run before changePetEffect or setPet, because it fetches the status bar
 * updater, and onPause stops the thread by clearing its flag.
 */
package com.sybenia.android_mallgirl.layer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.MainActivity;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.UserRecord;
import com.sybenia.android_mallgirl.bean.LoveLevel;
import com.sybenia.android_mallgirl.bean.Pet;
import com.sybenia.android_mallgirl.bean.PetEffect;
import com.sybenia.android_mallgirl.layer.view.AtmLayer;
import com.sybenia.android_mallgirl.layer.view.PetLayer;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.wiyun.engine.nodes.Director;

import java.util.HashMap;

public class PetUpdater {
	/**
	 * Preference keys. PET_KIND, PET_LEVEL, PET_IS_BUY and PET_IMG_INDEX are also used with a slot
	 * index appended, such as "petKind0", to store the shop pets apart from the current pet.
	 */
	private final String LOVE_POINT = "lovePoint";
	private final String PET_FOOD = "food";
	private final String LOVE_LEVEL = "llevel";
	private final String PET_IS_BUY = "petIsBuy";
	private final String PET_IMG_INDEX = "petImgIndex";
	public static final String PET_KIND = "petKind";
	public static final String PET_LEVEL = "petLevel";
	private final String FEED_TIME = "feedTime";
	private final String PLAY_TIME = "playTime";
	public static final String PET_REFRESH_TIME = "petRefreshTime";
	private final String PET_LOVE_TIME = "petLoveTime";
	private final String PET_SUPER_LEVEL = "petSuperLevel";
	/**
	 * One minute in milliseconds, the sleep between background refreshSpca passes.
	 */
	public static final int PET_SPCA_REFRESH_INTERVAL = 60000;
    /**
     * One day in milliseconds (24*60*60*1000 = 86,400,000), the period checked by isRefreshPet.
     */
    public static final int PET_REFRESH = 24 * 60 * 60 * 1000;
	/**
	 * Set when love has decayed to zero and the level cannot drop any further. While it is true,
	 * isPetAvailable is false.
	 */
	public boolean isSpca = false;
	private int lovePoint;
	private int food;
	private int llevel;
	private Pet pet;
	private long feedTime;
	private long playTime;
	/**
	 * Time since the spca start, recorded while the waiting period has not yet run out.
	 * clearCoolDownTime adds it to petLoveTime once points are earned again.
	 */
	private long coolDownTime = 0;
	/**
	 * Reference time for decay. Each consumed decay interval moves it forward, so partial
	 * intervals carry over to the next pass.
	 */
	private long petLoveTime;
	private long petRefreshTime;
	private LoveLevel loveLevel;
	private SharedPreferences sp;
	private PetStatusUpdater petStatusUpdater;
	public boolean isPetSuperLevel;
	private BaseActivity act;
	private PetEffect petEffect = null;
	private StatusBarUpdater statusBarUpdater;
	private PetStatusThread petStatusThread = null;
	private MainActivity.MainLayer mainLayer = null;
	private PetLayer petLayer;
	public boolean isShowSpcaDialog = false;
	
	public void registerPetLayer(PetLayer petLayer){
		this.petLayer = petLayer;
	}
	
	public void unRegisterPetLayer(){
		this.petLayer = null;
	}
	
	public PetUpdater(SharedPreferences sp, BaseActivity act) {
		this.sp = sp;
		this.act = act;
		lovePoint = sp.getInt(LOVE_POINT, 0);
		food = sp.getInt(PET_FOOD, 0);
		llevel = sp.getInt(LOVE_LEVEL, 0);
		int petKindId = sp.getInt(PET_KIND, 0);
		// A stored kind of 0 means no pet, so pet stays null.
		if (petKindId != 0) {
			int petLevel = sp.getInt(PET_LEVEL, 0);
			int petImgIndex = sp.getInt(PET_IMG_INDEX, 0);
			pet = new Pet(petKindId, petLevel, petImgIndex);
		}
		isPetSuperLevel = sp.getBoolean(PET_SUPER_LEVEL, false);
		feedTime = sp.getLong(FEED_TIME, 0);
		playTime = sp.getLong(PLAY_TIME, 0);
		// A stored level of 0 reaches the default branch of initLoveLevel and gets the level-1
		// config.
		loveLevel = initLoveLevel(llevel);
		petLoveTime = sp.getLong(PET_LOVE_TIME, 0);
		// The default lies one full period in the past, so the first isRefreshPet call on a fresh
		// install returns true.
		petRefreshTime = sp.getLong(PET_REFRESH_TIME, System.currentTimeMillis() - PET_REFRESH);
		petStatusUpdater = new PetStatusUpdater();
	}

	public void registerMainPet(MainActivity.MainLayer layer){
		this.mainLayer = layer;
		changeMainPet();
	}
	
	/**
	 * statusBarUpdater must already be set by onResume. A missing effect is sent as an all-zero
	 * PetEffect so the bar clears its bonus.
	 */
	public void changePetEffect(){
		if(petEffect == null){
			statusBarUpdater.onPetEffectChange(new PetEffect(0, 0, 0));
		}else{
			statusBarUpdater.onPetEffectChange(petEffect);
		}
		changeMainPet();
	}
	
	private void changeMainPet(){
		if(mainLayer != null){
			if(isPetAvailable()){
				mainLayer.setPet(pet.getImg());
			}else{
				mainLayer.setPet(null);
			}
		}
	}
	
	public boolean isPetAvailable(){
		return (pet != null) && !(isSpca);
	}

	/**
	 * Keeps refreshes on the original daily grid. Example: last refresh 2.5 days ago gives
	 * lostTime 1.5 days, 1.5 % 1 = 0.5 days, so the new refresh time is now minus 0.5 days and the
	 * next refresh comes in 0.5 days. Several missed days still produce a single true.
	 */
	public boolean isRefreshPet() {
		boolean isRefresh = System.currentTimeMillis() - petRefreshTime >= PET_REFRESH;
		if (isRefresh) {
			long lostTime = System.currentTimeMillis() - petRefreshTime
					- PET_REFRESH;
			petRefreshTime = System.currentTimeMillis() - lostTime
					% PET_REFRESH;
			setPetRefreshTime(petRefreshTime);
		}
		return isRefresh;
	}

	/**
	 * A change that would make food negative is undone and nothing is saved. Example: food 3 with
	 * i = -5 gives -2, which reverts to 3 and returns false.
	 */
	public boolean changeFood(int i) {
		food += i;
		if (food >= 0) {
			sp.edit().putInt(PET_FOOD, food).commit();
			if(petLayer != null){
				petLayer.invalidateFood();
			}
			return true;
		} else {
			food -= i;
			return false;
		}
	}

	public boolean changeLovePoint(int i) {
		return petStatusUpdater.changeLovePoint(i);
	}

    /**
     * The dialog is built inside runOnUiThread because changeLovePoint can run on the status
     * thread. Sizes are scaled by App.scale from a 597x740 base layout.
     */
    private void onUpgrade(final int rewardLevel, final int currentLevel){
    	act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final Dialog upgradeDialog = new Dialog(act,
						R.style.DialogTheme);

		        int dialogWidth = (int)(597 * App.scale);
		        int dialogHeight = (int)(740 * App.scale);

				ViewGroup.LayoutParams dialogState = new ViewGroup.LayoutParams(
						dialogWidth, dialogHeight);
				
				View.OnClickListener oklistener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						upgradeDialog.dismiss();
					}
				};
				
				RelativeLayout dialogLayout = new RelativeLayout(act);
				
				View back = new View(act);
				back.setBackgroundResource(R.drawable.level_pop);
				dialogLayout.addView(back, dialogState);
				
				ViewGroup.LayoutParams levelState = new RelativeLayout.LayoutParams(
						(int) (407 * App.scale), (int) (92 * App.scale));
				((RelativeLayout.LayoutParams) levelState)
						.addRule(RelativeLayout.CENTER_HORIZONTAL);
				((RelativeLayout.LayoutParams) levelState).topMargin = (int) (275 * App.scale);
				View levelBack = new View(act);
				levelBack.setBackgroundResource(R.drawable.level_bar);
				dialogLayout.addView(levelBack, levelState);
				
				ViewGroup.LayoutParams okButtonState = new RelativeLayout.LayoutParams(
						(int) (186 * App.scale), (int) (105 * App.scale));
				((RelativeLayout.LayoutParams) okButtonState)
						.addRule(RelativeLayout.CENTER_HORIZONTAL);
				((RelativeLayout.LayoutParams) okButtonState).topMargin = (int) (580 * App.scale);
				View okButton = new View(act);
				okButton.setBackgroundResource(R.drawable.level_okbutton);
				dialogLayout.addView(okButton, okButtonState);
				okButton.setOnClickListener(oklistener);
				
				ViewGroup.LayoutParams loveLevelState = new RelativeLayout.LayoutParams(
						(int) (48 * App.scale), (int) (49 * App.scale));
				((RelativeLayout.LayoutParams) loveLevelState).topMargin = (int) (180 * App.scale);
				((RelativeLayout.LayoutParams) loveLevelState).leftMargin = (int) (400 * App.scale);
				View loveLevelView = new View(act);
				if(isPetSuperLevel){
		        	loveLevelView.setBackgroundResource(R.drawable.happiness);
		        }else{
		        	// currentLevel indexes PET_LOVE_LEVELS directly, so it must be a valid index
		        	// there.
		        	loveLevelView.setBackgroundResource(PetLayer.PET_LOVE_LEVELS[currentLevel]);
		        }
				dialogLayout.addView(loveLevelView, loveLevelState);
				
				ViewGroup.LayoutParams closeButtonState = new RelativeLayout.LayoutParams(
						(int) (47 * App.scale), (int) (49 * App.scale));
				((RelativeLayout.LayoutParams) closeButtonState).leftMargin = (int) (530 * App.scale);
				((RelativeLayout.LayoutParams) closeButtonState).topMargin = (int) (13 * App.scale);
				View closeButton = new View(act);
				closeButton.setBackgroundResource(R.drawable.level_close);
				dialogLayout.addView(closeButton, closeButtonState);
				closeButton.setOnClickListener(oklistener);
				
				// Left offsets of the reward slots for levels 1 to 3. rewardLevel must lie in
				// 1..3, or moneyBarX[rewardLevel - 1] goes out of bounds.
				int[] moneyBarX = new int[] {120, 230, 375};
				// Levels below rewardLevel are shown only as a mark. Their initLoveLevel result is
				// used only for the type and number arguments, which the mark branch ignores.
				for(int i = 1; i < rewardLevel; i++){
					LoveLevel levelConfig = initLoveLevel(i);
					
					setReward(dialogLayout, levelConfig.getRewardType(), levelConfig.getRewardNumber(), moneyBarX[i - 1], false);
				}
				// The same config object is both drawn and credited. This matters for level 2,
				// whose config is chosen at random on each initLoveLevel call.
				LoveLevel levelConfig = initLoveLevel(rewardLevel);
				setReward(dialogLayout, levelConfig.getRewardType(), levelConfig.getRewardNumber(), moneyBarX[rewardLevel - 1], true);
				
				StatusBarUpdater statusBarUpdater = act.getStatusBarUpdater();
				statusBarUpdater.changeMoney(levelConfig.getRewardType(), levelConfig.getRewardNumber());
				
				upgradeDialog.setContentView(dialogLayout, dialogState);
				upgradeDialog.show();
			}
		});
    }
    
    /**
     * With isReward true, draws a coin icon for type 0 or a cash icon for any other type, with the
     * amount below it. Otherwise it draws only a mark. Every item sits at the same top margin,
     * with x in unscaled base pixels.
     */
    private void setReward(ViewGroup dialogLayout, int type, int num, int x, boolean isReward){
    	ViewGroup.LayoutParams moneyBarState = new RelativeLayout.LayoutParams(
				(int) (70 * App.scale), (int) (70 * App.scale));
		((RelativeLayout.LayoutParams) moneyBarState).topMargin = (int) (285 * App.scale);
		((RelativeLayout.LayoutParams) moneyBarState).leftMargin = (int) (x * App.scale);
		if(isReward){
			LinearLayout moneyLayout = new LinearLayout(act);
			moneyLayout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams moneyState = new LinearLayout.LayoutParams(
				(int) (50 * App.scale), (int) (40 * App.scale));
			moneyState.gravity = Gravity.CENTER_HORIZONTAL;
			
			View moneyView = new View(act);
			if(type == 0){
				moneyView.setBackgroundResource(R.drawable.level_coin);
			}else{
				moneyView.setBackgroundResource(R.drawable.level_cash);
			}
			moneyLayout.addView(moneyView, moneyState);
			
			LinearLayout.LayoutParams moneyNumState = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			moneyNumState.gravity = Gravity.CENTER_HORIZONTAL;
			TextView moneyNum = new TextView(act);
			moneyNum.setText(String.valueOf(num));
			moneyNum.setTextColor(Color.WHITE);
			moneyNum.setTextSize(25 * App.textScale);
			moneyLayout.addView(moneyNum, moneyNumState);
			
			dialogLayout.addView(moneyLayout, moneyBarState);
		}else{
			View mark = new View(act);
			mark.setBackgroundResource(R.drawable.level_mark);
			dialogLayout.addView(mark, moneyBarState);
		}
    }
    
    /**
     * Level 2 picks one of two configs by the parity of the current millisecond, so repeated calls
     * can disagree. Any level other than 1, 2 or 3 falls back to level 1.
     */
    private static LoveLevel initLoveLevel(int llevel) {
		LoveLevel levelConfig;
		switch (llevel) {
		case 1:
			levelConfig = LoveLevel.getLoveLevel1();
			break;
		case 2:
			if(System.currentTimeMillis() % 2 == 1){
				levelConfig = LoveLevel.getLoveLevel2_1();
			}else{
				levelConfig = LoveLevel.getLoveLevel2_2();
			}
			break;
		case 3:
			levelConfig = LoveLevel.getLoveLevel3();
			break;
		default:
			levelConfig = LoveLevel.getLoveLevel1();
			break;
		}
		return levelConfig;
	}

	public String getPetImg() {
		return (pet == null) ? "pet_default" : pet.getImg();
	}

	public int getLovePoint() {
		return lovePoint;
	}

	public int getFood() {
		return food;
	}

	public int getLlevel() {
		return llevel;
	}

	public LoveLevel getLoveLevel() {
		return loveLevel;
	}

	/**
	 * Only persists the value. The in-memory pet is left unchanged.
	 */
	public void setPetKind(int petKind) {
		sp.edit().putInt(PET_KIND, petKind).commit();
	}

	public void setPetImgIndex(int index) {
		sp.edit().putInt(PET_IMG_INDEX, index).commit();
	}

	public long getFeedTime() {
		return feedTime;
	}

	/**
	 * Saves first, then updates the field, then redraws the feed and play buttons.
	 */
	public void setFeedTime(long feedTime) {
		sp.edit().putLong(FEED_TIME, feedTime).commit();
		this.feedTime = feedTime;
		if(petLayer != null){
			petLayer.invalidateButtonStatus();
		}
	}

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		sp.edit().putLong(PLAY_TIME, playTime).commit();
		this.playTime = playTime;
		if(petLayer != null){
			petLayer.invalidateButtonStatus();
		}
	}

	public long getPetRefreshTime() {
		return petRefreshTime;
	}

	public void setPetRefreshTime(long petRefreshTime) {
		sp.edit().putLong(PET_REFRESH_TIME, petRefreshTime).commit();
		this.petRefreshTime = petRefreshTime;
	}

	public void setPetLevel(int petLevel) {
		sp.edit().putInt(PET_LEVEL, petLevel).commit();
	}

	public long getPetLoveTime() {
		return petLoveTime;
	}

	public Pet getPet() {
		return pet;
	}

	/**
	 * The pet is restarted from scratch: points 0, level 1, not spca or super level, feed and play
	 * times cleared.
	 * changePetEffect needs statusBarUpdater, which is assigned in onResume.
	 */
	public void setPet(Pet pet) {
		this.pet = pet;
		// Restarts the decay clock at the moment of adoption.
		petStatusUpdater.setPetLoveTime(System.currentTimeMillis());
		isSpca = false;
		isPetSuperLevel = false;
		sp.edit().putBoolean(PET_SUPER_LEVEL, isPetSuperLevel).commit();
		petStatusUpdater.setLovePoint(0);
		petStatusUpdater.setLlevel(1);
		// Reads llevel, which setLlevel has just set to 1, so loveLevel becomes the level-1
		// config.
		loveLevel = initLoveLevel(llevel);
		setPetKind(pet.getKind());
		setPetLevel(pet.getLevel());
		setPetImgIndex(pet.getImgIndex());
		setFeedTime(0);
		setPlayTime(0);
		if(petLayer != null){
			petLayer.invalidatePet();
			petLayer.invalidatePetSpca();
			petLayer.invalidateLove();
			petLayer.invalidateButtonStatus();
		}
		petEffect = Pet.getPetEffect(pet.getKind(), pet.getLevel());
		changePetEffect();
	}

	/**
	 * Each slot is committed separately under the base key plus its index.
	 */
	public void setStorePets(Pet[] pets) {
		for (int i = 0; i < pets.length; i++) {
			Pet pet = pets[i];
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(PET_KIND + i, pet.getKind());
			editor.putInt(PET_LEVEL + i, pet.getLevel());
			editor.putBoolean(PET_IS_BUY + i, pet.isBuy());
			editor.putInt(PET_IMG_INDEX + i, pet.getImgIndex());
			editor.commit();
		}
	}

	/**
	 * Always returns three pets. Slots never written come back with kind, level and image index 0
	 * and not bought.
	 */
	public Pet[] getStorePets() {
		Pet[] pets = new Pet[3];
		for (int i = 0; i < pets.length; i++) {
			Pet pet = new Pet(sp.getInt(PET_KIND + i, 0), sp.getInt(
					PET_LEVEL + i, 0), sp.getInt(PET_IMG_INDEX + i, 0));
			pet.setBuy(sp.getBoolean(PET_IS_BUY + i, false));
			pets[i] = pet;
		}
		return pets;
	}

	/**
	 * Returns true only when the effect's presence must flip. Spca with an effect clears it, and
	 * an available pet without one recomputes it. Any other state returns false and is left
	 * untouched.
	 */
	public boolean isPetStatusChange(){
		boolean ret = true;
		if(isSpca){
			if(petEffect != null){
				petEffect = null;
				return ret;
			}
		}else if(pet != null){
			if(petEffect == null){
				petEffect = Pet.getPetEffect(pet.getKind(), pet.getLevel());
				return ret;
			}
		}
		return false;
	}
	
	/**
	 * refreshSpca runs first so isSpca is current before the effect is chosen, and the status bar
	 * updater is fetched before changePetEffect uses it. Each resume starts a new thread.
	 */
	public void onResume(){
		petStatusUpdater.refreshSpca();
		if (isPetAvailable()) {
			petEffect = Pet.getPetEffect(pet.getKind(), pet.getLevel());
		}else{
			petEffect = null;
		}
		this.statusBarUpdater = this.act.getStatusBarUpdater();
		changePetEffect();
		petStatusThread = new PetStatusThread();
		petStatusThread.start();
	}
	
	/**
	 * The thread checks isRun only after its sleep ends, so it can still run one more refresh pass
	 * after pause.
	 */
	public void onPause(){
		if(petStatusThread != null){
			petStatusThread.isRun = false;
			petStatusThread = null;
		}
	}
	
	class PetStatusThread extends Thread{
		public boolean isRun = true;
		
		public void run() {
			while (isRun) {
				try {
					// An interrupted sleep is printed, and the refresh pass still runs.
					sleep(PET_SPCA_REFRESH_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				petStatusUpdater.refreshSpca();
				if(isPetStatusChange()){
					changePetEffect();
				}
			}
		}
	}
	
	/**
	 * Its synchronized methods lock on this helper, so refreshSpca from the thread and love
	 * changes from the UI do not interleave. changeLoveLevel and clearCoolDownTime are reached
	 * only from inside those methods.
	 */
	class PetStatusUpdater{
		
		public synchronized void setPetLoveTime(long time) {
			sp.edit().putLong(PET_LOVE_TIME, time).commit();
			petLoveTime = time;
		}

		public synchronized void setLovePoint(int lovePoint) {
			PetUpdater.this.lovePoint = lovePoint;
			sp.edit().putInt(LOVE_POINT, lovePoint).commit();
		}

		public synchronized void setLlevel(int llevel) {
			PetUpdater.this.llevel = llevel;
			sp.edit().putInt(LOVE_LEVEL, llevel).commit();
			initLoveLevel(llevel);
		}

		/**
		 * Negative amounts and a missing pet are rejected. Surplus points carry over by recursion.
		 * Example: if a level requires 10, lovePoint 8 plus 5 makes 13, the level rises, diff 3 is
		 * kept, points reset to 0 and the call repeats with 3. At level 3 the requirement is
		 * subtracted instead (13 becomes 3) and the super level is set.
		 */
		public synchronized boolean changeLovePoint(int i) {
			if (i < 0) {
				return false;
			}

			if (pet == null){
				return false;
			}
			// clear pet cooldown time if pet isn't spca.
			clearCoolDownTime();

			lovePoint += i;
			if (lovePoint >= loveLevel.getRequirePoints()) {
				int oldRequirePoints = loveLevel.getRequirePoints();
				
				if (changeLoveLevel(1)) {
					// llevel is already the new level, so the reward shown and credited belongs to
					// the level just left.
					onUpgrade(llevel - 1, llevel);
					int diffPoints = lovePoint - oldRequirePoints;
					lovePoint = 0;
					
					return changeLovePoint(diffPoints);
				} else {
					isPetSuperLevel = true;
					sp.edit().putBoolean(PET_SUPER_LEVEL, isPetSuperLevel).commit();
					// At the top level both arguments are 3. The badge shows the happiness image
					// because isPetSuperLevel was just set.
					onUpgrade(llevel, llevel);
					lovePoint -= oldRequirePoints;
					
					//Flurry - Pet Level Upgrade
					UserRecord userRecord = act.getUserRecord();
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("Days Played", String.valueOf(userRecord.getDayPlayed()));
					param.put("Upgrade Level To", String.valueOf(loveLevel));
					FlurryAgent.logEvent("Pet - Pet Level Upgrade", param);
				}
			}
			sp.edit().putInt(LOVE_POINT, lovePoint).commit();
			if(petLayer != null){
				petLayer.invalidateLove();
			}
			return true;
		}

		/**
		 * Keeps llevel within 1..3. A step outside that range is undone and returns false with
		 * nothing saved. Example: 3 + 1 = 4 reverts to 3, and 1 - 1 = 0 reverts to 1.
		 */
		public boolean changeLoveLevel(int i) {
			boolean ret = false;
			llevel += i;

			if (llevel > 3) {
				llevel -= i;
			} else if (llevel <= 0) {
				llevel -= i;
			} else {
				loveLevel = initLoveLevel(llevel);
				sp.edit().putInt(LOVE_LEVEL, llevel).commit();
				ret = true;
			}
			return ret;
		}

		/**
		 * When a non-spca pet earns points from zero, petLoveTime moves to the time of the last
		 * refreshSpca pass. Decay of the new points then counts from there rather than from when
		 * the points ran out.
		 */
		public void clearCoolDownTime() {
			if (!isSpca && lovePoint == 0) {
				setPetLoveTime(petLoveTime + coolDownTime);
				coolDownTime = 0;
			}
		}

		/**
		 * Example with decay interval D: 5 points and 3.4D elapsed give diffStar 3, so petLoveTime
		 * moves 3D and 2 points remain, with 0.4D carried over. With 7D elapsed, 7 > 5, so points
		 * run out at petLoveTime + 5D. If more than the waiting period has passed since then, the
		 * level drops.
		 */
		public synchronized void refreshSpca() {
			if (pet == null) {
				isSpca = false;
				return;
			}
			
			// With a scale of 1, every division below leaves the configured intervals unchanged.
			int testScale = 1;//for test, milliseconds -> second
			
			long diffTime = System.currentTimeMillis() - petLoveTime;
			int diffStar = (int) (diffTime / (loveLevel.getDecayInterval() / testScale));
			// Zero points also enter this branch, so each pass with no points checks the waiting
			// period again.
			if (diffStar > lovePoint || lovePoint == 0) {// pet is spca, reset
				long spcaStartTime = petLoveTime
						+ lovePoint * loveLevel.getDecayInterval() / testScale;
				setLovePoint(0);
				setPetLoveTime(spcaStartTime);
				diffTime = System.currentTimeMillis() - spcaStartTime;
				if (diffTime > loveLevel.getWaitingPeriod() / testScale) {
					LoveLevel preLoveLevel = loveLevel;
					if (changeLoveLevel(-1)) {
						long newTime = petLoveTime
								+ preLoveLevel.getWaitingPeriod() / testScale;
						setPetLoveTime(newTime);
						
						if(isPetSuperLevel){
							isPetSuperLevel = false;
							sp.edit().putBoolean(PET_SUPER_LEVEL, isPetSuperLevel).commit();
						}
						
						if(petLayer != null){
							petLayer.invalidateLove();
						}
						// Repeats with the lower level's intervals against the moved petLoveTime,
						// so a long absence can drop several levels in one pass.
						refreshSpca();
						
						//Flurry - Users Drop Level
						FlurryAgent.logEvent("Pet - Pet Dropped Level");
					} else {
						// The first detection only sets the flag and redraws. The dialog can
						// appear from a later pass, once, if notifications are on and the activity
						// is loaded.
						if(!isSpca){
							isSpca = true;
							isShowSpcaDialog = false;
							if(petLayer != null){
								petLayer.invalidateLove();
								petLayer.invalidatePetSpca();
							}
						}else if(act.getSettingUpdater().isNotifications() && !isShowSpcaDialog && act.isLoaded()){
							isShowSpcaDialog = true;
							showSpcaDialog(false);
						}
					}

				} else {
					coolDownTime = diffTime;
				}
			} else {
				// Moves forward by whole intervals only, so the leftover fraction still counts on
				// the next pass.
				long newTime = petLoveTime
						+ diffStar * loveLevel.getDecayInterval() / testScale;
				setPetLoveTime(newTime);
				setLovePoint(lovePoint - diffStar);
				if (diffStar != 0&&petLayer!=null) {
					petLayer.invalidateLove();
				}
				isSpca = false;
			}
		}
	}

    /**
     * Offers to pay cash, priced by pet level, to recover the pet. A successful payment calls
     * setPet with the same pet, which clears spca and restarts it at level 1. A failed payment
     * offers the ATM when isCanGoAtm is true, and otherwise shows only a notice.
     */
    public void showSpcaDialog(final boolean isCanGoAtm){
    	DialogChooseCallback callback = null;
		
		// pet must be non-null here. refreshSpca reaches this call only after its own null check.
		final int cashNum = Pet.getSpcaCash(pet.getLevel());
		String dialogContent = act.getString(R.string.pet_spca);

		callback = new DialogChooseCallback(){

			@Override
			public void callback(boolean isRight) {
				
				HashMap<String, String> param = new HashMap<String, String>();
				
				if (isRight) {
					if (act.getStatusBarUpdater().changeCash(-cashNum)) {
						param.put("Action", "Paid");
						setPet(pet);
						HashMap<String, String> revenueParam = new HashMap<String, String>();
						revenueParam.put("Type", "Pet - SPCA");
						FlurryAgent.logEvent("Revenue - User uses Premium Currency", revenueParam);
					} else {
						param.put("Action", "Not Paid");
						if (isCanGoAtm) {
							DialogChooseCallback atmCallback = new DialogChooseCallback(){

								@Override
								public void callback(boolean isRight) {
									HashMap<String, String> atmParam = new HashMap<String, String>();
									
									if (isRight) {
										atmParam.put("Action", "Accept");
										//go to atm
										BaseScene.OnSceneBackListener sceneBackListener = new BaseScene.OnSceneBackListener(){

											public boolean onSceneBack() {
												act.getGridViewBuilder().outGridView();
												act.backTransitionAnimation();
												return true;
											}
											
										};
										AtmLayer layer = new AtmLayer(act, 0);
										layer.setOnSceneBackListener(sceneBackListener);
										BaseScene scene = new BaseScene(layer);
										Director.getInstance().pushScene(scene);
									}else{
										atmParam.put("Action", "Cancel");
									}
									
									FlurryAgent.logEvent("Conversion - User of Cash", atmParam);
								}
								
							};
							act.showChooseDialog("", act.getString(R.string.purchase_cash_failed), act.getString(R.string.cancel), 
										act.getString(R.string.get_more), atmCallback);
						} else {
							act.showConfirmDialog("",
									act.getString(R.string.purchase_cash_failed),
									act.getString(R.string.ok), null);
						}
					}
				}else{
					param.put("Action", "Not Paid");
				}
				
				//Flurry - Pet SPCA
				FlurryAgent.logEvent("Pet - Pet SPCA", param);
			}
			
		};

		// Passes the cash amount as the single replacement value for the pet_spca text.
		dialogContent = StringUtils.replaceString(dialogContent, new String[]{String.valueOf(cashNum)});
		// If the activity window is no longer valid, the dialog is skipped without any notice.
		try {
			act.showChooseDialog("", dialogContent,
					act.getString(R.string.no), act.getString(R.string.yes), callback);
		} catch (WindowManager.BadTokenException e) {

		}
    }
    
}
