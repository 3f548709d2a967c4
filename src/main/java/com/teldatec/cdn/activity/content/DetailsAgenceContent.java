/*
 * Shows the details of one branch and lets the user act on it: its name, address block, phone and
 * fax, and one row per day of opening hours, plus back, call, add-contact and itinerary buttons.
 * onCreateView inflates the layout, reads the branch and the user's location from the fragment
 * arguments, and binds the widgets. onResume then fills the widgets and attaches the click
 * listeners, and onPause detaches them. Each click on contact or itinerary first logs an analytics
 * event carrying the brand and name. A call goes through a CALL_PHONE permission request whose
 * granted branch places the call.
 */
package com.teldatec.cdn.activity.content;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.widget.HoraireLine;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import rx.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class DetailsAgenceContent extends AContent implements View.OnClickListener {

    protected TextView txt_name;
    protected TextView txt_indicatorDAB;
    protected TextView txt_address;

    protected LinearLayout horaires_container;
    protected Context context;

    protected ImageButton bt_back;
    protected ImageView bt_call;
    protected ImageView bt_itinerary;
    protected Button bt_contact;

    /**
     * Both stay null when the arguments lack them, so every later use depends on initExtra having
     * found them.
     */
    protected BottinPOI poi;
    protected Location currentLocation;

    @Override
    protected void setupView()
    {
        super.setupView();
        context = getContext();

        bt_back = view.findViewById(R.id.detailsAgence_bt_back);
        bt_call = view.findViewById(R.id.detailsAgence_bt_call);
        bt_itinerary = view.findViewById(R.id.detailsAgence_bt_itinerary);
        bt_contact = view.findViewById(R.id.detailsAgence_bt_contact);

        txt_indicatorDAB = view.findViewById(R.id.detailsAgence_indicatorDAB);
        txt_name = view.findViewById(R.id.detailsAgence_name);
        txt_address = view.findViewById(R.id.detailsAgence_address);

        horaires_container = view.findViewById(R.id.horaires_container);
    }

    /**
     * Fields are only overwritten when the key holds a non-null value, so a missing key leaves any
     * earlier value in place.
     */
    protected void initExtra(Bundle extra) {
        if (extra != null) {
            if(extra.getSerializable("extra_poi") != null ){
                this.poi = (BottinPOI)extra.getSerializable("extra_poi");
            }
            if (extra.getParcelable("extra_location") != null){
                this.currentLocation = (Location)extra.getParcelable("extra_location");
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        try {

            // INVISIBLE rather than GONE, so the indicator keeps its space in the layout when the
            // branch has no DAB.
            if (!poi.getHasDAB())
            {
                txt_indicatorDAB.setVisibility(View.INVISIBLE);
            }
            txt_name.setText(poi.getShortTitre().toUpperCase());

            // Lines are joined with newlines, and the fax, when present, is the last line and gets
            // no trailing newline. For example, brand "CDN", address "1 rue X" and phone "0320"
            // give "CDN\n1 rue X\n<phone label> 0320\n".
            String address = "";
            if (! "".equals(poi.getBrand()))
                address = address + poi.getBrand() + "\n";
            if ( ! "".equals(poi.getCompleteAdress()))
                address = address + poi.getCompleteAdress() + "\n";
            // A phone that is null, empty or the literal text "NULL" in any letter case is left
            // out of the block.
            if (poi.getPhone() != null && ! "".equals(poi.getPhone()) && ! "NULL".equalsIgnoreCase(poi.getPhone()))
            {
                address = address + getResourcesString(R.string.details_agence_label_phone) + " " + poi.getPhone() + "\n";
            }
            if (poi.getFax() != null && !"".equals(poi.getFax()) && !("NULL").equalsIgnoreCase(poi.getFax())) {
                address = address + getResourcesString(R.string.details_agence_label_fax) + " " + poi.getFax();
            }

            txt_address.setText(address);

            // initView runs on every resume, so the old rows are cleared first; without this, each
            // resume would add a second set of day rows.
            horaires_container.removeAllViews();
            // Days are checked Monday through Sunday, and a row is added only for a day whose
            // hours are non-empty, so closed or unknown days show no row at all.
            if (poi.getOpenHourMonday() != null && !"".equals(poi.getOpenHourMonday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_monday));
                line.setHoraire(poi.getOpenHourMonday());
                horaires_container.addView(line);
            }
            if (poi.getOpenHourTuesday() != null && !"".equals(poi.getOpenHourTuesday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_tuesday));
                line.setHoraire(poi.getOpenHourTuesday());
                horaires_container.addView(line);
            }
            if (poi.getOpenHourWednesday() != null && !"".equals(poi.getOpenHourWednesday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_wednesday));
                line.setHoraire(poi.getOpenHourWednesday());
                horaires_container.addView(line);
            }
            if (poi.getOpenHourThursday() != null && !"".equals(poi.getOpenHourThursday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_thursday));
                line.setHoraire(poi.getOpenHourThursday());
                horaires_container.addView(line);
            }
            if (poi.getOpenHourFriday() != null && !"".equals(poi.getOpenHourFriday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_friday));
                line.setHoraire(poi.getOpenHourFriday());
                horaires_container.addView(line);
            }
            if (poi.getOpenHourSaturday() != null && !"".equals(poi.getOpenHourSaturday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_saturday));
                line.setHoraire(poi.getOpenHourSaturday());
                horaires_container.addView(line);
            }
            if (poi.getOpenHourSunday() != null && !"".equals(poi.getOpenHourSunday())) {
                HoraireLine line = new HoraireLine(getActivity());
                line.setLabel(getResourcesString(R.string.horaire_sunday));
                line.setHoraire(poi.getOpenHourSunday());
                horaires_container.addView(line);
            }

            // GONE frees the button's space; callAgency checks the formatted phone again before
            // dialing.
            if (Utile.getFormattedPhone(poi.getPhone()) == null || Utile.getFormattedPhone(poi.getPhone()).equals("")) {
                bt_call.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure is logged and stops the filling at that point, so widgets set before it
            // keep their new values and the rest keep what they showed before; listeners are still
            // attached below.
            TeldatecLog.w(e);
        }
        enableInterac();
    }

    protected void enableInterac() {
        bt_back.setOnClickListener(this);
        bt_call.setOnClickListener(this);
        bt_itinerary.setOnClickListener(this);
        bt_contact.setOnClickListener(this);
    }

    /**
     * Runs on pause so clicks that arrive while the content is paused do nothing; onResume
     * attaches the listeners again.
     */
    protected void disableInterac()
    {
        bt_back.setOnClickListener(null);
        bt_call.setOnClickListener(null);
        bt_itinerary.setOnClickListener(null);
        bt_contact.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The widgets are filled here rather than in onCreateView, so they are refreshed each time
        // the content comes back to the front.
        initView();
        enableInterac();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableInterac();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflate(inflater, container, R.layout.content_details_agence);
        // Extras must be read before the view is used, since initView reads poi and
        // currentLocation.
        initExtra(getArguments());
        setupView();
        FontUtils.applyCustomFont(view, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

        return view;
    }
    
    /**
     * Builds the name as brand plus space plus name, so brand "CDN" and name "Lille" give "CDN
     * Lille"; with a null brand there is no leading space.
     */
    protected void formatContact()
    {
        String name = "";

        if (null != poi.getBrand())
            name = name + poi.getBrand();
        if (!"".equals(name))
            name = name + " ";

        if (null != poi.getName())
            name = name + poi.getName();
        String phone = "";
        if (null != poi.getPhone())
            phone = poi.getPhone();
        String fax = "";
        if (null != poi.getFax())
            fax = poi.getFax();
        String address = "";
        if (null != poi.getAddress())
            address = poi.getAddress();
        // Zip and city are appended with a space each, so a null street with zip "59000" gives "
        // 59000", starting with a space.
        if (null != poi.getZip())
            address = address + " " + poi.getZip();
        if (null != poi.getCityName())
            address = address + " " + poi.getCityName();

        addContact(name, phone, fax, address);
    }

    protected String getResourcesString(int ressourceId)
    {
        return view.getResources().getString(ressourceId);
    }

    /**
     * Does nothing unless both the user's location and the branch are known, so with no location
     * in the arguments the itinerary button has no effect.
     */
    protected void initItinerary()
    {
        if (currentLocation != null && poi != null) {

            double startLatitude = currentLocation.getLatitude();
            double startLongitude = currentLocation.getLongitude();
            double endLatitude = poi.getLatitude();
            double endLongitude = poi.getLongitude();

            showItinerary(startLatitude, startLongitude, endLatitude, endLongitude);
        }
    }

    /**
     * Built as a field, so the observable exists from construction; fromCallable defers callAgency
     * until something subscribes to it.
     */
    private PermissionInfo<ActionResult, ActionResult> phoneCallPermissionInfos = new PermissionInfo<ActionResult, ActionResult>(Manifest.permission.CALL_PHONE,
            onGrantedAgencyPhoneCallPermission(), null);

    @Override
    public void onClick(View v) {
        if (v == bt_back)
        {
            closeContent();
        }
        else if (v == bt_call)
        {
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        }
        else if (v == bt_contact)
        {
            // The event parameter joins brand and name with a space, the same pairing
            // formatContact uses.
            Map<String, String> params = new HashMap();
            params.put("NOM", poi.getBrand()+" "+poi.getName());
            FlurryAgent.logEvent(getString(R.string.flurry_agence_ajouter_contact), params);

            formatContact();
        }
        else if (v == bt_itinerary)
        {
            Map<String, String> params = new HashMap();
            params.put("NOM", poi.getBrand()+" "+poi.getName());
            FlurryAgent.logEvent(getString(R.string.flurry_agence_itineraire), params);

            initItinerary();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The confirmation event is logged only for request code 1000 returning RESULT_OK, so a
        // cancelled or failed result logs nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK)
        {
            FlurryAgent.logEvent(getString(R.string.flurry_agence_ajouter_contact_confirme));
        }
    }

    /**
     * The callable runs the call and then reports SUCCEED; an exception from callAgency goes to
     * the observable's error path instead.
     */
    private Observable<ActionResult> onGrantedAgencyPhoneCallPermission()
    {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                callAgency();
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    private void callAgency()
    {
            FlurryAgent.logEvent(getString(R.string.flurry_agence_appel));

            String callTitle = view.getResources().getString(R.string.call_details_agence_title);
            String callInfo = view.getResources().getString(R.string.call_details_agence_info);
            // The formatted number is what gets dialed, and an empty or null result ends the call
            // silently.
            String phone = Utile.getFormattedPhone(poi.getPhone());
            if (phone == null || "".equals(phone)) {
                return;
            }

        AContent.showPopCall(getContext(), callTitle, callInfo, phone, getString(R.string.flurry_agence_appel_confirme));
    }

    public interface Listener extends AContent.Listener {
    }
}
