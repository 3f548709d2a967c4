package com.teldatec.cdn.activity.pushreceiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.teldatec.cdn.activity.R;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.lang.reflect.Field;

/**
 * Handles an incoming push intent on the service worker thread and posts a notification that opens
 * the app's launch activity with the push extras attached.
 */
public class MyReceiver extends IntentService {
	
	public MyReceiver() {
		super("MyReceiver");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		CdnLog.d("MyReceiver", "onHandleIntent, we received a push notif we have to handle it manually");
		
		// we received a push notif we have to handle it
		
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).putExtra("EXTRA_TELDATEC_PUSHNOTIF_NID", intent.getExtras().getString("nid"));
		
		// The launch activity receives the push type, url and page as extras next to the nid;
		// absent keys are stored as null extras.
		launchIntent.putExtra("type", intent.getExtras().getString("type"));
		launchIntent.putExtra("url", intent.getExtras().getString("url"));
		launchIntent.putExtra("page", intent.getExtras().getString("page"));
		
		
		PendingIntent contentIntent = null;
		
		// FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
		// The request code follows the collapse_key, so pushes sharing a key reuse one PendingIntent,
		// and UPDATE_CURRENT replaces its extras with the latest push of that key.
		int requestCode = String.valueOf(intent.getExtras().getString("collapse_key")).hashCode();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			contentIntent = PendingIntent.getActivity(this, requestCode, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getActivity(this, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("push", getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "push");
		notificationBuilder.setContentTitle(intent.getExtras().getString("title"));
		notificationBuilder.setContentText(intent.getExtras().getString("message"));
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setPriority(Notification.PRIORITY_LOW);
		
		// set the notification image
		// resource de la notification petite image...
		String resource = intent.getExtras().getString("img_small");
		// Without img_small the app icon is used; otherwise the name is looked up as a field of
		// the generated R$drawable class.
		if (resource == null) {
			notificationBuilder.setSmallIcon(R.drawable.app_icon);
		} else {
			//   <Nom_package.R>.<Type.drawable>.<Nom_res.png>
			String classe = getApplicationContext().getPackageName() + ".R$drawable";
			
			// Any lookup failure (unknown class, no such field) falls back to the app icon.
			try {
				Class<?> r = Class.forName(classe);
				Field field = r.getField(resource);

				notificationBuilder.setSmallIcon(field.getInt(null));
			} catch (Exception nfe) {
				notificationBuilder.setSmallIcon(R.drawable.app_icon);
			}

		}
		
		Notification notification = notificationBuilder.build();
		
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);		
		
		// With no collapse_key or a non-integer one, id 0 is used, so such pushes replace each
		// other instead of stacking.
		int notifId = 0;
		
		try {
			notifId = Integer.parseInt(intent.getExtras().getString("collapse_key"));
		} catch (Exception e) {
			// le collapse_key n'est pas present ou n'est pas un entier
		}
		
		// A notification posted with an id already shown replaces that one, so equal collapse_key
		// values collapse into one entry.
		notificationManager.notify(notifId, notification);
	}
}
