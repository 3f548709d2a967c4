/*
 * Wraps an UninstallSecretsActionRequestObject under the JSON key "uninstallSecretsAction"; the
 * getter returns the stored reference, or null if the setter was never called.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.UninstallSecretsActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class UninstallSecretsActionRequest 
{
	@SerializedName("uninstallSecretsAction")
	private UninstallSecretsActionRequestObject uninstallSecretsAction;

	public UninstallSecretsActionRequestObject getUninstallSecretsAction() {
		return uninstallSecretsAction;
	}

	public void setUninstallSecretsAction(UninstallSecretsActionRequestObject uninstallSecretsAction) {
		this.uninstallSecretsAction = uninstallSecretsAction;
	}
}
