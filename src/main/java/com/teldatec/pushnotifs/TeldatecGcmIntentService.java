/*
 * Processes push intents passed on by the broadcast receiver. onHandleIntent reads the message
 * type, logs send errors and deleted-message notices, and passes ordinary messages to
 * handlePushMessage before calling a.completeWakefulIntent. handlePushMessage drops the push when
 * no registration id is stored and otherwise sends an ack carrying the nid extra. If a service in
 * this app handles the RECEIVE_PUSH action, it gets the extras; if not, a notification is built
 * from them and posted.
 */
package com.teldatec.pushnotifs;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.reflect.Field;
import java.util.List;

import c.l.a.a;

public class TeldatecGcmIntentService extends IntentService 
{
	public TeldatecGcmIntentService() 
	{
		super("TeldatecGcmIntentService");
	}
	
	private void handlePushMessage(Bundle extras)
	{
		///////////////////////
		// Let's check if we are registered
		// because we can sometimes still receive pushes
		// even after having unregistered.
		try 
		{
			String registered = TeldatecPushNotifManager.getInstance().getRegistrationId(this);
			// A null id and an empty id both count as not registered.
			if (registered == null || registered.length() == 0) 
			{
				PushLog.debug("Received a push but we have no registered id stored => no display"
							+"\nextras : "+extras.toString());
				return;
			}
		}
		catch (TeldatecPushNotifManagerNotInitializedException e) 
		{
			e.printStackTrace();
			return;
		}
		
		///////////////////////
		// send reception ack
		String nid = extras.getString("nid");

		try {
			PushLog.debug("Sending pngv reception ack");
		}
		catch (TeldatecPushNotifManagerNotInitializedException e) {
			e.printStackTrace();
		}
		// The ack is sent before choosing between forwarding and notification, so both paths
		// acknowledge; nid is null when the push has no nid extra.
		TeldatecPushNotifManager.getInstance().sendPngvAck(this, nid, "0");
		
		///////////////////////
		// Check intent actions
		Intent i = (new Intent("com.teldatec.pushnotifs.RECEIVE_PUSH")).putExtras(extras);
		// Limiting the intent to this app's package means only the app's own services can match
		// it.
		i.setPackage(getApplicationContext().getPackageName());
		// When a matching service exists, it takes over handling, and no notification is built
		// here.
		if(isIntentAvailable(this, i))
		{
			startService(i);
		}
		else
		{
			///////////////////////
			// Put the notification id in the launch intent
			Intent sendIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
			// The launch intent is started from outside an activity, so it needs NEW_TASK.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The nid extra tells the launched activity which push opened it; the pending intent
			// below uses the nid's hash as its request code, so different nids keep separate
			// pending intents, FLAG_UPDATE_CURRENT refreshes the extras when the same nid repeats,
			// and a null nid uses 0.
			sendIntent.putExtra("EXTRA_TELDATEC_PUSHNOTIF_NID", nid);
	
			///////////////////////
			// Parse and compute
			// the intent pending
			PendingIntent intent = PendingIntent.getActivity(this, (nid != null ? nid.hashCode() : 0), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			String shortMessage = extras.getString("shortMessage");
			String message = extras.getString("message");
			// Short fields win when present: a shortMessage of "Hi" with a message of "Hello
			// there" shows "Hi", while the full message, title and summary are still passed on
			// below.
			String dispMessage = (shortMessage != null ? shortMessage : message);
			String shortTitle = extras.getString("shortTitle");
			String title = extras.getString("title");
			String dispTitle = (shortTitle != null ? shortTitle : title);
			
			
			NotificationCompat.Builder b = new NotificationCompat.Builder(TeldatecGcmIntentService.this);

			b.j(dispTitle);
			b.i(dispMessage);
			b.h(intent);
			
			b.e(true);

	        b.r(new NotificationCompat.b()
	    	    .g(message)
	    	    .h(title)
	        	.i(extras.getString("summary")));

			b.k(-1);
			
			// The drawable id is found by reflection on the app's generated R$drawable class,
			// named from the package name.
			String drawablePath = getApplicationContext().getPackageName()+".R$drawable";
			String imgName = extras.getString("img_small");
			
			// Without img_small the default drawable teldatec_pushnotif_img is looked up.
			if(imgName == null)
				imgName = "teldatec_pushnotif_img";
			
			try 
			{
				PushLog.info("Looking for drawable named : "+imgName+" in : "+drawablePath);
				Class<?> clazz = Class.forName(drawablePath);
				Field field = clazz.getField(imgName);
				// getInt(null) works because resource ids are static fields.
				int num = field.getInt(null);
				
				b.p(num);
			}
			catch (Exception e) 
			{
				try {
					PushLog.warnWithException("The image "+imgName+" has not been found in "+drawablePath+". "+
										"Maybe it doesn't exists or proguard didn't kept the class unmodified.", e);
					PushLog.debug("If the image is in your res/drawable folder, try adding the following code to your proguard config :\n"+
					"-keepclassmembers class **.R$* \n{\npublic static <fields>;\n}\n-keep class **.R$*");
				}
				catch (TeldatecPushNotifManagerNotInitializedException e1) {
					e1.printStackTrace();
					e.printStackTrace();
				}
			}
	        
			Notification n = b.b();
	
			// Get the notification manager
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
	        // The notification id comes from collapse_key: "12" gives 12, and a missing or
	        // non-numeric value leaves 0. Posting with an id that is already showing replaces that
	        // notification.
	        int collapseKey = 0;
	        try {
		        collapseKey = Integer.parseInt(extras.getString("collapse_key"));
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}
	
	        mNotificationManager.notify(collapseKey, n);
		}
	}
	
	/**
	 * Returns true when at least one service resolves the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) 
	{
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
	    if (list.size() > 0) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip all handling, and message types other than the three below are
        // ignored.
        if (!extras.isEmpty())
        {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                try {
					PushLog.debug("Send error: " + extras.toString());
				} catch (TeldatecPushNotifManagerNotInitializedException e) {
					e.printStackTrace();
				}
            } 
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
            {
                try {
					PushLog.debug("Deleted messages on server: " + extras.toString());
				} catch (TeldatecPushNotifManagerNotInitializedException e) {
					e.printStackTrace();
				}
            } 
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
            {
                try {
					PushLog.debug("Received: " + extras.toString());
				} catch (TeldatecPushNotifManagerNotInitializedException e) {
					e.printStackTrace();
				}

                // Only ordinary messages reach display handling; send errors and deletions are
                // just logged.
                handlePushMessage(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        a.completeWakefulIntent(intent);
	}
}
