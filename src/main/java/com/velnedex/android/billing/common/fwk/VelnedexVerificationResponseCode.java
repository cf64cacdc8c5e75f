/*
 * Numeric codes compared with the ErrorCode field of payment verification responses, plus a check
 * that a code belongs to a known set.
 */
package com.velnedex.android.billing.common.fwk;

public class VelnedexVerificationResponseCode {
	// Generic error messages
	public static final int PAYLOAD_ERROR = 666001;
	public static final int UNSIGN_ITEM_ERROR = 666002;
	public static final int SKU_ERROR = 666004;

	public static final int VERIFICATION_ERROR = 666005;
	public static final int SERVER_ERROR = 666009;
	public static final int DUPLICATE_TRANSACTION = 666010;
	public static final int UPDATE_ERROR = 666011;
	public static final int COBRA_ERROR = 666012;
	// status definitions
	public static final int ORDER_ALREADY_SETTLED = 666008;

	public static final int UNABLE_TO_VERIFY = 1;

	// error code 400 = a subscription slot has already been purchased
	public static final int SLOT_ALREADY_PURCHASED = 400;

	/**
	 * Accepts each constant here except SLOT_ALREADY_PURCHASED: 666010 gives true, while 400 and
	 * the -1 used for a missing ErrorCode give false.
	 */
	public static boolean isValidErrorCode(int errorCode) {
		return errorCode == PAYLOAD_ERROR ||
			errorCode == UNSIGN_ITEM_ERROR ||
			errorCode == SKU_ERROR ||
			errorCode == ORDER_ALREADY_SETTLED ||
			errorCode == VERIFICATION_ERROR ||
			errorCode == SERVER_ERROR ||
			errorCode == UPDATE_ERROR ||
			errorCode == COBRA_ERROR ||
			errorCode == UNABLE_TO_VERIFY ||
			errorCode == DUPLICATE_TRANSACTION;
	}
}
