/*
 * Copies advisor entries from the "entries" bundle into the profile singleton. It then refreshes
 * agency data through the web service when the request comes from CEP or when MiscHelper allows it
 * for the bank and agency. checkParameters must run first, because run reads the fields it fills.
 */
package com.ixrito.pluginocitofeatures.command;

import android.os.Bundle;

import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.helpers.MiscHelper;

public class TeldatecSetConseillerInfoCommand extends BaseCommand {

	private Bundle entries;
	private String bank;
	private String agency;
	private boolean fromCep;

	@Override
	public boolean checkParameters() {
		fromCep = parameters.getBoolean("fromCep", false);
		// Required: without it validation fails, and bank and agency stay null.
		entries = parameters.getBundle("entries");

		if (entries != null) {
            bank = entries.getString("banque");
            agency = entries.getString("agence");
		}

		return (entries != null);
	}

	@Override
	protected ActionResult run() throws CommandException {

		final ProfilSingletonV2 profil = ProfilSingletonV2.getInstance();

		if (profil != null)
			for (String key : entries.keySet()) {
				profil.setData(key, entries.getString(key));
			}

		// When fromCep is true, the MiscHelper check is skipped.
		if (fromCep || MiscHelper.canCallAgencyWs(bank, agency)) {
			MainActivity.addToLogs("WebServiceSingleton NO POPUP DE CHANGEMENT WIFI => GO");
			// The application context is given to URLSingleton before updateAgency starts.
			URLSingleton.getInstance().setContext(BasePlugin.getPluginContext().getApplication().getApplicationContext());
			WebServiceSingleton.getInstance().updateAgency();
		}

		// Always SUCCEED, whether or not the agency update was started.
		return new ActionResult(ActionResult.ActionResultState.SUCCEED);
	}
}
