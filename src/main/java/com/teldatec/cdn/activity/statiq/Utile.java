/*
 * Static helpers for an Android plugin: date arithmetic and French-labelled date formatting,
 * bitmap decoding with downsampling, typed reads from json-simple objects with defaults, French
 * phone formatting, reading and writing files, and opening Base64-encoded PDFs. There is no
 * instance state; many methods reach the application through BasePlugin's plugin context, directly
 * or via getCtx, so that context must be set up before they run. Most methods log failures through
 * the app logger and return a fallback (null, empty string, 0, false or an empty array) instead of
 * throwing. base64ToBitmap and decodeUriToBitmap are the exceptions and pass their I/O errors to
 * the caller.
 */
package com.teldatec.cdn.activity.statiq;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.utils.Screen;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.AndroidNougatUtil;

import org.json.simple.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.iharder.Base64;

public class Utile {
	/**
	 * Sunday comes first so that Calendar.DAY_OF_WEEK minus 1 indexes the array directly, as
	 * formatDate does.
	 */
	public final static String[] JOURS_SEMAINE = new String[] { "Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi"  };
	/**
	 * Indexed from 0 for January, the same numbering as Calendar.MONTH.
	 */
	public final static String[] MOIS_ANNEE = new String[] { "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre" };

	public static final String DEFAULT_FILENAME = "CDN";
	private static String[] READ_WRITE_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	
	public static Date addDayOfDate(Date date, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// A negative day count moves backwards, and Calendar carries the change across month and
		// year ends.
		cal.add(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}
	
	public static Date addHourOfDate(Date date, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding to HOUR carries into the date as well, so adding 5 hours to 22:00 gives 03:00 on
		// the next day.
		cal.add(Calendar.HOUR, hour);
		return cal.getTime();
	}
	
	public static Bitmap base64ToBitmap(byte[] model) throws IOException {
        // The input bytes are Base64 text, not image bytes; they are decoded first and then handed
        // to the bitmap decoder.
        byte[] decodedString = Base64.decode(model);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}

	public static Drawable byteToDrawable(byte[] data) {
		Drawable drawable = null;
		// Null data or any exception while building the drawable is logged, and the method then
		// returns null.
		try { drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length)).mutate(); } catch (Exception ex) { TeldatecLog.w(ex); }
		return drawable;
	}
	
	/**
	 * Works on options already filled by a bounds-only decode, and picks the smaller of the two
	 * ratios so the result stays at least as large as requested on one side. Example: 4000x3000
	 * with a 1000x1000 request gives heightRatio 3 and widthRatio 4, so the method returns 3.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to the requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize = heightRatio<widthRatio?heightRatio:widthRatio;

	    }
	    return inSampleSize;
	}

	public static boolean checkConnection() {	
		ConnectivityManager cm = (ConnectivityManager) BasePlugin.getPluginContext().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reports no connection when there is no active network or when the background data
		// setting is off.
		if (info == null || !cm.getBackgroundDataSetting()) { return false; }
		return info.isConnectedOrConnecting();
	}

	public static Date createDate(int jour, int mois, int annee) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, annee);
		// mois is 1-based, as people write it; 3 becomes Calendar index 2.
		cal.set(Calendar.MONTH, mois - 1);
		cal.set(Calendar.DAY_OF_MONTH, jour);
		// Setting AM together with HOUR 0 and zeroing the smaller fields gives midnight at the
		// start of the day, in the default time zone.
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
		return decodeSampledBitmapFromResourceFunc(filePath, reqWidth, reqHeight);
	}
	
	public static Bitmap decodeSampledBitmapFromResource(byte[] model, int reqWidth, int reqHeight) {
	    return decodeSampledBitmapFromResourceFunc(model, reqWidth, reqHeight);
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions into options, and the second
	 * decodes the pixels at the sample size worked out from them. A model that is neither a String
	 * path nor a byte array is never decoded and the method returns null.
	 */
	public static Bitmap decodeSampledBitmapFromResourceFunc(Object model, int reqWidth, int reqHeight) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    options.inJustDecodeBounds = true;
	    if (model instanceof String) BitmapFactory.decodeFile((String) model, options);
	    else if (model instanceof byte[]) BitmapFactory.decodeByteArray((byte[])model, 0, ((byte[])model).length, options);

	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    // This flag must be cleared before the second pass, or that pass would return no bitmap.
	    options.inJustDecodeBounds = false;

	    if (model instanceof String) return BitmapFactory.decodeFile((String) model, options);
	    else if (model instanceof byte[]) return BitmapFactory.decodeByteArray((byte[])model, 0, ((byte[])model).length, options);
	    return null;
	}

    /**
     * Halves the size while both halved sides stay at or above requiredSize, then decodes at that
     * power-of-two scale. Example: 4000x3000 with requiredSize 500 passes twice (scale 4); the
     * third check stops because 3000/4/2 = 375 is below 500, so the result is about 1000x750.
     */
    public static Bitmap decodeUriToBitmap(Context context, Uri imageUri, int requiredSize) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The content stream is opened twice because the bounds pass consumes the first one.
        InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.decodeStream(boundsStream, null, o);
        closeQuietly(boundsStream);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, o2);
        closeQuietly(imageStream);
        return bitmap;
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try { in.close(); } catch (IOException e) { TeldatecLog.w(e); }
    }
 
	/**
	 * Converts with the current screen density; at a density of 2.0, 16 dp gives 32.0 px.
	 */
	public static float dpToPx(int dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getCtx().getResources().getDisplayMetrics());
	}
	
	public static int dpToPxI(int dp)
	{
		// The cast truncates, so 5 dp at a density of 1.5 gives 7 rather than 7.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getCtx().getResources().getDisplayMetrics());
	}
	
	public static byte[] drawableToByte(Drawable drawable) {
		// Only BitmapDrawable is handled; the cast throws for other drawable types.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 100 keeps the most detail but keeps no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
	
	public static String encapsulateCSVField(Object model) { return encapsulateCSVField(model, (String)model); }
	public static String encapsulateCSVField(Object model, String param) {
		// A null model yields only the ";" separator; otherwise the value is wrapped in double
		// quotes and followed by ";", so "abc" becomes "\"abc\";".
		return (model == null) ? ";" : ("\"" + param + "\";");
	}
	
	public static String extractParamFromUrl(String url, String key) {
		// The key is used as part of a regular expression, and the value runs to the next '&' or
		// to the end. For "a?x=1&y=2" and key "y" the result is "2", and when there is no match it
		// is "".
		Pattern pattern = Pattern.compile(key + "=([^&]*)");
		Matcher matcher = pattern.matcher(url);
		String val = "";
		if (matcher.find()) val = "" + matcher.group(1);
		return val;
	}

	public static boolean fileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	@SuppressLint("DefaultLocale")
	public static String firstLettreToMaj(String chaine){
	        String fin = "";
	        try {
	            // Lowercases everything, then capitalises the first letter of each space-separated
	            // word, so "jean PIERRE" becomes "Jean Pierre". Empty pieces from repeated spaces
	            // are skipped, and a null input is caught and returned unchanged.
	            String[] tab = chaine.toLowerCase().split(" ");
	            int j;
	            for(j=0; j<tab.length; j++){
	                 if(tab[j] != null && tab[j].length() > 0){
	                     char[] tabchar = tab[j].toCharArray();
	                     tabchar[0] = Character.toUpperCase(tabchar[0]);
	                     fin += new String(tabchar);
	                     if(j < tab.length - 1){ fin += " ";}
	                 }
	            }
	        } catch (Exception ex) { TeldatecLog.w(ex); return chaine; }
	        return fin;
	 }

	public static String formatDate(Date date) {
		String toRet = "";
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Uses the first three letters of the French day name, then a zero-padded day/month
			// and a 24-hour time, for example "Lun 05/03, 09:07". A null date returns "".
			String jour_sem = JOURS_SEMAINE[cal.get(Calendar.DAY_OF_WEEK) - 1];
			jour_sem = jour_sem.substring(0, 3);
			int jourMois = cal.get(Calendar.DAY_OF_MONTH);
			int mois = cal.get(Calendar.MONTH) + 1;
			toRet = jour_sem + " " 
					+ ((jourMois < 10) ? "0":"") + jourMois + "/" + ((mois < 10) ? "0":"") + mois + ", "
					+ ((cal.get(Calendar.HOUR_OF_DAY) < 10) ? "0":"") + cal.get(Calendar.HOUR_OF_DAY) + ":" 
					+ ((cal.get(Calendar.MINUTE) < 10) ? "0":"") + cal.get(Calendar.MINUTE);
		}
		return toRet;
	}

	public static AnimationSet getAnimationCacher()  {
		// The shared interpolator set on the AnimationSet (true) applies to the 400 ms fade to
		// transparent.
		AnimationSet set = new AnimationSet(true);
		Animation animation = null;  
		set.setInterpolator(new AccelerateInterpolator());
		animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(400L);
		animation.setStartOffset(0L);
		set.addAnimation(animation);
		return set;
	}
	
	public static AnimationSet getAnimationMontrer()  {
		// Same as getAnimationCacher but fades from transparent to fully opaque.
		AnimationSet set = new AnimationSet(true);
		Animation animation = null;  
		set.setInterpolator(new AccelerateInterpolator());
		animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(400L);
		animation.setStartOffset(0L);
		set.addAnimation(animation);
		return set;
	}
	
	/**
	 * Returns the text from "<body" through the end of the last "</body>". A missing opening tag
	 * clamps the start to 0, and a missing closing tag clamps the end to 0; when the start is not
	 * before the end, the error is logged and the whole input is returned.
	 */
	public static String getBody(String html) {
		int posIn,  posOut;
		posIn = html.indexOf("<body" );
		if (posIn <= 0) posIn = 0;
		if (posIn >= html.length()) posIn = html.length();
		posOut = html.lastIndexOf("</body>" );
		if (posOut <= 0) posOut = 0;
		// Keeps the end index far enough from the string's end for the closing tag to fit when its
		// length is added back below.
		if (posOut >= html.length()) posOut = html.length() - "</body>".length();
		
		if (posIn < posOut) {
			return html.substring(posIn, posOut + "</body>".length());
		} else {
			TeldatecLog.e("UTILE", "ERROR GETTING BODY FOR MENTIONS");
		}		
		return html;
	}
	
	public static Context getCtx() {
		// Returns the application context taken from the plugin context; dpToPx, isHD and the file
		// helpers depend on it.
		return BasePlugin.getPluginContext().getApplication().getApplicationContext();
	}
	
	public static double getDouble(JSONObject map, String key) {
		return getDouble(map, key, 0);
	}
	
	public static double getDouble(JSONObject map, String key, double defaultValue) {
		// The value must already be a Double; an Integer or Long under the key gives the default.
		if (map != null && key != null && map.containsKey(key) && map.get(key) instanceof Double) return (Double) map.get(key);
		return defaultValue;
	}
	
	public static int getInt(JSONObject map, String key) {
		return getInt(map, key, 0);
	}
	
	public static int getInt(JSONObject map, String key, int defaultValue) {
		// Only Integer values match, so a number stored as a Long gives the default; getJsonLong
		// accepts both.
		if (map != null && key != null && map.containsKey(key) && map.get(key) instanceof Integer) return (Integer) map.get(key);
		return defaultValue;
	}	 
	
	public static String getString(JSONObject map, String key) {
		return getString(map, key, null);
	}
	
	public static String getString(JSONObject map, String key, String defaultValue) {
		// A missing key, a null map or key, or a non-string value all give the default, which is
		// null in the two-argument form.
		if (map != null && key != null && map.containsKey(key) && map.get(key) instanceof String) return (String) map.get(key);
		return defaultValue;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getJsonDate(String key, Date defaultValue, String dateFormat, JSONObject map) {
		try {
			// dateFormat is a SimpleDateFormat pattern and uses the default locale. A missing or
			// non-string value gives the default, and so does text that fails to parse.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			String _tmp = (map.containsKey(key) && (map.get(key) instanceof String)) ? (String) map.get(key) : null;
			return (_tmp != null) ? sdf.parse(_tmp) : defaultValue;
		} catch (ParseException ex) {}
		return defaultValue;
	}

	public static Long getJsonLong(String key, Long defaultValue, JSONObject map) {
		// Integer and Long values count; any other type returns defaultValue.
		return map.containsKey(key) && (map.get(key) instanceof  Integer || map.get(key) instanceof Long) ? Long.valueOf(((Number) map.get(key)).longValue()) : defaultValue;
	}

	public static String getJsonString(String key, String defaultValue, JSONObject map) {
		// Any value that is not a String, including a number, falls back to defaultValue.
		return (map.containsKey(key) && (map.get(key) instanceof String)) ? (String) map.get(key) : defaultValue;
	}

	public static String getFormattedPhone(String phone) {
		return getFormattedPhone(phone, true);
	}
	
	/**
	 * Example for "0612345678": the international form is "+33 6 12 34 56 78" and the local form
	 * is "06 12 34 56 78". Numbers starting with "08" come back as the trimmed input, and so do
	 * inputs too short for the splits, because the index error is caught.
	 */
	public static String getFormattedPhone(String phone, boolean international) {
		try {
			
			phone = phone.trim(); 
			String phoneReturn = phone.replace(" ", "");
			phoneReturn = phoneReturn.replace(".", "");
			phoneReturn = phoneReturn.replace("-", "");
			
			if (international) {
				// In international mode, a number that does not start with 0 is returned trimmed
				// but otherwise unchanged.
				if (phoneReturn.startsWith("0") && !phoneReturn.startsWith("08")) {
					// The loop below expects the 13 characters produced from a 10-digit number; it
					// inserts spaces at 11, 9, 7 and 5, from the right so earlier indexes stay
					// valid.
					phoneReturn = "+33 " + phoneReturn.substring(1);
					// Insert a space every two digits, from the end towards the prefix
					for (int i = 11; i > 3;i-=2) { phoneReturn = phoneReturn.substring(0, i) + " " + phoneReturn.substring(i); }
					return phoneReturn;
				} else {
					return phone;
				}
			}
			
			if (!phoneReturn.startsWith("08")) {
				// Spaces are inserted at 8, 6, 4 and 2 on the 10-digit string, again from the
				// right, which yields pairs of digits.
				for (int i = 8; i > 1;i-=2) { phoneReturn = phoneReturn.substring(0, i) + " " + phoneReturn.substring(i); }
				return phoneReturn;
			}
		} catch (Exception ex) {
			TeldatecLog.w(ex);
		}
		return phone;		
	}
	
	public static String getHtml(String _html) {
		int posIn,  posOut;
		posIn = _html.indexOf("<html" );
		if (posIn <= 0) posIn = 0;
		if (posIn >= _html.length()) posIn = _html.length();
		posOut = _html.lastIndexOf("</html>" );
		if (posOut <= 0) posOut = 0;
		// 7 is the length of "</html>"; the extraction and fallback rules are the same as in
		// getBody.
		if (posOut >= _html.length()) posOut = _html.length() - 7;
		
		if (posIn < posOut) {
			return _html.substring(posIn, posOut + 7);
		} else {
			TeldatecLog.e("UTILE", "ERROR GETTING BODY FOR MENTIONS");
		}		
		return _html;
	}
	
	public static int getJourSemaine(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar's Sunday=1..Saturday=7 is shifted so that Monday=0 and Sunday=6. For example,
		// Sunday gives (1+5)%7 = 6.
		return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}
	

	
	/**
	 * Adds each view's left offset within its parent while climbing the parents until the parent
	 * is the root view, which gives the x position relative to the root.
	 */
	public static int getViewX(View view) {
		if (view.getParent() == view.getRootView()) return view.getLeft();
		return view.getLeft() + getViewX((View) view.getParent());
	}
	
	/**
	 * Unlike getViewX, a LinearLayout parent contributes the summed heights of the earlier
	 * siblings that are not GONE, not the view's own top; this assumes the children are stacked
	 * vertically. Climbing stops at a RelativeLayout parent and returns the sum so far, and a view
	 * whose parent is the root adds its own top.
	 */
	public static int getViewY(View view) {
		if (view.getParent() == view.getRootView()) return view.getTop();
		
		int v = 0;
		View p = (View) view.getParent();
		if (p instanceof LinearLayout) {
			LinearLayout l = (LinearLayout) p;
			for (int i = 0; i < l.getChildCount();i++) {
				View ev = l.getChildAt(i);
				if (view == ev) break;
				if (ev.getVisibility() != View.GONE) v += ev.getHeight();
			}
		}
		
		if (p instanceof RelativeLayout) return v;
		return v + getViewY(p);
	}

	public static boolean isHD() {
		// The threshold is applied to the width returned by Screen.getWidth for the application
		// context.
		return Screen.getWidth(getCtx()) > 320;
	}
	
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// Compares the year and the day of the year in the default time zone, so the times of day
		// are ignored.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isTablet(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		// Physical sizes in inches come from pixels divided by dpi. Example: 1920 / 320 = 6 and
		// 1200 / 320 = 3.75, which gives a diagonal of about 7.08, at or above 6.8, so it counts
		// as a tablet.
		float x = dm.heightPixels/dm.xdpi;
		float y = dm.widthPixels/dm.ydpi;
		return (float) Math.sqrt(x * x + y * y) >= 6.8F;
	}
	
	public static boolean isXHD() {
		return Screen.getWidth(getCtx()) > 640;
	}
	
	/**
	 * To check if a location permission is granted, requesting the given permissions otherwise.
	 * @return false if no location permission is granted and permissions were requested, true otherwise
	 */
	public static boolean locationPermissionsOk(Context ctxt, String[] locationPermissions) {
		// Fine or coarse location alone is enough to return true. When neither is granted but
		// locationPermissions is null, nothing is requested and the method still returns true.
		if (ContextCompat.checkSelfPermission(ctxt, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(ctxt, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& locationPermissions != null) {
			BasePlugin.getPluginContext().getPermissionsSystem().checkBulkPermissions(locationPermissions);
			return false;
		}

		return true;
	}

	private static void openPdfFile(File targetFile, String encodedPdf) throws IOException {

		// A null or empty payload does nothing: no file is written and no viewer is started.
		if(!TextUtils.isEmpty(encodedPdf)) {

			Context applicationContext = BasePlugin.getPluginContext().getApplication();
			Base64.decodeToFile(encodedPdf, targetFile.getAbsolutePath());

			Intent viewIntent = AndroidNougatUtil.getProperFileActionViewIntent(applicationContext, targetFile, "application/pdf");
			// The activity is started from the application context rather than an activity, which
			// needs FLAG_ACTIVITY_NEW_TASK.
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				applicationContext.startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				// When no app handles the PDF view intent, a store search intent is started
				// instead; if that also fails, the exception reaches openPdfFromNativeUri, which
				// logs it.
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				applicationContext.startActivity(intent);
			}
		}
	}

	public static void openPdfFromNativeUri(String fileName, String encodedPdf) {
		try {
			Context applicationContext = BasePlugin.getPluginContext().getApplication();
			// A null or empty name falls back to DEFAULT_FILENAME.
			fileName = (fileName==null || fileName.length()==0)?DEFAULT_FILENAME:fileName;
			// The extension is the text after the last dot, and with no dot it is the whole name.
			// The check is case-sensitive, so "report" and "doc.PDF" both get ".pdf" appended.
			String typeFile = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			File targetFile = null;
			String mPath;
			if(typeFile!=null && typeFile.equals("pdf")) {
				mPath = applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + fileName.toString();
				targetFile = new File(mPath);
			} else {
				mPath = applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + fileName + ".pdf";
				targetFile = new File(mPath);
			}
			// The resolved target must stay inside the app's external documents folder; a name
			// such as "../x" throws here, which is logged, and nothing is written.
			if (!isInsideFolder(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), targetFile)) {
				throw new IOException("File is outside of the documents folder: " + fileName);
			}

			// Spaces are turned back into '+' so that a Base64 payload whose '+' characters
			// arrived as spaces still decodes.
			encodedPdf = encodedPdf != null ? encodedPdf.replace(" ", "+") : encodedPdf;
			openPdfFile(targetFile, encodedPdf);
		} catch (Exception e) {
			CdnLog.d(Utile.class.getSimpleName(), e.getMessage(), e);
		}
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the prefix test.
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling such as "Documents2" from matching the prefix
		// "Documents".
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public static String readAssetFile(String _file) {
		Context ctx = getCtx();
		InputStream input = null;
		ByteArrayOutputStream out = null;
		try {
			// Reads the asset fully in 16 KB chunks and converts it with the platform default
			// charset. If opening fails the method returns "", and a failure mid-read returns
			// whatever had already been read.
			input = ctx.getAssets().open(_file);	        
			int read;
			if (input != null) {
				out = new ByteArrayOutputStream();
				byte buff[] = new byte[0x4000]; // 16 Ko
				while ((read = input.read(buff, 0, buff.length)) != -1) out.write(buff, 0, read);
			}
		} catch (Exception ex) { 
			TeldatecLog.w(ex); 
		} finally { 
			try {
				if (out != null) out.flush(); if (input != null) input.close(); 
			} catch (IOException e) { TeldatecLog.w(e); } 
		} 
		
		if (out != null) {
			return out.toString();
		}
		return "";		
	}

	public static byte[] readByteFile(String fileName) {
		getCtx();
		InputStream input = null;
		ByteArrayOutputStream out = null;
		try {
			// The path is split so that directory parts go under "/android_asset/", with empty
			// parts from a leading slash skipped, and the last part is the file name.
			// "img/logo.png" gives /android_asset/img/logo.png and the name "logo.png".
			String file = "/android_asset/";
			File f = null;
			String name = "";
			String[] split = fileName.split("/");
			for (int k = 0; k < split.length;k++) {
				if (k == split.length - 1) {
					name = split[k];
				} else {
					if (split[k].length() > 0) file += split[k] + "/";
				}
			}			
			// Used as a fallback only when the file under the asset path does not exist, and is
			// looked up by the bare name only.
			File f2 = ImportExportData.getFileSystem(name);
			f = new File(file, name);
			
			if (f.exists()) {
				input = new FileInputStream(f);
			} else {
				if (f2.exists()) {
					input = new FileInputStream(f2);
				}
			}
			
			int read;
			if (input != null) {
				out = new ByteArrayOutputStream();
				byte buff[] = new byte[0x4000]; // 16 Ko
				while ((read = input.read(buff, 0, buff.length)) != -1) out.write(buff, 0, read);
			}
		} catch (Exception ex) { 
			TeldatecLog.w(ex); 
		} finally { 
			try {
				if (out != null) out.flush(); if (input != null) input.close(); 
			} catch (IOException e) { TeldatecLog.w(e); } 
		}
		
		if (out != null) {
			return out.toByteArray();
		}
		// Neither location found, or a failure before anything was read, gives an empty array
		// rather than null.
		return new byte[0];		
	}
	
	public static String readFile(String fileName) {
		// Decodes with the platform default charset, and a missing file gives "".
		return new String(readByteFile(fileName));
	}

    public static double stringToDouble(String _value) {
        double val = 0;
        String vl = "";
        for (int k = 0; k < _value.length();k++) {
            char ch = _value.charAt(k);
            // Only ASCII digits 0-9, the minus sign, commas and dots are kept. The comma replace
            // below turns "12,50" into 12.5. An input with no digits logs an error and returns 0.
            if ((ch>47 && ch<58) || ch == '-' || ch == ',' || ch == '.') vl += ch;
        }
        vl = vl.replace(",", ".");
        try {
            // Several dots or minus signs left by the filter make parsing fail, and the method
            // then returns 0.
            val = Double.parseDouble(vl);
        } catch (Exception ex) {
            TeldatecLog.e("Utile", "ERREUR : cast '" + vl + "' to number impossible");
        }
        return val;
    }

    public static String suppAccent(String s) {
        if (s == null) return null;

        // The two arrays are parallel, each with 53 entries: the character at index i is replaced
        // by the one at the same index in the other array. Characters absent from the table are
        // left as they are.
        char[] accentsSansAccents
            = {'À', 'Á', 'Â', 'Ã', 'Ä', 'Å',
                'à', 'á', 'â', 'ã', 'ä', 'å',
                'Ò', 'Ó', 'Ô', 'Õ', 'Ö', 'Ø',
                'ò', 'ó', 'ô', 'õ', 'ö', 'ø',
                'È', 'É', 'Ê', 'Ë',
                'è', 'é', 'ê', 'ë',
                'Ç', 'ç',
                'Ì', 'Í', 'Î', 'Ï',
                'ì', 'í', 'î', 'ï',
                'Ù', 'Ú', 'Û', 'Ü',
                'ù', 'ú', 'û', 'ü',
                'ÿ',
                'Ñ', 'ñ'};
        char[]  accentsAvecAccents
            = {'A', 'A', 'A', 'A', 'A', 'A',
                'a', 'a', 'a', 'a', 'a', 'a',
                'O', 'O', 'O', 'O', 'O', 'O',
                'o', 'o', 'o', 'o', 'o', 'o',
                'E', 'E', 'E', 'E',
                'e', 'e', 'e', 'e',
                'C', 'c',
                'I', 'I', 'I', 'I',
                'i', 'i', 'i', 'i',
                'U', 'U', 'U', 'U',
                'u', 'u', 'u', 'u',
                'y',
                'N', 'n'};

        for (int i = 0; i < accentsAvecAccents.length; i++)
        {
            s = s.replace(accentsSansAccents[i], accentsAvecAccents[i]);
        }

        return s;
    }

    /**
     * Treats each char as one byte (its low 8 bits) and decodes the bytes as UTF-8, turning text
     * whose UTF-8 bytes were read one char per byte back into proper characters. For example, the
     * pair U+00C3 U+00A9 becomes "é". Characters above U+00FF lose their high bits.
     */
    public static String surdecodeUtf8(String _str) {
        if(_str==null)
            return null;
        int size = _str.length();
        byte[] byteCollection = new byte[size];

        for(int i=0; i<size; i++) {
            byteCollection[i] = ((byte) _str.charAt(i));
        }

        try {
            // Malformed byte sequences are replaced by the decoder rather than thrown, so the
            // catch only covers the charset lookup.
            return new String(byteCollection, "UTF8");
        } catch(Exception e) {
            return null;
        }
    }
	
	public static boolean writeFile(String fileName, byte[] data) {
		getCtx();
		if (fileName == null || data == null) return false;
		File f = null;
		// With a slash, only the last path segment is used as the name, and both branches resolve
		// the target through ImportExportData.getFileSystem.
		boolean ww = fileName.contains("/");
		FileOutputStream out2 = null;
		try {
			if (ww) {
				String[] split = fileName.split("/");
				String name = "", nom = "";
				for (int k = 0; k < split.length;k++) {
					if (k == split.length - 1) {
						name = split[k];
					} else {
						nom += "/" + split[k];
					}
				}
				f = ImportExportData.getFileSystem(name);
				// This creates the parent directories of the file-system path returned for the
				// name before the file itself is created there.
				if (f.getParentFile() != null && !f.getParentFile().exists()) f.getParentFile().mkdirs();
				if (!f.exists()) f.createNewFile();
				out2 = new FileOutputStream(f);
			} else {
				f = ImportExportData.getFileSystem(fileName);
				if (!f.exists()) f.createNewFile();
				out2 = new FileOutputStream(f);
			}
			// Returns true only after the whole array is written. Null arguments, or any exception
			// while creating or writing the file, give false.
			out2.write(data);
			return true;
		} catch (Exception ex) {
			TeldatecLog.w(ex);
		} finally	{
			if (out2 != null) {
				try {
					out2.close();
				} catch (IOException e) {
					TeldatecLog.w(e);
				}
			}
		}
		return false;
	}

	public static boolean writeFile(String fileName, String text) {
		if (text == null) return false;
		// The text is encoded with the platform default charset before being written.
		return writeFile(fileName, text.getBytes());
	}

}
