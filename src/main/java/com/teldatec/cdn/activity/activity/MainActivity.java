/*
 * Hosts a drawer-menu navigation shell that holds a header, a loader, a tutorial slider and a
 * content area showing one AContent fragment at a time. Navigation flows through setContentByClass
 * into addFragment, which gets the fragment from getNewContentFromId, swaps it into main_content
 * and appends an entry to the static history list, whose last element is the screen on display.
 * onBackPressed, closeContent and removeFromBackStack trim that list and show the previous entry
 * again, and onSaveInstanceState and onCreate carry the list through a Bundle. onResume turns the
 * page name requested by the parent fragment into a menu id and runs it on the menu fragment only
 * when the id changed. The static currentContext points at the latest instance so that static
 * helpers and dialogs can reach it.
 */
package com.teldatec.cdn.activity.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.PersonnalisationContent;
import com.teldatec.cdn.activity.content.WebContent;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.content.core.IContentListener;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.menu.MenuFragment;
import com.teldatec.cdn.activity.singleton.CookieSingleton;
import com.teldatec.cdn.activity.singleton.PingManager;
import com.teldatec.cdn.activity.singleton.StateAppSingleton;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.teldatec.cdn.activity.statiq.Singleton;
import com.teldatec.utils.Screen;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the main screen fragment and receives clicks, content callbacks, web service results and
 * drawer events. Most callbacks are empty here, and getNewContentFromId returns null, so contents
 * come from an override.
 */
public class MainActivity extends Fragment implements View.OnClickListener, IContentListener, WebServiceSingleton.Listener, DrawerLayout.DrawerListener {

	public static final boolean NDF_BLOCKED_TABLET = false;

	public static final float LEFT_MENU_WIDTH_COEF = 0.83F;

	private static final String LOG_EXPORT_FILE = "cdn_special_debug_logs.txt";

	/**
	 * Set in onCreate and onCreateView; trace and openDialogCustomURL read it. It is null until
	 * the first instance is created.
	 */
	public static MainActivity currentContext = null;

