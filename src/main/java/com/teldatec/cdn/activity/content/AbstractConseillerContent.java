/*
 * Screen content showing the client's advisor and agency details, read from ProfilSingletonV2.
 * onCreateView inflates content_conseiller and calls setupView, which binds the views and the
 * profile. initView then registers clicks, classifies the client from profile preferences fetched
 * through a blocking plugin command, and fills the advisor and agency blocks. setStatusClient has
 * to run before initConseiller, because both the advisor block and the text layout branch on
 * statusClient. Text fields are assembled line by line, and parts that are empty or equal to the
 * literal "null" are skipped.
 */
package com.teldatec.cdn.activity.content;


import rx.Observable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.widget.HoraireLine;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

/**
 * Composant graphique affichant les informations de Conseillers, liées à l'agence ou au client.
 */
public abstract class AbstractConseillerContent extends AContent implements View.OnClickListener {


    protected View bloc_contact_conseiller, bt_rdv_conseiller, bt_appel_conseiller_particulier, bt_appel_conseiller_asso, bt_appel_conseiller_pro, bt_appel_conseiller, bt_mail_conseiller, bt_appel_agence, bt_horaire_agence, bloc_agence, bloc_conseiller;
    protected LinearLayout conseiller_horaire_container;
    protected LinearLayout pop_appel;
    protected RelativeLayout pop_horaire;
    protected TextView txt_conseiller, txt_agence, txt_no_horaire, title_agence;
    protected static String PHONE_PRO = "0 800 000 000", PHONE_ASSO = "01 00 00 00 00";

    /**
     * The possible values of statusClient. Until setStatusClient runs, the field holds 0, which
     * matches none of them.
     */
    protected static int CLIENT_PRO = 1, CLIENT_PARTICULIER = 2, CLIENT_INCONNU = 3;
    protected int statusClient;
    protected ProfilSingletonV2 profil;

    Button invisibleButton;

    /**
     * Makes this class handle clicks on all nine views. onClick here acts only on
     * bt_rdv_conseiller.
     */
    protected void enableInterac() {
        invisibleButton.setOnClickListener(this);
        bt_rdv_conseiller.setOnClickListener(this);
        bt_appel_conseiller_particulier.setOnClickListener(this);
        bt_appel_conseiller_asso.setOnClickListener(this);
        bt_appel_conseiller_pro.setOnClickListener(this);
        bt_appel_conseiller.setOnClickListener(this);
        bt_mail_conseiller.setOnClickListener(this);
        bt_appel_agence.setOnClickListener(this);
        bt_horaire_agence.setOnClickListener(this);
    }

