/*
 * Wraps a GetTransactionListActionRequestObject under the JSON key "getTransactionListAction", so
 * the payload's own members appear one level down, inside that key, in the serialized JSON.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetTransactionListActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetTransactionListActionRequest 
{
	@SerializedName("getTransactionListAction")
	private GetTransactionListActionRequestObject getTransactionListAction;

	public GetTransactionListActionRequestObject getGetTransactionListAction() {
		return getTransactionListAction;
	}

	public void setGetTransactionListAction(GetTransactionListActionRequestObject getTransactionListAction) {
		this.getTransactionListAction = getTransactionListAction;
	}
	
	
}
