/*
 * Immutable value pairing a SKU with a signed item and an optional third-party id, null from the
 * two-argument constructor.
 */
package com.velnedex.android.billing.common.model;

public class BuyableItem {
	public final String sku;
	public final String signed_item;
	public final String thirdPartyId;
	
	public BuyableItem(final String sku, final String signed_item) {
		this(sku, signed_item, null);
	}
	
	public BuyableItem(final String sku, final String signed_item, final String thirdPartyId) {
		this.sku = sku;
		this.signed_item = signed_item;			
		this.thirdPartyId = thirdPartyId;			
	}
	
	@Override
	public String toString(){
		// Shows only whether signed_item is set, never its text.
		return "{"+sku+" => "+(this.signed_item == null ? "false" : "true")+"}";
	}
}
