/*
 * Keeps a merged list of directory points of interest around a position and splits it into
 * filtered lists according to a mask string. update(lat, lng) records the position and starts a
 * background task. That task queries CartoBottinWebService with widening radii from DISTANCE_POI
 * until it gets a non-empty answer. On the UI thread, addPOI merges the answer into listPOI, then
 * updatePOI sends the whole list and the list matching the current mask to the Listener. Starting
 * a new search cancels the running one, and the mask can only be switched to one of the three
 * known values.
 */
package com.teldatec.cdn.activity.component.map;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.webservice.CartoBottinWebService;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.util.ArrayList;
import java.util.Collection;

public class POIManager {

    /**
     * The three accepted mask values; setMask, addPOI and updatePOI compare against them with
     * equals, so any other string matches none of them.
     */
    public static final String BOTTIN_MASK_AGENCES = "1______";
    public static final String BOTTIN_MASK_DAB = "_____1_";
    public static final String BOTTIN_MASK_AGENCES_ENT = "______1";

    /**
     * Radii tried in order by the background task, at most 13 requests per search; the entry 0
     * sends a request with no distance set.
     */
    protected final int[] DISTANCE_POI = { 0, 1000, 5000, 10000, 25000, 50000, 100000, 250000, 500000, 1000000,
            1500000, 2000000, 2500000 };
    /**
     * Used only as the initial capacity of listAgence and listDAB; it does not limit how many POIs
     * they receive.
     */
    protected final int SIZE_LIST = 5;

    protected Context context;
    protected Listener listener;
    protected String currentMask;
    /**
     * Last position given to update(double, double); 0 in either coordinate counts as no position,
     * so update() with no arguments requests nothing until a position is stored.
     */
    protected double lastLatitude = 0;
    protected double lastLongitude = 0;

    /**
     * Accumulates every POI merged across searches; addPOI creates it lazily and only clear()
     * empties it.
     */
    protected ArrayList<BottinPOI> listPOI;
    /**
     * Rebuilt from listPOI on each addPOI; only the list matching the current mask gets entries,
     * the other one stays empty.
     */
    protected ArrayList<BottinPOI> listAgence;
    protected ArrayList<BottinPOI> listDAB;
    
    public POIManager(Context context, Listener listener){
    	this.context = context;
    	this.listener = listener;
		// An environment value of "PRO_PRI" selects BOTTIN_MASK_AGENCES; any other value selects
		// BOTTIN_MASK_AGENCES_ENT, and both masks fill listAgence.
		this.currentMask = isPripro() ? BOTTIN_MASK_AGENCES : BOTTIN_MASK_AGENCES_ENT;
    }

    private boolean isPripro() {
        // Putting the constant first makes equals return false when the configuration value is
        // null.
        return "PRO_PRI".equals(TeldatecFeaturesPlugin.getConfiguration("environment"));
    }

    // Alimentation du bottin

    protected void addPOI(Collection<BottinPOI> newList){
    	// A null list, as returned by a failed or exhausted search, leaves listPOI and the
    	// filtered lists as they are.
    	if (newList != null)
        {

            // ajout de ces POI dans la liste interne
            // la fusion n est pas trop robuste ( utilisation des adresses et du nom / marque )
            if (listPOI == null)
                listPOI = new ArrayList<BottinPOI>();

            // Keys of the existing POIs used to detect duplicates: the address, name_brand, and
            // the LatLng string. Addresses are kept only when non-empty, name_brand only when name
            // and address are non-empty, and coordinates only when both are non-zero.
            ArrayList<String> listAddress = new ArrayList<String>(listPOI.size());
            ArrayList<String> listNameMarque = new ArrayList<String>(listPOI.size());
            ArrayList<String> listLatLng = new ArrayList<String>(listPOI.size());

            for (BottinPOI poi : listPOI)
            {
                if (poi.getAddress() != null && !"".equals(poi.getAddress()))
                {
                    listAddress.add(poi.getAddress());
                }
                if (poi.getName() != null && poi.getAddress() != null && !"".equals(poi.getName()) && !"".equals(poi.getAddress()))
                {
                    listNameMarque.add(poi.getName() + "_" + poi.getBrand());
                }
                if (poi.getLatitude() != 0 && poi.getLongitude() != 0)
                {
                    LatLng pos = new LatLng(poi.getLatitude(), poi.getLongitude());
                    listLatLng.add(pos.toString());
                }
            }

            for (BottinPOI poi : newList)
            {
                // Each key is looked up in its own list, so a new POI is skipped when its address,
                // its name_brand and its position each match some existing POI, not necessarily
                // the same one.
                boolean alreadyExist = listAddress.contains(poi.getAddress()) &&
                        listNameMarque.contains(poi.getName() + "_" + poi.getBrand()) &&
                        listLatLng.contains(new LatLng(poi.getLatitude(), poi.getLongitude()).toString());

                if (!alreadyExist)
                {
                    listPOI.add(poi);
                }
            }

            // filtrage des listes
            listAgence = new ArrayList<BottinPOI>(SIZE_LIST);
            listDAB = new ArrayList<BottinPOI>(SIZE_LIST);
            
            // Walking backwards puts the most recently merged POIs first. With either agency mask
            // only isAgence() POIs are kept; with the DAB mask, POIs where getHasDAB() or
            // isDistrib() is true are kept.
            for (int i = listPOI.size() - 1; i >= 0; i--)
            {
                if((BOTTIN_MASK_AGENCES.equals(currentMask) ||
						BOTTIN_MASK_AGENCES_ENT.equals(currentMask))
                        && listPOI.get(i).isAgence()){
                    listAgence.add(listPOI.get(i));
                }else if(BOTTIN_MASK_DAB.equals(currentMask) && (listPOI.get(i).getHasDAB() || listPOI.get(i).isDistrib())){
                    listDAB.add(listPOI.get(i));
                }
                // Sinon le POI n'est ajouté à aucune liste
            }        }
    }
    
