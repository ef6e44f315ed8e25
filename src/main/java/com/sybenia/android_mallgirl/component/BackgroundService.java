/*
 * Posts status-bar reminders from the background when the player's energy is full and when a pet
 * refresh is due. Both worker threads read the game's default SharedPreferences. EnergyThread
 * sleeps once until the stored energy reaches its cap. PetRefreshThread loops, notifying each time
 * a full PET_REFRESH has passed since the stored refresh time. startEnergyThread is the one place
 * that replaces the energy timer, and onDestroy stops both threads.
 */
package com.sybenia.android_mallgirl.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sybenia.android_mallgirl.MainActivity;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Pet;
import com.sybenia.android_mallgirl.layer.PetUpdater;
import com.sybenia.android_mallgirl.layer.StatusBarUpdater;

public class BackgroundService extends Service {

	private Context context;
	private SharedPreferences sp;

	private PetRefreshThread petRefreshThread = null;
	private EnergyThread energyThread = null;

	public static final int COMMAND_ENERGY = 1000;
	public static final String SP_ENERGY = "sp_energy";
	public static int PET_REFRESH_ID = 100, ENERGY_ID = 101;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(context);

		// A nonzero petRefreshTime means PetRefreshThread has run before, so a recreated service
		// also restores the energy timer; on a first start only the pet timer runs.
		if (sp.getLong("petRefreshTime", 0) != 0) {
			startEnergyThread();
		}
		petRefreshThread = new PetRefreshThread();
		petRefreshThread.start();

		Log.i("------------------>", "service_start");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service, so only an explicit energy
		// command restarts the timer.
		if (intent != null) {
			int from = intent.getIntExtra(SP_ENERGY, 0);

			if (from == COMMAND_ENERGY) {// 体力回满提醒的启动命令
				startEnergyThread();
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Both threads are woken from their sleep, so neither notifies after the service stops.
		petRefreshThread.isRun = false;
		petRefreshThread.interrupt();
		if (energyThread != null) {
			energyThread.interrupt();
		}

		Log.i("------------------>", "service_stop");

		super.onDestroy();
	}

	/**
	 * Interrupting the old thread makes it end without posting, so at most one energy reminder is
	 * pending.
	 */
	public synchronized void startEnergyThread() {
		if (energyThread != null) {
			energyThread.interrupt();
		}

		energyThread = new EnergyThread();
		energyThread.start();
	}

	/**
	 * 体力跑满
	 */
	class EnergyThread extends Thread {

		@Override
		public void run() {
			int base = StatusBarUpdater.MAX_ENERGY;

			int petKind = sp.getInt("petKind", 0);// 获取萌宠ID
			// Only pet kind 3 raises the energy cap, by the bonus Pet.getPetEffect gives for its
			// level.
			if (petKind != 0) {
				if (petKind == 3) {
					int petLevel = sp.getInt("petLevel", 0);
					base += Pet.getPetEffect(petKind, petLevel).petEnergy;
				}
			}

			int energy = sp.getInt("energy", 0);
			long time = sp.getLong("time", 0);

			// 每 360000 毫秒恢复一点体力
			int increase = (int) ((System.currentTimeMillis() - time) / StatusBarUpdater.ENERGY_TIME);
			// A stored time later than now would give a negative gain, so it is clamped to zero.
			if (increase < 0)
				increase = 0;

			energy += increase;
			long sleepTime = 0;
			if (energy >= base) {
				sleepTime = 0;
			} else {
				// Example: cap 100, stored energy 90 and three full ENERGY_TIME periods elapsed
				// gives 93, so the thread sleeps 7 periods; energy at or over the cap notifies at
				// once.
				sleepTime = (base - energy) * StatusBarUpdater.ENERGY_TIME;
			}

			try {
				Thread.sleep(sleepTime);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				notification(ENERGY_ID, getString(R.string.energy_full_notification), intent);
			} catch (InterruptedException e) {
				// Reached when startEnergyThread or onDestroy interrupts the sleep; the thread
				// then ends with no notification.
				Log.i("校正前通知的时间间隔", String.valueOf(sleepTime));
			}

		}
	}

	/**
	 * 萌宠刷新
	 */
	class PetRefreshThread extends Thread {
		private long sleepTime;
		public volatile boolean isRun = true;

		@Override
		public void run() {
			Looper.prepare();

			while (isRun) {
				long petRefreshTime = sp.getLong("petRefreshTime", 0);
				if (petRefreshTime != 0) {
					long interval = System.currentTimeMillis() - petRefreshTime;
					if (interval >= PetUpdater.PET_REFRESH) {// 一天
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

						notification(PET_REFRESH_ID, getString(R.string.pet_refresh_notification), intent);

						// After notifying it waits a full interval, so an overdue refresh is
						// announced once per PET_REFRESH.
						sleepTime = PetUpdater.PET_REFRESH;
					} else {
						sleepTime = PetUpdater.PET_REFRESH - interval;
					}
				} else {
					sleepTime = PetUpdater.PET_REFRESH;
					// With no time stored, the key becomes 1 so later checks see a nonzero value;
					// with PET_REFRESH as one day, the next pass finds the refresh overdue and
					// notifies.
					sp.edit().putLong("petRefreshTime", 1).commit();
				}

				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void notification(int id, String info, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Both reminders use request code 0, so FLAG_UPDATE_CURRENT makes them share one
		// PendingIntent; only the id keeps the two notices apart, and a repeat with the same id
		// replaces the older one.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), getApplicationContext().getText(R.string.app_name), info, contentIntent);

		notificationManager.notify(id, notification);
	}

	public static void destoryPetRefreshNotification(NotificationManager notificationManager, int id) {
		notificationManager.cancel(id);
	}

}
