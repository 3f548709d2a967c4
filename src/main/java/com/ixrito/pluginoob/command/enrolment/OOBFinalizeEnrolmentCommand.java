/*
 * Completes enrolment by storing oobStatus=ACTIVATED in the current profile's preferences, then
 * sending ON_PUSH_TOKEN_RECEIVED with the saved push registration token. Both steps run
 * synchronously when runAsPromise is called, before the returned Observable is subscribed. The
 * result is always SUCCEED, whatever the preference command returned.
 */
package com.ixrito.pluginoob.command.enrolment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;

public class OOBFinalizeEnrolmentCommand extends BaseCommand {


	/**
	 * This method is used to check runCommand parameters
	 */
	@Override
	public boolean checkParameters() {
		return true;
	}


	@Override
	public Observable<ActionResult> runAsPromise()
	{
        OOBHelper.logSas("info", "start_FinalizeEnrolment_command");

		setActivatedStatusForCurrentProfileInSharedPreferences();
		sendTokenRefreshEvent(getSavedToken());
		

		return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
	}

	private void setActivatedStatusForCurrentProfileInSharedPreferences() {
		final CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
		Bundle bundle = new Bundle();
		bundle.putString("oobStatus", "ACTIVATED");
		request.getParameters().putBundle("entries",bundle);

		// Blocks the calling thread until the preference command emits its first result; that
		// result is discarded, and an error from the command is rethrown here.
		BasePlugin.getPluginContext().runCommand(request).toBlocking().first();
	}

	private String getSavedToken() {
		SharedPreferences pref = BasePlugin.getPluginContext().getApplication().getSharedPreferences("cdn_push_notifications", Context.MODE_PRIVATE);
		// An absent preferences object or registrationId yields "", and the event is still sent
		// with that empty token.
		return pref != null ?pref.getString("registrationId", ""):"";
	}

	private void sendTokenRefreshEvent(String token) {

		Event event = EventType.ON_PUSH_TOKEN_RECEIVED.getEvent();
		event.withInfo("token",token);
		BasePlugin.getPluginContext().sendEvent(event);
	}


}