    /**
     * Lists are emptied in place rather than replaced, so a listener holding these references sees
     * them empty. The stored position and the mask are kept.
     */
    public void clear(){
    	if (listAgence != null)
            listAgence.clear();
        
        if (listDAB != null)
            listDAB.clear();
        
        if(listPOI != null)
        	listPOI.clear();
    }

    
    // Poi du Bottin
 // tache de fond qui interroge le service pour chaque distance de DISTANCE_POI
 // et s arrete des qu il y a au moins un resultat
  
 AsyncTask<Void, Void, ArrayList<BottinPOI>> task;
	/**
	 * Cancelling with cancel(true) means the older task's onPostExecute is not called, so normally
	 * only the latest search reaches addPOI.
	 */
	protected void findAtLeastOnePOI(final double latitude, final double longitude, final String mask) {
	 

        final Context ctx = context;
        if (task != null)
            task.cancel(true);
        task = new AsyncTask<Void, Void, ArrayList<BottinPOI>>(){

            @Override
            protected ArrayList<BottinPOI> doInBackground(Void... noparams) {

                try{
                
                    // Stops at the first non-empty answer. For example, if radii 0 and 1000 return
                    // empty lists and 5000 returns 3 POIs, three requests are made and those 3
                    // POIs are returned.
                    for (int i = 0; i < DISTANCE_POI.length; i++) {
                        // Checked before each request, so a cancelled task stops between radii.
                        if (isCancelled())
                            return null;

                        TeldatecLog.d("CDN", "list DISTANCE_POI : " + DISTANCE_POI[i]);
                        CartoBottinWebService cbws = new CartoBottinWebService();
                        cbws.setLatitude(latitude);
                        cbws.setLongitude(longitude);
                        cbws.setMask(mask);
                        if (DISTANCE_POI[i] > 0)
                            cbws.setDist(DISTANCE_POI[i]);
                        ArrayList<BottinPOI> list = cbws.getPoiForCurrentLocation(ctx);
                        if (list != null){
                        	if(list.size() > 0){
                        		TeldatecLog.d("CDN", "list map : " + list.size());
                                return list;
                        	}
                        }
                    }
              

                }catch(Exception e) {
	            	// Any exception ends the whole search with null, so the remaining radii are
	            	// not tried.
	            	TeldatecLog.w(e);
	            }

                // Reached when every radius gave null or an empty list.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<BottinPOI> newList) {
                // Runs on the UI thread. updatePOI is called even when newList is null, so the
                // listener is refreshed with the lists as they stand.
                addPOI(newList);
                updatePOI();
            }
        };
        task.execute();
    }
	
    // Gestion du mask
    
    public String getMask(){
    	return currentMask;
    }
    
    /**
     * Unknown masks are ignored. Changing the mask neither refilters nor queries again; update()
     * must follow so that a new search and addPOI rebuild the filtered lists.
     */
    public void setMask(String mask){
    	if((BOTTIN_MASK_AGENCES.equals(mask) ||BOTTIN_MASK_AGENCES_ENT.equals(mask) || BOTTIN_MASK_DAB.equals(mask)))
    		currentMask = mask;
    }
    
    // Afichage des POI et de la liste
    
    public void update(){
    	if (lastLatitude != 0 && lastLongitude != 0)
    		update(lastLatitude, lastLongitude);
    }
    
    /**
     * listPOI and the filtered lists can still be null here if addPOI has not yet received a list.
     */
    protected void updatePOI(){
    	if(listener != null){
		        listener.updatePOI(listPOI, currentMask);
		        
		        if(BOTTIN_MASK_AGENCES.equals(currentMask) || BOTTIN_MASK_AGENCES_ENT.equals(currentMask)){// Affichage agence
		        	listener.updateList(listAgence);
		        	
		        }else if (BOTTIN_MASK_DAB.equals(currentMask)){// Affichage dab
		        	listener.updateList(listDAB);
		        }
    	}
    }
    
    public void update(double vLatitude, double vLongitude){
    	lastLatitude = vLatitude;
    	lastLongitude = vLongitude;
    	// The mask is passed by value, so a later setMask does not affect a search already
    	// running.
    	findAtLeastOnePOI(vLatitude, vLongitude, currentMask);
    }

    /**
     * Called on the UI thread, first with all merged POIs and the mask, then with the list
     * filtered for that mask.
     */
    public interface Listener{
    	public void updatePOI(ArrayList<BottinPOI> currentRes, String currentMask);
    	public void updateList(ArrayList<BottinPOI> currentList);
    }
}
