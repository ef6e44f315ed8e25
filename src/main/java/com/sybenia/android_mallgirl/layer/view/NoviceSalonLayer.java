/*
 * A salon layer whose back action passes the layer itself to the novice guide's showStyle.
 */
package com.sybenia.android_mallgirl.layer.view;

import com.sybenia.android_mallgirl.BaseActivity;

public class NoviceSalonLayer extends SalonLayer {

	public NoviceSalonLayer(BaseActivity act) {
		super(act);
	}
	
	@Override
	public void onBackClick() {
		act.getNoviceGuide().showStyle(this);
	}
}
