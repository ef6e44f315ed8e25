/*
 * Draws the top status bar over a full-screen background, with icons and labels for VIP level,
 * gold, cash, energy and a time counter, plus a progress mask for energy. The labels start empty
 * and are filled by the setters. The texture of each label is kept in texList so that recycle can
 * remove them from TextureManager when the layer is no longer needed.
 */
package com.sybenia.android_mallgirl.layer;

import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.ProgressTimer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;
import com.wiyun.engine.types.WYSize;

import java.util.ArrayList;

public class StatusBarLayer extends Layer {

	private final int FONT_SIZE = 30;
	private final float SCALE = 0.9f;

	private Label vipLabel;
	private Label goldLabel;
	private Label cashLabel;
	private Label energyLabel;
	private Label timeLabel;
	private ProgressTimer energyProgress;
	/**
	 * Holds only label textures; the sprite images are not recorded here.
	 */
	private ArrayList<Texture2D> texList = new ArrayList<Texture2D>();

	public StatusBarLayer(Texture2D bgTex) {
		WYSize s = Director.getInstance().getWindowSize();
		// The supplied background texture is loaded before a sprite is made from it.
		bgTex.loadTexture();
		Sprite bgSprite = Sprite.make(bgTex);
		bgSprite.setPosition(s.width / 2f, s.height / 2f);
		addChild(bgSprite);
		
		Sprite statusBarSprite = Sprite.make(R.drawable.bar_bg);
		PositionOffset.setPos(statusBarSprite, 320, 926);
		addChild(statusBarSprite);
		
		Sprite vipSprite = Sprite.make(R.drawable.main_vip);
		PositionOffset.setPos(vipSprite, 30, 930);
		vipSprite.setScale(SCALE);
		addChild(vipSprite);

		vipLabel = Label.make("", FONT_SIZE);
		vipLabel.setColor(Global.textColor);
		PositionOffset.setPos(vipLabel, 90, 930);
		addChild(vipLabel);
		texList.add(vipLabel.getTexture());

		Sprite goldSprite = Sprite.make(R.drawable.main_gold);
		PositionOffset.setPos(goldSprite, 140, 930);
		goldSprite.setScale(SCALE);
		addChild(goldSprite);

		goldLabel = Label.make("", FONT_SIZE);
		goldLabel.setColor(Global.textColor);
		PositionOffset.setPos(goldLabel, 210, 930);
		addChild(goldLabel);
		texList.add(goldLabel.getTexture());

		Sprite cashSprite = Sprite.make(R.drawable.main_cash);
		PositionOffset.setPos(cashSprite, 280, 930);
		cashSprite.setScale(SCALE);
		addChild(cashSprite);

		cashLabel = Label.make("", FONT_SIZE);
		cashLabel.setColor(Global.textColor);
		PositionOffset.setPos(cashLabel, 345, 930);
		addChild(cashLabel);
		texList.add(cashLabel.getTexture());

		Sprite energyBgSprite = Sprite.make(R.drawable.energy_bar);
		PositionOffset.setPos(energyBgSprite, 490, 930);
		energyBgSprite.setScale(SCALE);
		addChild(energyBgSprite);

		energyProgress = ProgressTimer.make(R.drawable.energy_mask);
		energyProgress.setStyle(3);
		// Starts empty until setEnergy gives a real value.
		energyProgress.setPercentage(0f);
		PositionOffset.setPos(energyProgress, 490, 930);
		energyProgress.setScale(SCALE);
		addChild(energyProgress);

		energyLabel = Label.make("", FONT_SIZE);
		energyLabel.setColor(Global.textColor);
		PositionOffset.setPos(energyLabel, 490, 930);
		addChild(energyLabel);

		Sprite energySprite = Sprite.make(R.drawable.main_energy);
		PositionOffset.setPos(energySprite, 410, 930);
		energySprite.setScale(SCALE);
		addChild(energySprite);
		// The energy label's texture is recorded here, after the energy icon has been added.
		texList.add(energyLabel.getTexture());
		
		timeLabel = Label.make("", FONT_SIZE);
		timeLabel.setColor(Global.textColor);
		PositionOffset.setPos(timeLabel, 600, 930);
		addChild(timeLabel);
		texList.add(timeLabel.getTexture());
	}

	public void setVip(int num) {
		vipLabel.setText(String.valueOf(num));
	}

	public void setGold(int num) {
		String str = String.valueOf(num);
		// Values above 1,000,000 show their first four digits followed by "...", so 12345678 shows
		// as "1234..."; exactly 1000000 is shown in full.
		if (num > 1000000) {
			str = new StringBuffer(str.substring(0, 4)).append("...")
					.toString();
		}
		goldLabel.setText(str);
	}

	public void setCash(int num) {
		String str = String.valueOf(num);
		// Values above 100,000 keep three digits, so 250001 shows as "250...".
		if (num > 100000) {
			str = new StringBuffer(str.substring(0, 3)).append("...")
					.toString();
		}
		cashLabel.setText(str);
	}

	public void setEnergy(int num, int maxEnergy) {
		StringBuffer str = new StringBuffer(String.valueOf(num));
		str.append("/");
		str.append(String.valueOf(maxEnergy));
		energyLabel.setText(str.toString());
		// num * 100 is computed as an int before the float division: 30 out of 120 gives 3000 /
		// 120.0 = 25.0; a maxEnergy of 0 gives Infinity, or NaN when num is 0, and no exception.
		float p = num * 100 / (maxEnergy * 1f);
		energyProgress.setPercentage(p);
	}
	
	public void setTime(long num){
		StringBuffer sb = new StringBuffer();
		// Only the minutes within the current hour are kept; whole hours are dropped, so 65
		// minutes and 5 seconds shows as "5:05".
		int minute = (int)(num % Global.HOUR_TIME / Global.MINUTE_TIME);
		int second = (int)(num % Global.MINUTE_TIME / Global.SECOND_TIME); 
		sb.append(minute);
		sb.append(":");
		// Pads seconds to two digits, so 3 minutes and 7 seconds shows as "3:07".
		if(second<10){
			sb.append(0);
		}
		sb.append(second);
		timeLabel.setText(sb.toString());
	}

	/**
	 * Removes only the label textures collected in texList.
	 */
	public void recycle() {
		TextureManager tm = TextureManager.getInstance();
		for (Texture2D tex : texList) {
			tm.removeTexture(tex, false);
		}
	}

}
