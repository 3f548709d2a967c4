/*
 * Carries out an action described by a type, a URL and a page code, such as one received in a push
 * notification. When the target fragment is not a MainActivity, the action is wrapped in a
 * NotificationPush and handed to SplashActivity. Otherwise it opens an internal page, a browser or
 * a web view on the spot. Each call ends by logging one Flurry event whose parameters record what
 * was opened, with getFlurryPageName supplying the page name.
 */
package com.teldatec.cdn.activity.singleton;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.activity.SplashActivity;
import com.teldatec.cdn.activity.bean.NotificationPush;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RemoteActionController {
	
	/**
	 * Action types read from the type argument of execute. TYPE_NONE and TYPE_MESSAGE have no
	 * branch there, so they open nothing and log an event carrying only the optional ID.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WEBVIEW = 1;
	public static final int TYPE_URL_EXTERNE = 2;
	public static final int TYPE_PAGE = 3;
	public static final int TYPE_MESSAGE = 4;
	
	/**
	 * Page codes received from outside, translated by execute into internal page ids and by
	 * getFlurryPageName into event names.
	 */
	private static final int PAGE_SEARCH_AGENCE = 1;
	private static final int PAGE_SIMULATEUR = 2;
	private static final int PAGE_SIMULATEUR_IMMO = 3;
	private static final int PAGE_SIMULATEUR_PERSO = 4;
	private static final int PAGE_SIMULATEUR_LIVRET_EPARGNE = 5;
	private static final int PAGE_SIMULATEUR_EPARGNE_LOGEMENT = 6;
	private static final int PAGE_ETRANGER = 7;
	private static final int PAGE_FRAIS_NO_TUTO = 8;
	private static final int PAGE_FRAIS_WITH_TUTO = 9;
	private static final int PAGE_ASSURANCE = 10;
	private static final int PAGE_NORPLUS = 11;
	private static final int PAGE_PERSO = 12;

	private RemoteActionController() {}

	private static void execute(int type, String url, int page, Fragment activity, String flurryEvent, int id){
		TeldatecLog.i("CDN", "RemoteActionController execute "+type+"  "+url+" "+page);
		
		Map<String, String> flurryParams = new HashMap<String, String>();
		
		// A fragment other than a MainActivity defers the action: its type, URL and page are
		// packed into a NotificationPush and relaunched through SplashActivity. The Flurry event
		// then carries no ACTION or TARGET.
		if(activity == null || !(activity instanceof MainActivity)){
			NotificationPush actionAppli = new NotificationPush(type,url, page);
			
			Intent prepareIntent = new Intent(activity.getContext(), SplashActivity.class);
			prepareIntent.putExtra("notificationPush", actionAppli);
			
			
			activity.startActivity(prepareIntent);
		} else {
			switch (type) {
				case TYPE_PAGE:
					// Pages open only from a ContentActivity; otherwise TYPE_PAGE does nothing and
					// adds no parameters.
					if(activity instanceof ContentActivity) {
						ContentActivity mainActivity = ((ContentActivity) activity);
						// identifiant de la page interne a ouvrir, -1 si aucune
						int webviewId;
						// Maps the page code to an internal page id, with -1 meaning there is
						// nothing to open. For example, PAGE_ETRANGER (7) gives 4, and both
						// expense codes 8 and 9 give 6.
						switch (page) {
							case PAGE_SEARCH_AGENCE:
								webviewId = 2;
								break;
							case PAGE_SIMULATEUR:
								webviewId = 3;
								break;
							case PAGE_SIMULATEUR_IMMO:
								webviewId = 16;
								break;
							case PAGE_SIMULATEUR_PERSO:
								webviewId = 18;
								break;
							case PAGE_SIMULATEUR_EPARGNE_LOGEMENT:
								webviewId = 2002;
								break;
							case PAGE_SIMULATEUR_LIVRET_EPARGNE:
								webviewId = 2001;
								break;
							case PAGE_ETRANGER:
								webviewId = 4;
								break;
							case PAGE_FRAIS_NO_TUTO:
							case PAGE_FRAIS_WITH_TUTO:
								webviewId = 6;
								break;
							case PAGE_PERSO:
								webviewId = 7;
								break;
							
							case PAGE_NORPLUS:
								// Norplus opens page 403 only when the init parameters mark it
								// available on Android; otherwise the user gets a notice and no
								// page opens.
								if(InitParamsSingleton.getInstance().isNordPlusDispoAndroid()) {
									webviewId = 403;
								} else {
									new AlertDialog.Builder(activity.getContext())
									.setMessage(R.string.norplus_indispo)
									.setPositiveButton("OK",null)
									.show();
									webviewId = -1;
								}
								break;
							case PAGE_ASSURANCE:
								// Checks whether the configured package is installed. If it is,
								// confirming starts it. If not, confirming opens its store listing
								// with a market link, falling back to the web store URL when no
								// app handles that link. Either way no internal page opens.
								final String appName = InitParamsSingleton.getInstance().getAndroidPackage();
								final Intent intent = activity.getActivity().getPackageManager().getLaunchIntentForPackage(appName);
								if (intent != null) {
									AlertDialog.Builder alert = new AlertDialog.Builder(activity.getContext());
									alert.setMessage("Vous allez être redirigé(e) vers l'application « Assurances », "+
											"qui regroupe un ensemble de conseils et services utiles en cas de sinistre avec votre véhicule ou votre habitation.\n"+
											"Souhaitez-vous continuer ?");
									alert.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											MainActivity.currentContext.startActivity(intent);
										}
									});
									
									alert.setNegativeButton("Non", null);
									alert.show();
								}else {
									AlertDialog.Builder alert = new AlertDialog.Builder(activity.getContext());
									alert.setMessage("L'application « Assurances » regroupe un ensemble de conseils "+
											"et services utiles en cas de sinistre avec votre véhicule ou votre habitation.\n"+
											"Souhaitez-vous la télécharger ?");
									alert.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try {
												MainActivity.currentContext.startActivity(new Intent(Intent.ACTION_VIEW,
														Uri.parse("market://details?id=" + appName)));
											} catch (ActivityNotFoundException anfe) {
												MainActivity.currentContext.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
											}
										}
									});
									
									alert.setNegativeButton("Non", null);
									alert.show();
								}
								
								webviewId=-1;
								break;
							default:
								webviewId = -1;
								break;
						}
						
						// History is recorded before navigating. ACTION and TARGET are logged even
						// when webviewId is -1, so a refused Norplus page or the insurance prompt
						// still counts as an open.
						if(webviewId!=-1) {
							MainActivity.currentContext.AddHistory(1, null);
							mainActivity.goToPage(webviewId, null, false);
						}
						flurryParams.put("ACTION", "OPEN_PAGE");
						flurryParams.put("TARGET", getFlurryPageName(page));
					}
					break;
					
				case TYPE_URL_EXTERNE:
					Intent browse = new Intent( Intent.ACTION_VIEW ,Uri.parse( url ) );
					activity.startActivity( browse );
					flurryParams.put("ACTION", "OPEN_BROWSER");
					flurryParams.put("TARGET", url);
					break;
					
				case TYPE_WEBVIEW:
					((MainActivity) activity).displayWebContent(url);
					flurryParams.put("ACTION", "OPEN_WEBVIEW");
					flurryParams.put("TARGET", url);
					break;
			}
		}
		
		// Only non-negative ids are added; executePushNotification passes -1, so push events carry
		// no ID.
		if(id>-1){
			flurryParams.put("ID", Integer.toString(id));
		}
		
		FlurryAgent.logEvent(flurryEvent, flurryParams);
	}
	
	/**
	 * Runs the notification's action against MainActivity.currentContext, using the push-clicked
	 * event name from the string resources.
	 */
	public static void executePushNotification(NotificationPush notification) {
		execute(	notification.getType(),
					notification.getUrl(),
					notification.getPage(),
					MainActivity.currentContext,
					MainActivity.currentContext.getString(R.string.flurry_push_notification_clicked),
					-1);
	}
	
	/**
	 * Returns the event name for a page code; for example, 11 gives "VIEW_NORPLUS", and any code
	 * outside 1 to 12 gives "ERROR_PAGE".
	 */
	public static String getFlurryPageName(int page){
		switch (page) {
		
			case PAGE_SEARCH_AGENCE:
				return "VIEW_RECHERCHE_AGENCE";
			case PAGE_SIMULATEUR:
				return "VIEW_MENU_SIMULATEURS";
			case PAGE_SIMULATEUR_IMMO:
				return "VIEW_SIMULATEUR_PERSO";
			case PAGE_SIMULATEUR_PERSO:
				return "VIEW_SIMULATEUR_IMMO";
			case PAGE_SIMULATEUR_EPARGNE_LOGEMENT:
				return "VIEW_SIMULATEUR_EPARGNE_LOGEMENT";
			case PAGE_SIMULATEUR_LIVRET_EPARGNE:
				return "VIEW_SIMULATEUR_LIVRET_EPARGNE";
			case PAGE_ETRANGER:
				return "VIEW_ETRANGER";
			case PAGE_FRAIS_NO_TUTO:
				return "VIEW_NDF_TUT";
			case PAGE_FRAIS_WITH_TUTO:
				return "VIEW_NDF_NOTUT";
			case PAGE_ASSURANCE:
				return "VIEW_ASSURANCE";
			case PAGE_NORPLUS:
				return "VIEW_NORPLUS";
			case PAGE_PERSO:
				return "VIEW_PERSO";
			default:
				return "ERROR_PAGE";
		}
	}
	
}
