/*
 * Shows the detail screen for one offer. onCreateView inflates the layout and reads the "offre"
 * and "fromFav" arguments. initFields then binds the views, fills the texts, renders the detail
 * HTML in a WebView, requests the image and sets the favourite icon. Favourites live as one
 * serialized ArrayList of Offre in the private file save_offers.bin; saveTheOffer and removeOffer
 * each read it through loadListOffre, change it, rewrite it whole and keep isSaved and the button
 * icon in step. onClick handles back, favourite and copy, and MyWebViewClient asks for
 * confirmation before any link in the detail text opens outside the app.
 */
package com.teldatec.cdn.activity.norplus.content;

import com.flurry.android.FlurryAgent;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.ImageLoader;
import com.teldatec.cdn.activity.bean.LoadImageState;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.norplus.bean.Offre;
import com.teldatec.cdn.activity.utils.DownloadImageTaskListener;
import com.teldatec.utils.Screen;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class NorplusOffreProfiterContent extends AContent implements View.OnClickListener, DownloadImageTaskListener {

	private Offre offre;
	private TextView title;
	private TextView promo;
	private TextView detail;
	private ImageView imageOffre;
	private ImageButton favButton;
	private ImageButton copyButton;
	private WebView webViewImg;
	private WebView webViewDetail;
	private ImageButton retourButton;
	private SharedPreferences mPreferences;
	/**
	 * Tracks whether the current offer is in the saved list; the favourite button reads it to
	 * choose between adding and removing.
	 */
	private boolean isSaved = false;
	/**
	 * True when the screen was opened from the favourites list. The offer is then treated as saved
	 * without reading the file, and back leads to page 402 instead of 403.
	 */
	private boolean fromFav = false;
	private ScrollView scrollViewViewImg;
	private ScrollView scrollViewDetail;
	private ArrayList<Offre> offresFav;
	private ImageLoader imageLoader;
	private LoadImageState img;
	View mViewMainContentNorplus;
	boolean firstLike = false;
	
	/**
	 * Preferences file that holds the flag for never showing the first-favourite dialog again.
	 */
	final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Always returns a 310x120 dp bitmap whatever the source size, with the source stretched into
	 * a rectangle inset 5 px on each side. A null source gives a plain white rounded card. Every
	 * variant gets a 1 dp grey outline. Needs MainActivity.currentContext to be set.
	 */
	public static synchronized Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int w=Screen.dpToPx(310, MainActivity.currentContext.getActivity());
		int h=Screen.dpToPx(120, MainActivity.currentContext.getActivity());
		Bitmap output = Bitmap.createBitmap(
				w,
				h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = MainActivity.currentContext.getResources().getColor(R.color.gris);
		final Paint paint = new Paint();
		final Rect rect = new Rect(5,5, w-5, h-5);
		final RectF rectF = new RectF(rect);
		final float roundPx = Screen.dpToPx(8, MainActivity.currentContext.getActivity());

		paint.setAntiAlias(true);
		// Clears to transparent, so the area outside the rounded rectangle stays see-through.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Screen.dpToPx(1, MainActivity.currentContext.getActivity()));
		if(bitmap!=null){
			final Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// Order matters: the white rounded rectangle is drawn first, and SRC_IN keeps bitmap
			// pixels only where it already painted, which clips the corners.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, rect, paint);
		}else{
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
		}

		// A separate Paint keeps the border free of the SRC_IN transfer mode.
		Paint paintB = new Paint();

		paintB.setColor(color);
		paintB.setStrokeWidth(Screen.dpToPx(1, MainActivity.currentContext.getActivity()));
		paintB.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paintB);


		return output;
	}


	private void getStringWebView(int textSize, WebView webView, boolean isWebViewCode, boolean codeShowed, String mwebview) {
		// The text encodes HTML tag brackets as _1_ and _2_
		mwebview =  mwebview.replaceAll("_1_", "<").replaceAll("_2_", ">");
		StringBuilder htmlString = new StringBuilder();

		htmlString.append("<html>")
		.append("<style>")
		.append("@font-face {font-family: 'SuperFonteBold';"+ "src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}").append("@font-face {font-family: 'SuperFonte';"+ "src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}")
		.append("</style>");
		String style = "<body style=\"font-family: '" + (isWebViewCode ? "SuperFonteBold" : "SuperFonte") + "', Verdana, sans-serif; font-size:" + (textSize) + "px;\">";

		htmlString.append(style)
		.append("<p align='left'>")
		.append(mwebview)
		.append("</p>")
		.append("</body></html>");


		// Only on API level 19 is the WebView height reset to WRAP_CONTENT before loading.
		if(Build.VERSION.SDK_INT ==19) {
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			webView.setLayoutParams(params);
		}

		webView.loadDataWithBaseURL("file:///android_asset/", htmlString.toString(), "text/html", "utf-8", null);
	}


	private void initFields() {
		favButton				= (ImageButton) mViewMainContentNorplus.findViewById(R.id.btn_fav);
		copyButton				= (ImageButton) mViewMainContentNorplus.findViewById(R.id.btn_copy);
		retourButton			= (ImageButton) mViewMainContentNorplus.findViewById(R.id.btn_retour);	
		title					= (TextView) mViewMainContentNorplus.findViewById(R.id.txt_title_offre);
		promo					= (TextView) mViewMainContentNorplus.findViewById(R.id.txt_promo);
		imageOffre				= (ImageView) mViewMainContentNorplus.findViewById(R.id.img_fiche);
		webViewDetail			= (WebView) mViewMainContentNorplus.findViewById(R.id.web_detail);
		webViewImg				= (WebView) mViewMainContentNorplus.findViewById(R.id.web_code);
		// Only the detail WebView gets MyWebViewClient, so only its links go through the
		// confirmation dialog.
		webViewDetail.setWebViewClient(new MyWebViewClient());


		webViewImg.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		imageLoader = new ImageLoader();
		if(offre != null){
			title.setText(offre.getTitre());
			promo.setText(offre.getTextePromotion());
			getStringWebView(14,webViewDetail , false, false, offre.getTexteDetail());
			// The bitmap is put on screen later, in onDownloadImageFinish, which this object
			// receives as the download listener.
			img = imageLoader.loadImgWithName(offre.getImageFiche(), this);
			// Only offers whose order mode is "COUPON" show the second WebView, loaded with the
			// offer link; all other modes hide it.
			if("COUPON".equals(offre.getModeCommande()))
				webViewImg.loadUrl(offre.getLien());
			else
				webViewImg.setVisibility(View.GONE);
		}


		// Coming from favourites, the saved state is assumed and the file is not read.
		if(fromFav){
			isSaved = true;
			favButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_norplus_retirer_favoris));
		}else{
			// Otherwise the saved list is scanned, and the first entry with the same id marks this
			// offer as saved and switches the icon to "remove".
			offresFav = loadListOffre();
			if(offresFav != null)
				for (int i=0; i<offresFav.size(); i++) {
					if(offresFav.get(i).getId() == offre.getId()){
						isSaved = true;
						favButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_norplus_retirer_favoris));
						break;
					}
				}
		}

		retourButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
	}


	/**
	 * Removes only the first entry with a matching id and rewrites the whole list. With no file,
	 * an empty list is written. If writing fails, isSaved and the icon stay unchanged.
	 */
	private void removeOffer() {
		ArrayList<Offre> offerList = new ArrayList<Offre>();
		try {
			// Only read the saved list if the file exists
			getActivity().openFileInput("save_offers.bin");
			offerList = loadListOffre();
		} catch (FileNotFoundException e1) {
			TeldatecLog.w(e1);
		}
		for (int i = 0; i < offerList.size(); i++) {
			if(offerList.get(i).getId() == offre.getId()){
				offerList.remove(i);
				break;
			}
		}

		try { 
			ObjectOutputStream oos = new ObjectOutputStream(getActivity().openFileOutput("save_offers.bin", Context.MODE_PRIVATE));
			oos.writeObject(offerList);
			oos.flush(); 
			oos.close(); 
			isSaved = false;
			favButton.setImageResource(R.drawable.picto_norplus_ajouter_favoris);
		} catch (Exception e) {
			TeldatecLog.i("Serialization Save Error : ",e.getMessage()); 
			TeldatecLog.w(e);
		} 
	}

	/**
	 * Appends without checking for duplicates, so it relies on isSaved to stop the same offer from
	 * being added twice. isSaved and the icon change only after a successful write.
	 */
	private void saveTheOffer() {

		ArrayList<Offre> offerList = new ArrayList<Offre>();
		try {
			// Only read the saved list if the file exists
			getActivity().openFileInput("save_offers.bin");
			offerList = loadListOffre();
		} catch (FileNotFoundException e1) {
			TeldatecLog.w(e1);
		}

		offerList.add(offre);

		try { 
			ObjectOutputStream oos = new ObjectOutputStream(getActivity().openFileOutput("save_offers.bin", Context.MODE_PRIVATE));
			oos.writeObject(offerList); 
			oos.flush(); 
			oos.close(); 
			// After each successful add, the hint dialog appears unless the user earlier chose "Ne
			// plus afficher", which stores the flag in mPreferences.
			if(!mPreferences.getBoolean("addfavnorplusdonotshowanymore", false))
				new AlertDialog.Builder(getActivity())
			.setMessage(getActivity().getResources().getString(R.string.first_like))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("Ne plus afficher", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mPreferences.edit().putBoolean("addfavnorplusdonotshowanymore", true).commit();

				}
			}).show();
			isSaved = true;
			favButton.setImageResource(R.drawable.picto_norplus_retirer_favoris);
		} catch (Exception e) { 
			TeldatecLog.i("Serialization Save Error : ",e.getMessage()); 
			TeldatecLog.w(e);
		} 

	}

	/**
	 * Any failure to open, read or cast the file is logged and yields the empty list created here.
	 * A missing file therefore gives an empty list rather than null.
	 */
	public ArrayList<Offre> loadListOffre() {
		ArrayList<Offre> offerList = new ArrayList<Offre>();
		try { 
			FileInputStream inFile = getActivity().openFileInput("save_offers.bin");
			ObjectInputStream ois = new ObjectInputStream(inFile); 
			offerList = (ArrayList<Offre>) ois.readObject();
		} catch (Exception e) { 
			TeldatecLog.i("Serialization Read Error : ",e.getMessage()); 
			TeldatecLog.w(e);
		} 

		return offerList;
	}

	/**
	 * Back opens page 403 after removing from the back stack, or page 402 after clearing history
	 * to home when opened from favourites; the offer goes along in both cases. The analytics event
	 * is logged only when adding a favourite. Copy puts the offer code on the clipboard and shows
	 * a toast at the bottom.
	 */
	@Override
	public void onClick(View view) {
		if(view == retourButton){
			if(!fromFav){
				MainActivity.currentContext.removeFromBackStack();			
				Bundle b = new Bundle();
				b.putSerializable("offre", offre);
				goToPage(403, b);
			}else{
				MainActivity.currentContext.removeHistoryToHome();
				Bundle b = new Bundle();
				b.putSerializable("offre", offre);
				goToPage(402, b);
			}
		}else if(view == favButton){
			if(!isSaved){
				FlurryAgent.logEvent(this.getActivity().getString(R.string.flurry_club_norplus_ajouter_aux_favoris));
				saveTheOffer();
			}else
				removeOffer();
		}else if(view == copyButton){
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("simple text",offre.getTextCode());
			clipboard.setPrimaryClip(clip);
			Toast toast = Toast.makeText(getActivity(), R.string.norplus_copy_code, Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM, 0,0);
			toast.show();
		}
	}


	/**
	 * The arguments must be read before initFields, because initFields uses offre and fromFav. The
	 * custom font is applied after the views are filled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewMainContentNorplus		= inflate(inflater, container, R.layout.norplus_offre_profiter_content);
		hideBackground();
		mPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Bundle args = getArguments();
		if(args != null)
		{
			offre = (Offre) args.getSerializable("offre");
			fromFav = args.getBoolean("fromFav");
		}
		initFields();	
		FontUtils.applyCustomFont(mViewMainContentNorplus, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity())  );
		return mViewMainContentNorplus;

	}

	/**
	 * Asks the loader again for the same image name. State 0 or a null image counts as not ready,
	 * so the spinner stays and nothing is shown. The local img hides the field of the same name.
	 */
	@Override
	public void onDownloadImageFinish() {
		LoadImageState img = imageLoader.loadImgWithName(offre.getImageFiche(), this);
		if(img!=null && img.getState()!=0 &&img.getImage()!=null){
			mViewMainContentNorplus.findViewById(R.id.progress_img).setVisibility(View.GONE);
			imageOffre.setImageBitmap(img.getImage());
		}
	}
	/**
	 * Passes the tapped URL from shouldOverrideUrlLoading to the dialog's OK handler. A second tap
	 * before OK overwrites it.
	 */
	private String urlIntent;
	private class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			urlIntent = url;

			new AlertDialog.Builder(getActivity())
			.setMessage(getActivity().getResources().getString(R.string.attention_redirection))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					TeldatecLog.i("CDN",urlIntent);
					urlIntent=urlIntent.replace("\"", "");
					if(!urlIntent.startsWith("http://")&&!urlIntent.startsWith("https://"))
						urlIntent="http://"+urlIntent;	
					i.setData(Uri.parse(urlIntent));
					startActivity(i);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

			return true;
		}
	}
}
