/*
 * Builds a horizontally paged home menu. At construction it inflates the layout, reads
 * MenuHomeSettings and sorts the categories, then adds each visible one plus a fixed
 * personalisation entry as item views, three per page, padding the last page with empty items. The
 * paging state (currentPage, maxPage and the measured width) is shared by the arrow clicks, by
 * flings detected through GestureSlide, and by SlideListener, which snaps to the nearest page on
 * release. Each move calls updatePositionIndicator to refresh the arrows and the three dots.
 * Clicking an item maps its tag to an integer id passed to OnMenuHomeListener, sometimes after
 * logging an analytics event or showing a dialog.
 */
package com.teldatec.cdn.activity.component.menuHome;

import com.flurry.android.FlurryAgent;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.CategorieMenuHome;
import com.teldatec.cdn.activity.bean.MenuHomeSettings;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.plugin.BasePlugin;


import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Affichage du menu principal avec les icones pour accéder aux fonctionalités de l'application
 * 
 * Composition de l'interface graphique :
 * Un HorizontalScrollView contenant une LinearLayout où:
 *  > Chaque enfant (page) contient 3 items, chacun avec une image et un label.
 * 
 * Mise en place en plusieurs étapes:
 * Setup : Instancier les elements
 * init : appliquer des params sur les elements
 * 
 * Contient un horizontal scroll pour les differentes pages
 * Chaque fonctionnalité contient une image et un titre pour l'identifier
 *
 */
public class MenuHomeView extends RelativeLayout implements View.OnClickListener {
	
	/*
	 * Listener pour l'activity qui gère le click sur un button
	 */
	protected OnMenuHomeListener listener;
	
	// Variable permettant de faire fonctionner le scrolling
	protected GestureDetector gesture;
	/**
	 * Measured width of this view, used as the page width: page n starts at scroll x = n * width.
	 */
	protected float width;
	protected float height;
	/**
	 * Minimum horizontal fling speed, in the pixels per second that GestureDetector reports, for a
	 * swipe to change page.
	 */
	protected final int SWIPE_THRESHOLD_VELOCITY = 300;
	/**
	 * Zero-based index of the shown page; flings clamp it to 0..maxPage-1, while the arrows rely
	 * on being hidden at either end.
	 */
	protected int currentPage;// affichage de la page du scrooll
	/**
	 * Incremented once for each page started in addCategorie.
	 */
	protected int maxPage;//Nombre de pages du scroll
	
	// Elements Graphiques
	protected HorizontalScrollView scroll;
	protected View arrow_left;
	protected View arrow_right;
	/**
	 * Only three page dots exist, so pages after the third have no dot.
	 */
	protected ImageView puce_1;
	protected ImageView puce_2;
	protected ImageView puce_3;
	
	protected LinearLayout layoutMenuHome; // Contient les pages du menu
	protected LinearLayout layoutCategorieCurrent; // Page en cours d ecriture
	
	/**
	 * nbrCategorie counts the items added; nbrMaxCategorie is the count at which the current page
	 * is full (3 at first, then nbrCategorie + 3 each time a page starts). It is used to pad the
	 * last page and to pick which dot to reveal.
	 */
	private int nbrCategorie;//Nombre d'items ajoutés au menu
	private int nbrMaxCategorie;//Nombre d'items à atteindre pour compléter la page en cours
	
    public MenuHomeView(Context context) {
        this(context, null);
    }
    
