// Stand-in for the billing library's callback interface.
package com.android.porting.common.billing;

import java.util.List;

public interface PurchaseHandler {
	void pruchaseResponse(List<CatalogEntry> datas);

	void errorResponse(String catalogId, Consts.ResponseCode errorCode);
}
