package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetTransactionListActionRequestObject;
import com.google.gson.v.c_2;

/**
 * Wraps the transaction-list object under the single key "getTransactionListAction"; the
 * annotation value, not the field name, sets it.
 */
public class GetTransactionListActionRequest 
{
	@c_2("getTransactionListAction")
	private GetTransactionListActionRequestObject getTransactionListAction;

	public GetTransactionListActionRequestObject getGetTransactionListAction() {
		return getTransactionListAction;
	}

	public void setGetTransactionListAction(GetTransactionListActionRequestObject getTransactionListAction) {
		this.getTransactionListAction = getTransactionListAction;
	}
	
	
}
