/*
 * Builds one job's screen: a background, the dressed character, and one work row per job detail,
 * each with its coin and energy cost, a progress bar and a work button. Progress per row is loaded
 * from DBManager by job id, raised in onButtonClicked and saved back after each successful click.
 * A row after the first stays locked until the previous row's rounded progress reaches 100. The
 * whole job is locked when its vip level exceeds the player's.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Job;
import com.sybenia.android_mallgirl.bean.JobDetail;
import com.sybenia.android_mallgirl.component.BackgroundService;
import com.sybenia.android_mallgirl.component.StartBroadcastReceiver;
import com.sybenia.android_mallgirl.db.DBManager;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.utils.AndroidSound;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.sybenia.android_mallgirl.view.DialogConfirmCallback;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.FadeOut;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveByPath;
import com.wiyun.engine.actions.OrbitCamera;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.ProgressTimer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.util.HashMap;

public class JobLayer extends ViewLayer {

	private AndroidSound doJobSound;
	protected Texture2D bgTex;
	private Job job;
	/**
	 * Indexed by row and sized for three rows, so a job is expected to have at most three details.
	 */
	private ProgressTimer[] jobProcessBars = new ProgressTimer[3];
	/**
	 * Holds a row's lock overlay only while that row is locked; the entry stays null for row 0 and
	 * for rows unlocked at load, and is cleared when onButtonClicked unlocks the row.
	 */
	private Sprite[] lockSprites = new Sprite[3];
	/**
	 * True while an energy or completion dialog is open, so repeated clicks don't stack dialogs;
	 * the dialog callbacks reset it.
	 */
	public boolean isEnergyDialog = false;
	private boolean isJobLock;
	private DBManager dbManager;
	/**
	 * Progress percentage per row; a finished row is pinned to 101 so its completion bonus is not
	 * paid again.
	 */
	private double[] jobProcess;

	public JobLayer(BaseActivity act, Job job) {
		super(act);
		this.job = job;
		doJobSound = act.getSettingUpdater().getAudio()
				.newSound("sound_dojob.mp3");
		StringBuffer sb = new StringBuffer();
		sb.append("job").append(File.separator).append(job.getBg())
				.append(".jpg");
		bgTex = (Texture2D) Texture2D.makeJPG(sb.toString()).autoRelease();
		act.addBaseLayer(this, bgTex);
		Button backButton = Button.make(R.drawable.back_button, 0, this,
				"onBackClick");
		PositionOffset.setPos(backButton, 60, 55);
		addChild(backButton);
		JobDetail[] jobDetails = job.getJobDetails();
		// Locks the job when its required vip level is above the player's current vip level.
		if (job.getVip() > act.getStatusBarUpdater().getVip()) {
			isJobLock = true;
		} else {
			isJobLock = false;
		}
		dbManager = new DBManager(act);
		jobProcess = dbManager.getJobProcess(job.getId());
		PersonLayer pl = new PersonLayer(190, 485,
				act.getPersonLayerUpdater(), true);
		addChild(pl);
		int offsetX = 470, offsetY = 640, offset = 190;
		// Rows stack downward 190 units apart from y = 640, so rows 0, 1 and 2 sit at 640, 450 and
		// 260; the bar and the button share y - 30.
		for (int i = 0; i < jobDetails.length; i++) {
			JobDetail jd = jobDetails[i];
			int x = offsetX, y = offsetY - i * offset;
			Sprite bgItem = Sprite.make(R.drawable.icon_job_bg);
			PositionOffset.setPos(bgItem, x, y);
			addChild(bgItem);
			Label jobTitle = Label.make(jd.getName(), 30);
			jobTitle.setColor(Global.textColor);
			jobTitle.setAnchor(0, 1);
			PositionOffset.setPos(jobTitle, 330, y + 70);
			addChild(jobTitle);
			Sprite goldImg = Sprite.make(R.drawable.coin_ingamepage);
			goldImg.setAnchorX(0);
			PositionOffset.setPos(goldImg, 330, y + 10);
			addChild(goldImg);
			Label goldNum = Label.make(String.valueOf(jd.getCoin()), 18);
			goldNum.setAnchorX(0);
			goldNum.setColor(Global.textColor);
			PositionOffset.setPos(goldNum, 355, y + 10);
			addChild(goldNum);
			Sprite energyImg = Sprite.make(R.drawable.icon_item_job);
			energyImg.setScale(0.7f);
			energyImg.setAnchorX(0);
			PositionOffset.setPos(energyImg, 390, y + 10);
			addChild(energyImg);
			Label energyNum = Label.make(String.valueOf(jd.getEnergy()), 18);
			energyNum.setAnchorX(0);
			energyNum.setColor(Global.textColor);
			PositionOffset.setPos(energyNum, 415, y + 10);
			addChild(energyNum);
			int barOffsetX = x - 140, barOffsetY = y - 30;
			Sprite emptyBar = Sprite.make(R.drawable.energy_bar);
			emptyBar.setScale(0.817f, 0.47f);
			emptyBar.setAnchorX(0);
			PositionOffset.setPos(emptyBar, barOffsetX, barOffsetY);
			addChild(emptyBar);
			ProgressTimer jobProcessBar = ProgressTimer
					.make(R.drawable.energy_mask);
			jobProcessBar.setScale(0.817f, 0.47f);
			jobProcessBar.setAnchorX(0);
			jobProcessBar.setStyle(3);
			// Starts the bar at the saved progress.
			jobProcessBar.setPercentage((float) jobProcess[i]);
			jobProcessBars[i] = jobProcessBar;
			PositionOffset.setPos(jobProcessBar, barOffsetX, barOffsetY);
			addChild(jobProcessBar);
			Button jobButton = Button.make(R.drawable.icon_dojob, 0, 0, 0,
					new TargetSelector(this, "onButtonClicked(int)",
							new Object[] { i }));
			PositionOffset.setPos(jobButton, 550, barOffsetY);
			addChild(jobButton);
			// Row i is locked while row i - 1 rounds below 100: 99.4 rounds to 99 and locks the
			// row, while 99.5 rounds to 100 and does not.
			if (i != 0 && Math.round(jobProcess[i - 1]) < 100) {
				Sprite lockSprite = Sprite.make(R.drawable.job_detail_lock);
				PositionOffset.setPos(lockSprite, 550, barOffsetY);
				addChild(lockSprite);
				lockSprites[i] = lockSprite;
			}
		}
		autoRelease(true);
		// clear the energy notification
		NotificationManager notificationManager = (NotificationManager) 
				act.getSystemService(Context.NOTIFICATION_SERVICE);
		BackgroundService.destoryPetRefreshNotification(notificationManager,
				BackgroundService.ENERGY_ID);
	}

	/**
	 * When the job is locked, only row 0 reacts, with a toast. Otherwise a row whose predecessor
	 * is unfinished shows a dialog, and an open row spends energy, pays coins, advances progress,
	 * animates a coin, checks for completion and saves. The energy reminder service starts at the
	 * end unless an early return skipped it.
	 */
	public synchronized void onButtonClicked(int buttonId) {
		if (isJobLock) {
			if (buttonId == 0) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(act, "vip is not enough",
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
		} else {
			if (buttonId != 0 && Math.round(jobProcess[buttonId - 1]) < 100) {
				act.showConfirmDialog("", getString(R.string.job_locked),
						getString(R.string.ok), null);
				return;
			}
			JobDetail jobDetail = job.getJobDetails()[buttonId];
			// A false return is taken as not enough energy: at most one choice dialog opens, and
			// the method returns before paying coins, advancing progress or saving.
			if (!statusBarUpdater.changeEnergy(-jobDetail.getEnergy())) {
				if (isEnergyDialog == false) {
					isEnergyDialog = true;
					DialogChooseCallback dChooseCallback = new DialogChooseCallback() {
						public void callback(boolean isRight) {
							HashMap<String, String> params = new HashMap<String, String>();
							// The right-hand choice pushes a food scene whose back listener plays
							// the back transition and hides the grid view.
							if (isRight) {
								params.put("Action", "Accept");
								BaseScene.OnSceneBackListener onSceneBackListener = new BaseScene.OnSceneBackListener() {
									public boolean onSceneBack() {
										act.backTransitionAnimation();
										gridViewBuilder.outGridView();
										return true;
									}
								};
								FoodLayer foodLayer = new FoodLayer(act);
								foodLayer.setOnSceneBackListener(onSceneBackListener);
								BaseScene foodScene = new BaseScene(foodLayer);
								Director.getInstance().pushScene(foodScene);
							} else {
								params.put("Action", "Cancel");
							}
							FlurryAgent.logEvent("Conversion - User of Energy", params);
							isEnergyDialog = false;
						}
					};
					act.showChooseDialog(R.string.energy_not_enough_title, 
							R.string.energy_not_enough_content, R.string.stay, R.string.go, dChooseCallback);
				}
				return;
			}
			statusBarUpdater.changeGold(jobDetail.getCoin());
			act.getSettingUpdater().playSound(doJobSound);
			// Progress grows by the detail's per-click amount; if getPer returns 25, four clicks
			// take a row from 0 to 100.
			jobProcess[buttonId] += job.getJobDetails()[buttonId].getPer();
			jobProcessBars[buttonId].setPercentage((float) jobProcess[buttonId]);
			// floating coin animation
			int duration = 1;
			// Uses the same row layout as the constructor, so the coin rises 70 units from the
			// clicked row.
			int x = 470, y = 640 - buttonId * 190, offset = 70;
			final Sprite flowSprite = Sprite.make(R.drawable.main_gold);
			PositionOffset.setPos(flowSprite, 320, 480);
			addChild(flowSprite);
			IntervalAction orbit = (IntervalAction) OrbitCamera.make(duration,
					1.0f, 0.0f, 0.0f, 1080, 0.0f, 0.0f).autoRelease();
			flowSprite.runAction(orbit);
			MoveByPath moveByPath = MoveByPath.make();
			moveByPath.autoRelease();
			// The first point takes zero time, so the coin jumps to the row before moving up over
			// the duration.
			moveByPath.addPoint(PositionOffset.getCorrectX(x),
					PositionOffset.getCorrectY(y), 0);
			moveByPath.addPoint(PositionOffset.getCorrectX(x),
					PositionOffset.getCorrectY(y + offset), duration);
			flowSprite.runAction(moveByPath);
			IntervalAction fadeOutAction = FadeOut.make(duration);
			flowSprite.runAction(fadeOutAction);
			// Removes the sprite when its fade ends, so each click's coin leaves the layer.
			fadeOutAction.setCallback(new Action.Callback() {
				public void onStop(int action) {
					removeChild(flowSprite, true);
				}

				public void onStart(int action) {
				}

				public void onUpdate(int action, float t) {
				}
			});
			DialogConfirmCallback dcCallback = new DialogConfirmCallback() {
				public void callback() {
					isEnergyDialog = false;
				}
			};
			// Rows 0 and 1 pay their cash bonus only while the next row still has a lock sprite;
			// hiding and nulling that sprite prevents a second payout.
			if (Math.round(jobProcess[buttonId]) >= 100 && buttonId < 2
					&& lockSprites[buttonId + 1] != null) {
				isEnergyDialog = true;
				jobProcess[buttonId] = 101.0;
				lockSprites[buttonId + 1].setVisible(false);
				lockSprites[buttonId + 1] = null;
				String content = getString(R.string.job_process_full);
				content = StringUtils.replaceString(content,
						new String[] { String.valueOf(jobDetail.getCash()) });
				act.showConfirmDialog("", content, getString(R.string.ok),
						dcCallback);
				statusBarUpdater.changeCash(jobDetail.getCash());
				sendFlurry(jobDetail.getName());
			} else if (Math.round(jobProcess[buttonId]) == 100
					&& buttonId == 2) {
				isEnergyDialog = true;
				jobProcess[buttonId] = 101.0;
				String content = getString(R.string.job_process_full);
				content = StringUtils.replaceString(content,
						new String[] { String.valueOf(jobDetail.getCash()) });
				act.showConfirmDialog("", content, getString(R.string.ok),
						dcCallback);
				statusBarUpdater.changeCash(jobDetail.getCash());
				sendFlurry(jobDetail.getName());
			}
			// Saves the whole array after every successful click, including pinned 101 values.
			dbManager.insertJobProcess(job.getId(), jobProcess);
		}
		StartBroadcastReceiver.startEnergyRemindService(act);
	}

	private void sendFlurry(String jobItemName) {
		String event = "Progress - User masters Job";
		StringBuilder sb = new StringBuilder(job.getName());
		sb.append(" - ").append(jobItemName);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Job Name", sb.toString());
		FlurryAgent.logEvent(event, params);
	}

	@Override
	public void onBackClick() {
		// Frees the sound and the background texture before the inherited back handling.
		doJobSound.recycle();
		TextureManager.getInstance().removeTexture(bgTex, false);
		super.onBackClick();
	}
}
