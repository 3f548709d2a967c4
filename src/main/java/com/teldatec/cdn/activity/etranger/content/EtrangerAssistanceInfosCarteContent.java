/*
 * Shows assistance details for one payment card type and lets the user call the matching
 * assistance number. onCreateView inflates the layout into the parent's content holder and binds
 * views and listeners; onResume then reads the CARD_TYPE argument. Based on it, the screen fills
 * either the two-number classic layout or the single-number layout with HTML text, an asset page,
 * a number, an image name and a tariff taken from TelephoneAssistanceSingleton. Tapping a number
 * hands a shared CALL_PHONE PermissionInfo, carrying an rx success Observable, to PermissionsUtil.
 * When subscribed, that Observable runs callCardNumber, which logs to Flurry and shows a
 * CustomDialog. The number fields are written by initContent and read later by the deferred
 * callables, so initContent has to run before a call can use real values.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.singleton.TelephoneAssistanceSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import rx.Observable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class EtrangerAssistanceInfosCarteContent extends EtrangerMainContent implements View.OnClickListener {

	/**
	 * Values expected in the CARD_TYPE argument: initContent maps 0 to the two-number classic
	 * layout and each of 1 to 9 to the single-number layout.
	 */
	public static final int CARD_TYPE_VISA_CLASSIC = 0;
	public static final int CARD_TYPE_VISA_PREMIER = 1;
	public static final int CARD_TYPE_VISA_PLATINUM = 2;
	public static final int CARD_TYPE_VISA_INFINITE = 3;

	/**
	 * Types 4 and 6 load the same texts, number, tariff and asset page and differ only in their
	 * title; 5 and 7 likewise share the gold business data.
	 */
	public static final int CARD_TYPE_BUSINESS = 4;
	public static final int CARD_TYPE_CORPORATE = 5;
	public static final int CARD_TYPE_BUSINESS_BASIC = 6;

	public static final int CARD_TYPE_BUSINESS_PREMIUM = 7;
	public static final int CARD_TYPE_CORPORATE_BASIC = 8;
	public static final int CARD_TYPE_CORPORATE_PREMIUM = 9;


	// ============================================================================================================================ //
	// GUI Elements
	// ============================================================================================================================ //

	ImageButton btnRetour;

	/**
	 * Single-number layout used for card types 1 to 9; webVisaDesc shows the asset page chosen for
	 * each of those types.
	 */
	ScrollView layoutVisa;
	WebView    webVisaDesc;

	/**
	 * Two-number layout, shown only for CARD_TYPE_VISA_CLASSIC.
	 */
	LinearLayout layoutVisaClassic;
	WebView      webVisaClassicTitre;
	WebView      webVisaClassicTitre2;
	WebView      webVisaClassicDesc1;
	WebView      webVisaClassicDesc2;

	WebView webVisaTitre1;
	WebView webVisaTitre2;

	TextView title_depense;


	/**
	 * Scroll views wrapping the HTML views; setupContent makes each one swallow every touch.
	 */
	ScrollView scrollviewClassicDesc1;
	ScrollView scrollviewClassicDesc2;
	ScrollView scrollviewVisaTitre1;
	ScrollView scrollviewVisaTitre2;

	/**
	 * Tappable containers for the two classic numbers and for the single number of the other card
	 * types.
	 */
	ConstraintLayout numberVisaClassic1, numberVisaClassic2, numberVisa1;


	// ============================================================================================================================ //
	// VARIABLES
	// ============================================================================================================================ //

	private String num_visa_classic1  = "";
	/**
	 * Raw numbers from TelephoneAssistanceSingleton, set in initContent; they stay empty until a
	 * matching card type is shown and are passed through Utile.getFormattedPhone only when a call
	 * is placed.
	 */
	private String num_visa_classic2  = "";
	private String num_visa1          = "";
	/**
	 * Tariff of the single number, passed to the dialog; the classic numbers read their tariffs
	 * from the singleton at call time instead.
	 */
	private String tarif          = "";

	/**
	 * Image names passed to CustomDialog together with the matching number.
	 */
	private String img_num_visa_classic1  = "";
	private String img_num_visa_classic2  = "";
	private String img_num_visa1          = "";

	/**
	 * Shared CALL_PHONE request built at field initialisation with the single-number callback. Its
	 * Callable reads num_visa1, img_num_visa1 and tarif only when subscribed, so it picks up
	 * values written later by initContent. The two classic clicks replace its success Observable.
	 */
	private PermissionInfo<ActionResult, ActionResult>
			phoneCallPermissionInfos = new PermissionInfo<>( Manifest.permission.CALL_PHONE,
	                                                         this.onGrantedVisaPhoneCallPermission(),
	                                                         null );


	/**
	 * super runs first because mSpecificContentHolder and mViewMainContentEtranger are used right
	 * after it; setupContent can only find its views once the layout has been inflated into the
	 * holder.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );

		inflater.inflate( R.layout.etranger_assistance_infos_carte_content, mSpecificContentHolder, true );

		setupContent();

		FontUtils.applyCustomFont( mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelEx( this.getActivity() ),
		                           FontUtils.TYPEFACE.HelveticaNeuelEx( this.getActivity() ) );
		return mViewMainContentEtranger;
	}

	/**
	 * Content is rebuilt on every resume, so returning to this screen reloads the texts, numbers
	 * and tariffs for the current argument.
	 */
	@Override
	public void onResume() {
		this.initContent();
		super.onResume();
	}

	private void getStringWebView( int sizeText, WebView view, boolean bold, boolean isCenter, String description ) {
		// Markers stand in for angle brackets, so "_1_b_2_SOS_1_/b_2_" becomes "<b>SOS</b>"; a
		// null description throws here.
		description = description.replaceAll("_1_", "<").replaceAll("_2_", ">");
		// With sizeText 12, bold true and isCenter true, the body gets SuperFonteBold and
		// font-size:12px, and the paragraph is centered; with bold false and isCenter false it
		// gets SuperFonte and justify.
		String text = "<html><style>@font-face {" +
				            "font-family: 'SuperFonteBold';" +
				            "src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");" +
				            "}" +
				            "@font-face {" +
				            "font-family: 'SuperFonte';" +
				            "src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");" +
				            "}" +
				            "</style><body style=\"margin:0px;padding:0px;font-family: '" + (bold ? "SuperFonteBold" : "SuperFonte") +"', " + "Verdana, sans-serif; " + "font-size:" +
				            sizeText + "px;\"><p align='" + (isCenter ? "center" : "justify") + "'>" + description +
				            "</p></body></html>";

		// Only on API level 19 is the view's height forced to WRAP_CONTENT before loading; every
		// other version keeps the height given by the layout.
		if (Build.VERSION.SDK_INT == 19) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(params);
		}
		// The asset base URL lets the relative font URLs load from the app's assets.
		view.loadDataWithBaseURL( "file:///android_asset/", text, "text/html", "utf-8", null );
	}

	private void getChargeWebView( WebView view, String name ) {
		view.setInitialScale( 0 );
		view.getSettings().setLoadWithOverviewMode( true );
		// Sets the text zoom 10% above the default of 100, so 100 becomes 110. Repeated calls on
		// the same WebView keep the same zoom.
		view.getSettings().setTextZoom( 110 );
		view.loadUrl( "file:///android_asset/Assistance/" + name );
		// Scrollbars are drawn over the content instead of taking space beside it.
		view.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
	}

	/**
	 * Binds every view from the inflated layout and wires the listeners; it runs once per view
	 * creation, which comes before the initContent call in onResume.
	 */
	private void setupContent() {
		btnRetour = mViewMainContentEtranger
				            .findViewById( R.id.btnRetour );
		btnRetour.setOnClickListener( this );

		title_depense = mViewMainContentEtranger
				.findViewById(R.id.titreCarte);

		layoutVisaClassic = mViewMainContentEtranger
				                    .findViewById( R.id.layoutVisaClassic );

		numberVisaClassic1 = mViewMainContentEtranger
				.findViewById(R.id.numberVisaClassic1);

		getResources().getString( R.string.etranger_visa_classic_titre1 ).replaceAll( "_1_", "<" ).replaceAll( "_2_", ">" );

		numberVisaClassic2 = mViewMainContentEtranger
				                     .findViewById(R.id.numberVisaClassic2);

		webVisaDesc = mViewMainContentEtranger
				              .findViewById(R.id.webVisaDesc);

		webVisaClassicDesc1 = mViewMainContentEtranger
				                      .findViewById(R.id.webVisaClassicDesc1);

		//on empeche le webview de capter le swipe
		webVisaClassicDesc1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				// Returning true consumes every touch event, so this WebView neither scrolls nor
				// reacts to taps.
				return true;
			}
		});


		scrollviewClassicDesc1 = mViewMainContentEtranger
				                         .findViewById(R.id.scrollviewClassicDesc1);

		//on empeche le scrollview de capter le swipe
		scrollviewClassicDesc1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				// The wrapping ScrollView is blocked the same way, so it never scrolls by touch.
				return true;
			}
		});

		webVisaClassicDesc2 = mViewMainContentEtranger
				                      .findViewById(R.id.webVisaClassicDesc2);

		//on empeche le webview de capter le swipe
		webVisaClassicDesc2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return true;
			}
		});

		scrollviewClassicDesc2 = mViewMainContentEtranger
				                         .findViewById(R.id.scrollviewClassicDesc2);

		//on empeche le scrollview de capter le swipe
		scrollviewClassicDesc2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return true;
			}
		});

		layoutVisa = mViewMainContentEtranger
				             .findViewById(R.id.layoutVisa);

		webVisaTitre1 = mViewMainContentEtranger
				                .findViewById(R.id.webVisaTitre1);

		//on empeche le webview de capter le swipe
		webVisaTitre1.setOnTouchListener(new View.OnTouchListener() {

			// The title views of the single-number layout and their scroll views get the same
			// treatment.
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return true;
			}
		});

		scrollviewVisaTitre1 = mViewMainContentEtranger
				                       .findViewById(R.id.scrollviewVisaTitre1);

		//on empeche le scrollview de capter le swipe
		scrollviewVisaTitre1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return true;
			}
		});

		webVisaTitre2 = mViewMainContentEtranger
				.findViewById(R.id.webVisaTitre2);

		//on empeche le webview de capter le swipe
		webVisaTitre2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return true;
			}
		});

		scrollviewVisaTitre2 = mViewMainContentEtranger
				                       .findViewById(R.id.scrollviewVisaTitre2);

		//on empeche le scrollview de capter le swipe
		scrollviewVisaTitre2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return true;
			}
		});


		numberVisa1 = mViewMainContentEtranger
				              .findViewById(R.id.numberVisa1);

		// btnRetour and these three containers share onClick, which tells them apart by identity.
		numberVisaClassic1.setOnClickListener( this );
		numberVisaClassic2.setOnClickListener( this );
		numberVisa1.setOnClickListener( this );

		// Disable over-scroll (OVER_SCROLL_NEVER), looked up by reflection
		try {
			Method m;
			// If the method is absent, NoSuchMethodException is swallowed and the layout keeps its
			// default over-scroll; a failing invoke is swallowed the same way.
			m = this.layoutVisa.getClass().getMethod( "setOverScrollMode", int.class );
			if ( m != null ) {
				try {
					m.invoke( this.layoutVisa, 2 );
				} catch ( InvocationTargetException | IllegalAccessException e ) {
				}
			}
		} catch ( NoSuchMethodException e ) {
		}
	}

	/**
	 * Needs a CARD_TYPE argument: with no arguments or no such key, the screen closes. The
	 * single-number layout is the default and is swapped out only for the classic card.
	 */
	private void initContent() {
		if ( this.getArguments() != null && this.getArguments().get( "CARD_TYPE" ) != null ) {
			// Bundle.getInt yields 0 when the stored value is not an int, which would select the
			// classic card.
			int cardType = this.getArguments().getInt( "CARD_TYPE" );

			layoutVisa.setVisibility(View.VISIBLE);
			layoutVisaClassic.setVisibility(View.GONE);

			// Each card case loads two title HTML views, reads the number, image name and tariff
			// from TelephoneAssistanceSingleton, and loads an asset page into webVisaDesc. A value
			// outside 0..9 reaches default, which leaves the single-number layout visible with
			// whatever content it already held.
			switch ( cardType ) {

				case CARD_TYPE_VISA_CLASSIC:
					title_depense.setText("CARTE VISA CLASSIC");
					layoutVisa.setVisibility(View.GONE);
					layoutVisaClassic.setVisibility(View.VISIBLE);
					// The classic card uses justified, non-bold body text at 12 and 10 px and
					// stores two numbers; its tariffs are fetched later in the classic callbacks.
					getStringWebView(12,webVisaClassicDesc1,false, false,getResources().getString(R.string.etranger_visa_classic_desc1));
					getStringWebView(10, webVisaClassicDesc2, false, false,getResources().getString(R.string.etranger_visa_classic_desc2));
					num_visa_classic1 = TelephoneAssistanceSingleton.getInstance().getNumclassic1();
					num_visa_classic2 = TelephoneAssistanceSingleton.getInstance().getNumclassic2();
					img_num_visa_classic1 = TelephoneAssistanceSingleton.getImgClassic1();
					img_num_visa_classic2 = TelephoneAssistanceSingleton.getImgClassic2();
					break;

				case CARD_TYPE_VISA_PREMIER:
					title_depense.setText("CARTE VISA PREMIER");
					getStringWebView(12, webVisaTitre1, true, true, getResources().getString(R.string.etranger_visa_premier_titre1));
					getStringWebView(12, webVisaTitre2, true, true, getResources().getString(R.string.etranger_visa_premier_titre2));
					// The callback reads these fields rather than the singleton, so a call uses
					// the values stored at the last resume.
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumpremier();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgPremier();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumnumpremier();
					getChargeWebView(webVisaDesc,"carte_premier");
					break;

				case CARD_TYPE_VISA_PLATINUM:
					title_depense.setText("CARTE VISA PLATINUM");
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_platinum_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_platinum_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumplatinum();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgPlatinum();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumplatinum();
					getChargeWebView(webVisaDesc,"carte_platinum");
					break;

				case CARD_TYPE_VISA_INFINITE:
					title_depense.setText("CARTE VISA INFINITE");
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_infinite_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_infinite_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNuminfinite();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgInfinite();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnuminfinite();
					getChargeWebView(webVisaDesc,"carte_infinite");
					break;

				case CARD_TYPE_BUSINESS:
					title_depense.setText(R.string.etranger_opposition1_ent_title);
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_business_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_busniess_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumbusiness();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgBusiness();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumbusiness();
					getChargeWebView(webVisaDesc,"carte_business");
					break;

				case CARD_TYPE_CORPORATE:
					title_depense.setText(R.string.etranger_opposition3_ent_title);
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_business_gold_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_busniess_gold_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumbusinessgold();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgBusinessGold();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumbusinessgold();
					getChargeWebView(webVisaDesc,"carte_business_gold");
					break;

				// Same strings, number, tariff and asset page as CARD_TYPE_BUSINESS; only the
				// title differs.
				case CARD_TYPE_BUSINESS_BASIC:
					title_depense.setText("Cartes Visa Business / Mastercard Businesscard Essentielle");
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_business_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_busniess_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumbusiness();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgBusiness();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumbusiness();
					getChargeWebView(webVisaDesc,"carte_business");
					break;

				// Shares every value except the title with CARD_TYPE_CORPORATE.
				case CARD_TYPE_BUSINESS_PREMIUM:
					title_depense.setText("Cartes Visa Gold Business / Mastercard Businesscard Premium");
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_business_gold_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_busniess_gold_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumbusinessgold();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgBusinessGold();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumbusinessgold();
					getChargeWebView(webVisaDesc,"carte_business_gold");
					break;

				case CARD_TYPE_CORPORATE_BASIC:
					title_depense.setText("Cartes Visa Affaires / Mastercard Corporate Essentielle");
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_affaires_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_affaires_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumaffairesENT();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgAffairesEnt();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumaffairesENT();
					getChargeWebView(webVisaDesc,"carte_affaires");
					break;

				case CARD_TYPE_CORPORATE_PREMIUM:
					title_depense.setText("Cartes Visa Gold Affaires / Mastercard Corporate Premium");
					getStringWebView(12,webVisaTitre1,true, true, getResources().getString(R.string.etranger_visa_affaires_gold_titre1));
					getStringWebView(12,webVisaTitre2,true, true, getResources().getString(R.string.etranger_visa_affaires_gold_titre2));
					num_visa1 = TelephoneAssistanceSingleton.getInstance().getNumaffairesgoldENT();
					img_num_visa1 = TelephoneAssistanceSingleton.getImgAffairesGoldEnt();
					tarif = TelephoneAssistanceSingleton.getInstance().getTarifnumaffairesgoldENT();
					getChargeWebView(webVisaDesc,"carte_affaires_gold");
					break;

				default:
					break;
			}
		}
		else {
			this.closeContent();
		}
	}

	/**
	 * These are independent ifs, not else-ifs, and super.onClick always runs afterwards with the
	 * same view, even after closeContent.
	 */
	@Override
	public void onClick( View v ) {

		if ( v == btnRetour ) {
			this.closeContent();
		}

		if ( v == numberVisaClassic1 ) {
			// Replaces the shared request's success Observable so that a grant places the call to
			// the first classic number.
			this.phoneCallPermissionInfos.setSuccessObservable( this.onGrantedVisaClassic1PhoneCallPermission() );
			PermissionsUtil.handlePermissionsWithObservable( this.phoneCallPermissionInfos );
		}

		if ( v == numberVisaClassic2 ) {
			this.phoneCallPermissionInfos.setSuccessObservable( this.onGrantedVisaClassic2PhoneCallPermission() );
			PermissionsUtil.handlePermissionsWithObservable( this.phoneCallPermissionInfos );
		}

		if ( v == numberVisa1 ) {
			// Hands over the request with its success Observable as it currently stands.
			PermissionsUtil.handlePermissionsWithObservable( this.phoneCallPermissionInfos );
		}

		super.onClick(v );
	}


	// ============================================================================================================================ //
	// FUNCTIONS
	// ============================================================================================================================ //

	/**
	 * Callback appelé si la permission d'appel téléphonique est approuvée par l'utilisateur
	 * @return : Le résultat de la requête
	 */
	private Observable<ActionResult> onGrantedVisaClassic1PhoneCallPermission() {
		// fromCallable defers the work: nothing runs until the Observable is subscribed, and the
		// fields are read at that moment. It emits SUCCEED once callCardNumber returns; an
		// exception thrown inside is delivered as an Observable error instead.
		return Observable.fromCallable( new Callable<ActionResult>() {
			@Override
			public ActionResult call() throws Exception {
				callCardNumber(img_num_visa_classic1, Utile.getFormattedPhone(num_visa_classic1), TelephoneAssistanceSingleton.getInstance().getTarifnumclassic1());
				return new ActionResult(ActionResult.ActionResultState.SUCCEED);
			}
		} );
	}

	/**
	 * Callback appelé si la permission d'appel téléphonique est approuvée par l'utilisateur
	 * @return : Le résultat de la requête
	 */
	private Observable<ActionResult> onGrantedVisaClassic2PhoneCallPermission() {
		// Works like the first classic callback, but uses the second number and its own tariff
		// from the singleton.
		return Observable.fromCallable( new Callable<ActionResult>() {
			@Override
			public ActionResult call() throws Exception {
				callCardNumber(img_num_visa_classic2, Utile.getFormattedPhone(num_visa_classic2), TelephoneAssistanceSingleton.getInstance().getTarifnumclassic2());
				return new ActionResult(ActionResult.ActionResultState.SUCCEED);
			}
		} );
	}

	/**
	 * Callback appelé si la permission d'appel téléphonique est approuvée par l'utilisateur
	 * @return : Le résultat de la requête
	 */
	private Observable<ActionResult> onGrantedVisaPhoneCallPermission() {
		// Default success callback, bound at field initialisation; num_visa1 is formatted at call
		// time, so it stays empty if no single-number card was shown.
		return Observable.fromCallable( new Callable<ActionResult>() {
			@Override
			public ActionResult call() throws Exception {
				callCardNumber(img_num_visa1, Utile.getFormattedPhone(num_visa1), tarif);
				return new ActionResult(ActionResult.ActionResultState.SUCCEED);
			}
		} );
	}

	/**
	 * Logs the call event before any confirmation. It then shows a CustomDialog with the image
	 * name, the already formatted number and the tariff, and passes the confirm event name as the
	 * dialog's last argument.
	 */
	private void callCardNumber(final String img, final String num, final String tarif) {
		/**
		 * *** Logging Flurry
		 */
		FlurryAgent.logEvent(getString(R.string.flurry_pae_assistance_assurances_appel));

		CustomDialog dialog;
		// isPripro selects only the dialog title; the message, number, tariff and the empty string
		// argument are the same in both branches.
		if(isPripro()){
			dialog = new CustomDialog( getActivity(), getResources().getString(R.string.title_pop_asssurances_visa), getResources().getString(R.string.etranger_text_pop_assistance), img, num,
					"", tarif, getString(R.string.flurry_pae_assistance_assurances_appel_confirme) );
		} else {
			dialog = new CustomDialog( getActivity(), getResources().getString(R.string.title_pop_assurances_visa_ent), getResources().getString(R.string.etranger_text_pop_assistance), img, num,
					"", tarif, getString(R.string.flurry_pae_assistance_assurances_appel_confirme) );

		}
		dialog.show();
	}
}
