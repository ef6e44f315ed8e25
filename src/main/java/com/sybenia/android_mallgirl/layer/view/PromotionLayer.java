/*
 * Shows a time-limited promotion store on top of DressLayer's dressing view, with a countdown
 * label and the grid filled from the first commodity list. The constructor registers the layer
 * with the activity's event control. setTimeLabel turns a running time into the remaining time,
 * and closes the layer when that reaches zero. onBackClick unregisters the layer, recycles the
 * clothes and status bar, and frees the label textures before the base class leaves.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.widget.AdapterView;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Event;
import com.sybenia.android_mallgirl.bean.GridItem;
import com.sybenia.android_mallgirl.layer.StatusBarLayer;
import com.sybenia.android_mallgirl.view.EventDialogBuilder;
import com.sybenia.android_mallgirl.view.GridDataInterface;
import com.sybenia.android_mallgirl.view.OnGridItemBuyListener;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;

import java.util.ArrayList;

/**
 * 活动主题加码界面
 * 
 */
public class PromotionLayer extends DressLayer {

	private Event event;
	private Label timeLabel, timePreLabel;

	public PromotionLayer(BaseActivity activity, Event event,
			ArrayList<ArrayList<Commodity>> clothesList, Texture2D bgTex,
			OnGridItemBuyListener buyItemClickListener) {
		super(activity, clothesList, bgTex, null, buyItemClickListener, false,
				false);

		this.event = event;

		// 显示倒计时
		Sprite timeBgSprite = Sprite.make(R.drawable.timebar);
		PositionOffset.setPos(timeBgSprite, 490, 820);
		addChild(timeBgSprite);
		timePreLabel = Label.make("Limited Time Offers! ", 25);
		timePreLabel.setColor(Global.textColor);
		PositionOffset.setPos(timePreLabel, 490, 840);
		addChild(timePreLabel);
		timeLabel = Label.make("", 25);
		timeLabel.setColor(Global.textColor);
		PositionOffset.setPos(timeLabel, 490, 805);
		addChild(timeLabel);
		// Fills the countdown from the event control's current run time, so it is not blank before
		// the first update.
		setTimeLabel(act.getEventControl().getRunTime());

		// The grid starts on the first category list.
		setGridContent(clothesList.get(0), onItemClickListener,
				buyItemClickListener, true);

		act.getEventControl().registerPromotionLayer(this);
	}

	@Override
	public void setGridContent(
			final ArrayList<Commodity> commoditieList,
			final AdapterView.OnItemClickListener onItemClickListener,
			final OnGridItemBuyListener buyItemClickListener,
			final boolean isAlpha) {
		// The grid is built on the UI thread. The adapter reads commoditieList live through
		// getItem and size, so it does not hold a copy of it.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GridDataInterface gridDataInterface = new GridDataInterface() {

					@Override
					public GridItem getItem(int position) {
						return commoditieList.get(position);
					}

					@Override
					public int size() {
						return commoditieList.size();
					}
				};
				act.getGridViewBuilder().setStoreGridContent(-1, null,
						gridDataInterface, drawableCreater, onItemClickListener,
						cancelClickListener, buyItemClickListener, isAlpha);
			}
		});
	}

	/**
	 * 更新活动主题剩余时间
	 * 
	 * @param runTime
	 */
	public void setTimeLabel(int runTime) {
		// Remaining time is the event's remaining time minus the elapsed run time, e.g. 3600 -
		// 3590 = 10. The layer closes only when this is exactly 0.
		int interval = event.getRemainTime() - runTime;
		timeLabel.setText(EventDialogBuilder.getTimeString("", interval));
		if (interval == 0) {
			onBackClick();
		}
	}

	@Override
	public void onBackClick() {
		// Unregisters first, so the event control no longer refers to this layer while its
		// textures are being released.
		act.getEventControl().unRegisterPromotion();
		StatusBarLayer barLayer = act.getStatusBarUpdater().getBarLayer();
		personLayer.recycleClothes();
		barLayer.recycle();
		TextureManager textureManager = TextureManager.getInstance();
		textureManager.removeTexture(timePreLabel.getTexture(), true);
		textureManager.removeTexture(timeLabel.getTexture(), true);

		super.onBackClick();
	}
}
