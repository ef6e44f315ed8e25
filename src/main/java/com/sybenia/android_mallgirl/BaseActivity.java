/*
 * Base class for the game's activities. onCreate sets up billing, analytics, push registration,
 * the back-key listener and a set of updaters that all share the default SharedPreferences, and
 * the lifecycle methods resume, pause and release those helpers. addBaseLayer and
 * addTransitionLayer put a status bar and a transition overlay on a scene node, and
 * backTransitionAnimation reverses this when the scene is left. The dialog helpers build and show
 * dialogs on the UI thread. Subclasses assign the page builders, gridViewBuilder, eventControl and
 * isLoaded; this class never assigns them.
 */
package com.sybenia.android_mallgirl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.porting.common.billing.Purchase;
import com.android.porting.common.billing.Security;
import com.android.porting.common.gcm.GCMInstance;
import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.component.StartBroadcastReceiver;
import com.sybenia.android_mallgirl.layer.PersonLayerUpdater;
import com.sybenia.android_mallgirl.layer.PetUpdater;
import com.sybenia.android_mallgirl.layer.SettingUpdater;
import com.sybenia.android_mallgirl.layer.StatusBarLayer;
import com.sybenia.android_mallgirl.layer.StatusBarUpdater;
import com.sybenia.android_mallgirl.layer.TransitionLayerBuilder;
import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.sybenia.android_mallgirl.view.DialogConfirmCallback;
import com.sybenia.android_mallgirl.view.GridViewBuilder;
import com.sybenia.android_mallgirl.view.JobPageBuilder;
import com.sybenia.android_mallgirl.view.StorePageBuilder;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.opengl.Texture2D;

public abstract class BaseActivity extends WiEngineActivity {

	/**
	 * Billing helper created in onCreate, released in onDestroy and handed to screens through
	 * getPurchase.
	 */
	private Purchase purchase;

	/**
	 * Listener handed out to scenes; onCreate builds it so that it plays the back transition and
	 * reports the press as handled by returning true.
	 */
	protected BaseScene.OnSceneBackListener onSceneBackListener;
	protected boolean isLoaded = false;

	protected SharedPreferences sp;
	protected UserRecord userRecord;
	protected StatusBarUpdater statusBarUpdater;
	protected PetUpdater petUpdater;
	protected SettingUpdater settingUpdater;
	protected PersonLayerUpdater personLayerUpdater;
	protected GridViewBuilder gridViewBuilder;
	protected JobPageBuilder jobPageBuilder;
	protected StorePageBuilder storePageBuilder;
	protected NoviceGuide noviceGuide;
	/**
	 * Copy of App.scale taken in onCreate, so App.initScale must have run first or this value
	 * stays 0.
	 */
	protected float scale;

	protected EventControl eventControl;

	private TransitionLayerBuilder transitionLayerBuilder;
	private GCMInstance gcm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartBroadcastReceiver.startBackgroundService(getBaseContext());

		Security.setPublickey(getResources().getString(
				R.string.security_pub_key));
		purchase = new Purchase(this, false);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		gcm = new GCMInstance(this, "YOUR_GCM_SENDER_ID", getClass());
		gcm.registerGCM();
		GCMInstance.debug = BuildConfig.DEBUG;

		// 监听返回键触发的事件
		onSceneBackListener = new BaseScene.OnSceneBackListener() {
			@Override
			public boolean onSceneBack() {
				backTransitionAnimation();
				return true;
			}
		};

		scale = App.scale;

		transitionLayerBuilder = new TransitionLayerBuilder();