    public MenuHomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MenuHomeView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	// Set before setupView because addCategorie, called from createView, reads both counters.
    	nbrCategorie = 0;
    	nbrMaxCategorie = 3;
        // Must come before initView, which attaches listeners to the views and slideListener
        // created here.
        setupView();
        initView();
    }
    
    /*
     * Creation de l'ensemble des objets graphiques
     */
    protected boolean isCreated = false;
    protected void createView(){
    	// The flag stops a second call from inflating and filling the menu twice.
    	if(!isCreated){
    		isCreated = true;
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		inflater.inflate(R.layout.view_menuhome_teldatec, this);
    		
    		scroll = (HorizontalScrollView) findViewById(R.id.menuHome_scroll);
    		
    		arrow_left = findViewById(R.id.menuHome_arrow_left);
	        arrow_right = findViewById(R.id.menuHome_arrow_right);
	        puce_1 = (ImageView) findViewById(R.id.menuHome_puce_position_1);
	        puce_2 = (ImageView) findViewById(R.id.menuHome_puce_position_2);
	        puce_3 = (ImageView) findViewById(R.id.menuHome_puce_position_3);
	        
	        layoutMenuHome = (LinearLayout) findViewById(R.id.layoutMenuHome);
    		
    		MenuHomeSettings settings = MenuHomeSettings.loadCurrentSettings();
    		// Without settings no page is built, but gesture and slideListener below are still
    		// created so initView can run.
    		if(settings != null){
    			
    			// The dots start hidden; addCategorie reveals one for each completed page, up to
    			// three.
    			puce_1.setVisibility(View.GONE);
    			puce_2.setVisibility(View.GONE);
    			puce_3.setVisibility(View.GONE);
    			
    			ArrayList<CategorieMenuHome> list = settings.getCurrentList();
    			// Sorts the returned list in place using the natural order of CategorieMenuHome.
    			Collections.sort(list);
    			// After the visible items, the personalisation entry is always appended last, then
    			// empty items pad the page. For example, 4 visible items plus the entry make 5;
    			// the second page started at item 4 set nbrMaxCategorie to 6, so one empty item is
    			// added. When the count is already a multiple of 3, nothing is added.
    			for(CategorieMenuHome item : list){
    				if(item.isVisible())
    					addCategorie(getCategorie(item));
    			}
    			//Dernier item
    			addCategorie(getCategorie(getPersonnalisationCategorie()));
    			
    			// Completer la derniere page avec des items vides
    			while(nbrCategorie < nbrMaxCategorie)
    				addCategorie(getCategorie(null));
    		}

	        // Created after the items so both exist before initView installs slideListener on the
	        // scroll.
	        slideListener = new SlideListener();
			gesture = new GestureDetector(getContext(), new GestureSlide());
    	}
    }
    
    /*
     * Ajout d'un item dans la page en cours
     * Une nouvelle page est créée tous les 3 items
     */
    private void addCategorie(View categorie){
    	// A page starts at counts 0, 3, 6 and so on. It is inflated without a parent, so it gets
    	// explicit 320dp-wide params, and nbrMaxCategorie moves to the end of this page.
    	if (nbrCategorie%3 == 0){
    		//complete la page de l'espace
    		layoutCategorieCurrent = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_home_page_item_teldatec, null).findViewById(R.id.layoutMenuHomePage);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FonctionsNote.dpToPx(320), LinearLayout.LayoutParams.WRAP_CONTENT);
    		layoutCategorieCurrent.setLayoutParams(params);
    		nbrMaxCategorie = nbrCategorie + 3;
    		maxPage += 1;
    	}

    	// A page is added to layoutMenuHome only once it holds three items, which is why
    	// createView pads the last page.
    	layoutCategorieCurrent.addView(categorie);
    	nbrCategorie++;
    	if(nbrCategorie%3 == 0){
    		layoutMenuHome.addView(layoutCategorieCurrent);
    		// On completing a page, nbrMaxCategorie equals its running item total. At 3 the first
    		// dot shows and the right arrow hides; at 6 the second dot and the right arrow show;
    		// at 9 the third dot shows. initView later resets the arrows through
    		// updatePositionIndicator.
    		switch(nbrMaxCategorie){
    		case 3 : 
    			puce_1.setVisibility(View.VISIBLE);
    			arrow_right.setVisibility(View.INVISIBLE);
    			break;
    		case 6 :
    			puce_2.setVisibility(View.VISIBLE);
    			arrow_right.setVisibility(View.VISIBLE);
    			break;
    		case 9 : 
    			puce_3.setVisibility(View.VISIBLE);
    			break;
    		}
    	}
    }
    
    /*
     * Contruction des items du menu
     */
    private View getCategorie(CategorieMenuHome item){
    	View categorie = LayoutInflater.from(getContext()).inflate(R.layout.menu_home_item_teldatec, null);
    	// Weight 1 shares the page width equally among its three items.
    	categorie.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    	// A null item gives a blank placeholder: empty label, hidden image, no tag and no click
    	// listener, so onClick never receives it.
    	String cName = "";
    	if(item != null)
    		cName = item.getCategorieName();
    	((TextView)categorie.findViewById(R.id.menuHomeLabel)).setText(cName);
    	ImageView image = ((ImageView)categorie.findViewById(R.id.menuHomeImage));
    	if(item != null){
	    	Drawable d = getDrawableFromName(item.getImageCategorie());
	    	if(d != null)
	    		image.setImageDrawable(d);
	    	// The tag is the category id, which onClick uses as an index into
	    	// MENU_HOME_CATEGORIE.values(); the personalisation entry uses its enum ordinal.
	    	categorie.setTag(item.getId());
	    	categorie.setOnClickListener(this);
    	}else{
    		image.setVisibility(View.GONE);
    	}
    	return categorie;
    }
    
    /*
     * Permet d'avoir la ressources selon son nom
     */
    private Drawable getDrawableFromName(String name){
    	// Reads the static R.drawable field with that name by reflection. Any failure is logged
    	// and gives null, so getCategorie keeps the image from the item layout.
    	Drawable imgDrawable = null;
    	int drawableResourceId = -1;
		try {
			Field field = (R.drawable.class).getField(name);
			drawableResourceId = field.getInt(null);
		} catch (Exception e) {
			TeldatecLog.e("CDN", "Failure to get drawable id. " + e.getMessage());
		} 

		if (drawableResourceId != -1)
			imgDrawable = getContext().getResources().getDrawable(drawableResourceId);
		return imgDrawable;
    }
    
    /*
     * ajout des categories ne pouvant pas etre supprimé
     */
    private CategorieMenuHome getPersonnalisationCategorie(){
    	// Built here rather than read from settings, so this entry is present whatever the
    	// settings say; its order value has no effect on placement because createView adds it
    	// after the sorted loop.
    	CategorieMenuHome item = new CategorieMenuHome();
    	item.setId(MenuHomeSettings.MENU_HOME_CATEGORIE.PERSONNALISATION.ordinal());
    	item.setOrder(100);
    	item.setCategorieName(MainActivity.currentContext.getResources().getString(R.string.menu_label_perso));
    	item.setImageCategorie("menu_home_bt_perso");
    	item.setImagePersActive("btn_agence_up");
    	item.setImagePersInactive("btn_agence_down");
    	return item;
    }
    
    /*
     * Initialise les listener
     */
	protected void initView() {
		
		// Relies on createView having created slideListener and gesture.
		scroll.setOnTouchListener(slideListener);
		arrow_left.setOnClickListener(this);
		arrow_right.setOnClickListener(this);

		// On enleve les barres de scrolling
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setHorizontalFadingEdgeEnabled(false);

		// Sets the arrows and dots for page 0 once every page exists.
		updatePositionIndicator();

		// Desactive l'overscroll (OVER_SCROLL_NEVER) par reflexion
		Method method;
		try {
			// Looked up by reflection, so the call is skipped when the method is missing and any
			// failure is ignored.
			method = scroll.getClass().getMethod("setOverScrollMode", new Class[] { Integer.TYPE });
			if (method != null){
				try {
					method.invoke(scroll, new Object[] { Integer.valueOf(2) });
				}catch (InvocationTargetException e){
				}catch (IllegalAccessException e){
				}
			}
		}catch (NoSuchMethodException e){
		}
	}
	
	
	/*
    * Constructions des elmements graphiques
	*/
	protected void setupView(){
		createView();
	}
    
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	super.onLayout(changed, l, t, r, b);
    }
    
    public void setListener(OnMenuHomeListener listener) {
		this.listener = listener;
	}
    
    // Gestion du Click 
    
    @Override
	public void onClick(View v) {
		// Without a listener, clicks do nothing at all, arrows included.
		if(listener != null){
			
			// Only item views carry an Integer tag; the arrows have none and fall through to the
			// arrow branches.
			if (v.getTag() != null && v.getTag() instanceof Integer) {

		    	// The tag goes through a string to an int and indexes
		    	// MENU_HOME_CATEGORIE.values(); each branch tests one enum value and passes a
		    	// fixed id to the listener.
		    	if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.AGENCE){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_recherche_agence));
		    		listener.onClickMenuHomeButton(2);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.SIMULATEUR){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_simulateurs));
		    		listener.onClickMenuHomeButton(3);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.NUMERO_UTILS){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_num_utiles));
		    		listener.onClickMenuHomeButton(11);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.ETRANGER){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_partir_a_l_etranger));
		    		listener.onClickMenuHomeButton(4);
		    		// For ETRANGER the listener is called first, and the no-connection dialog is
		    		// shown afterwards rather than instead.
		    		if(!Utile.checkConnection()){
		    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

		    			// set dialog message
		    			alertDialogBuilder.setMessage(R.string.etranger_alert_no_connection)
		    			.setPositiveButton(R.string.bouttonOk, null);

		    			// create alert dialog
		    			AlertDialog alertDialog = alertDialogBuilder.create();

		    			// show it
		    			alertDialog.show();
		    		}
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.AMI){
		    		listener.onClickMenuHomeButton(5);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.NOTE_DE_FRAIS){
		    		listener.onClickMenuHomeButton(6);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.NOUS_SUIVRE){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre));
		    		listener.onClickMenuHomeButton(3001);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.PERSONNALISATION){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_personnaliser));
		    		listener.onClickMenuHomeButton(7);
		    		
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.NORPLUS){
		        	// NORPLUS navigates only when the availability flag is set, after requesting a
		        	// refresh of the init parameters; otherwise only a dialog appears.
		        	if (InitParamsSingleton.getInstance().isNordPlusDispoAndroid()) {
		                InitParamsSingleton.getInstance().requestUpdate(getContext().getApplicationContext());
		                listener.onClickMenuHomeButton(403);
		            } else {
		                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		                alertDialogBuilder.setMessage(R.string.norplus_indispo);
		                alertDialogBuilder.setPositiveButton("OK", null);
		                // create alert dialog and show it
		                alertDialogBuilder.show();
		            }
		    	}else if(MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(""+v.getTag())] == MenuHomeSettings.MENU_HOME_CATEGORIE.ASSURANCES){
		    		FlurryAgent.logEvent(getContext().getString(R.string.flurry_assurances));
		    		// For ASSURANCES the listener is not called. If a launch intent exists for the
		    		// configured package, a confirmation starts it; otherwise the user is offered
		    		// the store page.
		    		final String appName = InitParamsSingleton.getInstance().getAndroidPackage();		    		
		     		final Intent launch = BasePlugin.getPluginContext().getApplication().getPackageManager().getLaunchIntentForPackage(appName);
		     					     	
		     		if (launch != null)
		     		{
			    		AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());
			    		dialog.setMessage("Vous allez être redirigé(e) vers l'application « Assurances », qui regroupe un ensemble de conseils et services utiles en cas de sinistre avec votre véhicule ou votre habitation.\nSouhaitez-vous continuer ?");
			    		dialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int id) {MainActivity.currentContext.startActivity(launch);}});
			    		dialog.setNegativeButton("Non", null);
			    		dialog.show();
		     		}
		     		else
		     		{
			    		AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());
			    		dialog.setMessage("L'application « Assurances » regroupe un ensemble de conseils et services utiles en cas de sinistre avec votre véhicule ou votre habitation.\nSouhaitez-vous la télécharger ?");
			    		dialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int id) {
			    			try {    			     
			    				// If no activity handles the market scheme, the web page of the
			    				// same store entry is opened instead.
			    				MainActivity.currentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
			    			}catch (ActivityNotFoundException anfe){
			    				MainActivity.currentContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
			    			}		     			
			    		}});
			    		dialog.setNegativeButton("Non", null);
			    		dialog.show();	            	     
		     		}		     		
		     	}
		    	
			}else if(v == arrow_left){
				// Moves by one page and scrolls to currentPage * width; updatePositionIndicator
				// hides the arrow at either end, which keeps the index in range.
				currentPage -= 1;
				scroll.smoothScrollTo((int) (currentPage*width), 0);
				updatePositionIndicator();
				
			}else if(v == arrow_right){
				currentPage += 1;
				scroll.smoothScrollTo((int) (currentPage*width), 0);
				updatePositionIndicator();
			}
		}
	}
    
    /*
     * Gestion des indicateurs de postion du scrool (Arrowleft, puce, arrowRight)
     */
    protected void updatePositionIndicator(){
    	
		// On the first page the left arrow hides and the right arrow shows only if there is more
		// than one page. On the last page the right arrow hides, and on middle pages both show.
		// With a single page the first branch applies.
		if(currentPage == 0){
			arrow_left.setVisibility(View.INVISIBLE);
			if(maxPage > 1)
				arrow_right.setVisibility(View.VISIBLE);
			else
				arrow_right.setVisibility(View.INVISIBLE);
			
		}else if(currentPage == maxPage-1){
			arrow_left.setVisibility(View.VISIBLE);
			arrow_right.setVisibility(View.INVISIBLE);
			
		}else{
			arrow_left.setVisibility(View.VISIBLE);
			arrow_right.setVisibility(View.VISIBLE);
		}

		// The dot for page 0, 1 or 2 is active; on any later page all three are inactive.
		puce_1.setImageDrawable(getContext().getResources().getDrawable(currentPage == 0?R.drawable.menu_home_position_active:R.drawable.menu_home_position_deactive));
        puce_2.setImageDrawable(getContext().getResources().getDrawable(currentPage == 1?R.drawable.menu_home_position_active:R.drawable.menu_home_position_deactive));
        puce_3.setImageDrawable(getContext().getResources().getDrawable(currentPage == 2?R.drawable.menu_home_position_active:R.drawable.menu_home_position_deactive));
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stored before the superclass measures, and reused as the page width by the arrows,
		// flings and snapping.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// Gestion du scroll
	
	/*
     * Se declenche sur l'evenement Swipe
     */
    protected class GestureSlide extends GestureDetector.SimpleOnGestureListener {
        
    	@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try{
                // A negative velocityX (finger moving left) advances one page, clamped to maxPage
                // - 1; a positive one goes back, clamped to 0. Flings at or below the threshold
                // return false, so SlideListener snaps on release instead.
                if (velocityX < 0 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                    if (currentPage < maxPage-1)
                        currentPage += 1;
                    else
                        currentPage = maxPage - 1;
                    
                    scroll.smoothScrollTo((int) (currentPage*width), 0);
                    return true;
                    
                }else if (velocityX > 0 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                    if (currentPage > 0)
                        currentPage -= 1;
                    else
                        currentPage = 0;
                    
                    scroll.smoothScrollTo((int) (currentPage*width), 0);
                    return true;
                }
            } catch (Exception error) {
                // Any error is logged and the fling is reported as not handled.
                TeldatecLog.w(error);
            }

            return false;
        }
    }
    
		/*
	     * Defini l'action à prendre sur l'evenement OnTouch sur le scroll.
	     */
		protected SlideListener slideListener;
		protected class SlideListener implements OnTouchListener{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A handled fling only refreshes the indicators. Otherwise, on release or cancel,
				// the scroll snaps to the nearest page: with width 320 and scrollX 500, (500 +
				// 160) / 320 = 2.06 gives page 2, scrolled to 640. Other events return false so
				// the scroll view handles the drag itself.
				if(gesture.onTouchEvent(event)){
                    updatePositionIndicator();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    int scrollPos = scroll.getScrollX();
                    currentPage = (int) ((scrollPos + width / 2) / width);
                    scroll.smoothScrollTo((int) (currentPage * width), 0);
                    updatePositionIndicator();
                    return true;
                }
                
                return false;
			}
			
		}
}
