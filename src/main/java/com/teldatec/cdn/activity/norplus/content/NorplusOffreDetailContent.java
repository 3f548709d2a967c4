/*
 * Shows the detail screen for one offer, which arrives in the fragment arguments under the key
 * "offre". onCreateView inflates the layout, reads the offer and then calls initFields, which
 * fills the title, the promotion text, an HTML description in a WebView and the offer image. If
 * the image is not ready at first, onDownloadImageFinish repeats the lookup when the download
 * ends. The action button checks whether the user is a client and then uses the offer's order
 * mode: it opens the link, fetches a token in ObtenirTokenAsyncTask and adds it to the link, or
 * moves to another page with the offer.
 */
package com.teldatec.cdn.activity.norplus.content;

import com.flurry.android.FlurryAgent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.ImageLoader;
import com.teldatec.cdn.activity.bean.LoadImageState;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.norplus.bean.Offre;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.utils.DownloadImageTaskListener;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NorplusOffreDetailContent extends AContent implements View.OnClickListener, DownloadImageTaskListener {
	View mViewMainContentNorplus;

	private Button  profiterButton;
	private ImageButton  retourButton;
	private TextView title;
	private TextView detail;
	private TextView promo;
	private ImageView imageOffre;
	
	private WebView webViewDetail;
	
	private Offre offre;

	private ImageLoader imageLoader;
	private ScrollView scrollViewDetail;

	private void getStringWebView(int fontSize, WebView wv, boolean gras, boolean texteCentre, String html) {
		// The markers stand for angle brackets so the stored text can carry tags, e.g.
		// "_1_b_2_x_1_/b_2_" becomes "<b>x</b>". Neither pattern holds a regex metacharacter, so
		// replaceAll matches them literally.
		html = html.replaceAll("_1_", "<");
		html = html.replaceAll("_2_", ">");

		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<style>");
		sb.append("@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}");
		sb.append("</style>");

		sb.append("<body style=\"margin:0px; padding:0px; ");
		if (!gras) {sb.append("font-family: 'SuperFonte', Verdana, sans-serif;");} else {sb.append("font-family: 'SuperFonteBold', Verdana, sans-serif;");}
		sb.append(" font-size:").append(fontSize).append("px;\">");
		
		sb.append("<p align='");
		if (texteCentre) {
			sb.append("center");
		} else {
			sb.append("justify");
		}
		sb.append("'>").append(html).append("</p>");
		sb.append("</body></html>");
		html = sb.toString();

		// Only on API level 19 is the layout height set to WRAP_CONTENT before the page loads.
		if (Build.VERSION.SDK_INT == 19) {
			ViewGroup.LayoutParams params = wv.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			wv.setLayoutParams(params);
		}
		wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}
	
	/**
	 * Needs mViewMainContentNorplus to be inflated and offre to be read already, which is the
	 * order onCreateView uses.
	 */
	private void initFields() {
		profiterButton = (Button) mViewMainContentNorplus.findViewById(R.id.btn_profitez);
		retourButton = (ImageButton) mViewMainContentNorplus.findViewById(R.id.btn_retour);
		
		title = (TextView) mViewMainContentNorplus.findViewById(R.id.txt_title_offre);
		detail = (TextView) mViewMainContentNorplus.findViewById(R.id.txt_detail);
		promo = (TextView) mViewMainContentNorplus.findViewById(R.id.txt_promo);
		
		imageOffre = (ImageView) mViewMainContentNorplus.findViewById(R.id.img_fiche);
		
		webViewDetail = (WebView) mViewMainContentNorplus.findViewById(R.id.web_detail);
		// Both listeners return true, so they consume every touch and the description and scroll
		// view ignore user gestures.
		webViewDetail.setOnTouchListener(new View.OnTouchListener() {@Override public boolean onTouch(View view, MotionEvent motionEvent) {return true;}});

		scrollViewDetail = (ScrollView) mViewMainContentNorplus.findViewById(R.id.scrollViewDetail);
		scrollViewDetail.setOnTouchListener(new View.OnTouchListener() {@Override public boolean onTouch(View view, MotionEvent motionEvent) {return true;}});

		imageLoader = new ImageLoader();
		
		// With no offer, the views keep their layout defaults and no image is requested, but the
		// click listeners below are still set.
		if (offre != null) {
			title.setText(offre.getTitre());
			promo.setText(offre.getTextePromotion());
			getStringWebView(14, webViewDetail, false, false, offre.getTexteDescriptif());
			// Passing this as listener lets the loader call onDownloadImageFinish later. The
			// bitmap is shown and the spinner hidden only when the state is neither 0 nor 2 and a
			// bitmap exists.
			LoadImageState loadImageState = imageLoader.loadImgWithName(offre.getImageFiche(), this);
			if (loadImageState != null) {
				if (loadImageState.getState() != 0 && loadImageState.getState() != 2 && loadImageState.getImage() != null) {
					mViewMainContentNorplus.findViewById(R.id.progress_img).setVisibility(View.GONE);
					imageOffre.setImageBitmap(loadImageState.getImage());
				}
			}
		}
		
		retourButton.setOnClickListener(this);
		profiterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Compares object identity to tell which of the two buttons was clicked.
		if (view == retourButton) {
			MainActivity.currentContext.removeHistoryToHome(); 
			goToPage(403);
		} else if (view == profiterButton) {
			FlurryAgent.logEvent(getActivity().getString(R.string.flurry_club_norplus_profiter_offre));
			
			// Non-clients get an alert with only an OK button, which drops one back-stack entry
			// and navigates to page 412.
			if (ProfilSingletonV2.getInstance().isNorplusClient()) {
				// A String switch: "LIEN" opens the link as it is, "COMMANDE" first fetches a
				// token, and any other mode removes this page from the back stack and navigates
				// with the offer in a bundle.
				switch (offre.getModeCommande()) {
				case "LIEN":
					AlertDialog.Builder alertRedirection = new AlertDialog.Builder(getActivity())
					.setMessage(getActivity().getResources().getString(R.string.attention_redirection))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = offre.getLien();
							Intent i = new Intent(Intent.ACTION_VIEW);
							if ((!url.startsWith("http://"))  && (!url.startsWith("https://"))) {
								url = "http://" + url;
							}
							i.setData(Uri.parse(url));
							startActivity(i);																						
							dialog.dismiss();
						}
					}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertRedirection.show();
					break;
				case "COMMANDE":
					AlertDialog.Builder alertRedirectionSSO = new AlertDialog.Builder(getActivity())
					.setMessage(getActivity().getResources().getString(R.string.attention_redirection))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// doInBackground runs off the UI thread; this anonymous override of
							// onPostExecute runs on the UI thread, so it can build the URL and
							// start the browser.
							ObtenirTokenAsyncTask task = new ObtenirTokenAsyncTask() {
								@Override
								protected void onPostExecute(String s) {
									// With a null or empty token no browser opens, but the dialog
									// is still dismissed.
									if (s != null && s.length() > 0) {
										String url = offre.getLien();
										Intent i = new Intent(Intent.ACTION_VIEW);
										if ((!url.startsWith("http://")) && (!url.startsWith("https://"))) {
											url = "http://" + url;
										}
										// The token goes in as the "jeton" query parameter, e.g.
										// ".../p" becomes ".../p?jeton=abc" and ".../p?a=1"
										// becomes ".../p?a=1&jeton=abc".
										if (!url.contains("?")) {
											url += "?jeton=" + s;
										} else {
											url += "&jeton=" + s;
										}
										i.setData(Uri.parse(url));
										startActivity(i);										
									}
									dialog.dismiss();
									super.onPostExecute(s);
								}
							};
							task.execute();
						}
					}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertRedirectionSSO.show();
					break;
				default:
					MainActivity.currentContext.removeFromBackStack();
					Bundle bundle = new Bundle();
					bundle.putSerializable("offre", offre);
					goToPage(421, bundle);
					break;
				}				

			} else {
				AlertDialog.Builder alertEligibilite = new AlertDialog.Builder(getActivity())
				.setMessage(getActivity().getResources().getString(R.string.attention_norplus))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.currentContext.removeFromBackStack(1);
						goToPage(412);
					}
				});
				alertEligibilite.show();
			}

		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The argument must be read before initFields, which fills the views from offre.
		mViewMainContentNorplus = inflate(inflater, container, R.layout.norplus_offre_detail_content);
		hideBackground();

		Bundle b = getArguments();
		if (b != null) {
			offre = (Offre) b.getSerializable("offre");
		}

		initFields();
		
		FontUtils.applyCustomFont(mViewMainContentNorplus, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		return mViewMainContentNorplus;
	}
	
	/**
	 * An inner, non-static class, so doInBackground can call the fragment's getContext. It returns
	 * the token string or null.
	 */
	class ObtenirTokenAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String jeton = null;
			HttpURLConnection connexion = null;
			try {
				URL urlToken = new URL(InitParamsSingleton.getInstance().getUrlTokenNorplus(getContext()));
				TeldatecLog.i("Norplus", "url token : " + urlToken);
				connexion = (HttpURLConnection) urlToken.openConnection();

				// setDoOutput(true) makes HttpURLConnection send a POST. Its form-style body
				// carries the member number as idAdherent.
				connexion.setDoOutput(true);
				OutputStream out = new BufferedOutputStream(connexion.getOutputStream());
				String po = "idAdherent=" + ProfilSingletonV2.getInstance().getRsaNumber();
				out.write(po.getBytes());
				out.flush();
				out.close();

				// Only a 200 response is parsed; any other status leaves jeton null.
				if (connexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// lecture du json de result
					InputStream in = connexion.getInputStream();

					JSONParser parser = new JSONParser();
					Object obj = parser.parse(in);
					if (obj instanceof JSONObject) {
						JSONObject jsonObj = (JSONObject) obj;
						// A token is taken only when the key is present and its value is a String,
						// so a missing or numeric "jeton" gives null.
						if (jsonObj.containsKey("jeton") && (jsonObj.get("jeton") instanceof String)) {
							jeton = (String) jsonObj.get("jeton");
						}
					}
				}
			} catch (Exception e) {
				// Any failure (bad URL, I/O, parse error) is logged and the method returns null,
				// which onPostExecute treats as no token.
				TeldatecLog.w(e);
			} finally {
				// The finally block disconnects on both the success and failure paths.
				if (connexion != null) {
					connexion.disconnect();
				}
			}
			return jeton;
		}
	}
	
	@Override
	public void onDownloadImageFinish() {
		// Called by the loader when a download ends. It repeats the lookup and display check from
		// initFields, so the image appears if it is now available.
		LoadImageState loadImageState = imageLoader.loadImgWithName(offre.getImageFiche(), this);
		if (loadImageState != null) {
			if (loadImageState.getState() != 0 && loadImageState.getState() != 2 && loadImageState.getImage() != null) {
				mViewMainContentNorplus.findViewById(R.id.progress_img).setVisibility(View.GONE);
				imageOffre.setImageBitmap(loadImageState.getImage());
			}
		}
	}
}
