package com.ixrito.plugindashboardcdn.statiq;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.AndroidNougatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Libs.
 */
public class Utile {

    public static final String DEFAULT_FILENAME = "CDN";
	
	public static final String[] JOURS_SEMAINE = {
        "Dimanche",
        "Lundi",
        "Mardi",
        "Mercredi",
        "Jeudi",
        "Vendredi",
        "Samedi"
	};


    public static final String[] MOIS_ANNEE = {
        "Janvier",
        "Février",
        "Mars",
        "Avril",
        "Mai",
        "Juin",
        "Juillet",
        "Août",
        "Septembre",
        "Octobre",
        "Novembre",
        "Décembre"
    };
	
	/**
	 * Returns a date plus the specified number of days.
	 *
	 * @param d Date
	 * @param nbDay Number of days to add.
	 * @return Date + nbDay days.
	 */
	public static Date addDayOfDate(Date d, int nbDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.DATE, nbDay);
		return calendar.getTime();
	}
	
	/**
	 * Returns a date plus the specified number of hours.
	 *
	 * @param d Date
	 * @param nbHour Number of hours to add.
	 * @return Date + nbHour hours.
	 */
	public static Date addHourOfDate(Date d, int nbHour) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// HOUR adds like HOUR_OF_DAY, so 25 hours carries into the next day.
		calendar.add(Calendar.HOUR, nbHour);
		return calendar.getTime();
	}

    /**
     * Returns a Bitmap out of base64.
     *
     * @param base64 Text.
     * @return Bitmap.
     */
    public static Bitmap base64ToBitmap(byte[] base64) throws IOException {
        byte[] imageAsBytes = Base64.decode(base64);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Returns a drawable out of byte[].
     *
     * @param b byte[].
     * @return drawable.
     */
    public static Drawable byteToDrawable(byte[] b) {
        try {
            Bitmap bi = BitmapFactory.decodeByteArray(b, 0, b.length);
            // mutate() makes sure state changes do not affect other drawables that share the same
            // bitmap.
            return new BitmapDrawable(bi).mutate();
        } catch (Exception e) {
            CdnLog.w("", e);
            return null;
        }
    }

    /**
     * Calculate sample size.
     *
     * @param options  Options.
     * @param reqWidth Width wanted.
     * @param reqHeight Height wanted.
     * @return Size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Only downsizes: if both sides already fit, 1 is returned. Taking the smaller ratio keeps
        // both sides at or above the requested size, e.g. 4000x3000 for 1000x1000 gives
        // min(3,4)=3.
        if (height > reqHeight || width > reqWidth) {
            // A request of 0 divides to Infinity and Math.round gives Integer.MAX_VALUE.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Proceed a double test to check if internet is available.
     * @return true if the connection is available.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager cnnxMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ntwInfo;

        ntwInfo = cnnxMgr.getActiveNetworkInfo();
        // Requires an active network and the background-data setting enabled.
        if (ntwInfo != null && cnnxMgr.getBackgroundDataSetting()) {
            return ntwInfo.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    /**
     * Creates a date out of the specified parameters.
     *
     * @param day   Day of month.
     * @param month Month.
     * @param year  Year.
     * @return get the result.
     */
    public static Date createDate(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar is lenient, so month 13 or day 32 rolls into the next year or month.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        // AM_PM 0 with HOUR 0 sets midnight; month is 1-based here, converted to Calendar's
        // 0-based month.
        cal.set(Calendar.AM_PM, 0);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    /**
     * Reduce size of bitmap.
     *
     * @param path String.
     * @param reqWidth  Int.
     * @param reqHeight Int.
     * @return Bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResourceFunc(path, reqWidth, reqHeight);
    }

    /**
     * Reduce size of bitmap.
     *
     * @param bmp       bitmap.
     * @param reqWidth  width.
     * @param reqHeight height.
     * @return bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] bmp, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResourceFunc(bmp, reqWidth, reqHeight);
    }

    /**
	 * Reduce size of bitmap.
	 *
	 * @param bmp       bitmap.
	 * @param reqWidth  width.
	 * @param reqHeight height.
	 * @return bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromResourceFunc(Object bmp, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The first pass reads only the dimensions to size inSampleSize; the second pass decodes
        // the pixels.
        options.inJustDecodeBounds = true;
       if (bmp instanceof String) {
            BitmapFactory.decodeFile((String) bmp, options);
        }else if (bmp instanceof byte[]) {
            BitmapFactory.decodeByteArray(((byte[]) bmp), 0, ((byte[]) bmp).length, options);
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (bmp instanceof String) {
            Bitmap b = BitmapFactory.decodeFile((String) bmp, options);
            return b;
       }else if (bmp instanceof byte[]) {
            return BitmapFactory.decodeByteArray(((byte[]) bmp), 0, ((byte[]) bmp).length, options);
        }
        // Any type other than String or byte[] gives null.
        return null;
    }

	/**
	 * Converts a dp value to px.
	 *
	 * @param context Context.
	 * @param nb      Amount.
	 * @return Get the result.
	 */
	public static float dpToPx(Context context, int nb) {
		Resources r = context.getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nb, r.getDisplayMetrics());
	}

	/**
	 * Converts a dp value to px.
	 *
	 * @param context Context.
	 * @param nb      Amount.
	 * @return Get the result.
	 */
	public static int dpToPxI(Context context, int nb) {
		Resources r = context.getResources();
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nb, r.getDisplayMetrics()));
	}

    /**
     * Drawable to byte.
     *
     * @return Byte.
     */
    public static byte[] drawableToByte(Drawable d) {
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 100, so transparency is lost; a non-BitmapDrawable throws
        // ClassCastException.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Encapsulates a CSV field between quotes.
     *
     * @param o Object to encapsulate.
     * @return CSV field.
     */
    public static String encapsulateCSVField(Object o) {
        // The cast throws ClassCastException when o is not a String or null.
        return encapsulateCSVField(o, (String) o);
    }

    /**
     * Encapsulates a CSV field between quotes.
     *
     * @param o     Object to encapsulate.
     * @param value Value of field.
     * @return CSV field.
     */
    public static String encapsulateCSVField(Object o, String value) {
        if (o == null) {
            // Null gives an empty field; quotes inside value are not escaped.
            return ";";
        }
        return "\"" + value + "\";";
    }

    /**
     * Extracts a parameter of the specified name out of the specified url.
     *
     * @param url       URL.
     * @param paramName Name of the parameter.
     * @return Value.
     */
    public static String extractParamFromUrl(String url, String paramName) {
        String res = "";
        // paramName is used as a regex and matches as a substring, so "id" also matches
        // "userid=5"; a missing parameter gives "".
        Pattern p = Pattern.compile(paramName + "=([^&]*)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            res += m.group(1);
        }
        return res;
    }

    /**
     * Checks if the specified file exists.
     *
     * @param sfile path.
     * @return True if so;
     */
    public static boolean fileExists(String sfile) {
        File file = new File(sfile);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set to Maj the first letter of a work.
     *
     * @param text Text to convert.
     */
    @SuppressLint("DefaultLocale")
    public static String firstLettreToMaj(String text) {
        try {
            // Splits on single spaces, so runs of spaces give empty words that are skipped; a
            // trailing empty word can leave a trailing space.
            String[] words = text.toLowerCase().split(" ");
            String ret = "";

            for (int j = 0; j < words.length; j++) {
                if (words[j] != null && words[j].length() > 0) {
                    char[] stringArray = words[j].toCharArray();
                    stringArray[0] = Character.toUpperCase(stringArray[0]);
                    words[j] = new String(stringArray);

                    ret += words[j];
                    if (j < words.length - 1) {
                        ret += " ";
                    }
                }
            }
            return ret; //Concatonate our new sentence to a string.
        } catch (Exception e) {
            CdnLog.w("", e);
        }
        return text;
    }


    /**
	 * Format a date to a string.
	 *
	 * @param d Date.
	 * @return Date formatted.
	 */
	public static String formatDate(Date d) {
		String ret = "";
		if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);

            // DAY_OF_WEEK is 1-based and the array starts on Sunday, hence the -1; the first three
            // letters give e.g. "Lun".
            String jour = JOURS_SEMAINE[(c.get(Calendar.DAY_OF_WEEK) - 1)].substring(0, 3);
            int num = c.get(Calendar.DAY_OF_MONTH);
            int mois = c.get(Calendar.MONTH) + 1;
            // Produces e.g. "Lun 05/03, 09:07" in 24-hour time, with no year; a null date gives
            // "".
            ret = jour + " " + (num < 10 ? "0" : "") + num + "/"
                    + (mois < 10 ? "0" : "") + mois + ", "
                    + (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + c.get(Calendar.HOUR_OF_DAY) + ":"
                    + (c.get(Calendar.MINUTE) < 10 ? "0" : "") + c.get(Calendar.MINUTE);
        }
		return ret;
	}

	/**
	 * Cacher une vue.
	 * @return AnimationSet.
	 */
    public static AnimationSet getAnimationCacher() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(400);
        alpha.setStartOffset(0);
        set.addAnimation(alpha);
        return set;
    }

	/**
	 * Montrer une vue.
	 * @return AnimationSet.
	 */
    public static AnimationSet getAnimationMontrer() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(400);
        alpha.setStartOffset(0);
        set.addAnimation(alpha);
        return set;
	}

    /**
     * Return the content of a <body></body>
     */
    public static String getBody(String mailBody) {
        int beginIndex = mailBody.indexOf("<body");
        // A tag at index 0 and a missing tag (-1) both give 0; the result includes the opening
        // tag.
        if (beginIndex <= 0) {
            beginIndex = 0;
        }
        if (beginIndex >= mailBody.length()) {
            beginIndex = mailBody.length();
        }
        // The end index points at "</body>" and the +7 below keeps the whole 7-character closing
        // tag.
        int endIndex = mailBody.lastIndexOf("</body>");
        if (endIndex <= 0) {
            endIndex = 0;
        }
        if (endIndex >= mailBody.length()) {
            endIndex = mailBody.length() - 7;
        }
        // With no closing tag endIndex is 0, the test fails, and the input is returned unchanged.
        if (beginIndex < endIndex) {
            return mailBody.substring(beginIndex, endIndex + 7);
        } else {
            CdnLog.e("UTILE", "ERROR GETTING BODY FOR MENTIONS");
            return mailBody;
        }
    }

    /**
     * Return the content of a <html></html>
     */
    public static String getHtml(String mailBody) {
        int beginIndex = mailBody.indexOf("<html");
        if (beginIndex <= 0) {
            beginIndex = 0;
        }
        if (beginIndex >= mailBody.length()) {
            beginIndex = mailBody.length();
        }
        int endIndex = mailBody.lastIndexOf("</html>");
        if (endIndex <= 0) {
            endIndex = 0;
        }
        if (endIndex >= mailBody.length()) {
            endIndex = mailBody.length() - 7;
        }
        if (beginIndex < endIndex) {
            // Same bounds rule as getBody; "</html>" is also 7 characters long.
            return mailBody.substring(beginIndex, endIndex + 7);
        } else {
            CdnLog.e("UTILE", "ERROR GETTING BODY FOR MENTIONS");
            return mailBody;
        }
    }
	
	/**
	 * Formated a phone nb.
	 *
	 * @param phone Phone nb.
	 * @return Formated phone nb.
	 */
    public static String getFormattedPhone(String phone) {
        return getFormattedPhone(phone, true);
    }

    /**
	 * Formated a phone nb.
	 *
	 * @param phone Phone nb.
	 * @return Formated phone nb.
	 */
	public static String getFormattedPhone(String phone, boolean replace0) {
		String ret = phone.trim();
		try {
            String formatted = ret.replace(" ", "");
            formatted = formatted.replace(".", "");
            formatted = formatted.replace("-", "");

			if (replace0) {
				// Numbers starting with "08" are left unprefixed; others lose the leading 0 and
				// get "+33 ".
				if (formatted.startsWith("0") && !formatted.startsWith("08")) {
					formatted = "+33 " + formatted.substring(1);
					// Spaces go in from the right so earlier indexes stay valid: "0612345678"
					// becomes "+33 6 12 34 56 78". Input shorter than 11 characters throws and the
					// trimmed input is returned.
					for (int i = 11; i > 3; i -= 2) {
						formatted = formatted.substring(0, i) + " " + formatted.substring(i);
					}
					return formatted;
				}
			} else {
				if (!formatted.startsWith("08")) {
					// Spaces at 8, 6, 4 and 2 pair the digits: "0612345678" becomes "06 12 34 56
					// 78"; shorter input falls to the trimmed original.
					for (int i = 8; i > 1; i -= 2) {
						formatted = formatted.substring(0, i) + " " + formatted.substring(i);
					}
					return formatted;
				}
			}
		} catch (Exception e) {
            CdnLog.w("", e);
		}
		// Reached when nothing matched or formatting failed; the trimmed original has its
		// separators still in place.
		return ret;
	}

    /**
     * Retourne le numero du jour de la semaine retourner : Lundi=0.
     * Prend en compte les fuseaux horaires
     * @param referenceDate date.
     * @return int day of the week.
     */
    public static int getJourSemaine(Date referenceDate) {
        int ret = 0;
        Calendar c = Calendar.getInstance();
        c.setTime(referenceDate);
        ret = c.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; adding 5 modulo 7 gives Monday=0 and Sunday=6.
        ret += 5;
        ret = ret % 7;
        return ret;
    }
    
    /**
     * Récupere la position absolue X du composant passer en parametre.
     * @param v Vue.
     * @return X.
     */
    public static int getViewX(View v) {
    	// Adds left offsets up the parent chain until the parent is the root view; the root's own
    	// offset is not added.
    	if (v.getParent() == v.getRootView()) {
    		return v.getLeft();
    	} else {
    		return v.getLeft() + getViewX((View) v.getParent());
    	}
    }

    /**
     * Récupere la position absolue Y du composant passer en parametre.
     * @param v Vue.
     * @return Y.
     */
    public static int getViewY(View v) {
    	if (v.getParent() == v.getRootView()) {
    		return v.getTop();
    	} else {
    		int pos = 0;
    		//Si la vue parent est un LinearLayout aditionné les hauteur des composants pour avoir la veritable postion en y du composant. (méthode trop compliqué sinon)
    		View parent = (View) v.getParent();
    		// In a LinearLayout the offset is the summed height of the preceding visible siblings,
    		// which assumes vertical stacking with no margins.
    		if (parent instanceof LinearLayout) {
    			LinearLayout layout = (LinearLayout) parent;
    			for (int i = 0; i < layout.getChildCount(); i++) {
    				View vv = layout.getChildAt(i);
    				if (v == vv) {
    					break;
    				} else if (vv.getVisibility() != View.GONE) {
    						pos += vv.getHeight();
    				}
    			}
    		}
    		// Summing stops at a RelativeLayout, so the result is relative to it and not to the
    		// screen.
    		if (parent instanceof RelativeLayout){
    			return pos;
    		} else {
    			return pos + getViewY(parent);
    		}
    	}
    }

    /**
     * Checks if the widht is hd.
     *
     * @return True if so.
     */
    public static boolean isHD(Context context) {
        boolean ret = Screen.getWidth(context) > 320;
        return ret;
    }

    /**
     * Checks if the widht is xhd.
     *
     * @return True if so.
     */
    public static boolean isXHD(Context context) {
        boolean ret = Screen.getWidth(context) > 640;
        return ret;
    }
    
    
    
    /**
     * TODO il n'y a aucune manip en rapport au jour pour le fuseau horaire. Peut etre penser à en rajouter anyway
     *
     * @param d1 Date 1.
     * @param d2 Date 2.
     * @return True if same day.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        boolean ret = false;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);

        // Compared in the device's default time zone.
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Checks if the layout is tablet.
     *
     * @return True if so.
     */
    public static boolean isTablet(Context context) {
        boolean ret = false;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Inches are height over dpi; a diagonal of 6.8 inches or more counts as a tablet.
        float h = metrics.heightPixels / metrics.xdpi;
        float w = metrics.widthPixels / metrics.ydpi;
        float diag = (float) Math.sqrt((w * w) + (h * h));
        ret = diag >= 6.8f;
        return ret;
    }

    /**
     * Opens a PDF file using an external application.
     *
     * @param fileName    File name to create.
     * @param fileContent File content in Base64.
     */
    public static void openPdfFromNativeUri(String fileName, String fileContent) {
        try {
            BasePlugin.getPluginContext().getApplication();

            if (fileName == null || fileName.length() == 0) {
                fileName = DEFAULT_FILENAME;
            }

            // With no ".", lastIndexOf gives -1 and the whole name is the extension, so ".pdf" is
            // appended.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            File file = null;

            if (extension != null && extension.equals("pdf")) {
                file = new File(Environment.getExternalStorageDirectory().getPath().toString() + File.separator + fileName);
            } else {
                file = new File(Environment.getExternalStorageDirectory().getPath().toString() + File.separator + fileName + ".pdf");
            }
            // Rejects any file name whose canonical path leaves external storage, e.g. "../x.pdf";
            // the check runs before anything is written.
            if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
                CdnLog.e("Utile", "Invalid file name: " + fileName);
                return;
            }
            if (fileContent != null) {
                // Restores "+" characters that became spaces, as after URL decoding, before the
                // Base64 decode.
                fileContent = fileContent.replace(" ", "+");
            }
            openPdfFile(file, fileContent);
        } catch (Exception e) {
			CdnLog.d("Utile", e.getMessage(), e);
        }
    }

    /**
     * Resolves both paths canonically so "..", "." and symlinks cannot escape base; the trailing
     * separator keeps a sibling such as "/sdcard2" from matching base "/sdcard".
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static void openPdfFile(File file, String fileDatas) throws IOException {

        // Empty content returns before any file is written or viewer opened.
        if (TextUtils.isEmpty(fileDatas)) {
            return;
        }

        Context activity = BasePlugin.getPluginContext().getApplication();

        Base64.decodeToFile(fileDatas, file.getAbsolutePath());

        Intent intent = AndroidNougatUtil.getProperFileActionViewIntent(activity, file, "application/pdf");
        // Required because the start comes from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no PDF viewer installed, the store is searched for one instead.
            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent1);
        }

    }

    /**
	 * Lire un fichier asset.
	 *
	 * @param c    Context.
	 * @param name Nom du fichier.
	 * @return Contenu.
	 */
	public static String readAssetFile(Context c, String name) {
		InputStream is = null;

		ByteArrayOutputStream os = null;

		try {
			is = c.getAssets().open(name);
			if (is != null) {
				os = new ByteArrayOutputStream();
				int b = 0;
				byte[] bufferReading = new byte[16384];
				while ((b = is.read(bufferReading, 0, 16384)) != -1) {
					os.write(bufferReading, 0, b);
				}
			}
		} catch (Exception e) {
            CdnLog.w("", e);
		} finally {
			try {
				if (os != null) {
					os.flush();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
                CdnLog.w("", e);
			}
		}
		// On a read error the bytes read so far are still returned; only a failed open yields "".
		if (os != null) {
			return os.toString();
		}
		return "";
	}

    /**
     * Lire un fichier asset.
     *
     * @param c    Context.
     * @param fileName Nom du fichier.
     * @return fileData file data.
     */
    public static byte[] readByteFile(Context c, String fileName) {
        InputStream is = null;

        ByteArrayOutputStream os = null;

        try {

            //Vérifier s'il existe dans asset sinon vérifier s'il existe dans la mémoire androide
            String[] arrayFileName = fileName.split("/");
            String fileNameAutre = "/";
            String fileNameOnly = "";
            // Empty segments are skipped, so "/img//a.png" gives folder "/img/" and name "a.png";
            // a name with no "/" gives folder "/".
            for (int n = 0; n < arrayFileName.length; n++) {
                if (n == arrayFileName.length - 1) {
                    fileNameOnly = arrayFileName[n];
                } else if (arrayFileName[n].length() > 0) {
                    fileNameAutre += arrayFileName[n] + "/";
                }
            }
            String path = c.getFilesDir().getAbsolutePath() + fileNameAutre;
            File f = new File(path, fileNameOnly);

            String pathAsset = "/android_asset" + fileNameAutre;
            File g = new File(pathAsset, fileNameOnly);

            // The asset path is tried first, so an asset of the same name wins over a file written
            // to internal storage.
            if (g.exists()) {
                is = new FileInputStream(g);
            } else if (f.exists()) {
                is = new FileInputStream(f);
            }

            if (is != null) {
                os = new ByteArrayOutputStream();

                int b = 0;
                byte[] bufferReading = new byte[16384];
                while ((b = is.read(bufferReading, 0, 16384)) != -1) {
                    os.write(bufferReading, 0, b);
                }
            }
        } catch (Exception e) {
            CdnLog.w("", e);
        } finally {
            try {
                if (os != null) {
                    os.flush();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                CdnLog.w("", e);
            }
        }

        // No match in either place, or a failure before the stream was created, yields an empty
        // array rather than null.
        if (os != null) {
            return os.toByteArray();
        }
        return new byte[]{};
    }

    /**
     * Lire un fichier asset.
     *
     * @param c    Context.
     * @param fileName Nom du fichier.
     * @return String file data.
     */
    public static String readFile(Context c, String fileName) {
        // Decodes with the platform default charset; a missing file gives "".
        return new String(readByteFile(c, fileName));
    }

    /**
	 * Return a double of a string.
	 *
	 * @param stringToConvert String.
	 * @return double.
	 */
	public static double stringToDouble(String stringToConvert) {
        String numericNb = "";
        for (int i = 0; i < stringToConvert.length(); i++) {
            char c = stringToConvert.charAt(i);
            // Only ASCII digits and the "," or "." separator are kept, so "1,50 €" becomes 1.5
            // after the replace below.
            if ((c <= '9' && c >= '0') || c == ',' || c == '.') {
                numericNb += c;
            }
        }

        // Caster la String en nombre
        double mDouble = 0d;
        numericNb = numericNb.replace(",", ".");

        try {
            // A string with no digits leaves numericNb empty, parseDouble throws, and 0 is
            // returned.
            mDouble = Double.parseDouble(numericNb);
        } catch (Exception e) {
            CdnLog.e("Utile", "ERREUR : cast '" + numericNb + "' to number impossible");
        }
        return mDouble;
    }
	
	/**
	 * Suppression des accents, cédilles, tréma.
	 *
	 * @param chaine Chaine.
	 * @return Chaine modifier.
	 */
	public static String suppAccent(String chaine) {
        if (chaine == null) {
            return null;
        }
        // Both strings must stay the same length and aligned: the character at index i is replaced
        // by the one at the same index.
        String accents = "ÀÁÂÃÄÅàáâãäåÒÓÔÕÖØòóôõöøÈÉÊËèéêëÇçÌÍÎÏìíîïÙÚÛÜùúûüÿÑñ";
        String convertir = "AAAAAAaaaaaaOOOOOOooooooEEEEeeeeCcIIIIiiiiUUUUuuuuyNn";

        for (int i = 0; i < accents.length(); i++) {
            chaine = chaine.replace(accents.charAt(i), convertir.charAt(i));
        }

        return chaine;
    }

	
	/**
	 * Permet de decoder un encodage en UTF8 d'un string.
	 *
	 * @param S Chaine.
	 * @return Chaine modifier.
	 */
	public static String surdecodeUtf8(String S) {
		if (S == null) {
			return null;
		}
		// Each char is truncated to its low byte, then the bytes are reread as UTF-8, so text that
		// was UTF-8 decoded as Latin-1 is restored, e.g. "Ã©" becomes "é".
		byte[] b = new byte[S.length()];
		for (int i = 0; i < S.length(); i++) {
			b[i] = (byte) S.charAt(i);
		}
		String retour = null;
		try {
			retour = new String(b, "UTF8");
		} catch (Exception e) {
			return null;
		}
		return retour;
	}

    /**
     * Write data on mobile.
     *
     * @param c    Context.
     * @param fileName file name.
     * @param fileData byte[].
     * @return True if ok.
     */
    public static boolean writeFile(Context c, String fileName, byte[] fileData) {
        boolean res = false;
        FileOutputStream fos = null;

        if (fileName == null || fileData == null) {
            return false;
        }
        try {
            // Names with "/" are written under the files directory with their subfolders; names
            // without it go through openFileOutput, which accepts no path separators.
            if (fileName.contains("/")) {
                String[] arrayFileName = fileName.split("/");
                String fileNameAutre = "";
                String fileNameOnly = "";
                // The last segment is the file name and every earlier one becomes a subfolder,
                // e.g. "a/b/c.txt" gives "/a/b" and "c.txt"; empty segments from a leading "/" add
                // an extra "/".
                for (int n = 0; n < arrayFileName.length; n++) {
                    if (n == arrayFileName.length - 1) {
                        fileNameOnly = arrayFileName[n];
                    } else {
                        fileNameAutre += "/" + arrayFileName[n];
                    }
                }
                String path = c.getFilesDir().getPath() + fileNameAutre;

                File dir = new File(path, "");
                File file = new File(dir, fileNameOnly);
                // Same containment rule as for PDFs: a name like "a/../../x" resolves outside the
                // files directory and is refused before any directory or file is created.
                if (!isInsideDirectory(c.getFilesDir(), file)) {
                    CdnLog.e("Utile", "Invalid file name: " + fileName);
                    return false;
                }
                // Directories are created before the file because FileOutputStream fails when the
                // parent is missing.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
            } else {
                fos = c.openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            // Returns true only when the whole array was written; any exception is logged and
            // leaves res false, and the stream is closed either way.
            fos.write(fileData);
            res = true;
        } catch (Exception e) {
            CdnLog.w("", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                CdnLog.w("", e);
            }
        }
        return res;
    }

    /**
     * Write string.
     *
     * @param c    Context.
     * @param fileName file name.
     * @param fileData string.
     * @return True if ok.
     */
    public static boolean writeFile(Context c, String fileName, String fileData) {
        if (fileData == null) {
            return false;
        }
        // Encodes with the platform default charset, which is UTF-8 on Android.
        return writeFile(c, fileName, fileData.getBytes());
    }
}
