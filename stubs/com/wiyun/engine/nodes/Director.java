// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Runs one scene at a time from a
// scene stack. While a scene runs and it is not paused, it ticks on the main looper at the frame
// rate: queued runOnGLThread work runs and actions advance by the real elapsed time. Taps, swipes
// and the Back key from WYGLSurfaceView (or from tests) reach the running scene here.
package com.wiyun.engine.nodes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.wiyun.engine.types.WYSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Director {
	public interface IDirectorLifecycleListener {
		void onDirectorPaused();

		void onDirectorResumed();

		void onDirectorEnded();

		void onDirectorScreenCaptured(String filepath);

		void onSurfaceCreated();

		void onSurfaceChanged(int width, int height);

		void onSurfaceDestroyed();
	}

	private static final Director INSTANCE = new Director();

	private final List<IDirectorLifecycleListener> listeners = new CopyOnWriteArrayList<IDirectorLifecycleListener>();
	private final List<Scene> scenes = new ArrayList<Scene>();
	private final List<Runnable> queue = new ArrayList<Runnable>();
	private final Runnable tick = new Runnable() {
		public void run() {
			tick();
		}
	};
	private Context context;
	private Handler handler;
	private int maxFrameRate = 60, scaleMode;
	private float baseWidth, baseHeight;
	private boolean paused, ticking, surfaceCreated;
	private long lastTick;

	public static Director getInstance() {
		return INSTANCE;
	}

	/** Called by WYGLSurfaceView: a new activity's view starts the Director afresh. */
	public void attach(Context context) {
		reset(context);
	}

	public synchronized Context getContext() {
		return context;
	}

	public synchronized void setMaxFrameRate(int rate) {
		maxFrameRate = rate;
	}

	public synchronized void setScaleMode(int mode) {
		scaleMode = mode;
	}

	public synchronized void setBaseSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
	}

	public synchronized WYSize getWindowSize() {
		return new WYSize(baseWidth, baseHeight);
	}

	public void addLifecycleListener(IDirectorLifecycleListener listener) {
		listeners.add(listener);
	}

	/** Called by WYGLSurfaceView when it gets its size. */
	public void onSurfaceChanged(int width, int height) {
		boolean first;
		synchronized (this) {
			first = !surfaceCreated;
			surfaceCreated = true;
		}
		for (IDirectorLifecycleListener l : listeners) {
			if (first) {
				l.onSurfaceCreated();
			}
			l.onSurfaceChanged(width, height);
		}
	}

	public void pause() {
		synchronized (this) {
			paused = true;
			stopTicking();
		}
		for (IDirectorLifecycleListener l : listeners) {
			l.onDirectorPaused();
		}
	}

	public void resume() {
		synchronized (this) {
			paused = false;
			startTicking();
		}
		for (IDirectorLifecycleListener l : listeners) {
			l.onDirectorResumed();
		}
	}

	/** Clears scenes, listeners, queued work and the context, so the next activity starts clean. */
	public void end() {
		for (IDirectorLifecycleListener l : listeners) {
			l.onDirectorEnded();
		}
		reset(null);
	}

	private synchronized void reset(Context context) {
		stopTicking();
		handler = null;
		paused = false;
		surfaceCreated = false;
		scenes.clear();
		listeners.clear();
		queue.clear();
		Node.clearPointers();
		this.context = context;
	}

	public synchronized void runWithScene(Scene scene) {
		scenes.clear();
		scenes.add(scene);
		startTicking();
	}

	public synchronized void pushScene(Scene scene) {
		scenes.add(scene);
		startTicking();
	}

	public synchronized void replaceScene(Scene scene) {
		if (!scenes.isEmpty()) {
			scenes.remove(scenes.size() - 1);
		}
		pushScene(scene);
	}

	/** At the root scene this finishes the activity instead. */
	public void popScene() {
		Context context;
		synchronized (this) {
			if (scenes.size() > 1) {
				scenes.remove(scenes.size() - 1);
				return;
			}
			context = this.context;
		}
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.finish();
				}
			});
		}
	}

	public synchronized Scene getRunningScene() {
		return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
	}

	/** Runs on the next tick, on the main thread. */
	public synchronized void runOnGLThread(Runnable runnable) {
		queue.add(runnable);
	}

	private void startTicking() {
		if (!ticking && !paused && !scenes.isEmpty()) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			ticking = true;
			lastTick = SystemClock.uptimeMillis();
			handler.postDelayed(tick, 1000 / maxFrameRate);
		}
	}

	private void stopTicking() {
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
		ticking = false;
	}

	private void tick() {
		List<Runnable> work;
		Scene scene;
		float dt;
		synchronized (this) {
			if (!ticking) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			dt = (now - lastTick) / 1000f;
			lastTick = now;
			handler.postDelayed(tick, 1000 / maxFrameRate);
			work = new ArrayList<Runnable>(queue);
			queue.clear();
			scene = scenes.get(scenes.size() - 1);
		}
		for (Runnable r : work) {
			r.run();
		}
		for (Node node : nodes(scene, false)) {
			node.stepActions(dt);
		}
	}

	private static List<Node> nodes(Scene scene, boolean visibleOnly) {
		List<Node> out = new ArrayList<Node>();
		if (scene != null) {
			scene.visit(out, Node.IDENTITY, visibleOnly);
		}
		return out;
	}

	private static Button hit(List<Node> nodes, float x, float y) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Node node = nodes.get(i);
			if (node instanceof Button && ((Button) node).enabled && node.contains(x, y)) {
				return (Button) node;
			}
		}
		return null;
	}

	/**
	 * Taps the running scene at a point in base-size units (origin bottom left, y up): fires the
	 * topmost visible, enabled Button whose normal image holds it. Returns whether one fired.
	 */
	public boolean tap(float x, float y) {
		Button button = hit(nodes(getRunningScene(), true), x, y);
		if (button != null) {
			button.fire();
		}
		return button != null;
	}

	/**
	 * Taps the centre of the topmost visible Button showing the picture (drawable name, or asset or
	 * file path). Whatever is on top there fires; returns whether it was that button.
	 */
	public boolean tap(String picture) {
		List<Node> nodes = nodes(getRunningScene(), true);
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Node node = nodes.get(i);
			if (node instanceof Button && String.valueOf(((Button) node).image()).equals(picture)) {
				float cx = node.width() / 2, cy = node.height() / 2;
				float[] m = node.world;
				Button top = hit(nodes, m[0] * cx + m[2] * cy + m[4], m[1] * cx + m[3] * cy + m[5]);
				if (top != null) {
					top.fire();
				}
				return top == node;
			}
		}
		return false;
	}

	/** Turns the page of the running scene's visible PageControl; false if there is none. */
	public boolean swipe(boolean toNext) {
		List<Node> nodes = nodes(getRunningScene(), true);
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (nodes.get(i) instanceof PageControl) {
				((PageControl) nodes.get(i)).turn(toNext);
				return true;
			}
		}
		return false;
	}

	/** The Back key: the running scene's onBackButton(). False if no scene runs. */
	public boolean onBackPressed() {
		Scene scene = getRunningScene();
		if (scene != null) {
			scene.onBackButton();
		}
		return scene != null;
	}

	/**
	 * The running scene as text, one line per visible node in drawing order: kind, picture name or
	 * text, position in base-size units, and "disabled" for disabled buttons.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		for (Node node : nodes(getRunningScene(), true)) {
			Class<?> kind = node.getClass();
			while (kind.getSimpleName().length() == 0) {
				kind = kind.getSuperclass();
			}
			for (Node p = node.parent; p != null; p = p.parent) {
				sb.append("  ");
			}
			sb.append(kind.getSimpleName());
			String what = node.what();
			if (what != null) {
				sb.append(' ').append(what);
			}
			float[] m = node.parent == null ? Node.IDENTITY : node.parent.world;
			sb.append(String.format(Locale.ROOT, " at (%.1f, %.1f)%n", m[0] * node.x + m[2] * node.y + m[4], m[1] * node.x + m[3] * node.y + m[5]));
		}
		return sb.toString();
	}
}
