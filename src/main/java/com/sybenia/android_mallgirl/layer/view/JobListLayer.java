/*
 * A plain job list screen showing the floor background and a back button bound to the inherited
 * onBackClick.
 */
package com.sybenia.android_mallgirl.layer.view;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.wiyun.engine.nodes.Button;

public class JobListLayer extends ViewLayer {
	public JobListLayer(BaseActivity act) {
		super(act);
		act.addBaseLayer(this, R.drawable.floor_bg);
		Button backButton = Button.make(R.drawable.back_button, 0, this, "onBackClick");
		// Uses the same back position as the job screen.
		PositionOffset.setPos(backButton, 60, 55);
		addChild(backButton);
	}
}
