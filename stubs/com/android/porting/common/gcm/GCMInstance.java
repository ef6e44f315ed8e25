// Stand-in for the push-message (GCM) library: it registers nowhere and shows nothing.
package com.android.porting.common.gcm;

import android.content.Context;

public class GCMInstance {
	public static boolean debug;

	public GCMInstance(Context context, String senderId, Class<?> cls) {
	}

	public void registerGCM() {
	}

	public void onDestory() {
	}
}
