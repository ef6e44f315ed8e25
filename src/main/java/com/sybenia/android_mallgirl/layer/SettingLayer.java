/*
 * Settings panel with three on/off buttons for sound, music and notifications, read from and
 * written back to SettingUpdater. Each click flips the local flag, swaps the button image and
 * saves the new value. Closing removes the panel from mainLayer by TAG, so it must be added there
 * under TAG.
 */
package com.sybenia.android_mallgirl.layer;

import com.sybenia.android_mallgirl.MainActivity;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

/**
 * 设置层
 */
public class SettingLayer extends Layer {
	/**
	 * Used by onCloseClick to find and remove this panel in mainLayer.
	 */
	public static int TAG = 8;

	private Button[] buttons;
	/**
	 * Indexed the same way as buttons: 0 sound, 1 music, 2 notifications.
	 */
	private boolean[] statuss;
	private MainActivity.MainLayer mainLayer;
	private SettingUpdater settingUpdater;

	public SettingLayer(MainActivity.MainLayer mainLayer,SettingUpdater settingUpdater) {
		buttons = new Button[3];
		this.mainLayer = mainLayer;
		this.settingUpdater = settingUpdater;
		statuss = new boolean[3];
//		0: 音效设置 
//		1: 音乐设置 
//		2: 通知设置
		statuss[0] = settingUpdater.isSound();
		statuss[1] = settingUpdater.isMusic();
		statuss[2] = settingUpdater.isNotifications();
		
		WYSize s = Director.getInstance().getWindowSize();
		Sprite bgSprite = Sprite.make(R.drawable.sys_menu_bg);
		bgSprite.setPosition(s.width / 2f, s.height / 2f);
		addChild(bgSprite);
		
		Button closeButton=Button.make(R.drawable.sys_menu_close, 0, this, "onCloseClick");
		PositionOffset.setPos(closeButton, 538, 792);
		addChild(closeButton);
		
		int x=320;
		int y=650;
		float offset=200;
		// Buttons go down the screen 200 apart, at y 650, 450 and 250.
		for(int i=0;i<3;i++){
			int id=getResID(statuss[i]);
			// The selector passes i to onButtonClicked, so each button reports its own index into
			// statuss and buttons.
			Button button=Button.make(id, 0, 0, 0, new TargetSelector(this, "onButtonClicked(int)", new Object[]{i}));
			PositionOffset.setPos(button, x, y-i*offset);
			addChild(button);
			buttons[i]=button;
		}
	}

	private int getResID(boolean status){
		return status?R.drawable.sys_menu_on:R.drawable.sys_menu_off;
	}
	
	public void onCloseClick(){
		mainLayer.removeChild(TAG, true);
		// Turns the main screen's buttons back on when the panel is closed.
		mainLayer.setButtonEnable(true);
	}
	
	public void onButtonClicked(int index){
		if(statuss[index]){
			statuss[index]=false;
		}else{
			statuss[index]=true;
		}
		int id=getResID(statuss[index]);
		Texture2D tex=Texture2D.makePNG(id);
		// The texture is rebuilt from the on or off image so that it matches the flipped flag.
		buttons[index].setTexture(tex, null, null, null);
		switch (index) {
		case 0:
			settingUpdater.setSound(statuss[index]);
			break;
		case 1:
			settingUpdater.setMusic(statuss[index]);
			break;
		case 2:
			settingUpdater.setNotifications(statuss[index]);
			break;
		}
	}
}
