/*
 * Stand-in for android.support.wearable.activity.ConfirmationActivity (the Wear support library is not
 * served): shows the message of extra "android.support.wearable.activity.extra.MESSAGE" for a moment,
 * then closes. Called members only.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    private static final long DISPLAY_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(getIntent().getStringExtra("android.support.wearable.activity.extra.MESSAGE"));
        setContentView(message);
        message.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DISPLAY_MILLIS);
    }
}
