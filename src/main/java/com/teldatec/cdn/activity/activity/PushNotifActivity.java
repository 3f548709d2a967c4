/*
 * Entry point for a push notification passed as a serializable "notif" extra. A type 4
 * notification is shown as a non-cancellable alert whose only button closes the activity. Any
 * other type is run through RemoteActionController when a MainActivity fragment is on screen;
 * otherwise it is forwarded to SplashActivity under the "notificationPush" extra. Without a
 * notification the activity closes at once, and it also finishes whenever it is paused.
 */
package com.teldatec.cdn.activity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.NotificationPush;
import com.teldatec.cdn.activity.singleton.RemoteActionController;
import com.teldatec.cdn.activity.utils.MyProperties;

public class PushNotifActivity extends FragmentActivity {

    /**
     * Public and static, so the last received notification stays reachable from other classes, and
     * each new launch overwrites it.
     */
    public static NotificationPush notif;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Properties are initialised first because the TeldatecLog calls below read MyProperties.
        MyProperties.getInstance().init(this);
        notif = (NotificationPush) getIntent().getSerializableExtra("notif");

        TeldatecLog.v("CDN", "[PushNotifActivity] start new PopUp");
        if (notif != null) {

            TeldatecLog.v("CDN", "[PushNotifActivity] start new PopUp notif=[" + notif + "]");
            if (notif.getType() == 4) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(notif.getMessage());
                alertDialog.setTitle(notif.getTitre());
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                });
                alertDialog.show();
            } else {
                // Si l'application est deja affichee, la notification est traitee directement
                Fragment f = MainActivity.currentContext;
                // A non-null currentContext that is not being removed is taken to mean the app is
                // showing. The notification is then executed in place and this activity closes.
                if (f != null && !f.isRemoving()) {
                    RemoteActionController.executePushNotification(notif);
                    finish();
                } else {
                    TeldatecLog.i("CDN", "PushNotifActivity => SplashActivity");
                    Intent i = new Intent(this, SplashActivity.class);
                    i.putExtra("notificationPush", notif);
                    // The activity is not finished here; starting SplashActivity pauses it, and
                    // onPause then finishes it.
                    startActivity(i);
                }
            }
        } else
            finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means this popup never stays in the background or returns on
        // resume.
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
