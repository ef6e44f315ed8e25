// Stand-in for the billing library's signature check: it only keeps the public key, since no
// purchase is ever verified here.
package com.android.porting.common.billing;

public class Security {
	private static String publicKey;

	public static void setPublickey(String key) {
		publicKey = key;
	}
}
