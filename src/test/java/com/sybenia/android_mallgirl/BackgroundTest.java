/*
 * Robolectric tests that drive the game through the Game helper, which launches it, taps by name,
 * reads its preferences and idles the main looper. They check that BackgroundService starts with
 * the game and at boot, and stops once notifications are off. They also check that its pet and
 * energy reminders open MainActivity and that a job tap sends the energy command. Two more cover
 * when the energy reminder fires given a pet's bonus, and that a version 1 database is upgraded to
 * version 3 with its clothes kept.
 */
package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Pet;
import com.sybenia.android_mallgirl.component.BackgroundService;
import com.sybenia.android_mallgirl.component.StartBroadcastReceiver;
import com.sybenia.android_mallgirl.layer.StatusBarUpdater;
import com.wiyun.engine.nodes.Director;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;

/** Background service, boot receiver and reminders; upgrade of an older database. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * One hour in milliseconds, 60 × 60 × 1000. 25 × HOUR backdates the pet store's restock by
	 * just over a day.
	 */
	private static final long HOUR = 3600000L;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test, so this stays null unless the test builds the service;
	 * only then does tearDown destroy it.
	 */
	private ServiceController<BackgroundService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		Game.finish();
	}

	@Test
	public void serviceStartsWithTheGameAndAtBootUntilNotificationsAreTurnedOff() {
		// Launching queues a start of BackgroundService, which is read back from the shadow
		// application.
		Game.launch();
		assertService(shadowOf(app).getNextStartedService());
		closeDialog();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Game.idle(100);
		assertService(shadowOf(app).getNextStartedService());

		Game.tap("menu_button");
		// A fixed screen point on the opened menu, so moving the switch in the layout breaks this
		// tap.
		Director.getInstance().tap(320, 250); // the notifications switch
		Game.idle(100);
		assertService(shadowOf(app).getNextStoppedService());
		// With a default of true, a missing key fails too; only a stored false passes.
		assertFalse(Game.prefs().getBoolean("notifications", true));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Game.idle(100);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void remindersOpenTheGameAndAJobTapRenewsTheEnergyReminder() {
		// The pet store was restocked more than a day ago.
		Game.prefs().edit().putLong("petRefreshTime", System.currentTimeMillis() - 25 * HOUR).commit();
		// The 25-hour-old restock time is saved before launch, so the service reads it at its
		// first start.
		MainActivity act = Game.launch().get();
		closeDialog();
		// The service is built from the intent the launch queued. Then create and startCommand,
		// with flags 0 and start id 1, run as the system would run them.
		service = Robolectric.buildService(BackgroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Both reminders are awaited rather than read at once, since the service posts them from
		// its own threads.
		Notification pet = awaitNotification(BackgroundService.PET_REFRESH_ID);
		Notification energy = awaitNotification(BackgroundService.ENERGY_ID);
		assertEquals(act.getString(R.string.pet_refresh_notification), shadowOf(pet).getContentText().toString());
		assertEquals(act.getString(R.string.energy_full_notification), shadowOf(energy).getContentText().toString());
		for (Notification n : new Notification[] { pet, energy }) {
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		}

		Game.tap("job_button");
		View jobs = act.findViewById(R.id.view_job);
		((ViewGroup) jobs.findViewById(0).getParent()).getChildAt(0).performClick(); // the first job
		// Half a second for the job screen to open; by then the energy notification posted above
		// has been taken down.
		Game.idle(500);
		assertNull(notifications().getNotification(BackgroundService.ENERGY_ID));
		Director.getInstance().tap(550, 610); // its first row
		Game.idle(100);
		// The row's tap has taken its energy cost, leaving 24 in the saved value.
		assertEquals(24, Game.prefs().getInt("energy", 0));
		Intent command = shadowOf(app).getNextStartedService();
		assertService(command);
		// The energy timer's restart; energyReminderWaitsUntilEnergyWouldBeFull delivers one.
		assertEquals(BackgroundService.COMMAND_ENERGY, command.getIntExtra(BackgroundService.SP_ENERGY, 0));
	}

	@Test
	public void energyReminderWaitsUntilEnergyWouldBeFull() {
		long now = System.currentTimeMillis();
		// Pet kind 3 at level 1. The check keeps the backdating below from collapsing to zero.
		int bonus = Pet.getPetEffect(3, 1).petEnergy;
		assertTrue(bonus > 0);
		// 25 points, last tick just now, with a bunny, whose bonus raises the cap; the pet store
		// was restocked just now.
		Game.prefs().edit().putInt("energy", 25).putLong("time", now).putInt("petKind", 3).putInt("petLevel", 1)
				.putLong("petRefreshTime", now).commit();
		service = Robolectric.buildService(BackgroundService.class).create();
		// 300 ms for the service's threads. Energy has just ticked, so no reminder may be posted
		// yet.
		Game.sleep(300);
		assertNull(notifications().getNotification(BackgroundService.ENERGY_ID));

		// The last tick was as long ago as the bonus points take to come back. The old timer still
		// sleeps; the energy command (a job tap's) replaces it with one that reads the saved energy.
		Game.prefs().edit().putLong("time", now - bonus * StatusBarUpdater.ENERGY_TIME).commit();
		// The backdating above is bonus × ENERGY_TIME, e.g. two periods for a bonus of 2. The
		// helper queues a start intent, and the following startCommand delivers it to the service
		// already created.
		StartBroadcastReceiver.startEnergyRemindService(app);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		awaitNotification(BackgroundService.ENERGY_ID);
		assertNull(notifications().getNotification(BackgroundService.PET_REFRESH_ID));

		Game.prefs().edit().putBoolean("notifications", false).commit();
		StartBroadcastReceiver.startEnergyRemindService(app);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void versionOneDatabaseIsUpgradedAndKeepsTheBoughtClothes() {
		// The file the game opens as its database. Its parent is made first because
		// openOrCreateDatabase does not create directories.
		File file = app.getDatabasePath("mallgirl.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version 1 schema: job with three process columns, and clothes with only catId, sId
		// and img.
		db.execSQL("create table job(id INTEGER,process1 Text,process2 Text,process3 Text)");
		db.execSQL("create table clothes(catId INTEGER,sId INTEGER,img Text)");
		// Each row is catId, sId, img. The checks below find catIds 101, 103 and 105 at
		// buyClotheList indexes 0, 2 and 4.
		Object[][] rows = { { 103, 0, "dress6" }, { 104, 0, "default_shoes" }, { 101, 1, "top1" }, { 105, 9, "accessory327" } };
		for (Object[] row : rows) {
			db.execSQL("insert into clothes values(?,?,?)", row);
		}
		// The version the launch has to upgrade from; it must read 3 afterwards.
		db.setVersion(1);
		db.close();
		Game.prefs().edit().putBoolean("first", false).putBoolean("isNovice", false).putString("103", "dress6")
				.putString("104", "default_shoes").putString("105", "accessory327").commit();

		Game.launch();
		// The worn bag, one of those the upgrade mends, is drawn on the main screen.
		assertTrue(Game.scene().contains("accessory327"));
		assertTrue(has(App.buyClotheList.get(0), "top1"));
		assertTrue(has(App.buyClotheList.get(2), "dress6"));
		// The frame comes from the upgrade, since the old table had no frame column: x 93, y -55.
		Commodity accessory = App.buyClotheList.get(4).get(0);
		assertEquals("accessory327", accessory.getImg());
		assertEquals(93f, accessory.getFrame().x, 0);
		assertEquals(-55f, accessory.getFrame().y, 0);

		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(3, db.getVersion());
		// The new columns are there (a missing one fails the query) and only the accessory has a frame.
		Cursor c = db.rawQuery("select img, isFile, dir, frame from clothes order by rowid", null);
		assertEquals(rows.length, c.getCount());
		while (c.moveToNext()) {
			// Only the bag's row stores "93,-55"; every other frame stays null.
			assertEquals(c.getString(0).equals("accessory327") ? "93,-55" : null, c.getString(3));
		}
		c.close();
		db.close();
	}

	private static void assertService(Intent intent) {
		assertNotNull(intent);
		assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
	}

	private static boolean has(List<Commodity> list, String img) {
		for (Commodity c : list) {
			if (img.equals(c.getImg())) {
				return true;
			}
		}
		return false;
	}

	/** The first launch's welcome or a returning player's no-pet reminder. */
	private static void closeDialog() {
		if (Game.dialog() != null && Game.dialog().isShowing()) {
			Game.dialog().dismiss();
		}
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Waits, within bounds, for the service's threads to post the notification. */
	private Notification awaitNotification(int id) {
		// Game.await fails with this message when the condition is not met within its bound of 10.
		// The notification is then read once more for the caller.
		Game.await("no notification " + id, 10, () -> notifications().getNotification(id) != null);
		return notifications().getNotification(id);
	}
}
