/*
 * Scene whose back button first opens an exit confirmation dialog. Only a yes answer runs the
 * engine's own back handling.
 */
package com.sybenia.android_mallgirl;

import com.sybenia.android_mallgirl.view.DialogChooseCallback;
import com.wiyun.engine.nodes.Scene;

public class MainScene extends Scene {

	BaseActivity act;

	public MainScene(BaseActivity act) {
		this.act = act;
	}

	@Override
	protected boolean onBackButton() {

		DialogChooseCallback callBack = new DialogChooseCallback() {

			@Override
			public void callback(boolean isRight) {

				if (isRight) {
					parentBackButton();
				}

			}
		};

		act.showChooseDialog(R.string.exit, R.string.exite_content, R.string.no, R.string.yes, callBack);

		return false;

	}

	/**
	 * Lets the anonymous callback reach Scene's back handling while skipping this class's
	 * confirmation override.
	 */
	private void parentBackButton() {
		super.onBackButton();
	}

}
