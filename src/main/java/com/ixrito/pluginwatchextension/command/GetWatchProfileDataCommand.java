/*
 * Gathers the current profile's stored data and its balance into one result for the watch.
 * getProfileDatas reads many profile-specific preferences, each through a blocking command call,
 * works out whether the client is professional, and wraps everything in one ready result.
 * getBalanceDatas runs the consumed balance command. runAsPromise zips the two and merges the
 * minimal request info, the profile data and a balanceResult string. checkParameters must run
 * first, because it sets the plugin context that the balance request uses.
 */
package com.ixrito.pluginwatchextension.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwatchextension.WatchExtensionPlugin;
import com.ixrito.pluginwatchextension.helpers.WatchHelper;

import rx.Observable;
import rx.functions.Func2;

public class GetWatchProfileDataCommand extends BaseCommand
{
	/**
	 * Keys shared by the profile preferences and the result bundle; the methods below spell them
	 * out again as literals.
	 */
	public static final String PROFILE_ADVISOR_EMAIL = "conseillerEmail";
	public static final String PROFILE_ADVISOR_FIRST_NAME = "conseillerPrenom";
	public static final String PROFILE_ADVISOR_LAST_NAME = "conseillerNom";
	public static final String PROFILE_ADVISOR_TEL = "conseillerTelephone";
	public static final String PROFILE_AGENCY = "agence";
	public static final String PROFILE_BANK = "banque";
	public static final String PROFILE_CIVILITY = "civilite";
	public static final String PROFILE_CLUB_NORD_PLUS = "clubNordPlus";
	public static final String PROFILE_CORPORATENAME = "raisonSociale";
	public static final String PROFILE_FIRSTNAME = "prenom";
	public static final String PROFILE_LASTNAME = "nom";
	public static final String PROFILE_OPERATION = "marche";
	public static final String PROFILE_RSANUMBER = "numRsa";
	private PluginContext ctx;

	private Observable<ActionResult> getBalanceDatas()
	{
		CommandRequest balanceRequest = new CommandRequest(WatchExtensionPlugin.getConsumedCommand("WsCDNBalanceCommand"));
		// The flag is passed as the string "true", not as a boolean.
		balanceRequest.getParameters().putString("fromWatch", "true");
		return this.ctx.runCommand(balanceRequest);
	}

	private String getPreference(String key)
	{
		// Always reads the current profile's preferences, not the user-wide ones.
		return WatchExtensionPlugin.getPreference(key, true);
	}

