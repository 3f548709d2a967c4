/*
 * Builds the follow-us screen: onCreateView picks one of two layouts depending on whether the
 * plugin's "environment" setting equals "PRO_PRI", then setupView finds the four buttons and wires
 * click handling. In that environment the Facebook button is tagged and listened to, otherwise the
 * LinkedIn button is; Twitter and email are wired in both cases. onClick logs a Flurry event for
 * the tapped button and starts an external Intent built by the static helpers. Each helper opens
 * the installed social app on the configured page when its package is found, and otherwise falls
 * back to a store link. The email button composes an HTML invitation and hands it to sendMail.
 */
package com.teldatec.cdn.activity.nous_suivre;

import com.flurry.android.FlurryAgent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.singleton.InfoUserSingleton;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


/**
 *  Contenu principal de la fonctionnalité 'Nous suivre'.
 */
public class NousSuivreContent extends AContent implements OnClickListener {


	protected LinearLayout layout_web_content;
	protected WebView webview_nous_suivre;
	protected TextView text_nous_suivre_title;
	protected LinearLayout layout_main_content;
	protected ImageButton bt_back;
	protected Button bt_facebook;
	protected Button bt_linkedin;
	protected Button bt_twitter;
	protected Button bt_email;


	/**
	 * Buttons are tagged with the ordinals of these constants, and NousSuivreWebContent turns the
	 * int back into a constant through values(), so reordering the constants changes which network
	 * a stored value maps to.
	 */
	public enum TYPE_SOCIAL_NETWORK {
		FACEBOOK,
		TWITTER,
		LINKEDIN
	}

	public static String getFacebookPageURL(Context context) {
		String FACEBOOK_URL = TeldatecFeaturesPlugin.getConfiguration("urlFacebook");
		try {
			return "fb://facewebmodal/f?href=" + TeldatecFeaturesPlugin.getConfiguration("urlFacebook");
		} catch (Exception e) {
			return FACEBOOK_URL;
		}
	}

