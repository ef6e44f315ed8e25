/*
 * Robolectric tests of startup and exit. The first test checks that launch loads the data tables,
 * shows the main scene with a new player's values and stores the energy tick time. The second
 * checks that the back button asks before finishing the activity.
 */
package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.sybenia.android_mallgirl.layer.StatusBarUpdater;
import com.wiyun.engine.nodes.Director;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch and load, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@After
	public void tearDown() {
		Game.finish();
	}

	@Test
	public void launchLoadsTheDataAndShowsTheMainScreen() {
		MainActivity act = Game.launch().get();
		// 27 stores and 27 jobs, grouped into 9 job categories.
		assertEquals(27, App.storeList.size());
		assertEquals(27, App.jobs.length);
		assertEquals(9, App.jobCategories.length);
		assertFalse(App.foodList.isEmpty());
		assertFalse(App.petProbabilitieList.isEmpty());
		assertTrue(Director.getInstance().getRunningScene() instanceof MainScene);
		String scene = Director.getInstance().describe();
		assertFalse(scene, scene.contains("mallgirl_loading"));
		// A new player starts with 100 gold, 10 cash and energy at 25 of 25.
		assertTrue(scene, scene.contains("Label \"100\"") && scene.contains("Label \"10\"") && scene.contains("Label \"25/25\""));
		assertTrue(scene, scene.contains("Button 'home_button'") && scene.contains("clothes/dress6.png"));
		assertEquals(100, act.getStatusBarUpdater().getGold());
		// The energy tick starts within one interval of now, though no time was stored before.
		long tick = Game.prefs().getLong("time", 0);
		// The tick lies in the window from now minus ENERGY_TIME to now.
		assertTrue(tick > System.currentTimeMillis() - StatusBarUpdater.ENERGY_TIME && tick <= System.currentTimeMillis());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity act = Game.launch().get();
		// Without a stored isNovice the welcome dialog opens first and would be the dialog that
		// back and answer act on.
		Game.dialog().dismiss(); // the first launch's welcome
		Game.back();
		assertEquals(act.getString(R.string.exite_content), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE); // no
		assertFalse(act.isFinishing());
		assertTrue(Director.getInstance().getRunningScene() instanceof MainScene);
		Game.back();
		Game.answer(AlertDialog.BUTTON_NEGATIVE); // yes
		assertTrue(act.isFinishing());
	}
}
