/*
 * Receives push broadcasts, makes sure the push manager is initialized, and hands the same intent
 * to TeldatecGcmIntentService through startWakefulService, then reports RESULT_OK. The service
 * finishes with a.completeWakefulIntent on that intent.
 */
package com.teldatec.pushnotifs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import c.l.a.a;

public class TeldatecGcmBroadcastReceiver extends a 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Initialization runs before logging because PushLog calls declare
		// TeldatecPushNotifManagerNotInitializedException.
		TeldatecPushNotifManager.getInstance().ensureInitialized(context);
		
		try {
			PushLog.debug("TeldatecGcmBroadcastReceiver onReceive");
		} catch (TeldatecPushNotifManagerNotInitializedException e) {
			e.printStackTrace();
		}
		ComponentName comp = new ComponentName(context.getPackageName(), TeldatecGcmIntentService.class.getName());
		// setComponent retargets the received intent itself, so its extras and message type reach
		// the service unchanged.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
	
	
}
