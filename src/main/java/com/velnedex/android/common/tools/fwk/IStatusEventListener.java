/*
 * Declares a listener that receives status events as code and level strings.
 */
package com.velnedex.android.common.tools.fwk;

public interface IStatusEventListener {

	void onEvent(String code, String level);

}