		// UserRecord and every updater below are built on this same preferences object, so they
		// read and write one shared store.
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		userRecord = new UserRecord(sp);
		statusBarUpdater = new StatusBarUpdater(sp, this);
		petUpdater = new PetUpdater(sp, this);
		settingUpdater = new SettingUpdater(sp, this);
		personLayerUpdater = new PersonLayerUpdater(this, sp);
		noviceGuide = new NoviceGuide(sp, this);
	}

	@Override
	protected void onResume() {
		// Updaters resume before super.onResume and pause before super.onPause, so the two methods
		// mirror each other.
		statusBarUpdater.onResume();
		settingUpdater.onResume();
		petUpdater.onResume();

		super.onResume();
	}

	@Override
	protected void onPause() {
		statusBarUpdater.onPause();
		settingUpdater.onPause();
		petUpdater.onPause();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases billing, push registration and the page builders. jobPageBuilder and
		// storePageBuilder are dereferenced without a null check, so a subclass must assign both
		// before the activity is destroyed.
		FlurryAgent.onEndSession(this);

		purchase.destory();
		gcm.onDestory();

		jobPageBuilder.onDestory();
		storePageBuilder.onDestory();
		settingUpdater.onDestory();

		System.gc();
	}

	public void addBaseLayer(Node node, int resId) {
		// Decodes the background as a JPEG resource and passes it to the Texture2D overload.
		Texture2D tex = Texture2D.makeJPG(resId);
		addBaseLayer(node, tex);
	}

	public void addBaseLayer(Node node, Texture2D tex) {
		// The bar is registered with statusBarUpdater so the updater can refresh it until
		// backTransitionAnimation unregisters it.
		StatusBarLayer statusBar = new StatusBarLayer(tex);
		statusBarUpdater.registerBar(statusBar);
		node.addChild(statusBar);
		addTransitionLayer(node);
	}

	public void addTransitionLayer(Node node) {
		// Z-order 10 keeps the transition overlay above children added at a lower z-order, such as
		// the status bar.
		node.addChild(transitionLayerBuilder.buildTransitionLayer(), 10);
		// The entry animation starts at once only when the inherited isStart flag is set;
		// otherwise the layer is just added.
		if (isStart)
			transitionLayerBuilder.startTransitionAnimation();
	}

	public void backTransitionAnimation() {
		// The current bar is unregistered first, so statusBarUpdater no longer holds it while the
		// scene is being left.
		statusBarUpdater.unregisterBar();
		transitionLayerBuilder.backTransitionAnimation();
	}

	public void showConfirmDialog(final int title, final int message,
			final int confirm, final DialogConfirmCallback callback) {
		// Dialog work is posted with runOnUiThread so that callers on other threads can use this
		// method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				AlertDialog alertDialog = builder
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (callback != null)
											callback.callback();
									}
								}).create();
				// Not cancelable, so the back key cannot dismiss the dialog; it closes only
				// through its button.
				alertDialog.setCancelable(false);

				// On a finishing activity the dialog is dropped without being shown, and the
				// callback never fires.
				if (!BaseActivity.this.isFinishing())
					alertDialog.show();
			}
		});
	}

	/**
	 * Same as the resource-id overload, but takes literal strings.
	 */
	public void showConfirmDialog(final String title, final String message,
			final String confirm, final DialogConfirmCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				AlertDialog alertDialog = builder
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (callback != null)
											callback.callback();
									}
								}).create();
				alertDialog.setCancelable(false);

				if (!BaseActivity.this.isFinishing())
					alertDialog.show();
			}
		});
	}

	/**
	 * The left label is the positive button and reports false; the right label is the negative
	 * button and reports true, so callers must map true to the right-hand choice.
	 */
	public void showChooseDialog(final String title, final String message,
			final String left, final String right,
			final DialogChooseCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				AlertDialog alertDialog = builder
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(left,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (callback != null)
											callback.callback(false);
									}
								})
						.setNegativeButton(right,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (callback != null)
											callback.callback(true);
									}
								}).create();
				alertDialog.setCancelable(false);

				if (!BaseActivity.this.isFinishing())
					alertDialog.show();
			}
		});
	}

	/**
	 * Resource-id version of the choice dialog, with the same mapping: left gives false and right
	 * gives true.
	 */
	public void showChooseDialog(final int title, final int message,
			final int left, final int right, final DialogChooseCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				AlertDialog alertDialog = builder
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(left,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (callback != null)
											callback.callback(false);
									}
								})
						.setNegativeButton(right,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (callback != null)
											callback.callback(true);
									}
								}).create();
				alertDialog.setCancelable(false);

				if (!BaseActivity.this.isFinishing())
					alertDialog.show();
			}
		});
	}

	/**
	 * Returns the dialog at once, before the posted runnable has shown it, so the caller can keep
	 * it and dismiss it later; this version leaves it cancelable.
	 */
	public ProgressDialog showProgressDialog(final int title, final int content) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setTitle(title);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Only the message is resolved with getString; the title id goes straight to
				// setTitle(int).
				progressDialog.setMessage(getString(content));

				if (!BaseActivity.this.isFinishing())
					progressDialog.show();
			}
		});
		return progressDialog;
	}

	/**
	 * String version of the progress dialog; unlike the id version, it is made non-cancelable.
	 */
	public ProgressDialog showProgressDialog(final String title,
			final String content) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setTitle(title);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(content);

				if (!BaseActivity.this.isFinishing())
					progressDialog.show();

			}
		});
		return progressDialog;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	public TransitionLayerBuilder getTransitionLayerBuilder() {
		return transitionLayerBuilder;
	}

	public JobPageBuilder getJobPageBuilder() {
		return jobPageBuilder;
	}

	public GridViewBuilder getGridViewBuilder() {
		return gridViewBuilder;
	}

	public StorePageBuilder getStorePageBuilder() {
		return storePageBuilder;
	}

	public PetUpdater getPetUpdater() {
		return petUpdater;
	}

	public StatusBarUpdater getStatusBarUpdater() {
		return statusBarUpdater;
	}

	public PersonLayerUpdater getPersonLayerUpdater() {
		return personLayerUpdater;
	}

	public SettingUpdater getSettingUpdater() {
		return settingUpdater;
	}

	public NoviceGuide getNoviceGuide() {
		return noviceGuide;
	}

	/**
	 * Subclasses set this flag; this class never changes it from false.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	public EventControl getEventControl() {
		return eventControl;
	}

	public UserRecord getUserRecord() {
		return userRecord;
	}
}
