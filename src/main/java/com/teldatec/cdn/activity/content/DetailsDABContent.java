/*
 * Shows the details of one cash machine, its name and its brand and address, with a back button
 * and an itinerary button. onCreateView inflates the layout, reads the machine and the user's
 * location from the fragment arguments, and binds the widgets. onResume fills the text and
 * attaches the listeners, and onPause removes them.
 */
package com.teldatec.cdn.activity.content;

import com.flurry.android.FlurryAgent;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.content.core.AContent;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import java.util.HashMap;
import java.util.Map;

public class DetailsDABContent extends AContent implements View.OnClickListener {

    protected TextView txt_name;
    protected TextView txt_address;

    protected Context context;

    protected ImageButton bt_back;
    protected Button bt_itinerary;

    /**
     * Both stay null unless the arguments carry them; initItinerary needs both.
     */
    protected BottinPOI poi;
    protected Location currentLocation;

    @Override
    protected void setupView()
    {
        super.setupView();
        context = getContext();

        bt_back = view.findViewById(R.id.detailsDAB_bt_back);
        bt_itinerary = view.findViewById(R.id.detailsDAB_bt_itinerary);

        txt_name = view.findViewById(R.id.detailsDAB_name);
        txt_address = view.findViewById(R.id.detailsDAB_address);
    }

    /**
     * A key with a null value is skipped, so an earlier value is not cleared.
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

            // A null poi or short title throws here; the catch below logs it and leaves both text
            // views unchanged.
            txt_name.setText(poi.getShortTitre().toUpperCase());

            String address = "";
            if (! "".equals(poi.getBrand()))
                address = address + poi.getBrand() + "\n";
            // The address is the last line, so it gets no trailing newline; brand "CDN" and
            // address "2 rue Y" give "CDN\n2 rue Y".
            if ( ! "".equals(poi.getCompleteAdress()))
                address = address + poi.getCompleteAdress();

            txt_address.setText(address);

        } catch (Exception e) {
            TeldatecLog.w(e);
        }
        enableInterac();
    }

    protected void enableInterac() {
        bt_back.setOnClickListener(this);
        bt_itinerary.setOnClickListener(this);
    }

    /**
     * Called on pause so that clicks arriving while the content is not in front are ignored.
     */
    protected void disableInterac()
    {
        bt_back.setOnClickListener(null);
        bt_itinerary.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filling happens on each resume, so the text reflects the current poi whenever the
        // content returns.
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
        view = inflate(inflater, container, R.layout.content_details_dab);
        // Arguments are read before setupView and before any initView, since initView reads poi.
        initExtra(getArguments());
        setupView();
        FontUtils.applyCustomFont(view, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

        return view;
    }

    protected String getResourcesString(int ressourceId)
    {
        return view.getResources().getString(ressourceId);
    }

    /**
     * Without both a start location and a machine, the click is logged but no itinerary is shown.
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

    @Override
    public void onClick(View v) {
        if (v == bt_back)
        {
            closeContent();
        }
        else if (v == bt_itinerary)
        {
            // The logged name joins brand and name with a space.
            Map<String, String> params = new HashMap();
            params.put("NOM", poi.getBrand()+" "+poi.getName());
            FlurryAgent.logEvent(getString(R.string.flurry_distributeur_itineraire), params);

            initItinerary();
        }
    }

    public interface Listener extends AContent.Listener {
    }
}
