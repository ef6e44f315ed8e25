// Stand-in for the billing library's product kinds.
package com.android.porting.common.billing;

public enum Managed {
	MANAGED, UNMANAGED
}