    private Observable<ActionResult> getSharedPref(String key) {
        // Builds a request for the plugin's profile-preferences command, passing the wanted key as
        // the "key" parameter.
        CommandRequest commandRequest = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        commandRequest.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    protected String getPreference(String key) {
        Observable<ActionResult> preferenceObservable = getSharedPref(key);
        String preference = null;
        // toBlocking().first() blocks the calling thread until the command emits. It throws if the
        // observable completes without emitting anything.
        ActionResult result = preferenceObservable.toBlocking().first();
        // Any non-SUCCEED state leaves the result null, as does a missing key in the returned
        // data.
        if (result.getState()== ActionResult.ActionResultState.SUCCEED) {
            Bundle data = result.getData();
            preference = data.getString(key);
        }
        return preference;
    }

    protected boolean hasConseiller() {
        // True only when there is at least one contact channel (phone or email) and at least one
        // name part. Example: a phone number with no first or last name gives false.
        if ((!TextUtils.isEmpty(profil.getAdvisorPhone()
        ) || !TextUtils.isEmpty(profil.getAdvisorEmail())) && (!TextUtils.isEmpty(profil.getAdvisorFirstName()) || !TextUtils.isEmpty(profil.getAdvisorLastName()))) {
            return true;
        }
        return false;
    }

    protected void hidePopCall() {
        pop_appel.setVisibility(View.GONE);
        invisibleButton.setVisibility(View.INVISIBLE);
        invisibleButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Restores the agency text and title that showPopHoraire hides.
     */
    protected void hidePopHoraire() {
        pop_horaire.setVisibility(View.GONE);
        txt_agence.setVisibility(View.VISIBLE);
        title_agence.setVisibility(View.VISIBLE);
        invisibleButton.setVisibility(View.INVISIBLE);
    }

    protected void initAgence() {
        if (profil.getIsAgenceEmpty()) {
            // INVISIBLE keeps the agency block's space in the layout instead of collapsing it.
            bloc_agence.setVisibility(View.INVISIBLE);
        } else {
            hidePopHoraire();
            initCoordAgence();
            initHoraire();
        }

    }

    protected void initConseiller() {
        hidePopCall();
        // Only CLIENT_PRO gets the asso call button. CLIENT_PARTICULIER and CLIENT_INCONNU both
        // get the particulier button.
        if (statusClient == CLIENT_PRO) {
            bt_appel_conseiller_particulier.setVisibility(View.GONE);
            bt_appel_conseiller_asso.setVisibility(View.VISIBLE);
        } else {
            bt_appel_conseiller_particulier.setVisibility(View.VISIBLE);
            bt_appel_conseiller_asso.setVisibility(View.GONE);
        }

        // The contact block is shown only when hasConseiller is true. Otherwise the advisor text
        // falls back to the generic description string.
        bloc_contact_conseiller.setVisibility(hasConseiller() ? View.VISIBLE : View.GONE);
        if (hasConseiller()) {
            initCoordConseiller();
        } else {
            txt_conseiller.setText(view.getResources().getString(R.string.conseiller_activity_conseiller_description));
        }
    }

    protected void initCoordAgence() {
        String coord = "";
        String nameAgence = "";
        String address1 = "";
        String address2 = "";
        String address3 = "";
        String tel = "";
        // Each part is added only when it is neither "" nor "null", and each ends with a newline.
        // Example: name "X", address1 "1 rue", zip "75000", city "Paris" and an empty phone give
        // "Agence X\n1 rue\n75000 Paris\n", and the call button is hidden.
        if (!"".equals(profil.getAgenceName()) && !"null".equals(profil.getAgenceName())) {
            nameAgence = "Agence " + profil.getAgenceName() + "\n";
        }
        coord += nameAgence;
        if (!"".equals(profil.getAgenceAddress1()) && !"null".equals(profil.getAgenceAddress1())) {
            address1 = profil.getAgenceAddress1() + "\n";
        }
        if (address1.equals("null")) {
            address1 = "";
        }
        coord += address1;
        if (!TextUtils.isEmpty(profil.getAgenceAddress2()) && !"null".equals(profil.getAgenceAddress2())) {
            address2 = profil.getAgenceAddress2() + "\n";
        }
        coord += address2;
        // The zip carries a trailing space for the city. A zip with no city gives "75000 \n", and
        // a city with no zip gives "Paris\n".
        if (!"".equals(profil.getAgenceZip()) && !"null".equals(profil.getAgenceZip())) {
            address3 = profil.getAgenceZip() + " ";
        }
        if (!"".equals(profil.getAgenceCityName()) && !"null".equals(profil.getAgenceCityName())) {
            address3 += profil.getAgenceCityName();
        }
        if (address3.equals("null")) {
            address3 = "";
        }
        if (!"".equals(address3)) {
            address3 += "\n";
        }
        coord += address3;
        if (!"".equals(profil.getAgenceTelephone()) && !"null".equals(profil.getAgenceTelephone())) {
            tel = profil.getAgenceTelephone() + "\n";
        } else {
            bt_appel_agence.setVisibility(View.GONE);
        }
        coord += tel;
        // When nothing was collected, txt_agence keeps whatever text the layout gave it.
        if (!"".equals(coord)) {
            txt_agence.setText(coord);
        }
    }

    protected void initCoordConseiller() {
        String coord = "";
        String firstName = "";
        String lastName = "";
        String phone = "";
        String mail = "";
        // The professional branch adds a newline after the name, and the check further down adds
        // another one. A pro client therefore gets a blank line between name and contacts.
        // Example: first "F", last "L" and phone "01" give "F L\n\n01\n" for a pro client and "F
        // L\n01\n" otherwise.
        if (statusClient == CLIENT_PRO) {
            if (!"".equals(profil.getAdvisorFirstName())) {
                firstName = profil.getAdvisorFirstName() + " ";
            }

            if (!"".equals(profil.getAdvisorLastName())) {
                lastName = profil.getAdvisorLastName();
            }
            coord += firstName + lastName;
            if (!"".equals(coord)) {
                coord += "\n";
            }
        } else {
            if (!"".equals(profil.getAdvisorFirstName())) {
                firstName = profil.getAdvisorFirstName() + " ";
            }
            if (!"".equals(profil.getAdvisorLastName())) {
                lastName = profil.getAdvisorLastName();
            }
            coord += firstName + lastName;
        }
        // Only a combined string exactly equal to "null" is cleared here.
        if (coord.equals("null")) {
            coord = "";
        }
        if (!"".equals(coord)) {
            coord += "\n";
        }
        // An empty phone or email hides the matching action button, while the text still shows the
        // other channel.
        if (!"".equals(profil.getAdvisorPhone())) {
            phone = "" + profil.getAdvisorPhone();
        } else {
            bt_appel_conseiller.setVisibility(View.GONE);
        }

        if (phone.equals("null")) {
            phone = "";
        }
        if (!"".equals(phone)) {
            phone += "\n";
        }
        if (!"".equals(profil.getAdvisorEmail())) {
            mail = "" + profil.getAdvisorEmail();
        } else {
            bt_mail_conseiller.setVisibility(View.GONE);
        }
        if (mail.equals("null")) {
            mail = "";
        }

        coord += phone + mail;
        if (!"".equals(coord)) {
            txt_conseiller.setText(coord);
        } else {
            txt_conseiller.setText(view.getResources().getString(R.string.conseiller_activity_conseiller_description));
        }


    }

    protected void initHoraire() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        conseiller_horaire_container.removeAllViews();
        boolean horaire = false;
        txt_no_horaire.setVisibility(View.GONE);
        // Adds one HoraireLine per day, Monday to Sunday in that order, for each day whose first
        // time slot is non-empty.
        if (!"".equals(profil.getAgenceMonday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_monday));
            horaireLine.setHoraire(profil.getAgenceMonday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        if (!"".equals(profil.getAgenceTuesday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_tuesday));
            horaireLine.setHoraire(profil.getAgenceTuesday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        if (!"".equals(profil.getAgenceWednesday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_wednesday));
            horaireLine.setHoraire(profil.getAgenceWednesday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        if (!"".equals(profil.getAgenceThursday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_thursday));
            horaireLine.setHoraire(profil.getAgenceThursday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        if (!"".equals(profil.getAgenceFriday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_friday));
            horaireLine.setHoraire(profil.getAgenceFriday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        if (!"".equals(profil.getAgenceSaturday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_saturday));
            horaireLine.setHoraire(profil.getAgenceSaturday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        if (!"".equals(profil.getAgenceSunday1())) {
            HoraireLine horaireLine = new HoraireLine(getActivity());
            horaireLine.setLabel(getResources().getString(R.string.horaire_sunday));
            horaireLine.setHoraire(profil.getAgenceSunday1());
            horaireLine.setTextColor(ContextCompat.getColor(getContext(),R.color.gris_text));
            conseiller_horaire_container.addView(horaireLine);
            horaire = true;
        }
        // With no day filled in, the "no hours" text is shown instead of an empty list.
        if (!horaire) {
            showDefaultHoraire();
        }

    }

    /**
     * Calls super first, then classifies the client before the advisor block, which depends on
     * statusClient.
     */
    protected void initView() {
        super.initView();
        enableInterac();
        setStatusClient();
        initConseiller();
        initAgence();
    }

    @Override
    public void onClick(View v) {
        if (v == bt_rdv_conseiller) {

            // Opens the web view controller on the appointment URL with the advisor menu title.
            // The navigation observable is subscribed with a DefaultObserver, and its result is
            // not used here.
            NavigationRequest navigationRequest = new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
            navigationRequest.getParameters().putString("insideUrl", getString(R.string.urlWebViewRdvConseiller));
            navigationRequest.getParameters().putString("headerTitle", getString(R.string.menu_label_drawer_mon_conseiller));
            BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<>());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflate(inflater, container, R.layout.content_conseiller);
        setupView();
        return view;
    }

    protected void setStatusClient() {
        // A non-empty company name that is not "null" marks the client as professional. The second
        // check applies only when there is no such company name.
        statusClient = CLIENT_INCONNU;
        // Three blocking preference reads, one after another, on the calling thread.
        String prenom = getPreference("prenom");
        String nom = getPreference("nom");
        String raisonSociale = getPreference("raisonSociale");
        if (!TextUtils.isEmpty(raisonSociale) && !("null".equals(raisonSociale))) {

            statusClient = CLIENT_PRO;
        }

        // A non-empty prenom or nom sets CLIENT_PARTICULIER only when there is no company name.
        if ((TextUtils.isEmpty(raisonSociale) || "null".equals(raisonSociale)) && (!TextUtils.isEmpty(prenom) || !TextUtils.isEmpty(nom))) {
            statusClient = CLIENT_PARTICULIER;
        }
    }

    /**
     * super.setupView runs first, and the lookups use the view inflated in onCreateView. profil is
     * taken from its singleton here, so it must be set before any init method reads it.
     */
    protected void setupView() {
        super.setupView();
        invisibleButton = (Button)view.findViewById(R.id.invisibleButton);
        bt_rdv_conseiller = view.findViewById(R.id.conseiller_bt_rdv_conseiller);
        bt_appel_conseiller_particulier = view.findViewById(R.id.conseiller_bt_appel_particulier);
        bt_appel_conseiller_asso = view.findViewById(R.id.conseiller_bt_appel_asso);
        bt_appel_conseiller_pro = view.findViewById(R.id.conseiller_bt_appel_pro);
        bt_appel_conseiller = view.findViewById(R.id.conseiller_bt_appel_conseiller);
        bt_mail_conseiller = view.findViewById(R.id.conseiller_bt_mail_conseiller);
        bt_appel_agence = view.findViewById(R.id.conseiller_bt_appel_agence);
        bt_horaire_agence = view.findViewById(R.id.conseiller_bt_horaire_agence);
        title_agence = (TextView) view.findViewById(R.id.title_agence);
        txt_conseiller = (TextView) view.findViewById(R.id.conseiller_text_coord_conseiller);
        txt_agence = (TextView) view.findViewById(R.id.conseiller_text_coord_agence);
        txt_no_horaire = (TextView) view.findViewById(R.id.txt_no_horaire);

        pop_appel = (LinearLayout) view.findViewById(R.id.conseiller_pop_appel);
        conseiller_horaire_container = (LinearLayout) view.findViewById(R.id.conseiller_horaire_container);
        pop_horaire = (RelativeLayout) view.findViewById(R.id.conseiller_pop_horaire);
        bloc_conseiller = view.findViewById(R.id.conseiller_bloc_conseiller);
        bloc_agence = view.findViewById(R.id.conseiller_bloc_agence);
        bloc_contact_conseiller = view.findViewById(R.id.conseiller_bloc_contact_conseiller);
        profil = ProfilSingletonV2.getInstance();




    }


    protected void showDefaultHoraire() {
        txt_no_horaire.setVisibility(View.VISIBLE);
    }


    /**
     * While the hours popup is open, the agency address and title are hidden and invisibleButton
     * is shown. hidePopHoraire reverses all three.
     */
    protected void showPopHoraire() {
        pop_horaire.setVisibility(View.VISIBLE);
        txt_agence.setVisibility(View.GONE);
        title_agence.setVisibility(View.GONE);
        invisibleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds nothing beyond AContent.Listener.
     */
    public interface Listener extends AContent.Listener {

    }
}
