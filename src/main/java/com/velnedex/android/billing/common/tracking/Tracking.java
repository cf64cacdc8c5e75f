/*
 * Holds the string constants used as tracking categories and actions: the purchase flow passes a
 * Category value and a PurchaseAction value to TrackingEvent.trackSessionEvent, while SetupAction
 * names setup and product query steps. Each value equals its field name except the categories.
 */
package com.velnedex.android.billing.common.tracking;

public class Tracking {
	/**
	 * These are inner classes, but their fields are compile-time constants, so
	 * Tracking.PurchaseAction.PAYMENT_ERROR is read without any Tracking instance.
	 */
	public class PurchaseAction {
		//Restore Purchases context, when purchase is from another session
		public static final String OUTSTANDING_PURCHASES_EXIST = "OUTSTANDING_PURCHASES_EXIST";
		public static final String OUTSTANDING_PURCHASES_TRYING_CLIENT_TOKEN_MATCH = "OUTSTANDING_PURCHASES_TRYING_CLIENT_TOKEN_MATCH";
		public static final String OUTSTANDING_PURCHASES_MATCH_FOUND = "OUTSTANDING_PURCHASES_MATCH_FOUND";
		public static final String OUTSTANDING_PURCHASES_NO_MATCH_FOUND = "OUTSTANDING_PURCHASES_NO_MATCH_FOUND";
		public static final String OUTSTANDING_PURCHASES_ERROR_RETRIEVING_CLIENT_TOKEN = "OUTSTANDING_PURCHASES_ERROR_RETRIEVING_CLIENT_TOKEN";
		
		/**
		 * The purchase callback sends PAYMENT_CANCELLED when the user cancels and PAYMENT_ERROR
		 * for other failures, adding an Already_owned detail when the item is already owned.
		 */
		public static final String PAYMENT_INITIALISED = "PAYMENT_INITIALISED";
		public static final String PAYMENT_COMPLETE = "PAYMENT_COMPLETE";
		public static final String PAYMENT_ERROR = "PAYMENT_ERROR";
		public static final String PAYMENT_CANCELLED = "PAYMENT_CANCELLED";
		
		public static final String RECEIPT_VERIFICATION_BEGIN = "RECEIPT_VERIFICATION_BEGIN";
		public static final String RECEIPT_VERIFICATION_COMPLETE = "RECEIPT_VERIFICATION_COMPLETE"; 
		public static final String RECEIPT_VERIFICATION_FAILED = "RECEIPT_VERIFICATION_FAILED";
		
		public static final String CONSUME_CALLED = "CONSUME_CALLED";
		public static final String CONSUMED = "CONSUMED";
	}
	
	public class SetupAction {
		public static final String SETUP_CALLED = "SETUP_CALLED";
		public static final String SETUP_COMPLETE = "SETUP_COMPLETE";
		public static final String SETUP_ERROR = "SETUP_ERROR";
		
		public static final String QUERY_CALLED = "QUERY_CALLED";
		public static final String QUERY_SENDING = "QUERY_SENDING";
		public static final String QUERY_DISPATCHING_RESPONSE = "QUERY_DISPATCHING_RESPONSE";
		public static final String QUERY_COMPLETE = "QUERY_COMPLETE";
		public static final String QUERY_ERROR_RESPONSE = "QUERY_ERROR_RESPONSE";
		public static final String QUERY_INSPECTING_SKUS = "QUERY_INSPECTING_SKUS";
	}
	
	/**
	 * Unlike the action constants, these values differ from their field names.
	 */
	public class Category {
		public static final String PURCHASE = "PURCHASE_ANDROID";
		public static final String SETUP = "OFFERS_SETUP_ANDROID";
	}
}
