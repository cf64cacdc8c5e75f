/*
 * Declares a callback that emits a status event as a code and level.
 */
package com.velnedex.android.common.tools.fwk;

public interface IDispatchStatusEventEnabled {
	void dispatchStatusEvent(String code, String level);
}
