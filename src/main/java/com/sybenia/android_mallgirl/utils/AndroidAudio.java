/*
 * Wraps an activity's assets and one SoundPool that plays up to 20 streams at once on the music
 * stream, so callers can get music players and pooled sound effects by asset name. All sounds
 * share that pool, and recycle releases it for every sound made here.
 */
package com.sybenia.android_mallgirl.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class AndroidAudio {
	AssetManager assets;
	SoundPool soundPool;
	
	public AndroidAudio(Activity activity) {
		// While this activity is in front, the hardware volume keys change the music stream, which
		// is the stream the pool plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assets = activity.getAssets();
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public AndroidMusic newMusic(String musicName) {
		try {
			return new AndroidMusic(assets.openFd(musicName));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load music '" + musicName + "'");
		}
	}
	
	public AndroidSound newSound(String soundName) {
		try {
			AssetFileDescriptor afd = assets.openFd(soundName);
			// The sound loads at priority 1, and the returned id is only a handle into the shared
			// pool.
			int soundID = soundPool.load(afd, 1);
			afd.close();
			return new AndroidSound(soundPool, soundID);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + soundName + "'");
		}
	}
	
	public void recycle() {
		soundPool.release();
	}
}
