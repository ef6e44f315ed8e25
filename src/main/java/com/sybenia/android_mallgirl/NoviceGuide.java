/*
 * Runs a one-time first-launch tutorial as a chain of confirm dialogs. The constructor reads the
 * isNovice preference (default true), clears it, and arms four one-shot flags; on later launches
 * every flag stays false, so each public show method returns false and does nothing. showWelcome
 * opens a salon scene, and showStyle saves the body, leaves the salon and shows the store
 * introduction. showStoreWelcome leaves the view and shows the job introduction, which starts job
 * scaling if the job step is still pending; showJobWelcome leaves, shows the end message and
 * cancels scaling. Each public method clears its flag before showing, and each callback uses
 * isHasEnter to act only once.
 */
package com.sybenia.android_mallgirl;

import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.layer.view.NoviceSalonLayer;
import com.sybenia.android_mallgirl.layer.view.ViewLayer;
import com.sybenia.android_mallgirl.view.DialogConfirmCallback;
import com.wiyun.engine.nodes.Director;

public class NoviceGuide {

	public static final String IS_NOVICE = "isNovice";

	private boolean isWelcome = false;

	private boolean isStyle = false;

	private boolean isStoreWelcome = false;

	private boolean isJobWelcome = false;

	private BaseActivity act;

	public NoviceGuide(SharedPreferences sp, BaseActivity act) {
		this.act = act;
		// The flag is written back as false before the tutorial runs, so quitting midway does not
		// repeat it on the next launch.
		boolean isNovice = sp.getBoolean(IS_NOVICE, true);
		if (isNovice) {
			sp.edit().putBoolean(IS_NOVICE, false).commit();
			isWelcome = true;
			isStyle = true;
			isStoreWelcome = true;
			isJobWelcome = true;
		}
	}

	/**
	 * 显示欢迎进入店铺
	 */
	public boolean showWelcome() {
		boolean result = false;
		if (isWelcome) {
			// Flurry
			// Day 0 - Start tutorial
			FlurryAgent.logEvent("Retention - Day 0 - Start tutorial");
			isWelcome = false;
			result = true;
			// Back from the salon scene plays the reverse transition and removes the grid view.
			BaseScene.OnSceneBackListener listener = new BaseScene.OnSceneBackListener() {

				@Override
				public boolean onSceneBack() {
					act.backTransitionAnimation();
					act.getGridViewBuilder().outGridView();
					return true;
				}

			};

			DialogConfirmCallback ocb = new DialogConfirmCallback() {

				private boolean isHasEnter = false;

				@Override
				public void callback() {
					// isHasEnter makes repeated callback calls push only one salon scene.
					if (!isHasEnter) {
						isHasEnter = true;
						NoviceSalonLayer salonLayer = new NoviceSalonLayer(act);
						salonLayer.setOnSceneBackListener(listener);
						BaseScene scene = new BaseScene(salonLayer);
						Director.getInstance().pushScene(scene);
					}
				}

			};

			show(R.string.nc_welcome, ocb);

		}
		return result;
	}

	/**
	 * 显示SALON的时候的内容
	 */
	public boolean showStyle(final NoviceSalonLayer salonLayer) {
		boolean result = false;
		if (isStyle) {
			isStyle = false;
			result = true;
			DialogConfirmCallback ocb = new DialogConfirmCallback() {

				private boolean isHasEnter = false;

				@Override
				public void callback() {
					if (!isHasEnter) {
						isHasEnter = true;
						salonLayer.saveBody();
						salonLayer.parentBackClick();
						showStoreIntroduce();
					}
				}

			};

			show(R.string.nc_style, ocb);
		}
		return result;
	}

	/**
	 * 显示买东西的时候的内容
	 */
	private void showStoreIntroduce() {
		show(R.string.nc_store_introduce, null);
	}

	public boolean showStoreWelcome(final MainActivity.MainLayer mainLayer,
			final BaseScene scene) {
		boolean result = false;
		if (isStoreWelcome) {
			isStoreWelcome = false;
			result = true;
			DialogConfirmCallback ocb = new DialogConfirmCallback() {

				private boolean isHasEnter = false;

				@Override
				public void callback() {
					if (!isHasEnter) {
						isHasEnter = true;
						ViewLayer viewLayer = scene.getViewLayer();
						viewLayer.onBackClick();
						showJobIntroduce(mainLayer);
					}
				}

			};

			show(R.string.nc_store_welcome, ocb);
		}

		return result;
	}

	/**
	 * 显示去工作的介绍
	 */
	private void showJobIntroduce(final MainActivity.MainLayer mainLayer) {

		DialogConfirmCallback ocb = new DialogConfirmCallback() {

			private boolean isHasEnter = false;

			@Override
			public void callback() {
				if (!isHasEnter) {
					isHasEnter = true;
					// isJobWelcome is read when the callback runs: if showJobWelcome has already
					// cleared it, job scaling is not started.
					if (isJobWelcome) {
						mainLayer.runJobScale();
					}
				}
			}

		};

		show(R.string.nc_job_introduce, ocb);
	}

	public boolean showJobWelcome(final MainActivity.MainLayer mainLayer,
			final BaseScene scene) {
		boolean result = false;
		if (isJobWelcome) {
			isJobWelcome = false;
			result = true;
			DialogConfirmCallback ocb = new DialogConfirmCallback() {

				private boolean isHasEnter = false;

				@Override
				public void callback() {

					if (!isHasEnter) {
						isHasEnter = true;
						ViewLayer viewLayer = scene.getViewLayer();
						viewLayer.onBackClick();

						showEnd();

						// Cancels the scaling that showJobIntroduce may have started.
						mainLayer.cancelJobScale();

					}

				}

			};

			show(R.string.nc_job_welcome, ocb);

		}

		return result;
	}

	private void showEnd() {
		show(R.string.nc_end, null);

		// Flurry
		// Day 0 - Finish tutorial
		FlurryAgent.logEvent("Retention - Day 0 - Finish tutorial");

	}

	private String getString(int id) {
		return act.getString(id);
	}

	private void show(int resId, DialogConfirmCallback ocb) {
		// Every tutorial dialog goes through here, with an empty title and the ok string as its
		// button.
		act.showConfirmDialog("", getString(resId), getString(R.string.ok), ocb);
	}

}