	/**
	 * Waits for the page to finish, then turns the WebView transparent and visible, so a view that
	 * starts hidden with this client appears only once its page has loaded.
	 */
	static WebViewClient clientPopMessageSimu = new WebViewClient()
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setVisibility(View.VISIBLE);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	};


	protected RelativeLayout activity_main_layout;
	protected LinearLayout layoutFocus, layoutHeaderLogo;
	protected ImageView logo_bar, view_bt_menu, view_bt_deco;
	protected View popCustomURL;
	protected ProgressBar progressBarDeco;
	protected RelativeLayout menu_drawer_layout;
	protected TextView title_bar;
	public static final boolean BACKDOOR_ACTIVATED = false;

	protected AContent currentContent;
	/**
	 * Static, so every instance shares it and it outlives a recreated fragment. The last element
	 * is the content on screen. goToHome replaces the list and removeHistoryToHome resets it to
	 * the home entry, id 1.
	 */
	protected static List<HistoryElement> history = new ArrayList<HistoryElement>();

	public static final boolean DEBUG_MODE = false;

	private TutorialMode currentTutorial = TutorialMode.Tutorial_None;

	protected DrawerLayout mDrawerLayout;

	public MenuFragment menuFragment;
	public static final String EXTRA_ID_ALERTE = "id_alerte";
	/**
	 * Holds an alert id outside the intent. onBackPressed clears it together with the
	 * EXTRA_ID_ALERTE intent extra.
	 */
	public static String extra_id_alerte = "";
	private RelativeLayout view_loader;

	private RelativeLayout bgActivityMain;
	private LinearLayout view_main;
	private ViewGroup view_contentContainer;
	private View view_header;
	private LinearLayout view_separator;
	protected boolean web_content_disabled = false;

	private RelativeLayout popMessageSimuContainer;
	private View popMessageSimulation;

	private ImportExportData importExportData;



	public ViewPager sliderView;
	public RelativeLayout sliderRelativeLayout;
	// -------------------
	// Enum
	// -------------------

	/**
	 * Correspond à des modes dissociés des différents contenus
	 */
	private enum TutorialMode {
		Tutorial_None,
		Tutorial_NDF,
		Tutorial_Home;
	}
	private Button btnLancheAnim;

	protected void showHeader() {
	}

	/**
	 * The null check matters because deleteMain clears the view fields in onDestroy, and they are
	 * also null before onCreateView.
	 */
	public void hideHeader() {
		if (view_header != null)
			view_header.setVisibility(View.GONE);
	}

	protected void showBackground() {
		if (bgActivityMain != null)
			bgActivityMain.setVisibility(View.VISIBLE);
	}

	public void hideBackground() {
		if (view_main != null)
			bgActivityMain.setVisibility(View.INVISIBLE);
	}

	/**
	 * Has no null check, so it must only be called between onCreateView and onDestroy.
	 */
	public void showLoader() {
		view_loader.setVisibility(View.VISIBLE);
	}

	protected WebServiceSingleton webservice;

	/**
	 * A null s keeps the previous title text but still swaps the logo for the title.
	 */
	public void showTitleBar(String s) {
		if (s != null)
			title_bar.setText(s);
		title_bar.setVisibility(View.VISIBLE);
		logo_bar.setVisibility(View.GONE);
	}

	public void hideTitleBar() {
		title_bar.setVisibility(View.GONE);
		logo_bar.setVisibility(View.VISIBLE);
	}

	public void hideLoader() {
		view_loader.setVisibility(View.GONE);
	}

	/**
	 * Called by addFragment after every swap, with the content id as a string and the new content,
	 * which may be null. It does nothing here.
	 */
	protected void updateInterface(String title, AContent content) {
	}

	public void displayWebContent(String baseURL) {
	}

	public void showSeparator() {
		if (view_separator != null)
			view_separator.setVisibility(View.VISIBLE);
	}

	public void hideSeparator() {
		if (view_separator != null)
			view_separator.setVisibility(View.INVISIBLE);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentContext = this;

		importExportData = new ImportExportData(getActivity());

		// Rebuilds history from the list_count, id_i and bundle_i keys that onSaveInstanceState
		// writes.
		if (savedInstanceState != null) {

			if(savedInstanceState.get("list_count") != null)
			{
				int size = savedInstanceState.getInt("list_count");

				history = new ArrayList<HistoryElement>();

				for (int i = 0; i < size; i++){
					history.add( new HistoryElement(savedInstanceState.getInt("id_"+Integer.toString(i)), savedInstanceState.getBundle("bundle_"+Integer.toString(i)) ) );
				}

				// Restarts the host activity with its own intent and no transition animation, then
				// finishes the current one.
				final Intent intent = getActivity().getIntent();
				getActivity().overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				getActivity().finish();
				getActivity().overridePendingTransition(0, 0);
				startActivity(intent);

				TeldatecLog.d("CDN", "onCreate history.size() =>>> "+history.size());
				// Shows the last restored entry again, with forceUpdateInterface true so
				// addFragment does not append it a second time.
				if (history.size() != 0) {
					HistoryElement elem = history.get(history.size()-1);
					addFragment( elem.getId(), elem.getBundle(), true, true);
				}
			}
		}

		// Matches only API levels 11 to 13 and sets the window's hardware acceleration flag there.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentContext = this;
		webservice = new WebServiceSingleton();
		View v = inflater.inflate(R.layout.activity_main, container, false);

		menuFragment = (MenuFragment) getChildFragmentManager().findFragmentById(R.id.menuFragment);
		mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
		// The scrim is transparent, so opening the drawer does not dim the content. onDrawerSlide
		// shifts the content instead.
		mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));

		mDrawerLayout.addDrawerListener(this);

		activity_main_layout = (RelativeLayout) v.findViewById(R.id.activity_main_layout);
		FontUtils.applyCustomFont(activity_main_layout, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));
		menu_drawer_layout = (RelativeLayout) v.findViewById(R.id.activity_left_menu_drawer_layout);
		ViewGroup.LayoutParams layoutParams = menu_drawer_layout.getLayoutParams();
		// The drawer width is fixed at 265 dp, converted to pixels for the current screen.
		layoutParams.width = Screen.dpToPx(265, getActivity());
		menu_drawer_layout.setLayoutParams(layoutParams);

		view_loader = (RelativeLayout) v.findViewById(R.id.main_loader);
		bgActivityMain = (RelativeLayout) v.findViewById(R.id.bgActivityMain);
		view_main = (LinearLayout) v.findViewById(R.id.main_layout);
		view_contentContainer = (ViewGroup) v.findViewById(R.id.main_content);
		view_header = v.findViewById(R.id.main_header);
		view_bt_menu = (ImageView) v.findViewById(R.id.header_btMenu);
		view_bt_deco = (ImageView) v.findViewById(R.id.header_btDeco);
		progressBarDeco = (ProgressBar) v.findViewById(R.id.progressBarDeco);
		view_separator = (LinearLayout) v.findViewById(R.id.header_separator);
		layoutFocus = (LinearLayout) v.findViewById(R.id.layoutFocus);
		popMessageSimuContainer = (RelativeLayout) v.findViewById(R.id.popMessageSimuContainer);

		logo_bar = (ImageView) v.findViewById(R.id.logo_bar);
		title_bar = (TextView) v.findViewById(R.id.title_bar);

		// With this constant false, the logo and the title get no click listener, so the URL
		// settings dialog is never opened from here.
		if (BACKDOOR_ACTIVATED) {
			logo_bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDialogCustomURL();
				}
			});
			title_bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDialogCustomURL();
				}
			});
		}
		sliderRelativeLayout = (RelativeLayout) v.findViewById(R.id.slider);
		sliderView = (ViewPager) v.findViewById(R.id.sliderView);
		Button closeSlider = (Button) v.findViewById(R.id.btnCloseSlider);
		btnLancheAnim = (Button) v.findViewById(R.id.btnLancheAnim);
		closeSlider.setOnClickListener(this);
		btnLancheAnim.setOnClickListener(this);

		// Reacts only in a tutorial mode. The field currentTutorial starts at Tutorial_None and
		// this class never reassigns it.
		sliderView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int currentQuoteId) {
				// In the expense tutorial the launch button shows only on the first page, and the
				// selected page index is saved as text under FILE_SLIDER_PAGE, so page 2 is stored
				// as "2".
				if (currentTutorial == TutorialMode.Tutorial_NDF) {
					if (currentQuoteId == 0) {
						btnLancheAnim.setVisibility(View.VISIBLE);
					} else {
						btnLancheAnim.setVisibility(View.INVISIBLE);
					}
					importExportData.exportDataSerialisable("" + currentQuoteId, "FILE_SLIDER_PAGE");
				}

				if (currentTutorial == TutorialMode.Tutorial_Home) {
					if(btnLancheAnim.getVisibility() == View.VISIBLE){
						btnLancheAnim.setVisibility(View.INVISIBLE);
					}
				}

			}
		});

		// Clears any views left in the content container before fragments are added to it.
		view_contentContainer.removeAllViews();

		// Starts cookie management. updateNbActivites stops it once no activity is counted as
		// active.
		CookieSingleton.getInstance().startManage(getActivity());
		WebServiceSingleton.getInstance().setListener(this);

		// Every touch on the overlay asks PingManager whether to ping. Returning false lets the
		// touch reach the views underneath.
		v.findViewById(R.id.touchOverlay).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PingManager.getInstance().pingIfNecessary(MainActivity.this.getActivity().getApplicationContext());
				return false;
			}
		});
		hideDeco();

		return v;
	}

	/**
	 * Runs from onDestroy and drops references to the views and the current content. Afterwards
	 * the null-checked helpers do nothing, while showLoader, hideLoader and the title methods
	 * would throw.
	 */
	private void deleteMain() {
		view_loader = null;
		view_header = null;
		view_main = null;
		view_contentContainer = null;
		view_header = null;
		view_bt_menu = null;
		view_bt_deco = null;
		layoutHeaderLogo = null;
		currentContent = null;
	}

	/**
	 * Sends the menu and disconnect buttons to onClick, which is empty in this class.
	 */
	private void enableHeaderInterac() {
		view_bt_menu.setOnClickListener(this);
		view_bt_deco.setOnClickListener(this);
	}

	private void initMainView() {
		enableHeaderInterac();
	}

	/**
	 * The menu id last sent to menuFragment. It starts at -1 so that the first real id differs
	 * from it.
	 */
	int mLastTeldatecPageDestinationId = -1;

	@Override
	public void onResume() {
		super.onResume();
		Singleton.getInstance().setAppRunning(true);
		initMainView();


		int teldatecPageDestinationId = -1;
		// The parent fragment must be a TeldatecController, or the cast throws.
		String teldatecMainMenuPage = ((TeldatecController) getParentFragment()).getPageToShow();

		// A null page name goes home and leaves the id at -1. An unmatched name also leaves -1.
		// Example: the first resume with the home name gives 1, which differs from -1, so
		// executeAction(1) runs.
		if (teldatecMainMenuPage == null) {
			goToHome();
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_HOME)) {
			teldatecPageDestinationId = 1;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_CONSEILLER)) {
			teldatecPageDestinationId = 10;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_NUM_UTILES)) {
			teldatecPageDestinationId = 11;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_AGENCES)) {
			teldatecPageDestinationId = 2;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_SIMULATEURS)) {
			teldatecPageDestinationId = 3;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_CLUB_NORPLUS)) {
			teldatecPageDestinationId = 403;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_NOTES_DE_FRAIS)) {
			teldatecPageDestinationId = 307;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_A_L_ETRANGER)) {
			teldatecPageDestinationId = 4;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_SUIVRE)) {
			teldatecPageDestinationId = 3001;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_MENTIONS)) {
			teldatecPageDestinationId = 13;
		} else if (teldatecMainMenuPage.equals(TeldatecController.MENU_PAGE_NAME_PERSONNALISER)) {
			teldatecPageDestinationId = 7;
		}

		// Runs the menu action only when the requested id changed, so resuming on the same page
		// does not run it again.
		if (teldatecPageDestinationId != mLastTeldatecPageDestinationId) {
			mLastTeldatecPageDestinationId = teldatecPageDestinationId;
			menuFragment.executeAction(teldatecPageDestinationId);
		}
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {

		// Writes the size first, then each entry under index-suffixed keys. Two entries give
		// list_count 2 with id_0, bundle_0, id_1 and bundle_1, matching what onCreate reads.
		outState.putInt("list_count", history.size());

		for (int i = 0; i < history.size(); i++){
			outState.putBundle("bundle_" + Integer.toString(i), history.get(i).getBundle() );
			outState.putInt("id_"+Integer.toString(i), history.get(i).getId());
		}

		TeldatecLog.d("CDN", "onSaveInstanceState history.size() => "+history.size());

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With the flag true, any options item would open the URL dialog before the default
		// handling.
		if (BACKDOOR_ACTIVATED)
			openDialogCustomURL();

		return super.onOptionsItemSelected(item);
	}


	static public void clearLogs() {
	}



	static public void exportLogs() {
	}

	static public void addToLogs(String strLine) {
		// Sends the line to the debug log under the tag addToLogs.
		TeldatecLog.d("addToLogs", strLine);
	}

	/**
	 * Prefixes the message with the simple class name of currentContext. If that access throws,
	 * for instance while currentContext is null, the message is logged without the prefix. A null
	 * message prints as "null".
	 */
	public static void trace(Object logMessage) {
		String strNull = "null";

		try {
			TeldatecLog.i("", "[" + MainActivity.currentContext.getClass().getSimpleName() + "]:: "
					+ (logMessage == null ? "null" : logMessage.toString()));
		} catch (Exception e) {
			TeldatecLog.i("", logMessage != null ? logMessage.toString() : strNull);
		}
	}

	public void closeContent() {
		// Needs at least two entries. With [A,B,C], removeFromBackStack leaves [A,B], B is then
		// removed, leaving [A], and showing B appends it again, so B is on screen with [A,B].
		if (history != null && history.size() > 1) {
			removeFromBackStack();
			HistoryElement elem = history.get(history.size() - 1);
			history.remove(elem);
			setContentByClass(elem.getId(), elem.getBundle(), true);
		}
	}


	/**
	 * The storeInHistory flag is passed on as addFragment's isRestoring. The entry is still
	 * appended, because forceContent is false along this path.
	 */
	public AContent setContentByClass(int id, boolean storeInHistory) {
		return setContentByClass(id, null, storeInHistory);
	}

	public void contentCreated() {
	}

	protected AContent setContentByClass(int id, Bundle bundle, boolean storeInHistory) {
		return setContentByClass(id, bundle, false, storeInHistory);
	}

	/**
	 * forceContent true skips the history append in addFragment.
	 */
	protected AContent setContentByClass(int id, Bundle bundle, boolean forceContent, boolean storeInHistory) {
		return addFragment(id, bundle, forceContent, storeInHistory);
	}

	public HistoryElement getHistoryByIdContent(int id) {
		// Searches from the newest entry, so the most recent match for an id is returned. It
		// returns null when the list is empty or holds no match.
		if (history == null || history.size() == 0) {
			return null;
		}
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i).getId() == id) {
				return history.get(i);
			}
		}
		return null;
	}

	/**
	 * @param order 0 : le navigateur en train d'afficher
	 *              1 : précédent
	 *              2 : précédent de précédent
	 */
	public HistoryElement getHistoryByOrder(int order) {
		// Order counts back from the top. With 3 entries, order 1 reads index 1. An order at or
		// past the size returns null, and order must not be negative.
		HistoryElement result = null;
		if (history != null && history.size() > order && history.size() != 0) {
			result = history.get((history.size() - 1) - order);
		}
		return result;
	}

	public void AddHistory(int idLayoutContent, Bundle bundle) {
		// Appends an entry with the given id and bundle, creating the list if needed. It does no
		// duplicate check and does not change the displayed fragment.
		if (history == null) {
			history = new ArrayList<HistoryElement>();
		}

		if (idLayoutContent > 0 && bundle == null) {
			if (history == null)
				history = new ArrayList<HistoryElement>();
			history.add(new HistoryElement(idLayoutContent, null));
		} else {
			history.add(new HistoryElement(idLayoutContent, bundle));
		}
	}

	/**
	 * Leaves exactly one home entry, id 1, and does not touch the displayed fragment.
	 */
	public void removeHistoryToHome() {
		if (history != null) {
			history.clear();
		} else {
			history = new ArrayList<HistoryElement>();
		}
		history.add(new HistoryElement(1, null));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop. visible gates the fragment back stack pop, and the active count
		// drives cookie management.
		visible = true;
		StateAppSingleton.getInstance().addActivityActivated();
	}

	private boolean visible;

	@Override
	public void onStop() {
		super.onStop(); // On fait le super onStop
		visible = false;

		// Drops the alert id extra from the host intent so a later back press does not take the
		// alert path for it.
		Intent intent = getActivity().getIntent();
		if( intent.getExtras() != null )
			if( intent.getExtras().get("id_alerte") != null ){
				intent.removeExtra("id_alerte");
			}

		// Decrements the active count that onStart incremented.
		updateNbActivites();

		TeldatecLog.v("CDN", "[FlurryAgent] STOP Flurry session - context=[" + this + "]");

	}

	@Override
	public void onPause(){

		// Deletes two stored data entries each time the fragment pauses.
		ImportExportData importExport = new ImportExportData(getActivity());
		importExport.deleteData("FILE_OFFRES_NORDPLUS");
		importExport.deleteData("FILE_FILTRE_NORDPLUS");

		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Singleton.getInstance().setAppRunning(false);
		deleteMain();
	}

	private void updateNbActivites() {

		StateAppSingleton.getInstance().removeActivityActivated();

		// Stops cookie management only when the active count reaches 0.
		if (StateAppSingleton.getInstance().getNbActivitiesActivated() == 0) {
			CookieSingleton.getInstance().stopManage(getActivity());
		}
	}

	public void onBackPressed() {
		// Handles the first case that applies: close the drawer, dismiss the simulation popup, run
		// content-specific handling, leave an alert-opened screen, step back through history, and
		// otherwise ask to quit.
		if (mDrawerLayout.isDrawerOpen(menu_drawer_layout)) {
			mDrawerLayout.closeDrawer(menu_drawer_layout);
		} else if (popMessageSimulation != null) {
			try {
				popMessageSimuContainer.removeAllViews();
				popMessageSimuContainer.invalidate();
			} catch (Exception e) {
				TeldatecLog.w(e);
			}
			popMessageSimulation = null;
		} else {

			if (history != null && history.size() > 0) {
				HistoryElement elem = history.get(history.size() - 1);
				int lastContentId = elem.getId();

				// Ids 8 to 12 clear the alert state and go to the dashboard instead of stepping
				// back. Id 1001 delegates to the current WebContent. Id 7 stops editing if
				// PersonnalisationContent is editing, and otherwise falls through. These casts
				// assume currentContent has the matching type.
				if (lastContentId == 10 || lastContentId == 12 || lastContentId == 8 || lastContentId == 9 || lastContentId == 11) {

					if ((getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().get(MainActivity.EXTRA_ID_ALERTE) != null) || MainActivity.extra_id_alerte != "") {
						getActivity().getIntent().removeExtra(MainActivity.EXTRA_ID_ALERTE);
						MainActivity.extra_id_alerte = "";
					}
					goDashboardHome();
					return;

				} else if (lastContentId == 1001) {
					((WebContent) currentContent).backPressed();
					return;
				} else if (lastContentId == 7) {
					if (((PersonnalisationContent) currentContent).isEditing()) {
						((PersonnalisationContent) currentContent).stopEditing();
						return;
					}
				}
			}

			// When the screen was opened from an alert, back resets history and goes home.
			if (getActivity().getIntent().getExtras() != null
					&& getActivity().getIntent().getExtras().get(EXTRA_ID_ALERTE) != null || extra_id_alerte != "") {
				getActivity().getIntent().removeExtra(EXTRA_ID_ALERTE);

				extra_id_alerte = "";
				goToHome();

			} else {


				// With [1,3,5], removeFromBackStack leaves [1,3], 3 is removed and shown again,
				// which appends it back to [1,3]. If the new top is home (id 1) or the list is
				// empty, the dashboard is shown instead and the list ends empty.
				if (history != null && history.size() != 1) {

					removeFromBackStack();

					HistoryElement elem = null;
					if (history.size() > 0) {
						elem = history.get(history.size() - 1);
						history.remove(elem);
					}
					if (elem == null || elem.getId() == 1) {
						goDashboardHome();
					} else {
						setContentByClass(elem.getId(), elem.getBundle(), true);
					}


				} else {

					// Reached only with exactly one entry. OUI removes the session cookie, marks
					// the user as disconnected and ends the process with System.exit(0). NON only
					// closes the dialog.
					AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
					alertBox.setMessage("Etes-vous sûr de vouloir quitter l'application ?");
					alertBox.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							CookieSingleton.getInstance().removeSessionCookie();
							StateAppSingleton.getInstance().setIsConnected(false);
							System.exit(0);
						}
					});

					alertBox.setNegativeButton("NON", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
					alertBox.show();
				}
			}
		}
	}

	public void goDashboardHome() {

		// Resets the top tabs with a null request, then asks the plugin context for BACK_TO_SCREEN
		// navigation, subscribed and observed on the main thread.
		BasePlugin.getPluginContext().updateTopTabs((ActionRequest) null).subscribe(new DefaultObserver<>());
		BasePlugin.getPluginContext()
			.navigateTo(NavigationRequest.BACK_TO_SCREEN)
			.subscribeOn(AndroidSchedulers.mainThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe();

	}


	public void printHistory() {
		TeldatecLog.d( "history", "******************* LOG HISTORY ********************");
		// Logs the ids from newest to oldest.
		for (int i = history.size() - 1; i >= 0; i--) {
			TeldatecLog.d("history", "" + history.get(i).getId());
		}
		TeldatecLog.d("history", "**************** END LOG HISTORY ******************");
	}

	public void removeFromBackStack(int nb) {
		// Each call stops removing once one history entry is left, so a large nb cannot empty the
		// list.
		for (int i = 0; i < nb; i++) {
			removeFromBackStack();
		}
	}

	/**
	 * Trims history only, keeping at least one entry, and leaves the fragment back stack
	 * untouched.
	 */
	public void removeFromHistory(int nb) {
		for (int i = 0; i < nb; i++) {
			if (history != null && history.size() > 1) {
				history.remove(history.size() - 1);
			}
		}
		printHistory();
	}

	public void removeFromBackStack() {
		// Removes the top entry only when more than one exists. The back stack is popped only
		// while visible, because after onStop the pop can throw IllegalStateException, which is
		// logged.
		if (history != null && history.size() > 1) {

			if (visible) {

				try {
					getFragmentManager().popBackStackImmediate();
				} catch (IllegalStateException e) {
					TeldatecLog.w(e);
				}

			}
			history.remove(history.size() - 1);
		}
		TeldatecLog.d("CDN_HIST", "removeFromBackStack => history.size() = " + history.size());

	}

	public void goToHome() {
		// Replaces the list, so showing home afterwards leaves history as [1].
		history = new ArrayList<HistoryElement>();
		setContentByClass(1, true);
	}

	/**
	 * Removes the current content and adds the new one in the same transaction, so only one
	 * content stays attached. A null content skips the transaction, but the history append and
	 * updateInterface still run. Any exception is logged and returns null.
	 */
	private AContent addFragment(int idRessource, Bundle args,
								   boolean forceUpdateInterface, boolean isRestoring) {
		try {
			AContent content = getNewContentFromId(idRessource, isRestoring);
			if (content != null) {

				content.setListener(this);

				FragmentTransaction fragmentManager = getFragmentManager()
						.beginTransaction();

				if (currentContent != null) {
					try {
						fragmentManager.remove(currentContent);
						currentContent = null;
					} catch (Exception e) {
						TeldatecLog.w(e);
					}
				}

				fragmentManager.add(R.id.main_content, content, Integer.toString(idRessource));
				// The arguments are attached to the new fragment before the transaction is
				// committed.
				if (args != null) {
					content.setArguments(args);
				}
				fragmentManager.commit();

				currentContent = content;
			}
			// The flag is named forceUpdateInterface, but it only decides whether the id and
			// arguments are appended to history.
			if (!forceUpdateInterface) {
				history.add(new HistoryElement(idRessource, args));
			}

			updateInterface(Integer.toString(idRessource), content);

			return content;

		} catch (Exception e) {
			TeldatecLog.w(e);
		}
		return null;
	}

	/**
	 * Returns null here, so addFragment shows nothing unless an override supplies the content.
	 * isRestoring is true on the restore and re-show paths.
	 */
	protected AContent getNewContentFromId(int id, boolean isRestoring) {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	public boolean showDeco() {
		// Returns true only when the button went from hidden to visible, and then also hides the
		// progress bar.
		boolean shown = false;
		if (view_bt_deco != null && view_bt_deco.getVisibility() != View.VISIBLE) {
			view_bt_deco.setVisibility(View.VISIBLE);
			shown = true;
			view_bt_deco.setEnabled(true);
			if (progressBarDeco != null) {
				progressBarDeco.setVisibility(View.GONE);
			}
		}
		return shown;
	}

	public void hideDeco() {
		if (view_bt_deco != null) {
			// Uses INVISIBLE rather than GONE, so the header keeps the button's space.
			view_bt_deco.setVisibility(View.INVISIBLE);
			view_bt_deco.setEnabled(true);
		}
		if (progressBarDeco != null) {
			progressBarDeco.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Moves the content by the visible part of the drawer. A 700 px drawer at offset 0.5
		// shifts it by 350 px.
		final float actualOffset = menu_drawer_layout.getWidth() * slideOffset;
		activity_main_layout.setTranslationX(actualOffset);
	}


	@Override
	public void onDrawerOpened(View drawerView) {
		if (menuFragment != null) {
			// Refreshes the menu, scrolls it to the selected item and hides the keyboard of the
			// current content when the drawer opens.
			menuFragment.refreshItems();
			menuFragment.scrollToSelectedItem();
		}

		if (currentContent != null)
			currentContent.hideKeyBoard();
	}




	@Override
	public void onDrawerClosed(View drawerView) {

		// Tells the menu which content id is now on top, so its selection follows the history.
		if (menuFragment != null && history != null && !history.isEmpty()) {
			menuFragment.refreshCurrentActivity(history.get(history.size() - 1).getId());
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void cepFailed() {

	}

	protected void openDialogCustomURL() {
		// Fills the form from the values stored in URLSingleton. Its Valider button writes them
		// back only when the slot field is numeric.
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popCustomURL = li.inflate(R.layout.alert_url, null);

		final EditText inputProfil = (EditText) popCustomURL.findViewById(R.id.alertURL_editProfil);
		inputProfil.setText(URLSingleton.getInstance().getUrlProfil());
		final CheckBox cbAcceptAllCertif = (CheckBox) popCustomURL.findViewById(R.id.cbAcceptAllCertif);
		cbAcceptAllCertif.setChecked(URLSingleton.getInstance().ACCEPT_ALL_CERTIF);

		final Spinner domain = (Spinner) popCustomURL.findViewById(R.id.backdoor_domaine);
		ArrayAdapter adapterDomain = (ArrayAdapter) domain.getAdapter();
		domain.setSelection(adapterDomain.getPosition(URLSingleton.getInstance().getDomain()));

		final LinearLayout entry_point_layout = (LinearLayout) popCustomURL.findViewById(R.id.entry_point_layout);
		final EditText input_entry_point = (EditText) popCustomURL.findViewById(R.id.input_entry_point);
		input_entry_point.setText(URLSingleton.getInstance().getEntryPoint());

		final Spinner environnement = (Spinner) popCustomURL.findViewById(R.id.backdoor_environnement);
		ArrayAdapter adapter = (ArrayAdapter) environnement.getAdapter();

		// Dev mode selects the "dev" item whatever environment is stored.
		if (URLSingleton.getInstance().getDevMode()) {
			environnement.setSelection(adapter.getPosition("dev"));
		} else {
			environnement.setSelection(adapter.getPosition(URLSingleton.getInstance().getEnvironnement()));
		}

		// Shows the entry point field only while "dev" is selected.
		environnement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position).toString().equals("dev")) {
					entry_point_layout.setVisibility(View.VISIBLE);
				} else {
					entry_point_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		final RadioGroup protocol = (RadioGroup) popCustomURL.findViewById(R.id.backdoor_protocol);

		final CheckBox cbDisableBetaTest = (CheckBox) popCustomURL.findViewById(R.id.cbDisableBetaTest);
		cbDisableBetaTest.setChecked(URLSingleton.getInstance().DISABLE_BETA_TEST);

		final EditText inputSlot = (EditText) popCustomURL.findViewById(R.id.input_slot);
		inputSlot.setText(URLSingleton.getInstance().getSlot());

		final CheckBox cbSAS = (CheckBox) popCustomURL.findViewById(R.id.cb_sas);
		cbSAS.setChecked(URLSingleton.getInstance().SAS_COOKIE);

		final EditText sasValue = (EditText) popCustomURL.findViewById(R.id.sas_value);
		sasValue.setText(URLSingleton.getInstance().getSasValue());


		if (URLSingleton.getInstance().getProtocol() == null)
			URLSingleton.getInstance().setProtocol("https://");

		if (URLSingleton.getInstance().getProtocol().contains("https"))
			protocol.check(R.id.protocolHttps);
		else
			protocol.check(R.id.protocolHttp);

		// Builds the dialog on the activity of currentContext, the latest instance.
		AlertDialog.Builder dialog = new AlertDialog.Builder(currentContext.getActivity());
		dialog.setView(popCustomURL);
		dialog.setPositiveButton("Valider", null);
		dialog.setNegativeButton("Annuler", null);
		final AlertDialog alert = dialog.create();
		alert.show();

		// the positive button is rebound so that the dialog stays open when the slot is invalid
		Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The slot must be one or more digits. "12" is saved and closes the dialog, while
				// "" or "1a" shows a format message and keeps the dialog open.
				if (inputSlot.getText().toString().matches("[0-9]+")) {
					URLSingleton.getInstance().setURL(
							BasePlugin.getPluginContext().getApplication(),
							7,
							inputProfil.getText().toString()
					);
					URLSingleton.getInstance().setProtocol(protocol.getCheckedRadioButtonId() == R.id.protocolHttps ? "https://" : "http://");


					// Dev mode stores the trimmed entry point. Any other choice stores the
					// environment and domain and clears dev mode.
					if (environnement.getSelectedItem().toString().equals("dev")) {
						URLSingleton.getInstance().setDevMode(true);
						URLSingleton.getInstance().setEntryPoint(input_entry_point.getText().toString().trim());
					} else {
						URLSingleton.getInstance().setDevMode(false);
						URLSingleton.getInstance().setEnvironnement(environnement.getSelectedItem().toString());
						URLSingleton.getInstance().setDomain(domain.getSelectedItem().toString());
					}

					URLSingleton.getInstance().ACCEPT_ALL_CERTIF = cbAcceptAllCertif.isChecked();
					// The secured-cookie flag follows the chosen protocol, true only for https.
					URLSingleton.getInstance().COOKIE_SECURED = protocol.getCheckedRadioButtonId() == R.id.protocolHttps ? true : false;
					URLSingleton.getInstance().DISABLE_BETA_TEST = cbDisableBetaTest.isChecked();
					URLSingleton.getInstance().setSlot(inputSlot.getText().toString());
					URLSingleton.getInstance().SAS_COOKIE = cbSAS.isChecked();
					URLSingleton.getInstance().setSasValue(sasValue.getText().toString());

					MainActivity.addToLogs("BACKDOOR SAVE : ");
					MainActivity.addToLogs("ACCEPT_ALL_CERTIF " + URLSingleton.getInstance().ACCEPT_ALL_CERTIF);
					MainActivity.addToLogs("COOKIE_SECURED " + URLSingleton.getInstance().COOKIE_SECURED);

					// Logs the settings, then persists them.
					URLSingleton.getInstance().print();
					URLSingleton.getInstance().save();


					alert.dismiss();
				} else {
					AlertDialog.Builder dialog =
							new AlertDialog.Builder(getActivity())
							.setMessage("Format du champ slot : numérique")
							.setPositiveButton("OK", null);
					dialog.show();
				}

			}
		});


	}

	//***********************************************************
	// Callbacks



	@Override
	public void tauxLoaded(int type) {

	}

	@Override
	public void tauxFailed(int type) {

	}

	@Override
	public void norplusConfigsLoaded() {

	}

	@Override
	public void agenceLoaded() {

	}

	@Override
	public void agenceFailed() {

	}

	@Override
	public void conseillerLoaded() {
	}

	@Override
	public void conseillerFailed() {

	}

	//***********************************************************

	public void showKeyBoard(EditText et) {
		// Asks the input method manager to show the soft keyboard for the given field with flag 0.
		InputMethodManager lInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		lInputMethodManager.showSoftInput(et, 0);
	}

	public void hideKeyBoard() {
		// Moves focus to layoutFocus so no text field keeps it, then hides the keyboard through
		// that view's window token.
		layoutFocus.requestFocus();
		InputMethodManager lInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		lInputMethodManager.hideSoftInputFromWindow(layoutFocus.getWindowToken(), 0);
	}

}
