/*
 * Splash screen that starts each launch logged out, registers the device for push notifications,
 * and requests rates and init parameters. Two flags gate the exit: isAnimFinished is set by the
 * loading-text thread, and isTauxImmoLoaded is set by the type 4 rate callback. goToNext opens
 * ContentActivity once both flags are true, forwarding any push notification the splash was
 * launched with. Meanwhile the logo plays a frame-by-frame animation built in onCreateView.
 */
package com.teldatec.cdn.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.singleton.CookieSingleton;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.singleton.StateAppSingleton;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;
import com.teldatec.pushnotifs.TeldatecPushRegisterListener;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashActivity extends MainActivity {

    /**
     * Locale sent with the push token in the ODS register request.
     */
    public final static String GCM_ODS_LOCALE = "fr";

    public static Context currentContext;
    protected final int TIME_SPLASH = 2000;
    protected TextView label_loading;
    /**
     * Only logs the outcome of the token registration; neither result affects the splash flow.
     */
    OdsListener registerOdsListener = new OdsListener() {

        @Override
        public void onRequestError(OdsError err, OdsResponse response, int requestId) {

            TeldatecLog.e("OdsListener", "[register] - ErrType : " + err.getType() + " - ErrMsg : " + err.getErrorMessage());
        }


        @Override
        public void onRequestSuccess(OdsResponse response, int requestId) {

            if (response != null) {
                // Confirmation de l'enregistrement du token
                TeldatecLog.d("OdsListener", "[register] - " + response.getData());
            } else {
                TeldatecLog.e("OdsListener", "[register] - Reponse null ,  context : " + getActivity().getApplicationContext());
            }
        }
    };
    /**
     * Notification read from the launching intent in onCreate and passed unchanged to
     * ContentActivity. It stays null when the splash was not opened from a notification.
     */
    Serializable saveBundleNotificationPush;
    /**
     * Both readiness flags must be true before goToNext leaves the splash; alreadyPassed makes
     * that transition happen once.
     */
    protected boolean isAnimFinished = false;
    protected boolean isTauxImmoLoaded = false;
    boolean alreadyPassed = false;

    /**
     * Builds a single-call ODS request to /gcm/register carrying the token and locale. The
     * server's answer comes back through registerOdsListener.
     */
    private void sendToODSToken(String token) {

        // On assemble une request ODS servant a envoyer le token d'enregistrement GCM au serveur ODS
        OdsRequest request = new OdsRequest();
        request.setTarget("/gcm/register");
        request.addToMap("token", token);
        request.addToMap("local", GCM_ODS_LOCALE);
        // On prepare la demande d'envoie de la request au serveur ODS
        OdsCall registerToken = new OdsCall(registerOdsListener, request);
        OdsCall[] calls = {registerToken};
        OdsManager.getInstance().send(getActivity().getApplicationContext(), calls);
    }


    /**
     * remove all used parameter
     */
    protected void delete() {

        label_loading = null;
    }


    /**
     * Synchronized because it is called from the loading-text worker thread and from the rate
     * callbacks, and alreadyPassed must be tested and set together. Example: rates arrive first
     * (loaded, not animated), so nothing happens. The text thread then ends (both true, not
     * passed), so ContentActivity starts. Any later call finishes the host activity.
     */
    protected synchronized void goToNext() {

        // The three flags print run together, for example "goToNext truefalsetrue" for loaded,
        // still animating, not yet passed.
        TeldatecLog.d("goToNext " + isTauxImmoLoaded + isAnimFinished + !alreadyPassed);
        if (isTauxImmoLoaded && isAnimFinished && !alreadyPassed) {
            alreadyPassed = true;
            Intent i = new Intent(getContext(), ContentActivity.class);
            i.putExtra("notificationPush", saveBundleNotificationPush);
            startActivity(i);
        } else if (alreadyPassed)
            getActivity().finish();
    }


    /**
     * Runs on every resume: it restarts the loading-text thread and re-requests rates and init
     * parameters, then checks readiness at once. After the transition, a resume that reaches
     * goToNext finishes the host activity.
     */
    protected void initView() {

        waitForSplash();
        initXMLConfig();

        InitParamsSingleton.getInstance().requestUpdate(getActivity().getApplicationContext());

        goToNext();
    }


    protected void initXMLConfig() {

        WebServiceSingleton.getInstance().getTauxImmo();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A non-root instance is dropped unless it carries a notificationPush extra, so a
        // notification can still pass through the splash inside an existing task.
        if (!getActivity().isTaskRoot() && (getActivity().getIntent().getExtras() == null || getActivity().getIntent().getExtras().get("notificationPush") == null)) {
            // Android launched another instance of the root activity into an existing task
            //  so just quietly finish and go away, dropping the user back into the activity
            //  at the top of the stack (ie: the last state of this task)
            getActivity().finish();
            return;
        }
        // DO OTHER INITIALIZATION BELOW
        history = new ArrayList<>();
        clearLogs();

        // The session cookie is removed and the connected state reset.
        CookieSingleton.getInstance().removeSessionCookie();
        StateAppSingleton.getInstance().setIsConnected(false);

        // GCM initialization
        Context context = getActivity().getApplicationContext();
        // Push registration is initialised with the ODS device id. The listener is set before
        // register() so a token returned through it reaches sendToODSToken.
        TeldatecPushNotifManager.getInstance().init(context, OdsManager.getInstance().getId(context));
        TeldatecPushNotifManager.getInstance().setRegisterListener(new TeldatecPushRegisterListener() {

            @Override
            public void onRegisterFailure(String errorMessage) {

                TeldatecLog.e("TeldatecPushRegisterListener", errorMessage);

            }


            @Override
            public void onRegisterSuccess(String registerToken) {

                sendToODSToken(registerToken);

            }
        });
        TeldatecPushNotifManager.getInstance().register(context);

        Intent currentIntent = getActivity().getIntent();
        if (currentIntent.getExtras() != null && currentIntent.getExtras().get("id_alerte") != null) {
            // The alert id is copied out and then removed from the intent, so later reads of this
            // intent no longer see it.
            extra_id_alerte = getActivity().getIntent().getExtras().get("id_alerte").toString();
            currentIntent.removeExtra("id_alerte");
        }
        if (currentIntent.getExtras() != null && currentIntent.getExtras().get("notificationPush") != null) {
            saveBundleNotificationPush = currentIntent.getExtras().getSerializable("notificationPush");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //-----------Get View
        View v = inflater.inflate(R.layout.activity_splash, container, false);

        //---Get Resources
        label_loading = (TextView) v.findViewById(R.id.splash_label_loading);

        //-----------Animation View
        final ImageView logoSplash = (ImageView) v.findViewById(R.id.logoSplash);
        // The animation progress, from 0 to 1, is mapped to drawables anim_1 to anim_33 looked up
        // by name through reflection.
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                super.applyTransformation(interpolatedTime, t);
                try {
                    // Example: at interpolatedTime 0.5, 0.5 × 34 = 17 gives anim_17. At 0, frame 0
                    // is raised to 1, and at 1.0, 34 is capped to 33.
                    int frame = (int) (interpolatedTime * 34.0);
                    frame = Math.max(frame, 1); // Valeur minimum de 1.
                    frame = Math.min(frame, 33);// Valeur maximum de 33.
                    // If a drawable anim_N is missing, getField throws NoSuchFieldException, which
                    // is only logged, and the previous frame stays shown.
                    logoSplash.setImageResource(R.drawable.class.getField("anim_" + frame).getInt(null));
                } catch (IllegalArgumentException e) {
                    TeldatecLog.w(e);
                } catch (IllegalAccessException e) {
                    TeldatecLog.w(e);
                } catch (NoSuchFieldException e) {
                    TeldatecLog.w(e);
                } catch (Exception e) {
                    TeldatecLog.w(e);
                }
            }
        };
        anim.setDuration(1650);
        // With a linear interpolator, the 33 frames over 1650 ms each last about 50 ms.
        anim.setInterpolator(new LinearInterpolator());
        logoSplash.startAnimation(anim);

        //-----------Return View
        return v;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        delete();
    }


    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
        initView();
    }


    @Override
    public void onStart() {

        super.onStart();

    }


    @Override
    public void onStop() {

        super.onStop();
        release();
    }


    @Override
    public void tauxFailed(int type) {

        // Only type 4 matters to the splash. A failure counts as loaded too, so a failed rate
        // request never keeps the user on the splash.
        if (type == 4)
            isTauxImmoLoaded = true;
        goToNext();
    }


    @Override
    public void tauxLoaded(int type) {

        if (type == 4)
            isTauxImmoLoaded = true;
        goToNext();
    }


    @Override
    public void onBackPressed() {
        // Retour desactive sur le splash
    }


    @Override
    public void onClick(View view) {

    }


    /**
     * Takes about two seconds: four 500 ms ticks set the loading label with 1, 2, 3, then 1 dots,
     * since index wraps from 4 back to 1. The finally block then marks the animation done.
     */
    protected void waitForSplash() {

        final Resources res = getResources();
        // Captured in a local, so the worker keeps its own reference even after delete() nulls the
        // field.
        final TextView label = label_loading;
        Thread thread = new Thread(new Runnable() {

            public void run() {

                int index = 0;
                try {
                    for (int i = 0; i < 4; i++) {
                        index++;
                        try {
                            if (index > 3) {
                                index = 1;
                            }
                            String points = index == 1 ? "." : index == 2 ? ".." : "...";
                            final String txt = res.getString(R.string.splash_label_loading) + points;
                            // Views may only be changed on the UI thread, so the text update is
                            // posted there.
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {

                                    try {
                                        label.setText(txt);
                                    } catch (Exception e) {
                                        TeldatecLog.w(e);
                                    }
                                }
                            });
                            // An interruption during the sleep lands in the catch below and ends
                            // the loop early.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            TeldatecLog.w(e);
                            // En cas d'erreur, on arrete l'animation du texte
                            break;
                        }
                    }
                } finally {
                    // The finally block sets isAnimFinished even when the loop breaks or throws,
                    // so goToNext can still leave the splash once the rates are in.
                    isAnimFinished = true;
                    goToNext();
                }
            }
        });
        thread.start();
    }


    /**
     * Release all used parameter<br>
     * rien a liberer sur SplashActivity
     */
    protected void release() {

    }
}
