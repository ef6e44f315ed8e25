/*
 * Tests of the main screen drive the game through Game's helpers. Each test writes preferences
 * that stand for an earlier session, launches MainActivity, and taps engine buttons by picture or
 * by position. It then answers the latest dialog and checks the stored preferences, the engine's
 * scene description and the FlurryAgent log lines. The private helpers below reach widgets through
 * fixed child positions in the activity's view tree, and jobButtonScale reads Node's private
 * fields by reflection, so a change in layout or in node order breaks them before any assertion
 * runs.
 */
package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sybenia.android_mallgirl.component.BackgroundService;
import com.sybenia.android_mallgirl.layer.SettingUpdater;
import com.sybenia.android_mallgirl.layer.StatusBarUpdater;
import com.sybenia.android_mallgirl.layer.view.ClothesLayer;
import com.sybenia.android_mallgirl.layer.view.HomeLayer;
import com.sybenia.android_mallgirl.layer.view.NoviceSalonLayer;
import com.sybenia.android_mallgirl.layer.view.StoreListLayer;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Node;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tutorial, settings, status bar, VIP level-up, user statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Runs after every test, including failed ones, so the activity's threads and timers stop and
	 * Game's offline and served settings return to their defaults before the next test launches.
	 */
	@After
	public void tearDown() {
		Game.finish();
	}

	@Test
	public void firstLaunchRunsTheTutorialOnce() throws Exception {
		// No IS_NOVICE entry has been written yet, so this launch counts as a first launch and the
		// tutorial opens with its welcome dialog.
		MainActivity act = Game.launch().get();
		assertEquals(act.getString(R.string.nc_welcome), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(scene() instanceof NoviceSalonLayer);
		// Clicks grid position 1 with no view, which picks the salon's second skin; position 0 is
		// the skin the girl already has.
		grid(act).performItemClick(null, 1, 0); // a second skin
		Game.back();
		assertEquals(act.getString(R.string.nc_style), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		// The default 0 in this read means a 1 can only come from a stored choice, and cash still
		// reads 10 on the next line, so the tutorial charged nothing for the change.
		assertEquals(1, Game.prefs().getInt("skin", 0)); // saved for free
		assertEquals(10, act.getStatusBarUpdater().getCash());
		assertEquals(act.getString(R.string.nc_store_introduce), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		Game.tap("arrow_mainpage");
		assertEquals(act.getString(R.string.nc_store_welcome), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Director.getInstance().getRunningScene() instanceof MainScene);
		assertEquals(act.getString(R.string.nc_job_introduce), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		// A quarter second on the game clock lets the job button's pulse action move its scale
		// away from 1.
		Game.idle(250);
		assertNotEquals(1f, jobButtonScale(), 0.001f); // pulsing
		Game.tap("job_button");
		assertEquals(act.getString(R.string.nc_job_welcome), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Director.getInstance().getRunningScene() instanceof MainScene);
		assertEquals(act.getString(R.string.nc_end), Game.message());
		// The scale is sampled after the last step and again 250 ms later; with zero tolerance,
		// equal values mean the pulse has stopped.
		float scale = jobButtonScale();
		Game.idle(250);
		assertEquals(scale, jobButtonScale(), 0f); // stopped
		assertTrue(flurry().contains("Retention - Day 0 - Finish tutorial"));
		// Tapping the up arrow again still leaves the closing message as the latest dialog, so no
		// tutorial step shows a second time.
		Game.tap("arrow_mainpage"); // steps show once
		assertEquals(act.getString(R.string.nc_end), Game.message());

		Game.finish();
		// A day later: an entry on an earlier day, as a session between would leave.
		Game.prefs().edit().putLong(UserRecord.ENTER_TIME, System.currentTimeMillis() - Duration.ofDays(1).toMillis()).commit();
		// The log is cleared so that the Flurry check below sees only the second session's events.
		ShadowLog.clear();
		act = Game.launch().get();
		// The default true in this read means false can only be a stored value: the finished
		// tutorial was recorded.
		assertFalse(Game.prefs().getBoolean(NoviceGuide.IS_NOVICE, true));
		assertEquals(act.getString(R.string.pet_no_content), Game.message());
		assertFalse(flurry().contains("Retention - Day 0 - Start tutorial"));
	}

	@Test
	public void settingsToggleAndPersist() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the game creates; the first one created is taken to be the
		// background music.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Game.prefs().edit().putBoolean(NoviceGuide.IS_NOVICE, false).commit();
		Game.launch();
		MediaPlayer music = players.get(0);
		assertTrue(music.isPlaying());
		Game.tap("menu_button");
		String scene = Director.getInstance().describe();
		// Opening the menu must also disable the home button behind it.
		assertTrue(scene, scene.contains("Sprite 'sys_menu_bg'") && scene.contains("Button 'home_button' disabled"));
		toggle(0);
		assertFalse(Game.prefs().getBoolean("sound", true));
		toggle(1);
		assertFalse(Game.prefs().getBoolean("music", true));
		assertFalse(music.isPlaying());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clearing the started services makes the later getNextStartedService return the service
		// that re-enabling notifications starts, not the one started at launch.
		app.clearStartedServices();
		toggle(2);
		assertFalse(Game.prefs().getBoolean(SettingUpdater.NOTIFICATIONS, true));
		assertEquals(BackgroundService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		scene = Director.getInstance().describe();
		// With all three settings off, the sound toggle (y 650) and the notifications toggle (y
		// 250) both show the off picture at their tap points.
		assertTrue(scene, scene.contains("Button 'sys_menu_off' at (326.0, 650.0)") && scene.contains("Button 'sys_menu_off' at (326.0, 250.0)"));
		toggle(2);
		toggle(1);
		// Both reads default to false, so true can only come from the values stored by the second
		// round of toggles.
		assertTrue(Game.prefs().getBoolean(SettingUpdater.NOTIFICATIONS, false) && Game.prefs().getBoolean("music", false));
		assertEquals(BackgroundService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertTrue(music.isPlaying());
		Game.tap("sys_menu_close");
		scene = Director.getInstance().describe();
		// Closing the menu must remove every sys_menu sprite and re-enable every disabled button.
		assertFalse(scene, scene.contains("sys_menu") || scene.contains("disabled"));
	}

	@Test
	public void statusBarShowsMoneyAndEnergyRegainedAway() {
		// Left with 20 energy 12 minutes ago: two points came back meanwhile, the next is 6 minutes on.
		Game.prefs().edit().putBoolean(NoviceGuide.IS_NOVICE, false).putInt("gold", 70).putInt(StatusBarUpdater.ENERGY, 20)
				.putLong(StatusBarUpdater.TIME, System.currentTimeMillis() - 721000).commit();
		// 721 s have passed. At six minutes a point, 720 s bring back two points (20 to 22), and
		// the third point is 1 s into its wait, so the countdown reads 5:59 and the test only
		// checks that it starts with "5:".
		Game.launch();
		String bar = Director.getInstance().describe();
		assertTrue(bar, bar.contains("Label \"22/25\"") && bar.contains("Label \"5:"));
		// The regained points are written back at launch, not only shown.
		assertEquals(22, Game.prefs().getInt(StatusBarUpdater.ENERGY, 0));
		Game.tap("home_button");
		assertTrue(scene() instanceof HomeLayer);
		bar = Director.getInstance().describe();
		// On the home layer the bar shows VIP 1 (the default), 70 gold, 10 cash (the default) and
		// the same 22/25 energy.
		assertTrue(bar, bar.contains("Label \"1\"") && bar.contains("Label \"70\"") && bar.contains("Label \"10\"") && bar.contains("Label \"22/25\""));
	}

	@Test
	public void aKittensWaitForTheNextPointDoesNotGrowFromStartToStart() {
		// No energy two hours ago, with a loved tier-3 kitten, whose points come back faster.
		long now = System.currentTimeMillis();
		// The pet's love time is set to now, so its bonus is in effect for both launches below.
		Game.prefs().edit().putBoolean(NoviceGuide.IS_NOVICE, false).putInt("petKind", 2).putInt("petLevel", 3)
				.putInt("petImgIndex", 3).putInt("llevel", 1).putInt("lovePoint", 5).putLong("petLoveTime", now)
				.putInt(StatusBarUpdater.ENERGY, 0)
				.putLong(StatusBarUpdater.TIME, now - Duration.ofHours(2).toMillis()).commit();
		Game.launch();
		// Reads the countdown after the first launch. The second launch below reuses the same
		// preferences, so a restart must not push the next point further away.
		int first = secondsToTheNextPoint();
		Game.finish();
		Game.launch();
		int second = secondsToTheNextPoint();
		assertTrue(first + " then " + second, second <= first);
	}

	@Test
	public void energyRegainsUpToItsCapAndNothingGoesBelowZero() {
		// The next point is 3 seconds away.
		Game.prefs().edit().putBoolean(NoviceGuide.IS_NOVICE, false).putInt(StatusBarUpdater.ENERGY, 24)
				.putLong(StatusBarUpdater.TIME, System.currentTimeMillis() - 357000).commit();
		// 357 s have passed, so at six minutes a point the last point is 3 s away.
		StatusBarUpdater bar = Game.launch().get().getStatusBarUpdater();
		// Waits up to 10 s of real time, idling the looper, for the bar's ticker to reach the cap.
		awaitLabel("25/25");
		assertTrue(Director.getInstance().describe().contains("Label \"0:00\""));
		// Adding above the cap is accepted and clamped: the call returns true and energy stays 25.
		assertTrue(bar.changeEnergy(3));
		assertTrue(bar.isEnergyFull() && Game.prefs().getInt(StatusBarUpdater.ENERGY, 0) == 25);
		// Every decrease below is larger than the balance (25-26, 100-101, 10-11, 1-2), so each
		// one is refused and returns false.
		assertFalse(bar.changeEnergy(-26));
		assertFalse(bar.changeGold(-101));
		assertFalse(bar.changeCash(-11));
		assertFalse(bar.changeVip(-2));
		assertTrue(bar.getGold() == 100 && bar.getCash() == 10 && bar.getVip() == 1);
		// No key was written, so the refused changes stored nothing and the defaults were never
		// saved.
		assertFalse(Game.prefs().contains("gold") || Game.prefs().contains("cash") || Game.prefs().contains("vip"));
	}

	@Test
	public void purchaseCrossingAVipLevelUnlocksFloorsAndJobs() {
		// VIP 10 sits just below the second floor's level 15; the first purchase (+5) crosses it
		// and the second (+5, to 20) does not reach another level.
		Game.prefs().edit().putBoolean(NoviceGuide.IS_NOVICE, false).putInt("vip", 10).commit();
		MainActivity act = Game.launch().get();
		Game.tap("job_button");
		View jobs = act.findViewById(R.id.view_job);
		// View id 3 inside the job view is the second category's lock; it is shown while VIP is
		// under 15.
		assertEquals(View.VISIBLE, jobs.findViewById(3).getVisibility()); // 2nd category's lock
		Game.back();
		Game.tap("arrow_mainpage");
		store(act, 1, 0).performClick(); // 2nd floor, locked
		// The floor_lock text with its {0} placeholder filled with the required level, 15.
		assertEquals(act.getString(R.string.floor_lock).replace("{0}", "15"), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		store(act, 0, 0).performClick();
		Game.idle(200);
		buy(act, 0); // top1, 20 gold, +5 VIP
		assertEquals(act.getString(R.string.upgrade), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		// The level-up dialog is kept so that, after the second purchase, assertSame can prove no
		// new dialog appeared.
		Dialog upgrade = Game.dialog();
		assertTrue(Director.getInstance().describe().contains("Label \"15\""));
		Game.tap("bottom_bottom");
		Game.idle(200);
		buy(act, 0); // pants1, +5: no new level
		assertEquals(20, Game.prefs().getInt("vip", 0));
		assertSame(upgrade, Game.dialog());
		// Exactly one unlock event for floor 2, so crossing the level once logs it once.
		assertEquals(1, flurry().stream().filter(e -> e.startsWith("Progress - User unlocks Floor 2")).count());
		Game.back();
		assertTrue(scene() instanceof StoreListLayer);
		store(act, 1, 0).performClick();
		Game.idle(200);
		assertTrue(scene() instanceof ClothesLayer);
		// The second category's lock is hidden after the level-up, but the lock with id 6 stays
		// visible.
		assertEquals(View.GONE, jobs.findViewById(3).getVisibility());
		assertEquals(View.VISIBLE, jobs.findViewById(6).getVisibility()); // 3rd category stays locked
	}

	@Test
	public void statisticsCountSessionsAndDays() {
		long start = System.currentTimeMillis();
		Game.launch();
		Game.finish();
		// The first launch records one session and a first-launch time inside the test's run.
		assertEquals(1, Game.prefs().getInt(UserRecord.SESSION_TIME, 0));
		long first = Game.prefs().getLong(UserRecord.FIRST_LAUNCH_TIME, 0);
		assertTrue(first >= start && first <= System.currentTimeMillis());
		assertTrue(flurry().contains("Retention - Day 0 - Start tutorial"));
		// Moving the first-launch time back a day makes the next two launches fall on day 1.
		first -= Duration.ofDays(1).toMillis(); // stands for a day passed
		Game.prefs().edit().putLong(UserRecord.FIRST_LAUNCH_TIME, first).commit();
		Game.launch();
		Game.finish();
		Game.launch(); // the same day again
		// Three launches make three sessions, and the shifted first-launch time is not
		// overwritten.
		assertEquals(3, Game.prefs().getInt(UserRecord.SESSION_TIME, 0));
		assertEquals(first, Game.prefs().getLong(UserRecord.FIRST_LAUNCH_TIME, 0));
		List<String> events = flurry();
		// Two launches on day 1 log only one Day 1 retention event, at two sessions played; the
		// double space is matched as the game logs it.
		assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("Retention -  Day 1")).count());
		assertTrue(events.toString(), events.contains("Retention -  Day 1 {Sessions Played=2}"));
		// The coins bucket 0-999 holds the default 100 gold; the event must appear exactly twice
		// across the three launches.
		assertEquals(2, events.stream().filter(e -> e.equals("ONE-OFF - Coins check v4.0 {Coins=0-999}")).count());
	}

	/** Taps a settings toggle: 0 sound, 1 music, 2 notifications. */
	private static void toggle(int index) {
		// The toggles sit in one column at x 326, 200 apart: index 0 at y 650, 1 at 450, 2 at 250.
		// tap returns false when nothing is hit there.
		assertTrue(Director.getInstance().tap(326, 650 - 200 * index));
		Game.idle(100);
	}

	/** Buys the grid's item at the position: select it, then its buy button. */
	private static void buy(MainActivity act, int position) {
		GridView grid = grid(act);
		// Selecting the item first makes its cell show the buy button.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		Game.idle(100);
		// The cell is read again after idling; its last child is taken as the buy button.
		ViewGroup cell = (ViewGroup) grid.getChildAt(position);
		cell.getChildAt(cell.getChildCount() - 1).performClick();
		Game.idle(100);
	}

	/** The picture of the store on the floor's page. */
	private static View store(MainActivity act, int floor, int k) {
		// View 900 is the floors' ViewPager. On a floor's page, child 0 is the title and the
		// stores follow from child 1, so the k-th store is child 1 + k, and the clickable picture
		// is two levels inside it.
		ViewGroup page = (ViewGroup) ((ViewPager) act.findViewById(900)).getChildAt(floor);
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) page.getChildAt(1 + k)).getChildAt(0))).getChildAt(0);
	}

	private static GridView grid(MainActivity act) {
		// The GridView is the first child of the second child of root_grid's first child.
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(R.id.root_grid)).getChildAt(0);
		return (GridView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
	}

	private static Node scene() {
		// Gives the view layer of the running scene, or null when the running scene is not a
		// BaseScene, which fails an instanceof check rather than throwing.
		return Director.getInstance().getRunningScene() instanceof BaseScene
				? ((BaseScene) Director.getInstance().getRunningScene()).getViewLayer() : null;
	}

	private static List<String> flurry() {
		List<String> out = new ArrayList<String>();
		// Flurry events are read back as the messages logged under the FlurryAgent tag, in logged
		// order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			out.add(item.msg);
		}
		return out;
	}

	private static int secondsToTheNextPoint() {
		// Takes the first m:ss label in the scene description; for "5:59" it returns 5 * 60 + 59 =
		// 359.
		Matcher wait = Pattern.compile("Label \"(\\d+):(\\d\\d)\"").matcher(Game.scene());
		assertTrue(wait.find());
		return Integer.parseInt(wait.group(1)) * 60 + Integer.parseInt(wait.group(2));
	}

	/** Waits for the bar's one-second ticker to show the label. */
	private static void awaitLabel(String text) {
		// The 10-second limit is wall-clock time; Game.await idles 20 ms of game clock each round.
		Game.await("no label " + text, 10, () -> Game.scene().contains("Label \"" + text + "\""));
	}

	private static float jobButtonScale() throws Exception {
		// children and scaleX are private in Node, so they are opened by reflection.
		Field children = Node.class.getDeclaredField("children");
		Field scaleX = Node.class.getDeclaredField("scaleX");
		children.setAccessible(true);
		scaleX.setAccessible(true);
		for (Object node : (List<?>) children.get(Director.getInstance().getRunningScene())) {
			if (node instanceof MainActivity.MainLayer) {
				// The job button is taken as child 4 of the main layer; a change in child order
				// would read another node's scale.
				return scaleX.getFloat(((Node) node).getChild(4));
			}
		}
		throw new AssertionError("no main layer");
	}
}
