// Stand-in for the cross-promotion ad library: it fetches and shows no ads.
package com.android.porting.common.newsblast;

import android.app.Activity;

public class NewsBlast {
	public static boolean debug;

	public NewsBlast(Activity activity, int platform) {
	}

	public void doNewsBalst() {
	}

	public void breakOff() {
	}
}