	private Observable<ActionResult> getProfileDatas()
	{
		// Every getPreference call below blocks until its command answers, and a key whose read
		// does not succeed is stored as null.
		ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
		String corporateName = getPreference("raisonSociale");
		String firstName = getPreference("prenom");
		String lastName = getPreference("nom");

		actionResult.getData().putString("hasConnectedOnce", getPreference("hasConnectedOnce"));
		actionResult.getData().putString("civilite", getPreference("civilite"));
		actionResult.getData().putString("prenom", firstName);
		actionResult.getData().putString("nom", lastName);
		actionResult.getData().putString("raisonSociale", corporateName);

		actionResult.getData().putString("marche", getPreference("marche"));
		actionResult.getData().putString("banque", getPreference("banque"));
		actionResult.getData().putString("agence", getPreference("agence"));
		actionResult.getData().putString("clubNordPlus", getPreference("clubNordPlus"));
		actionResult.getData().putString("numRsa", getPreference("numRsa"));

		actionResult.getData().putString("conseillerPrenom", getPreference("conseillerPrenom"));
		actionResult.getData().putString("conseillerNom", getPreference("conseillerNom"));
		actionResult.getData().putString("conseillerTelephone", getPreference("conseillerTelephone"));
		actionResult.getData().putString("conseillerEmail", getPreference("conseillerEmail"));

		actionResult.getData().putString("lastUpdate", getPreference("lastUpdate"));
		actionResult.getData().putString("errorCode", getPreference("errorCode"));
		actionResult.getData().putString("previousConnectionTime", getPreference("previousConnectionTime"));
		actionResult.getData().putString("derniereConnexion", getPreference("derniereConnexion"));

		// Double quotes are stripped, and a null or empty value becomes "": a stored value with
		// quotes around x becomes x. Each of these preferences is read twice here.
		String cepLastName = !TextUtils.isEmpty(getPreference("cepNom")) ? getPreference("cepNom").replaceAll("\"", "") : "";
		String cepFirstName = !TextUtils.isEmpty(getPreference("cepPrenom")) ? getPreference("cepPrenom").replaceAll("\"", "") : "";
		actionResult.getData().putString("cepNom", cepLastName);
		actionResult.getData().putString("cepPrenom", cepFirstName);
		actionResult.getData().putString("cepTelephone", getPreference("cepTelephone"));
		actionResult.getData().putString("cepEmail", getPreference("cepEmail"));
		actionResult.getData().putString("cepProfessionnel", getPreference("cepProfessionnel"));
		actionResult.getData().putString("cepVersion", getPreference("cepVersion"));

		StatusClient status = isPriOrPro(corporateName, firstName, lastName);
		// Stored as the string "true" only for CLIENT_PRO; private and unknown clients both give
		// "false".
		actionResult.getData().putString("isProfessionnel", String.valueOf(status == StatusClient.CLIENT_PRO));

		String wPId = WatchExtensionPlugin.getWatchProfileId();
		// The stored value "-999" is replaced by the literal string "null" in the result.
		if ("-999".equals(wPId)) {
			wPId = "null";
		}
		actionResult.getData().putString("watchProfileId", wPId);
		actionResult.getData().putString("geolocGranted", String.valueOf(WatchHelper.hasGeolocGranted()));

		return Observable.just(actionResult);
	}

	/**
	 * Example: corporateName "ACME" gives CLIENT_PRO whatever the names are; an empty
	 * corporateName with both names set gives CLIENT_PARTICULIER; otherwise, with any name
	 * missing, the result is CLIENT_INCONNU.
	 */
	private StatusClient isPriOrPro(String corporateName, String firstName, String lastName)
	{
		if (!TextUtils.isEmpty(corporateName)) {
			return StatusClient.CLIENT_PRO;
		}
		if ((TextUtils.isEmpty(corporateName)) && (!TextUtils.isEmpty(firstName)) && (!TextUtils.isEmpty(lastName))) {
			return StatusClient.CLIENT_PARTICULIER;
		}
		return StatusClient.CLIENT_INCONNU;
	}

	@Override
	public boolean checkParameters()
	{
		this.ctx = BasePlugin.getPluginContext();
		this.path = this.parameters.getString("path");
		this.actionName = this.parameters.getString("actionName");
		this.actionRequestType = this.parameters.getString("type");
		// Only path and actionName are required; ctx is set even when the check fails.
		return (!TextUtils.isEmpty(this.path)) && (!TextUtils.isEmpty(this.actionName));
	}

	@Override
	public Observable<ActionResult> runAsPromise()
	{
		// getProfileDatas runs as soon as runAsPromise is called, not on subscription, because it
		// builds its result eagerly and wraps it in Observable.just. zip then waits for one result
		// from each source.
		return Observable.zip(getProfileDatas(), getBalanceDatas(), new Func2<ActionResult, ActionResult, ActionResult>()
		{
			@Override
			public ActionResult call(ActionResult actionResult, ActionResult actionResult2) {
				ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
				result.getData().putAll(GetWatchProfileDataCommand.this.getMinInfosActionResult());
				// Profile data is added after the minimal infos, so a shared key takes the profile
				// value.
				result.getData().putAll(actionResult.getData());
				// A failed balance command gives "balanceError"; on success, the response's
				// "result" string is copied, and it may be null.
				if (actionResult2.getState() == ActionResult.ActionResultState.SUCCEED) {
					result.getData().putString("balanceResult", actionResult2.getData().getString("result"));
				} else {
					result.getData().putString("balanceResult", "balanceError");
				}
				return result;
			}
		});
	}

	public enum StatusClient
  {
    CLIENT_PRO, CLIENT_PARTICULIER, CLIENT_INCONNU;
  }
}
