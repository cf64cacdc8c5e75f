/*
 * Pairs a BillingInterfaceAction with its parameter map; equals compares only the action, by
 * identity, so two instances with the same action but different parameters are equal.
 */
package com.velnedex.android.billing.common.facade;

import java.util.Map;

public class BillingAction {

	public final BillingInterfaceAction actionToDo;
	public final Map<String, Object> parameters;

	public BillingAction(BillingInterfaceAction actionToDo, Map<String, Object> params) {
		this.actionToDo = actionToDo;
		this.parameters = params;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof BillingAction) && (this.actionToDo == ((BillingAction) o).actionToDo);
	}

	@Override
	public String toString() {
		return actionToDo.toString();
	}
}
