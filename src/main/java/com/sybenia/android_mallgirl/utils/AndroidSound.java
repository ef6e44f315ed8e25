/*
 * AndroidSound plays one loaded sound id from a shared SoundPool, at equal left and right volume.
 */
package com.sybenia.android_mallgirl.utils;

import android.media.SoundPool;

public class AndroidSound {
	SoundPool soundPool;
	int soundId;

	public AndroidSound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		// Priority 0, no loop, normal rate 1.
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

	/**
	 * Unloads the sound only; AndroidAudio.recycle releases the pool.
	 */
	public void recycle() {
		soundPool.unload(soundId);
	}
}
