package com.velnedex.toolsnative.misc.self;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Function that stop the entry point activity
 * 
 *
 */
public class StopMainActivityFunction extends AbstractAneFunction
{
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = StopMainActivityFunction.class.getSimpleName();




	/* PUBLIC CLASS METHODS */

	@Override
	public FREObject callIntern(final FREContext ctx, @SuppressWarnings("unused") final FREObject[] args)
	{
		// This ends only the activity behind the FRE context, not the process, and null is
		// returned to ActionScript.
		ctx.getActivity().finish();
		return null;		
	}


	@Override
	public boolean trackMe()
	{
		// No need to track that action 
		return false;
	}
}
