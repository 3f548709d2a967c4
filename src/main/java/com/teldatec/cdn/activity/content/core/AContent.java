/*
 * Base fragment for the app's content screens. It ties each screen to the static
 * MainActivity.currentContext for back-stack, history, loader, keyboard and title-bar handling,
 * and to an IContentListener for moving between screens. The listener given to setListener is cast
 * to Listener in onActivityCreated to report contentCreated, and goToPage asks it for the next
 * screen. Each onResume refreshes the title bar by testing the runtime screen type against a fixed
 * chain, and each onPause hides the soft keyboard. The remaining helpers build phone-call, mail,
 * itinerary and contact dialogs or intents, and log call events to Flurry when an event name is
 * given.
 */
package com.teldatec.cdn.activity.content.core;

import com.flurry.android.FlurryAgent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.AgenceContent;
import com.teldatec.cdn.activity.content.ConseillerContent;
import com.teldatec.cdn.activity.content.DetailsAgenceContent;
import com.teldatec.cdn.activity.content.DetailsDABContent;
import com.teldatec.cdn.activity.content.HomeContent;
import com.teldatec.cdn.activity.content.PersonnalisationContent;
import com.teldatec.cdn.activity.content.WebContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceAssuranceContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceCentreOppositionContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerConvertisseurContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerCurrencyEditContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsConditionsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsCreatCode;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsLoginContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsModifierCodeAcces;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsQuestionSecret;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsValidateQuestionSecret;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeAssistanceContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeDocumentsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeInfosVoyage;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageAmbassades;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageCommandeContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageFindPays;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageInfosAmbassadeContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerListCategoriesContent;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.content.FraisAjtDepContent;
import com.teldatec.cdn.activity.frais.content.FraisCalendarContent;
import com.teldatec.cdn.activity.frais.content.FraisCameraContent;
import com.teldatec.cdn.activity.frais.content.FraisCommentairesContent;
import com.teldatec.cdn.activity.frais.content.FraisDematerialisationContent;
import com.teldatec.cdn.activity.frais.content.FraisDetailListNotesDeFraisContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeAideContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeAjtDepContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeNotesContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeReglagesContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeStatsContent;
import com.teldatec.cdn.activity.frais.content.FraisKilometrageContent;
import com.teldatec.cdn.activity.frais.content.FraisListJustificatifsContent;
import com.teldatec.cdn.activity.frais.content.FraisListNotesDeFraisContent;
import com.teldatec.cdn.activity.frais.content.FraisMontantContent;
import com.teldatec.cdn.activity.frais.content.FraisTVAContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserJustificatifContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserPhotoContent;
import com.teldatec.cdn.activity.frais.content.ModelFraisAjtCategoriesContent;
import com.teldatec.cdn.activity.frais.content.ModelFraisSelectionNotesContent;
import com.teldatec.cdn.activity.norplus.content.NorplusCashBackContent;
import com.teldatec.cdn.activity.norplus.content.NorplusConventionContent;
import com.teldatec.cdn.activity.norplus.content.NorplusFavorisContent;
import com.teldatec.cdn.activity.norplus.content.NorplusInfosContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffreDetailContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffreProfiterContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffresContent;
import com.teldatec.cdn.activity.nous_suivre.NousSuivreContent;
import com.teldatec.cdn.activity.numeros_utiles.NumerosUtiles;
import com.teldatec.cdn.activity.numeros_utiles.OppositionFragment;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screens are recognised by type in updateTitleBar, so a new subclass gets a title only after a
 * matching instanceof branch is added there. Until then it keeps whatever title bar was last
 * shown.
 */
public abstract class AContent extends Fragment {

    /**
     * Request code that addContact passes to startActivityForResult. A result handler uses this
     * value to tell the contact-insert result apart from other results.
     */
    protected final static int INSERT_CONTACT_REQUEST = 1000;

