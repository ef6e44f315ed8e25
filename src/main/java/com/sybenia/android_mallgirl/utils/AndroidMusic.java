/*
 * AndroidMusic wraps one MediaPlayer for a piece of asset music. The constructor sets the data
 * source and prepares it. isPrepared then tracks whether start is allowed: stop clears it, and
 * play prepares again when needed. recycle stops the player and then releases it.
 */
package com.sybenia.android_mallgirl.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AndroidMusic {
	MediaPlayer mediaPlayer;
	boolean isPrepared = false;

	public AndroidMusic(AssetFileDescriptor assetDescriptor) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(),
				assetDescriptor.getStartOffset(), assetDescriptor.getLength());
		// Closing here is allowed because setDataSource has already taken the descriptor's file
		// range.
		assetDescriptor.close();
		mediaPlayer.prepare();
		isPrepared = true;
	}

	public void setLooping(boolean isLooping) {
		mediaPlayer.setLooping(isLooping);
	}

	/**
	 * Does nothing while playing. After stop() the player must be prepared again before it starts.
	 */
	public void play() {
		if (mediaPlayer.isPlaying()) {
			return;
		}
		try {
			if (!isPrepared) {
				mediaPlayer.prepare();
				isPrepared = true;
			}
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("AndroidMusic", "IOException", e);
		}
	}

	public void stop() {
		if (isPrepared) {
			mediaPlayer.stop();
			isPrepared = false;
		}
	}

	public void recycle() {
		stop();
		mediaPlayer.release();
	}
}
