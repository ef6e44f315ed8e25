/*
 * Holds the sound, music and notification settings, caches them in fields and saves them in
 * SharedPreferences, where each defaults to true when missing. It also owns the background music
 * and the button and buy sounds. The play methods check the cached flags. setMusic and
 * setNotifications act at once by starting or stopping the music or BackgroundService. The
 * activity lifecycle should call onResume, onPause and onDestory.
 */
package com.sybenia.android_mallgirl.layer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sybenia.android_mallgirl.component.BackgroundService;
import com.sybenia.android_mallgirl.utils.AndroidAudio;
import com.sybenia.android_mallgirl.utils.AndroidMusic;
import com.sybenia.android_mallgirl.utils.AndroidSound;

public class SettingUpdater {
	public static final String SOUND_BUTTON = "sound_button.mp3";
	public static final String SOUND_BAG_SWING = "sound_bag_swing.mp3";
	public static final String SOUND_BUY = "sound_buy.mp3";
	public static final String SOUND_DOJOB = "sound_dojob.mp3";
	public static final String SOUND_BUNNY = "sound_bunny.mp3";
	public static final String SOUND_KITTEN = "sound_kitten.mp3";
	public static final String SOUND_PUPPY = "sound_puppy.mp3";
	public static final String MUSIC_BG = "music_bg.mp3";
	
	public static final String NOTIFICATIONS = "notifications";
	
	/**
	 * Preference keys for the sound and music flags; NOTIFICATIONS is also used as a key.
	 */
	private final String SOUND="sound";
	private final String MUSIC="music";
	
	private SharedPreferences sp;
	private Activity act; 
	private boolean isSound ;
	private boolean isMusic ;
	private boolean  isNotifications;
	private AndroidAudio audio;
	private AndroidMusic bgMusic;
	private AndroidSound buttonSound;
	private AndroidSound buySound;
	
	public SettingUpdater(SharedPreferences sp,Activity act){
		this.sp = sp;
		this.act = act;
		isSound = sp.getBoolean(SOUND, true);
		isMusic = sp.getBoolean(MUSIC, true);
		isNotifications = sp.getBoolean(NOTIFICATIONS, true);

		this.audio = new AndroidAudio(act);
		bgMusic = audio.newMusic(MUSIC_BG);
		// The background track loops, so it plays until stopped by setMusic(false) or onPause.
		bgMusic.setLooping(true);
		buttonSound = audio.newSound(SOUND_BUTTON);
		buySound = audio.newSound(SOUND_BUY);
	}
	
	public boolean isSound() {
		return isSound;
	}

	public void setSound(boolean isSound) {
		this.isSound = isSound;
		// Sound is only read when played, so changing the flag needs no further action.
		sp.edit().putBoolean(SOUND,isSound).commit();
	}

	public boolean isMusic() {
		return isMusic;
	}

	public void setMusic(boolean isMusic) {
		this.isMusic = isMusic;
		sp.edit().putBoolean(MUSIC,isMusic).commit();
		if(isMusic){
			// Goes through playMusic, which checks the field that was just set.
			playMusic(bgMusic);
		}else{
			bgMusic.stop();
		}
	}

	public boolean isNotifications() {
		return isNotifications;
	}

	/**
	 * The service starts or stops before the flag is saved, so the setting takes effect at once.
	 */
	public void setNotifications(boolean isNotifications) {
		this.isNotifications = isNotifications;
		Intent intent = new Intent();
		intent.setClass(act, BackgroundService.class);
		if(isNotifications){
			act.startService(intent);
		}else{
			act.stopService(intent);
		}
		sp.edit().putBoolean(NOTIFICATIONS,isNotifications).commit();
	}
	
	public void playButtonSound(){
		playSound(buttonSound);
	}
	
	public void playBuySound(){
		playSound(buySound);
	}
	
	/**
	 * Does nothing while sound is turned off.
	 */
	public void playSound(AndroidSound sound){
		if(this.isSound){
			sound.play(1);
		}
	}
	
	public void playMusic(AndroidMusic music){
		if(this.isMusic){
			music.play();
		}
	}
	
	public void onResume(){
		// Restarts the background music only if music is turned on.
		playMusic(bgMusic);
	}
	
	public void onPause(){
		bgMusic.stop();
	}
	
	public void onDestory(){
		// Frees the three sounds first and then the AndroidAudio that created them.
		bgMusic.recycle();
		buttonSound.recycle();
		buySound.recycle();
		audio.recycle();
	}

	public AndroidAudio getAudio() {
		return audio;
	}
	

}
