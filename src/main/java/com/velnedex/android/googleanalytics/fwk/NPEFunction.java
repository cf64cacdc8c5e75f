package com.velnedex.android.googleanalytics.fwk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * This class extends the AbstractAneFunction in order to throw a NullPointer Exception on demand
 * 
 *
 */
public class NPEFunction  extends AbstractAneFunction
{
	public NPEFunction()
	{
		super();
	}

	/**
	 * Every call throws NullPointerException from calling a method on a null Integer, so the
	 * return is never reached.
	 */
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args)
	{
		// Deliberately trigger a NullPointerException
		
		Integer i = null; 
		i.byteValue(); 
		
		return null;
	}

	@Override
	public boolean trackMe()
	{
		return false;
	}
}
