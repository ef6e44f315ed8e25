// Stand-in for the billing library's catalogue entry: one product the game offers.
package com.android.porting.common.billing;

public class CatalogEntry {
	public String catalogId;
	public String name;
	public Managed managed;

	public CatalogEntry(String catalogId, String name, Managed managed) {
		this.catalogId = catalogId;
		this.name = name;
		this.managed = managed;
	}
}