	public static Intent getOpenFacebookIntent(Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// getPackageInfo throws NameNotFoundException when the Facebook app is not installed,
			// which sends control to the catch and the store listing instead of the page.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			i.setData(Uri.parse(getFacebookPageURL(context)));
			return i;
		}catch (Exception e) {
			return getOpenMarketFacebookIntent(context);
		}
	}

	/**
	 * An installed LinkedIn app opens the configured page, otherwise the store listing for the app
	 * is opened, or the configured page in a browser when Play Services are not available.
	 */
	private static Intent getOpenLinkedInIntent (Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			String linkedinPage = TeldatecFeaturesPlugin.getConfiguration("urlLinkedIn");
			// Same installed-app probe as for Facebook: a missing LinkedIn package throws and
			// moves control to the catch block.
			context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
			i.setData(Uri.parse(linkedinPage));
			return i;
		}catch (Exception e) {
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
				return new Intent(Intent.ACTION_VIEW, Uri.parse(TeldatecFeaturesPlugin.getConfiguration("urlLinkedIn")));
			}
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.linkedin.android"));
		}
	}

	public static Intent getOpenMarketFacebookIntent (Context context) {
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.facebook.katana"));
	}


	public static Intent getOpenTwitterIntent(Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			String twitterPage = TeldatecFeaturesPlugin.getConfiguration("urlTwitter");
			// A missing Twitter package throws here, so the returned intent points at the store
			// listing rather than the configured page.
			context.getPackageManager().getPackageInfo("com.twitter.android", 0);
			i.setData(Uri.parse(twitterPage));
			return i;
		}catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.twitter.android"));
		}
	}


	/**
	 * Any other value, including null, yields false and selects the alternative layout and the
	 * LinkedIn button.
	 */
	private boolean isPripro() {
		String pluginEnv = TeldatecFeaturesPlugin.getConfiguration("environment");
		return "PRO_PRI".equals(pluginEnv);
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	public void onClick(View view) {

		// Matched by view id rather than by field and written as a separate if, so this test runs
		// independently of the Facebook, Twitter and email chain below.
		if (view.getId() == R.id.button_linkedin) {

			FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_linkedin));

			// Tags are assigned in setupView, so launching depends on that setup having run for
			// this button.
			if (view.getTag() != null) {
				Bundle extras = new Bundle();
				// Concatenating with an empty string turns the Integer tag into text before
				// parsing, e.g. LINKEDIN's ordinal 2 becomes "2" and then 2 again.
				extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + view.getTag()));
				startActivity(getOpenLinkedInIntent(getContext()));
			}
		}

		if (view == bt_facebook) {

			FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_facebook));

			if (view.getTag() != null) {
				try {
					Bundle extras = new Bundle();
					extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + view.getTag()));
					startActivity(getOpenFacebookIntent(getContext()));

				} catch (Exception e) {
					startActivity(getOpenMarketFacebookIntent(getContext()));
				}
			}
		}

		else if (view == bt_twitter) {

			FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_twitter));

			if (view.getTag() != null) {
				Bundle extras = new Bundle();
				extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + view.getTag()));
				startActivity(getOpenTwitterIntent(getContext()));
			}
		}

		else if (view == bt_email) {

			FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_mail));

			String nomBanque = getResources().getString(R.string.app_name);
			String lienAppStore = "App Store : <a href=\""+getActivity().getString(R.string.url_reco_iphone)+"\">"+getActivity().getString(R.string.url_reco_iphone)+"</a>"+"<br>";
			// Appends the Play Store link, built from the running application's package name,
			// after the App Store line so both links travel in one string.
			String lienAppAndroid= lienAppStore + "Play Store : <a href=\"https://play.google.com/store/apps/details?id="+ getActivity().getApplication().getPackageName()+"\">https://play.google.com/store/apps/details?id="+ getActivity().getApplication().getPackageName()+"</a>";
            // replaceAll treats its first argument as a regular expression; the placeholders
            // NomBanque and LienAppAndroid contain no special characters, so they match literally
            // and every occurrence is replaced.
            String corpsEmail = getResources().getString(R.string.nous_suivre_mail_body).replaceAll("NomBanque", nomBanque);
            corpsEmail = corpsEmail.replaceAll("LienAppAndroid", lienAppAndroid);
            // Newlines become <br> because the body is sent as HTML, where plain line breaks would
            // collapse.
            corpsEmail = corpsEmail.replaceAll("\n", "<br>");

            // Signs the body with surname then first name, putting an empty string in place of
            // either missing part; with no InfoUser the body stays unsigned.
            InfoUser infoUser = InfoUserSingleton.getInstance().getInfoUser();
            if (infoUser != null) {
                corpsEmail += "<br><br>";
                corpsEmail += infoUser.getNom() != null ? infoUser.getNom() : "";
                corpsEmail += " ";
                corpsEmail += infoUser.getPrenom() != null ? infoUser.getPrenom() : "";
            }

            // The body is wrapped in html and body tags so the <br> and <a> markup built above is
            // kept as markup.
            sendMail("", "D\u00e9couvrez l'application "+nomBanque+" pour Smartphone", "<html><body>"+corpsEmail+"</body></html>", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The same isPripro test is repeated in setupView, and both must agree so the button that
		// gets wired is the one this layout is meant to show.
		view = inflate(inflater, container, isPripro() ? R.layout.content_nous_suivre : R.layout.content_nous_suivre_ent);

		setupView();

		return view;
	}

	@Override
	public void onResume() {
		initView();
		super.onResume();
	}

	@Override
	protected void setupView() {
		super.setupView();

        bt_facebook = (Button) view.findViewById(R.id.button_facebook);
        bt_linkedin = (Button) view.findViewById(R.id.button_linkedin);
        bt_twitter = (Button) view.findViewById(R.id.button_twitter);
        bt_email = (Button) view.findViewById(R.id.button_email);

        // Only one of Facebook and LinkedIn gets a tag and a listener; the other button never
        // reaches onClick.
        if (isPripro()) {
            bt_facebook.setTag(TYPE_SOCIAL_NETWORK.FACEBOOK.ordinal());
            bt_facebook.setOnClickListener(this);
        } else {
            bt_linkedin.setTag(TYPE_SOCIAL_NETWORK.LINKEDIN.ordinal());
            bt_linkedin.setOnClickListener(this);
        }

		// Twitter is tagged and wired in both environments.
		bt_twitter.setTag(TYPE_SOCIAL_NETWORK.TWITTER.ordinal());

		bt_twitter.setOnClickListener(this);
		// The email button carries no tag because its branch in onClick never reads one.
		bt_email.setOnClickListener(this);
	}
}
