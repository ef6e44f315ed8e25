/*
 * Base layer for the full-screen views: it keeps the activity, the page builders and status bar
 * updater taken from it, and the shared back action that subclasses reach by name.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.util.Log;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.BaseScene.OnSceneBackListener;
import com.sybenia.android_mallgirl.layer.StatusBarUpdater;
import com.sybenia.android_mallgirl.view.GridViewBuilder;
import com.sybenia.android_mallgirl.view.JobPageBuilder;
import com.sybenia.android_mallgirl.view.StorePageBuilder;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.opengl.TextureManager;

public class ViewLayer extends Layer {

	protected BaseActivity act;
	
	protected GridViewBuilder gridViewBuilder;

	protected StorePageBuilder storePageBuilder;

	protected JobPageBuilder jobPageBuilder;
	protected StatusBarUpdater statusBarUpdater;
	
	/**
	 * Name of the method the back buttons call on their target; renaming onBackClick breaks every
	 * button built with this constant.
	 */
	public final static String METHOD_BACK = "onBackClick";
	
	protected OnSceneBackListener onSceneBackListener;

	public ViewLayer(BaseActivity act) {
		this.act = act;

		jobPageBuilder = act.getJobPageBuilder();
		gridViewBuilder = act.getGridViewBuilder();
		storePageBuilder = act.getStorePageBuilder();
		statusBarUpdater = act.getStatusBarUpdater();

		autoRelease(true);
	}

	public OnSceneBackListener getOnSceneBackListener() {
		return onSceneBackListener;
	}

	public void setOnSceneBackListener(
			OnSceneBackListener onSceneBackListener) {
		this.onSceneBackListener = onSceneBackListener;
	}
	
	/**
	 * Plays the button sound, then pops the scene only when a back listener is set and returns
	 * true; with no listener the scene stays. The texture count is logged at error level on every
	 * call.
	 */
	public void onBackClick(){
		act.getSettingUpdater().playButtonSound();
		if(onSceneBackListener != null && onSceneBackListener.onSceneBack())
			Director.getInstance().popScene();
		Log.e("textureCount-------------------->", String
				.valueOf(TextureManager.getInstance()
						.getTextureCount()));
	}
	
	/**
	 * Passes the action to the activity, which runs it on Android's UI thread.
	 */
	public void runOnUiThread(Runnable action){
		act.runOnUiThread(action);
	}
	
	public String getString(int resID){
		return act.getString(resID);
	}
}
