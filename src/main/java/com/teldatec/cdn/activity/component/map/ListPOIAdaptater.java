/*
 * Adapts a list of points of interest to list rows showing a name, an address upper-cased with
 * French locale rules, and a chevron icon. Instead of using item clicks, each row gets this
 * adapter as its touch listener. A press tints the row, a release restores it and reports the
 * row's POI to the listener, and a cancel only restores it. The POI travels from getView to
 * onTouch through the row's tag.
 */
package com.teldatec.cdn.activity.component.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.BottinPOI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListPOIAdaptater extends BaseAdapter implements View.OnTouchListener {

    public interface Listener {
        /**
         * This method is called when user click on an entry of the list
         * @param poi clicked poi
         */
        void clickOnPOI(BottinPOI poi);
    }

    protected Context context;
    protected List<BottinPOI> listPOI;
    protected Listener listener;

    public ListPOIAdaptater(Context context, ArrayList<BottinPOI> listPOI, Listener listener) {
        this.context = context;
        // The list is kept by reference, so later changes to it show after notifyDataSetChanged.
        this.listPOI = listPOI;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listPOI.size();
    }

    @Override
    public Object getItem(int position) {
        return listPOI.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id moves to another POI if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BottinPOI poi = listPOI.get(position);

        // Set up the view
        View view = convertView;
        // Recycled rows are reused as they are. The texts, listener and tag below are set every
        // time, so a reused row shows and reports the current POI.
        if (view == null) {
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.view_map_list_entry, null);
        }

        ((TextView)view.findViewById(R.id.mapList_name)).setText(poi.getTitre());
        ((TextView)view.findViewById(R.id.mapList_address)).setText(poi.getAddress().toUpperCase(Locale.FRANCE));

        ((ImageView)view.findViewById(R.id.mapList_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.btn_chevron));

        view.setOnTouchListener(this);
        // The tag is how onTouch finds which POI a touched row stands for.
        view.setTag(poi);

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
                // Notifies the listener of the clicked POI
                setStateUp(v);
                BottinPOI poi = (BottinPOI) v.getTag();
                // With a null listener or a missing tag, the release only restores the row colour.
                if(listener != null && poi != null){
                    listener.clickOnPOI(poi);
                }
                break;
            // A cancel, such as when the list takes over the gesture to scroll, restores the
            // colour without reporting a click.
            case MotionEvent.ACTION_CANCEL:
                setStateUp(v);
                break;
            case MotionEvent.ACTION_DOWN:
                setStateDown(v);
                break;
        }

        // Returning true for every event keeps the row receiving the later up and cancel events of
        // the same gesture.
        return true;
    }


    /**
     * Both states set the same chevron drawable; only the background colour differs.
     */
    protected void setStateDown(View view) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blueLight));
        ((ImageView)view.findViewById(R.id.mapList_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.btn_chevron));
    }

    protected void setStateUp(View view) {
        view.setBackgroundColor(context.getResources().getColor(R.color.white));
        ((ImageView)view.findViewById(R.id.mapList_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.btn_chevron));
    }


}
