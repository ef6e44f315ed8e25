package com.sybenia.android_mallgirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wiyun.engine.nodes.Director;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.DownloadServer;

/** The host's part in starting the game, shared by the start and the tests. */
public final class Game {
	private static ActivityController<MainActivity> current;
	private static boolean offline;
	private static final String STUB_FILES = "stubs/server";
	private static String served = STUB_FILES;

	private Game() {
	}

	/** Launches MainActivity as Android does and idles until the main scene is loaded. */
	public static ActivityController<MainActivity> launch() {
		// An hour that no run reaches: Robolectric's looping player doubles its queue on every loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Global.HOUR_TIME, 0));
		online(!offline);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// The manifest asks for portrait; Robolectric's activity only reports it once it is set.
		controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		controller.start().resume().visible();
		await("the game did not load", 60, () -> controller.get().isLoaded());
		idle(100);
		current = controller;
		return controller;
	}

	/** Closes the launched activity as Android does, so its threads and timers stop. */
	public static void finish() {
		if (current != null && !current.get().isDestroyed()) {
			current.pause().stop().destroy();
		}
		current = null;
		offline = false;
		served = STUB_FILES;
	}

	/** The game's preferences; set before launch, they stand for an earlier session's. */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until done holds; fails with the message after the given seconds. */
	public static void await(String message, int seconds, BooleanSupplier done) {
		long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError(message);
			}
			idle(20);
			sleep(10);
		}
	}

	/** The running scene as the engine stand-in describes it. */
	public static String scene() {
		return Director.getInstance().describe();
	}

	/** The views under root, root included, that match. */
	public static List<View> views(View root, Predicate<View> match) {
		List<View> found = new ArrayList<>();
		if (match.test(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), match));
			}
		}
		return found;
	}

	/** Runs the main looper for the given time on the game clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the topmost button showing the picture; fails when there is none. */
	public static void tap(String picture) {
		if (!Director.getInstance().tap(picture)) {
			throw new AssertionError("no button '" + picture + "' to tap in:\n" + Director.getInstance().describe());
		}
		idle(100);
	}

	/** Presses the device's Back key on the activity. */
	public static void back() {
		MainActivity act = current.get();
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** The latest dialog, or null. */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The latest dialog's message. */
	public static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE is the left one) of the latest dialog. */
	public static void answer(int which) {
		dialog().getButton(which).performClick();
		idle(100);
	}

	/**
	 * Points the game's hosts (through the proxy settings) at the download-server stand-in, or with
	 * false at a port where nothing listens, as without network. Called before launch() with false,
	 * the game starts offline.
	 */
	public static void online(boolean up) {
		offline = !up;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(up ? DownloadServer.start(served) : 9));
	}

	/** Called before launch(), the download-server stand-in serves this folder in place of stubs/server. */
	public static void serve(String folder) {
		served = folder;
	}
}