    protected View view;
    /**
     * Set through setListener and may stay null. When it is null, onActivityCreated skips the
     * callback and goToPage returns null. When it is non-null, it must implement Listener, because
     * onActivityCreated casts it without checking.
     */
    protected IContentListener listener;
    protected ManagerDepense managerDepense;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base fragment supplies no view. A concrete screen has to override this method to
        // display anything.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static activity reference may not be set yet. History is printed only when it
        // exists, so creating a fragment early does not throw.
        if (MainActivity.currentContext!=null) {
            TeldatecLog.d("history", "onCreate");
            MainActivity.currentContext.printHistory();
        }
    }

    protected void initView() {
        if (view==null) {

        }
    }

    protected void setupView() {
        if (view==null) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast has no instanceof check. A non-null listener that does not implement Listener
        // throws ClassCastException here, unlike goToPage, which tests the type first.
        if (listener!=null)
            ((Listener)listener).contentCreated();
    }

    /**
     * Inflates with attachToRoot false, so the caller can return the view from onCreateView and
     * let the fragment manager attach it. Any inflation failure is logged and null is returned, so
     * callers have to allow for a null view.
     */
    protected View inflate(LayoutInflater inflater, ViewGroup container, int resource) {
        View res = null;
        try {
            res = inflater.inflate(resource, container, false);
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
        return res;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return through the back stack. This way the title bar
        // always matches the screen now in front.
        updateTitleBar();
    }

    @Override
    public void onPause() {
        // Runs on every pause, so a keyboard opened on this screen is closed when the screen is
        // left or covered.
        hideKeyBoard();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This helper and the next two delegate straight to MainActivity.currentContext without a null
     * check. They may only be called while that static is set.
     */
    protected void removeFromStack() {
        MainActivity.currentContext.removeFromBackStack();
    }

    protected void removeHistoryToHome() {
        MainActivity.currentContext.removeHistoryToHome();
    }

    protected void closeContent() {
        MainActivity.currentContext.closeContent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Empty hook that a screen may override. Nothing in this class calls it.
     */
    public void onDisconnect() {}

    protected void showLoader() {
        // getContext is null once the fragment is detached, and the loader is then skipped. The
        // context is cast to Activity so the request can be posted to the UI thread, which lets
        // background code call this method.
        if (getContext()!=null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.currentContext.showLoader();
                }
            });
        }
    }

    protected void hideLoader() {
        // Unlike showLoader, this runs on the caller's thread and does not check for a null
        // context or activity reference.
        MainActivity.currentContext.hideLoader();
    }

    /**
     * Shortest form of goToPage: no parameters and forceCurrent false.
     */
    protected AContent goToPage(int target) {
        return goToPage(target, null);
    }

    /**
     * Passes forceCurrent as false.
     */
    protected AContent goToPage(int target, Bundle params) {
        return goToPage(target, params,false);
    }

    /**
     * Every overload ends here. The listener returns the screen it opened. The result is null when
     * the listener is missing or does not implement Listener, so callers must handle null.
     */
    protected AContent goToPage(int target, Bundle params, boolean forceCurrent) {
        if (listener!=null && listener instanceof Listener) {
            return ((Listener)listener).goToPage(target, params, forceCurrent);
        }
        return null;
    }

    /**
     * Acts only when this fragment is nested in a MainActivity parent. For a top-level fragment,
     * getParentFragment is null, instanceof is false, and nothing happens. The next two helpers
     * follow the same rule.
     */
    protected void showSeparator() {
        if (getParentFragment() instanceof MainActivity)
            ((MainActivity)getParentFragment()).showSeparator();
    }

    protected void hideSeparator() {
        if (getParentFragment() instanceof MainActivity)
            ((MainActivity)getParentFragment()).hideSeparator();
    }

    protected void hideBackground() {
        if (getParentFragment() instanceof MainActivity)
            ((MainActivity)getParentFragment()).hideBackground();
    }

    public void hideKeyBoard() {
        // Without the static activity reference, nothing can hide the keyboard, so the method
        // returns early.
        if (MainActivity.currentContext==null)
            return;
        // The keyboard is hidden only when the parent fragment is a MainActivity or an
        // TeldatecController.
        if (getParentFragment() instanceof MainActivity || getParentFragment() instanceof TeldatecController) {
            MainActivity.currentContext.hideKeyBoard();
        }
    }

    protected void setWatchPath(String watchPath) {
        // Stored among the plugin's shared global variables under the key "watchPath", so the
        // value outlives this fragment and any screen can read it back through getWatchPath.
        BasePlugin.getPluginContext().setSharedGlobalVariable("watchPath",watchPath);
    }

    protected String getWatchPath() {
        // Returns null when nothing has been stored. Otherwise the stored object is cast to
        // String, so any other type stored under the same key would throw ClassCastException.
        Object test = BasePlugin.getPluginContext().getSharedGlobalVariable("watchPath");
        if (test==null)
            return null;
        return (String)test;

    }

    protected void alert(String message) {
        // Needs the fragment to be attached, because getActivity supplies the dialog's context.
        // The Ok listener does nothing, so the button only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) { } });
        alertDialogBuilder.show();
    }

    /**
     * Static so it can be used from code that has only a Context. It returns the shown dialog so
     * the caller can dismiss it later. The title is optional. The message goes into a centered
     * 17dip TextView instead of the builder's message field. The cancel button has a null listener
     * and simply closes the dialog.
     */
    public static AlertDialog showPopCall(final Context context, String title, String message, final String telephone, final String eventName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        final TextView v = new TextView(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setPadding(10, 10, 10, 10);
        v.setGravity(Gravity.CENTER);
        v.setText(message);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        builder.setView(v);
        builder.setIcon(R.drawable.fond_etoile);
        builder.setPositiveButton(R.string.call_bt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The call is logged only when an event name is supplied, with the number under
                // the TELEPHONE key.
                if (eventName!=null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("TELEPHONE", telephone);
                    FlurryAgent.logEvent(eventName, params);
                }
                // ACTION_CALL dials straight away and needs the call permission. Any failure, such
                // as a refused permission or no dialer, is logged and swallowed, so the dialog
                // closes with no call and no message.
                try {
                    // The number is appended to the tel: scheme as given, with no cleanup. Spaces
                    // or other characters pass into the URI unchanged.
                    context.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telephone)));
                } catch (Exception e) {
                    TeldatecLog.w(e);
                }
            }
        });
        builder.setNegativeButton(R.string.call_bt_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Builds the same dialog as the static version, but with the fragment's context, and it
     * returns nothing. The call goes through Fragment.startActivity, which fails when the fragment
     * is detached. That failure falls into the catch below and is only logged.
     */
    public void showPopCallEnt(String title, String message, final String telephone,final String eventName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (title!=null) {
            builder.setTitle(title);
        }
        final TextView v = new TextView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setPadding(10, 10, 10, 10);
        v.setGravity(Gravity.CENTER);
        v.setText(message);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        builder.setView(v);
        builder.setIcon(R.drawable.fond_etoile);
        builder.setPositiveButton(R.string.call_bt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (eventName!=null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("TELEPHONE", telephone);
                    FlurryAgent.logEvent(eventName, params);
                }
                try {
                    startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telephone)));
                } catch (Exception e) {
                    TeldatecLog.w(e);
                }
            }
        });
        builder.setNegativeButton(R.string.call_bt_cancel, null);
        builder.show();
    }

    /**
     * Same dialog as showPopCallEnt without event logging. The title is set even when it is null.
     */
    public void showPopCallYesNo(String title, String message, final String telephone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setIcon(R.drawable.fond_etoile);

        final TextView v = new TextView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setPadding(10, 10, 10, 10);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        v.setText(message);
        builder.setView(v);
        builder.setIcon(R.drawable.fond_etoile);

        builder.setPositiveButton(R.string.call_bt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telephone)));
                } catch (Exception e) {
                    TeldatecLog.w(e);
                }
            }
        });
        builder.setNegativeButton(R.string.call_bt_cancel, null);
        builder.show();
    }

    /**
     * Shows one full-width button per number, stacked vertically inside a ScrollView so that a
     * long list scrolls. An empty list gives a dialog with only the title and the cancel button.
     * The buttons do not dismiss the dialog; only cancel does.
     */
    public void showPopCall(String title, final List<String> aTels, final String eventName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setIcon(R.drawable.fond_etoile);

        ScrollView scroll = new ScrollView(getContext());
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout linear = new LinearLayout(getContext());
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear.setOrientation(LinearLayout.VERTICAL);

        // The loop variable is final, so each button's listener captures its own number rather
        // than the last one in the list.
        for (final String telephone : aTels) {
            Button button = new Button(getContext());
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(telephone);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventName!=null) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("TELEPHONE", telephone);
                        FlurryAgent.logEvent(eventName, params);
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telephone)));
                    } catch (Exception e) {
                        TeldatecLog.w(e);
                    }
                }
            });
            linear.addView(button);
        }
        scroll.addView(linear);
        builder.setView(scroll);
        builder.setNegativeButton(R.string.call_bt_cancel, null);
        builder.show();
    }

    /**
     * Only a positive button is set. The user closes the dialog by confirming, which opens the
     * mail chooser, or by dismissing it the default way, such as a tap outside or the back key.
     */
    protected void showPopMail(String title, String message, final String mail, final String mailSubject, final String mailMessage, final String mailTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        final TextView v = new TextView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setPadding(10, 10, 10, 10);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        v.setText(message);
        builder.setView(v);
        builder.setIcon(R.drawable.fond_etoile);
        builder.setPositiveButton(R.string.call_bt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendMail(mail, mailSubject, mailMessage, mailTitle);
            }
        });

        builder.show();
    }

    /**
     * Sends the message as plain text. The HTML body is flattened with Html.fromHtml and toString,
     * so tags are removed: "<b>Bonjour</b>" becomes "Bonjour". A null body becomes the empty
     * string.
     */
    protected void sendMail(String mail, String mailSubject, String mailMessage, String mailTitle) {
        Intent in = new Intent(Intent.ACTION_SEND);
        in.setType("text/html");
        in.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        // From API 24, the flags overload is used with legacy mode. Older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            in.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailMessage != null ? mailMessage : "", Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            in.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailMessage != null ? mailMessage : "").toString());
        }
        // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
        // one-element array.
        in.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        // The chooser lets the user pick any app that accepts the send intent. mailTitle is used
        // as the chooser's heading.
        startActivity(Intent.createChooser(in, mailTitle));
    }

    /**
     * Contract the host has to implement so screens can report creation, open other screens by
     * target number and close the current content.
     */
    public static interface Listener extends IContentListener {

        void contentCreated();

        AContent goToPage(int target, Bundle params, boolean forceCurrent);

        void closeContent();

    }

    /**
     * Called by the host, and it has to run before onActivityCreated for contentCreated to be
     * reported.
     */
    public void setListener(IContentListener listener) {
        this.listener = listener;
    }

    protected void showItinerary(final double latStart, final double lngStart, final double latEnd, final double lngEnd) {
        // Logs all four coordinates before validation, so a rejected call still appears in the
        // trace.
        MainActivity.trace("showItinerary >>> latStart = "+latStart+ " lngStart = " +lngStart + " latEnd = " +latEnd+" lngEnd = "+lngEnd);
        // A coordinate of exactly 0.0 is taken as unset, and nothing opens if any of the four is
        // zero.
        if (latStart == 0.0 || lngStart == 0.0 || latEnd == 0.0 || lngEnd == 0.0)
            return;

        // Coordinates use Java's default double formatting. For example, (48.85, 2.35) to (48.86,
        // 2.29) gives saddr=48.85,2.35&daddr=48.86,2.29.
        String chaine = "http://maps.google.com/maps?saddr=" + latStart + "," + lngStart;
        chaine += "&daddr=" + latEnd + "," + lngEnd;

        // The view intent goes to whatever app handles the map address. startActivity is not
        // guarded, so a missing handler throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chaine));
        startActivity(intent);
    }

    /**
     * Opens the system contact editor with the fields filled in. A field is skipped only when it
     * equals the empty string. A null value is not equal to "" and is still passed to putExtra.
     */
    protected void addContact(String name, String phone, String secondaryPhone, String mobile) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (!"".equals(name))
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        if (!"".equals(phone)) {
            // The main number is tagged as a work phone.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        if (!"".equals(secondaryPhone)) {
            // The secondary number is tagged as a work fax.
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, secondaryPhone);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
        }

        if (!"".equals(mobile)) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, mobile);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }
        if (Build.VERSION.SDK_INT >= 14)
            intent.putExtra("finishActivityOnSaveCompleted", true);
        // The result comes back to this fragment with INSERT_CONTACT_REQUEST as the request code.
        startActivityForResult(intent, INSERT_CONTACT_REQUEST);
    }

    /**
     * Called from onResume. It dereferences MainActivity.currentContext without a check. Branches
     * are tested from top to bottom and the first instanceof match wins. A class that extends an
     * earlier listed class therefore gets that earlier branch's title. A type matching no branch
     * leaves the title bar as it was.
     */
    public void updateTitleBar() {
        // The home screen is the only non-web screen that hides the title bar.
        if (this instanceof HomeContent) {
            MainActivity.currentContext.hideTitleBar();
        }
        else if (this instanceof PersonnalisationContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_perso));
        }
        else if (this instanceof NumerosUtiles) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_numeros));
        }
        else if (this instanceof ConseillerContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_mon_conseiller));
        }
        else if (this instanceof AgenceContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_recherche_agence));
        }
        else if (this instanceof DetailsAgenceContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_recherche_agence));
        }
        else if (this instanceof DetailsDABContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_recherche_agence));
        }
        else if (this instanceof FraisHomeAjtDepContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisAjtDepContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisCalendarContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisCameraContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisCommentairesContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisDematerialisationContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisDetailListNotesDeFraisContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisHomeAideContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisHomeNotesContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisHomeReglagesContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisHomeStatsContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisKilometrageContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisListJustificatifsContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisListNotesDeFraisContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisMontantContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisTVAContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisVisualiserJustificatifContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof FraisVisualiserPhotoContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof ModelFraisAjtCategoriesContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof ModelFraisSelectionNotesContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_notes_de_frais));
        }
        else if (this instanceof EtrangerConvertisseurContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerCurrencyEditContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerHomeDocumentsContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerListCategoriesContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerDocsConditionsContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerDocsLoginContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerDocsCreatCode) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerDocsQuestionSecret) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerDocsValidateQuestionSecret) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerDocsModifierCodeAcces) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerHomeInfosVoyage) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerInfosVoyageAmbassades) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerInfosVoyageFindPays) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerInfosVoyageInfosAmbassadeContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerInfosVoyageCommandeContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerHomeAssistanceContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerAssistanceCentreOppositionContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof EtrangerAssistanceAssuranceContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_etranger));
        }
        else if (this instanceof OppositionFragment) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_numeros));
        }
        else if (this instanceof NorplusOffresContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NorplusFavorisContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NorplusCashBackContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NorplusInfosContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NorplusOffreDetailContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NorplusOffreProfiterContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NorplusConventionContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_norplus));
        }
        else if (this instanceof NousSuivreContent) {
            MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_nous_suivre));
        }
        else if (this instanceof WebContent) {
            // The title of a web page depends on its page target
            switch (((WebContent)this).pageTarget) {
                // pageTarget is read from the WebContent instance. Each listed target selects a
                // fixed label. Targets 24 and 100 hide the bar. Target 47 shows the bar with an
                // empty title.
                case 8: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_mes_comptes));
                } break;
                case 9: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_virements));
                } break;
                case 12: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_code_confidentiel));
                } break;
                case 13: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_mentions_legales));
                } break;
                case 24: {
                    MainActivity.currentContext.hideTitleBar();
                } break;
                case 47: {
                    MainActivity.currentContext.showTitleBar("");
                } break;
                case 100: {
                    MainActivity.currentContext.hideTitleBar();
                } break;
                case 1001: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_assurances));
                } break;
                case 500: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_credits));
                } break;
                case 501: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_epargne));
                } break;
                case 502: {
                    MainActivity.currentContext.showTitleBar(getString(R.string.menu_label_drawer_prelevements));
                } break;
                // Any other target leaves the title bar as it was last set.
                default:
                    break;
            }
        }
    }

}
