/*
 * Starts BackgroundService from a broadcast or from game code, but only while the "notifications"
 * preference is on, which is also the value used when it was never set.
 */
package com.sybenia.android_mallgirl.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class StartBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startBackgroundService(context);
	}

	public static void startBackgroundService(Context context) {
		boolean isNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true);
		if (isNotification) {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(context, BackgroundService.class);

			context.startService(i);
		}

	}

	public static void startEnergyRemindService(Context context) {
		boolean isNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true);
		if (isNotification) {
			Intent i = new Intent("android.intent.action.RUN");
			// This extra sends the start into the energy branch of onStartCommand, restarting the
			// energy-full reminder.
			i.putExtra(BackgroundService.SP_ENERGY, BackgroundService.COMMAND_ENERGY);
			i.setClass(context, BackgroundService.class);

			context.startService(i);
		}

	}

}
