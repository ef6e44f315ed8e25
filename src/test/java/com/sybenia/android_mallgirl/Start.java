package com.sybenia.android_mallgirl;

import com.wiyun.engine.nodes.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as Android does and prints its running scene. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Game.launch();
		System.out.println(Director.getInstance().describe());
	}
}
