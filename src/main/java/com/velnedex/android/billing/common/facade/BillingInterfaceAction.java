package com.velnedex.android.billing.common.facade;

/** All the actions needed managed by the billing interface **/
public enum BillingInterfaceAction{

	/* PRIVATE EXTENSION CALLS */
	SETUP("com.velnedex.android.billing.ane.SETUP", false, false),
	/**
	 * SETUP, SHUTDOWN and QUERY_CONTENT_SERVER have setupRequired false, so they can run before
	 * setup has completed.
	 */
	SHUTDOWN("com.velnedex.android.billing.ane.SHUTDOWN", false, false),

	/* PUBLIC EXTENSION CALLS */
	QUERY_CONTENT_SERVER("com.velnedex.android.billing.ane.QUERY_CONTENT_SERVER",
			false, false), CONSUME_ITEM(
			"com.velnedex.android.billing.ane.CONSUME_ITEM", true, false), BUY_ITEM(
			"com.velnedex.android.billing.ane.BUY_ITEM", true, true), QUERY_STORE_PURCHASES(
			"com.velnedex.android.billing.ane.QUERY_STORE_PURCHASES", true, true), QUERY_STORE(
			"com.velnedex.android.billing.ane.QUERY_STORE", true, true);

	/* Value that will be reported to client via event **/
	public final String value;
	/**
	 * false if the setup can be ignored, true otherwise (including during setup)
	 */
	public final boolean setupRequired;
	/**
	 * True only for BUY_ITEM, QUERY_STORE_PURCHASES and QUERY_STORE.
	 */
	public final boolean consumptionRequired;

	/**
	 * Shorthand meaning setup is required and consumption is not.
	 */
	private BillingInterfaceAction(String value) {
		this(value, true, false);
	}

	private BillingInterfaceAction(String value, boolean setupRequired, boolean consumptionRequired) {
		this.value = value;
		this.setupRequired = setupRequired;
		this.consumptionRequired = consumptionRequired;
	}

	/**
	 * Returns the full dotted value, not the constant name, so BillingAction.toString gives this
	 * string too.
	 */
	@Override
	public String toString() {
		return value;
	}

}
