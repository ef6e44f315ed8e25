/*
 * Shows the store floor with a back button and five buttons that open sub-scenes: ATM, salon,
 * food, job list and pet. Each button carries its index as its tag and calls onButtonClicked
 * through a named TargetSelector. Opening a sub-scene hides the store page, pushes a new BaseScene
 * and attaches a back listener that restores the store on return. The tag-1 ATM button's texture
 * shows the current ATM discount and is refreshed when the ATM, salon or food scene closes.
 */
package com.sybenia.android_mallgirl.layer.view;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene;
import com.sybenia.android_mallgirl.BaseScene.OnSceneBackListener;
import com.sybenia.android_mallgirl.MainActivity;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

public class StoreListLayer extends ViewLayer {

	public StoreListLayer(BaseActivity act) {
		super(act);
		
		act.addBaseLayer(this, R.drawable.floor_bg);

		// The buttons sit in one row: button i is at x + i * interval, so tag 1 is at 162.5 and
		// tag 5 at 582.5, all at y 55.
		float 
			x = 57.5f ,
			y = 55 ,
			interval = 105;

		Button but = Button.make(R.drawable.back_button, 0, this, METHOD_BACK);
		PositionOffset.setPos(but, 60, 55);
		addChild(but);

		// Index i picks the image, becomes the child tag and is the argument passed back; the
		// selector string names onButtonClicked's signature, so the two must stay in step.
		for (int i = 1; i < 6; i++) {
			but = Button.make(MainActivity.BUTTON_RESOUCES[i], 0, 0, 0,
					new TargetSelector(this, "onButtonClicked(int)",
							new Object[] { i }));
			PositionOffset.setPos(but, x + i * interval, y);
			addChild(but, 0, i);
		}
		
		// 修改 ATM button
		updateAtmPromotion(act.getEventControl()
				.isATMDiscount());
	}
	
	public void updateAtmPromotion(boolean isAtmDiscount){
		// 修改 ATM button
		Button but = Button.from_2(getChild(1).getPointer());
		Texture2D tex;
		if (isAtmDiscount) {
			tex = Texture2D.makePNG(R.drawable.atm_button_sale);
		} else {
			tex = Texture2D.makePNG(R.drawable.atm_button);
		}
		but.setTexture(tex, null, null, null);
	}
	
	public void onButtonClicked(int tag){
		// Shared by the ATM, salon and food scenes: hides the grid view, shows the store again and
		// refreshes the ATM texture in case the discount changed. Returning true lets
		// ViewLayer.onBackClick pop the scene.
		OnSceneBackListener gridSceneBackListener = new OnSceneBackListener() {
			public boolean onSceneBack() {
				act.backTransitionAnimation();
				gridViewBuilder.outGridView();
				// init store
				storePageBuilder.inStore();
				updateAtmPromotion(act.getEventControl().isATMDiscount());
				return true;
			}
		};

		// play button sound
		act.getSettingUpdater().playButtonSound();
		BaseScene scene;
		switch (tag) {
		case 1:
			storePageBuilder.outStore();
			AtmLayer atmLayer = new AtmLayer(act, 0);
			atmLayer.setOnSceneBackListener(gridSceneBackListener);
			scene = new BaseScene(atmLayer);
			Director.getInstance().pushScene(scene);
			break;
		case 2:
			storePageBuilder.outStore();
			SalonLayer salonLayer = new SalonLayer(act);
			salonLayer.setOnSceneBackListener(gridSceneBackListener);
			scene = new BaseScene(salonLayer);
			Director.getInstance().pushScene(scene);
			break;
		case 3:
			storePageBuilder.outStore();
			FoodLayer foodLayer = new FoodLayer(act);
			foodLayer.setOnSceneBackListener(gridSceneBackListener);
			scene = new BaseScene(foodLayer);
			Director.getInstance().pushScene(scene);
			break;
		case 4:
			storePageBuilder.outStore();
			JobListLayer jobListLayer = new JobListLayer(act);
			// The job page is shown while the job list is open; this listener restores the store
			// and hides the job page again.
			OnSceneBackListener jobListSceneBackListener = new OnSceneBackListener() {
				public boolean onSceneBack() {
					// re visit store
					storePageBuilder.inStore();
					jobPageBuilder.outJob();
					act.backTransitionAnimation();
					return true;
				}
			};
			jobListLayer.setOnSceneBackListener(jobListSceneBackListener);
			scene = new BaseScene(jobListLayer);
			Director.getInstance().pushScene(scene);
			jobPageBuilder.inJob();
			break;
		case 5:
			storePageBuilder.outStore();
			PetLayer petLayer = new PetLayer(act);
			// The pet scene only restores the store on return and leaves the grid view alone.
			OnSceneBackListener petSceneBackListener = new OnSceneBackListener() {
				public boolean onSceneBack() {
					act.backTransitionAnimation();
					// re visit store
					storePageBuilder.inStore();
					return true;
				}
			};
			petLayer.setOnSceneBackListener(petSceneBackListener);
			scene = new BaseScene(petLayer);
			Director.getInstance().pushScene(scene);
			break;
		}
	}
}
