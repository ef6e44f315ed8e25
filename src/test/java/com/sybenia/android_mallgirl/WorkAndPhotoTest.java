/*
 * Robolectric tests of the job list, working job rows, and the camera's save and share. The job
 * list is an Android ViewPager shown over the engine scene, so tapJob clicks views, while work
 * taps engine coordinates through Director. start() seeds a returning player and keeps the
 * activity in act, which the money readers and view lookups use. Expected results are checked
 * through status bar values, preferences, the job progress in DBManager and the scene's text
 * description.
 */
package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sybenia.android_mallgirl.db.DBManager;
import com.wiyun.engine.nodes.Director;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job list, do a job, take and save a photo, share it. */
@RunWith(RobolectricTestRunner.class)
public class WorkAndPhotoTest {
	private MainActivity act;

	@After
	public void tearDown() {
		Game.finish();
	}

	/** A returning player (no tutorial) on the main screen. */
	private void start() {
		Game.prefs().edit().putBoolean("isNovice", false).commit();
		act = Game.launch().get();
	}

	/** Taps a job's icon on its page of the job list, as a player does. */
	private void tapJob(int index) {
		// The pager's pages hold 9 jobs each, so index 3 is on page 0 and index 10 on page 1. The
		// lock view's id is the job index, and the job's icon is the first child of the lock's
		// parent.
		ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(R.id.view_job)).getChildAt(0);
		pager.setCurrentItem(index / 9);
		// Idling lets the page change and then the click be processed before the test goes on.
		Game.idle(100);
		((ViewGroup) lockOf(index).getParent()).getChildAt(0).performClick();
		Game.idle(100);
	}

	private View lockOf(int index) {
		return act.findViewById(R.id.view_job).findViewById(index);
	}

	/** Taps a row's "do job" button the given number of times. */
	private void work(int row, int times) {
		for (int i = 0; i < times; i++) {
			// Rows sit at y 610, 420 and 230, and x 550 is passed through getCorrectX. The
			// assertion fails if the tap hit nothing.
			assertTrue(Director.getInstance().tap(PositionOffset.getCorrectX(550), 610 - 190 * row));
			Game.idle(100);
		}
	}

	/** The running scene's first layer, as the scene description names it. */
	private String screen() {
		// The description's second line is the scene's first child, and its first word is the
		// class name, e.g. "JobListLayer".
		return Director.getInstance().describe().split("\n")[1].trim().split(" ")[0];
	}

	private int gold() {
		return act.getStatusBarUpdater().getGold();
	}

	private int cash() {
		return act.getStatusBarUpdater().getCash();
	}

	private int energy() {
		// Returns -1 if no energy was stored.
		return Game.prefs().getInt("energy", -1);
	}

	@Test
	public void jobListShowsTheJobsAndLocksThoseAboveTheVip() {
		start();
		Game.tap("job_button");
		View list = act.findViewById(R.id.view_job);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("JobListLayer", screen());
		assertEquals(View.GONE, lockOf(0).getVisibility());
		// Job 0 shows no lock, while job 3 is locked at this VIP.
		assertEquals(View.VISIBLE, lockOf(3).getVisibility()); // Cafe needs VIP 15
		tapJob(3);
		assertEquals("This job opens at VIP level 15.", Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("JobListLayer", screen());
		tapJob(2);
		assertEquals("JobLayer", screen());
		// The Android list hides while a job is open and comes back on back.
		assertEquals(View.GONE, list.getVisibility());
		Game.back();
		assertEquals("JobListLayer", screen());
		assertEquals(View.VISIBLE, list.getVisibility());
		Game.back();
		assertTrue(Director.getInstance().getRunningScene() instanceof MainScene);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void workingPaysCoinsAndKeepsTheProgress() {
		start();
		Game.tap("job_button");
		tapJob(0);
		work(0, 3);
		// Three taps pay 5 coins and use 1 energy each, which gives 100 + 15 = 115 gold and 25 - 3
		// = 22 energy, and each tap adds 25% to the row.
		assertEquals(115, gold());
		assertEquals(22, energy());
		assertTrue(Director.getInstance().describe().contains("ProgressTimer 'energy_mask' 75.0% at (336.0, 610.0)"));
		work(0, 1);
		assertEquals("Job done! You earned 1 cash.", Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		// The fourth tap fills row 0: 5 more coins, plus 1 cash and the completion message.
		assertEquals(120, gold());
		assertEquals(11, cash());
		assertEquals(21, energy());
		// The progress stored in the database is what the reopened job shows below.
		assertEquals(101, new DBManager(act).getJobProcess(1)[0], 0);
		Game.back();
		tapJob(0);
		String scene = Director.getInstance().describe();
		assertTrue(scene, scene.contains("ProgressTimer 'energy_mask' 101.0% at (336.0, 610.0)"));
		assertFalse(scene, scene.contains("Sprite 'job_detail_lock' at (556.0, 420.0)"));
		// Row 1 (y 420) is unlocked, while row 2 (y 230) still shows its lock.
		assertTrue(scene, scene.contains("Sprite 'job_detail_lock' at (556.0, 230.0)"));
	}

	@Test
	public void rowsOpenInOrderAndPayTheirBonusOnce() {
		start();
		Game.tap("job_button");
		tapJob(0);
		work(1, 1);
		assertEquals("Finish the job above first.", Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		// A row below an unfinished one refuses the tap without paying or using energy.
		assertEquals(100, gold());
		assertEquals(25, energy());
		work(0, 4);
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		// Game.dialog() is the latest dialog shown, so an unchanged instance after a tap means no
		// new dialog opened.
		AlertDialog bonus = Game.dialog();
		work(0, 1); // past full: coins, no second bonus
		assertSame(bonus, Game.dialog());
		assertEquals(125, gold());
		assertEquals(11, cash());
		work(1, 4);
		assertNotSame(bonus, Game.dialog());
		assertEquals("Job done! You earned 2 cash.", Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		work(2, 5);
		assertEquals("Job done! You earned 3 cash.", Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		bonus = Game.dialog();
		work(2, 1);
		assertSame(bonus, Game.dialog());
		assertEquals(16, cash());
		// Row 0 gave 5 taps of 5 coins (125), row 1 gives 4 taps of 8, and row 2 gives 6 taps of
		// 11, five to finish plus one past full. Cash is 10 + 1 + 2 + 3 = 16.
		assertEquals(125 + 4 * 8 + 6 * 11, gold());
		// Energy: 5 for row 0, 4 for row 1 and 12 for row 2, which is 2 for each of its 6 taps.
		assertEquals(25 - 5 - 4 - 12, energy());
	}

	@Test
	public void tooTiredToWorkOffersFood() {
		// A tick time of now gives no energy back before the tap.
		Game.prefs().edit().putInt("energy", 0).putLong("time", System.currentTimeMillis()).commit();
		start();
		Game.tap("job_button");
		tapJob(0);
		work(0, 1);
		assertEquals("You are too tired to work. Go and eat something?", Game.message());
		assertEquals(100, gold());
		// A refused tap records no progress.
		assertEquals(0, new DBManager(act).getJobProcess(1)[0], 0);
		Game.answer(AlertDialog.BUTTON_NEGATIVE); // go
		assertEquals("FoodLayer", screen());
	}

	@Test
	public void savesAPhotoOnTheChosenBackground() {
		// A love time of now means no neglect, so the puppy appears in the photo.
		Game.prefs().edit().putInt("petKind", 1).putInt("petLevel", 1).putInt("petImgIndex", 1)
				.putLong("petLoveTime", System.currentTimeMillis()).commit(); // a well-kept puppy
		start();
		Game.tap("camera");
		String shown = Director.getInstance().describe();
		assertTrue(shown, shown.contains("page 1/3 'mall_bg3'") && shown.contains("Sprite 'pet/puppy_1.png'"));
		Game.tap("event_right");
		// The arrow tap and a swipe move two pages, and the last page has no right arrow.
		assertTrue(Director.getInstance().swipe(true));
		String scene = Director.getInstance().describe();
		assertTrue(scene, scene.contains("page 3/3 'mall_bg1'") && !scene.contains("event_right"));
		File dir = new File(Global.APP_PATH);
		// Names present before saving are kept so that the new file can be told apart.
		List<String> before = dir.exists() ? Arrays.asList(dir.list()) : Collections.<String>emptyList();
		Game.tap("save");
		assertEquals("Your photo has been saved.", Game.message());
		File photo = null;
		for (File f : dir.listFiles()) {
			if (f.getName().matches("\\d+\\.jpg") && !before.contains(f.getName())) {
				photo = f;
			}
		}
		assertNotNull(Arrays.toString(dir.list()), photo);
		Bitmap picture = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(528, picture.getWidth());
		assertEquals(806, picture.getHeight());
		Bitmap bg = BitmapFactory.decodeResource(act.getResources(), R.drawable.mall_bg1);
		int corner = picture.getPixel(520, 800);
		// The photo's bottom-right corner matches the chosen background at offset (54, 27), which
		// is where the crop starts.
		assertTrue(near(bg.getPixel(54 + 520, 27 + 800), corner)); // the chosen background, cropped
		int drawn = 0; // the girl, her clothes and hair, and the pet, on that background
		// Every second pixel in each direction is sampled, 264 × 403 = 106392 samples, and more
		// than 10000 of them must differ from the background colour.
		for (int y = 0; y < 806; y += 2) {
			for (int x = 0; x < 528; x += 2) {
				drawn += near(corner, picture.getPixel(x, y)) ? 0 : 1;
			}
		}
		assertTrue("drawn " + drawn, drawn > 10000);
	}

	/**
	 * Two colours count as near when their red, green and blue differences add up to less than 30.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	@Test
	public void sharesThePictureOrSaysNoAppTakesIt() {
		start();
		// With activity checking on, starting an intent that no activity resolves fails, so the
		// first share reports that no app was found.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Game.tap("camera");
		Game.tap("share");
		assertEquals("No app to share with was found.", Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/jpeg");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		// Registers an activity that accepts ACTION_SEND of image/jpeg, so the second share
		// resolves to it.
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(mail, filter);
		Game.sleep(3000); // taps within 3 s of the last one are ignored, timed on the wall clock
		Game.tap("share");
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/jpeg", sent.getType());
		assertEquals("My Mall Girl look", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at my new outfit in Mall Girl!", sent.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is mallgirl.jpg in APP_PATH, and it is 528 pixels wide like the saved
		// photo.
		assertEquals(Uri.fromFile(new File(Global.APP_PATH + "mallgirl.jpg")), stream);
		assertEquals(528, BitmapFactory.decodeFile(stream.getPath()).getWidth());
	}
}
