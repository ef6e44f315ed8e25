// Stand-in for the store's in-app billing library: there is no store here, so every purchase
// answers unpaid through the registered handler's errorResponse.
package com.android.porting.common.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
	private PurchaseHandler handler;
	private final Handler main = new Handler(Looper.getMainLooper());

	public Purchase(Activity activity, boolean debug) {
	}

	public void register(PurchaseHandler handler) {
		this.handler = handler;
	}

	public void singlePurchase(final CatalogEntry entry) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.errorResponse(entry.catalogId, Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
				}
			}
		});
	}

	public void destory() {
		handler = null;
		main.removeCallbacksAndMessages(null);
	}
}
