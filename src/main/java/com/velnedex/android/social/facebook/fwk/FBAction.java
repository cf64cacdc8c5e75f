package com.velnedex.android.social.facebook.fwk;

import android.os.Bundle;

/**
 * Wrapper containing the FB interface actions and the actions parameters.
 */
public class FBAction
{
	public final FBInterfaceAction 	actionToDo;
	public final Bundle				parameters;
	
	public FBAction(final FBInterfaceAction actionToDo, final Bundle parameters)
	{
		this.actionToDo = actionToDo;
		this.parameters = parameters;
	}
	
	/**
	 * Equality compares only the action, so two wrappers with different parameters are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof FBAction && actionToDo == ((FBAction)o).actionToDo;
	}
}
