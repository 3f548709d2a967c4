package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetTerminalNameActionRequestObject;
import com.google.gson.v.c_2;

/**
 * Wraps the terminal-name object under the single key "getTerminalNameAction"; the annotation
 * value fixes that key.
 */
public class GetTerminalNameActionRequest 
{
	@c_2("getTerminalNameAction")
	private GetTerminalNameActionRequestObject getTerminalNameAction;

	public GetTerminalNameActionRequestObject getGetTerminalNameAction() {
		return getTerminalNameAction;
	}

	public void setGetTerminalNameAction(GetTerminalNameActionRequestObject getTerminalNameAction) {
		this.getTerminalNameAction = getTerminalNameAction;
	}
}
