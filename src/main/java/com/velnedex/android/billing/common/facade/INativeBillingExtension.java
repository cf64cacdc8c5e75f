/*
 * String constants for billing events: LEVEL_ values name the operation an event concerns, and
 * CODE_ values name its state or result, such as in progress, success or a specific error. The
 * values share one package-style prefix followed by a name, so receivers match them as exact
 * strings, and any change to a value must be mirrored wherever it is compared. Nothing here ties a
 * code to a level; the grouping is given only by the comments.
 */
package com.velnedex.android.billing.common.facade;

import com.velnedex.android.common.tools.fwk.INativeExtension;

/**
 * Billing AIR extension states and codes definitions
 */
public interface INativeBillingExtension extends INativeExtension {

	
	// Level definition
	public final static String LEVEL_SETUP = "com.velnedex.android.billing.common.ane.LEVEL_SETUP";
	/**
	 * Store queries and VELNEDEX provider queries have separate levels, and their successful
	 * results are reported under LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS and
	 * LEVEL_QUERY_ITEM_STORE_SUCCESS rather than by a code.
	 */
	public final static String LEVEL_QUERY_ITEM_STORE = "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE";
	public final static String LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER = "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER";
	public final static String LEVEL_BUY_ITEM = "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM";
	/**
	 * Subscription purchases and extra purchase information each get a level of their own,
	 * distinct from LEVEL_BUY_ITEM.
	 */
	public final static String LEVEL_BUY_ITEM_SUBSCRIPTION = "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM_SUBSCRIPTION";
	public final static String LEVEL_BUY_ITEM_EXTRA_INFO = "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM_EXTRA_INFO";
	public final static String LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS = "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS";
	public final static String LEVEL_QUERY_ITEM_STORE_SUCCESS = "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE_SUCCESS";
	public final static String LEVEL_CONSUME_ITEM = "com.velnedex.android.billing.common.ane.LEVEL_CONSUME_ITEM";
	/**
	 * A single error level, not tied to any one operation.
	 */
	public final static String LEVEL_ERROR = "com.velnedex.android.billing.common.ane.LEVEL_ERROR";

	// Result From setup event
	public final static String CODE_SETUP_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_SETUP_SUCCESS";
	/**
	 * Besides success, setup has one in-progress code and one error code; values must be matched
	 * exactly as written.
	 */
	public final static String CODE_SETUP_IN_PROGESS = "com.velnedex.android.billing.common.ane.CODE_SETUP_IN_PROGESS";
	public final static String CODE_SETUP_RESULT_ERROR = "com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR";

	// Result Of shutdown
	public final static String CODE_SHUTDOWN_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_SHUTDOWN_SUCCESS";
	/**
	 * Shutdown defines only success and in-progress codes, with no error code.
	 */
	public final static String CODE_SHUTDOWN_IN_PROGRESS = "com.velnedex.android.billing.common.ane.CODE_SHUTDOWN_IN_PROGRESS";

	// Result Of Query in progress
	public final static String CODE_QUERY_ITEM_STORE_IN_PROGESS = "com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_IN_PROGESS";
	/**
	 * Query codes come in pairs, one for the store and one for the provider, covering progress,
	 * error and wrong argument count.
	 */
	public final static String CODE_QUERY_ITEM_PROVIDER_IN_PROGESS = "com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_PROVIDER_IN_PROGESS";

	// Result Of QUERY ITEM
	public final static String CODE_QUERY_ITEM_STORE_ERROR = "com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR";
	public final static String CODE_QUERY_ITEM_PROVIDER_ERROR = "com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR";
	public final static String CODE_QUERY_ITEM_STORE_ERROR_WRONG_ARG_COUNT = "com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR_WRONG_ARG_COUNT";
	public final static String CODE_QUERY_ITEM_PROVIDER_ERROR_WRONG_ARG_COUNT = "com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_PROVIDER_ERROR_WRONG_ARG_COUNT";

	// Result Of Buy In progress
	public final static String CODE_BUY_ITEM_IN_PROGRESS = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_IN_PROGRESS";

	// Result Of Buy
	public final static String CODE_BUY_ITEM_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_SUCCESS";
	/**
	 * These success variants are told apart by whether the item was consumed and whether it was
	 * outstanding, and receipt verification starting has its own code.
	 */
	public final static String CODE_BUY_ITEM_CONSUMED_OUTSTANDING_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_CONSUMED_OUTSTANDING_SUCCESS";
	public final static String CODE_BUY_ITEM_OUTSTANDING_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_OUTSTANDING_SUCCESS";
	public final static String CODE_BUY_ITEM_CONSUMED_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_CONSUMED_SUCCESS";
	public final static String CODE_BUY_ITEM_RECEIPT_VERIFICATION_STARTING = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_RECEIPT_VERIFICATION_STARTING";


	// Result Of Buy Error !!!
	public final static String CODE_BUY_ITEM_ERROR_INVALID_SKU = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_INVALID_SKU";
	public final static String CODE_BUY_ITEM_ERROR_SIGNATURES = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES";
	public final static String CODE_BUY_ITEM_ERROR_ALREADY_OWNED = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_ALREADY_OWNED";
	public final static String CODE_BUY_ITEM_ERROR_USER_CANCEL = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_USER_CANCEL";
	/**
	 * Generic buy failure for cases the specific codes above do not cover.
	 */
	public final static String CODE_BUY_ITEM_ERROR = "com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR";

	// Result Of Consume
	public final static String CODE_CONSUME_IN_PROGRESS = "com.velnedex.android.billing.common.ane.CODE_CONSUME_IN_PROGRESS";
	public final static String CODE_CONSUME_SUCCESS = "com.velnedex.android.billing.common.ane.CODE_CONSUME_SUCCESS";
	/**
	 * Not-owned is kept separate from the generic consume error.
	 */
	public final static String CODE_CONSUME_ITEM_NOT_OWNED = "com.velnedex.android.billing.common.ane.CODE_CONSUME_ITEM_NOT_OWNED";
	public final static String CODE_CONSUME_ERROR = "com.velnedex.android.billing.common.ane.CODE_CONSUME_ERROR";


	
}
