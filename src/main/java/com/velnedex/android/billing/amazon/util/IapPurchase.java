/*
 * Holds an Amazon IAP Product together with its PurchaseItemDetails, both set only by the
 * constructor and read back unchanged through two getters.
 */
package com.velnedex.android.billing.amazon.util;

import com.amazon.device.iap.model.Product;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;

/**
 * Represent a IAP product and purchase object.
 */
public class IapPurchase {

	private Product mProduct;
	private PurchaseItemDetails mPurchaseDetails;

	/**
	 * Stores both references as given, without checks, so a null argument is later returned as
	 * null.
	 */
	public IapPurchase(Product product, PurchaseItemDetails purchaseDetails) {
		this.mProduct = product;
		this.mPurchaseDetails = purchaseDetails;
	}

	public Product getProduct() {
		return mProduct;
	}

	public PurchaseItemDetails getPurchaseDetails() {
		return mPurchaseDetails;
	}
}
