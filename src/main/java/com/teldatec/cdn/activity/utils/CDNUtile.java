/*
 * Static helpers used across the app: capitalizing text, formatting amounts and rates with fixed
 * suffixes, checking the network, converting dp to pixels, extracting a URL's host, validating
 * names and phone numbers, and reading and writing files in assets or internal storage. Image
 * caching starts at saveImageNum, which launches a DownloadImageNumTask whose bitmap, or fallback
 * resource, is written by createFileCacheImgNum into the current profile's files directory. The
 * methods keep no state between calls. Several of them catch exceptions, log them and return a
 * default such as 0, "", an empty array or false instead of throwing.
 */
package com.teldatec.cdn.activity.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CDNUtile
{

	/**
	 * Met la premiere lettre d'une phrase en majuscule
	 */
	public static String capitalizeFirstLetter (String toCap)
	{
		// null stays null and "" stays "". Only the first character changes: "hello world" becomes
		// "Hello world".
		if (toCap == null)
			return null;
		else if (toCap.length () == 1)
			return toCap.toUpperCase ();
		else if (toCap.length () > 1)
			return toCap.substring (0, 1).toUpperCase () + toCap.substring (1);
		else
			return "";
	}

	/**
	 * Renvoie un boolean pour savoir si la connexion internet est possible
	 */

	public static boolean checkConnection (final Context c)
	{
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService (Context.CONNECTIVITY_SERVICE);
		TelephonyManager telMan = (TelephonyManager) c.getSystemService (Context.TELEPHONY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo ();
		boolean state = false;
		// The result is false when there is no active network or background data is off. Wi-Fi and
		// non-roaming mobile networks return isConnected(). Any other type, and mobile while
		// roaming, stay false.
		if (networkInfo != null && cm.getBackgroundDataSetting ())
		{
			int type = networkInfo.getType ();
			int subType = networkInfo.getSubtype ();
			if (type == ConnectivityManager.TYPE_WIFI)
			{
				TeldatecLog.d ("AGENCE", ">>>>>>>>>>>>>>> CONNECTIVITE RESEAUX WIFI");
				state = networkInfo.isConnected ();
			}
			else if (type == ConnectivityManager.TYPE_MOBILE
					&& !telMan.isNetworkRoaming ())
			{
				TeldatecLog.d ("AGENCE", ">>>>>>>>>>>>>>> CONNECTIVITE RESEAUX UMTS" + " ou EDGE");
				// The UMTS and EDGE checks only log; they do not change the result.
				if (subType == TelephonyManager.NETWORK_TYPE_UMTS)
				{
					TeldatecLog.d ("AGENCE", ">>>>>>>>>>>>>>> CONNECTIVITE RESEAUX UMTS");
				}
				else if (subType == TelephonyManager.NETWORK_TYPE_EDGE)
				{
					TeldatecLog.d ("AGENCE", ">>>>>>>>>>>>>>> CONNECTIVITE RESEAUX EDGE");
				}
				state = networkInfo.isConnected ();
			}
		}
		else
		{
			TeldatecLog.d ("AGENCE", ">>>>>>>>>>>>>>> PAS DE CONNECTIVITE RESEAUX");
		}
		return state;
	}

	/**
	 * The cache file is named after numCompte, so a later save under the same name overwrites it.
	 * Errors are only printed.
	 */
	public static void createFileCacheImgNum (String numCompte, Bitmap res)
	{

		File cacheDirectory = ImportExportData.getCurrentProfileFilesDir ();
		File tmpFile = new File (cacheDirectory, numCompte);
		CdnLog.v ("testS", "saving image  " + numCompte);
		try
		{
			FileOutputStream fos = new FileOutputStream (tmpFile);
			if (res != null)
			{
				res.compress (Bitmap.CompressFormat.PNG, 100, fos);
			}
			else
			{
				// Opening the stream has already created or truncated the file, so a null bitmap
				// removes the cache entry.
				tmpFile.delete ();
			}
			fos.flush ();
			fos.close ();
		}
		catch (FileNotFoundException e)
		{

			e.printStackTrace ();

		}
		catch (IOException e)
		{
			e.printStackTrace ();
		}

	}

	public static int dpToPx (int dp, Context context)
	{
		// The result is dp times the screen density, truncated: 10 dp at density 1.5 gives 15 px,
		// and 3 dp gives 4 px instead of 4.5.
		return (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources ().getDisplayMetrics ());

	}

	/**
	 * Met la premiere lettre en majuscule pour tout les mots d'une chaine charactères
	 */
	@SuppressLint("DefaultLocale")
	public static String firstLettreToMaj (String toCap)
	{
		try
		{
			String modifiedText = "";
			// Lowercasing first forces the rest of each word to lower case. Splitting on single
			// spaces yields empty pieces, which are skipped: "jean  DUPONT" becomes "Jean Dupont".
			// A null input throws inside the try and is returned unchanged.
			String toCapL = toCap.toLowerCase ();
			String[] words = toCapL.split (" ");
			for (int j = 0; j < words.length; j++)
			{
				if (words[j] != null && words[j].length () > 0)
				{
					char[] stringArray = words[j].toCharArray ();
					stringArray[0] = Character.toUpperCase (stringArray[0]);

					modifiedText += new String (stringArray);

					if (j < words.length - 1)
					{
						modifiedText += " ";
					}
				}
			}
			return modifiedText;
		}
		catch (Exception e)
		{
			TeldatecLog.w(e);
		}
		return toCap;
	}

	public static String formatMontant (double montant)
	{
		// The amount has no decimals and uses the device's default locale for grouping;
		// DecimalFormat's default half-even rounding turns 2.5 into "2 €".
		return formatNumber (montant, " €", 0);
	}

	public static String formatNumber (double montant, String extension, int nbChiffreApresVirgule)
	{
		// Setting the minimum and maximum fraction digits to the same value forces exactly that
		// many decimals: 2.5 with 2 gives "2.50" before the extension.
		DecimalFormat formatter = new DecimalFormat ();
		formatter.setMaximumFractionDigits (nbChiffreApresVirgule);
		formatter.setMinimumFractionDigits (nbChiffreApresVirgule);
		return formatter.format (montant) + extension;
	}

	public static String formatTaux (double montant)
	{
		DecimalFormatSymbols df = new DecimalFormatSymbols (Locale.FRANCE);
		// French symbols give a comma as the decimal separator, so 12.5 gives "12,50 %".
		DecimalFormat formatter = new DecimalFormat ("#,##0.00", df);
		return formatter.format (montant) + " %";
	}

	public static String formatToClosestEuro (double montant)
	{
		// Math.round rounds halves up before formatting, so 2.5 gives "3 €", where formatMontant
		// gives "2 €".
		double newDouble = Math.round (montant);
		return formatNumber (newDouble, " €", 0);
	}

	/**
	 * Recuperer le host d'une chaine de charactères
	 */
	public static String getHostOfUrl (String urlObject, Context context)
	{
		URL url = null;

		try
		{

			// A malformed URL leaves url null, and "" is returned.
			url = new URL (urlObject);
		}
		catch (MalformedURLException e)
		{

		}

		String host = "";
		if (url != null)
		{
			host = url.getHost ();
		}
		return host;
	}

	public static byte[] readByteFile (String fileName, Context context)
	{
		InputStream in = null;
		ByteArrayOutputStream out = null;

		try
		{

			// Only the root of assets is listed. When a name exists both there and in internal
			// storage, the asset is read.
			String[] list = context.getAssets ().list ("");
			boolean flagFoundAsset = false;
			boolean flagFoundInternAl = false;
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].equals (fileName))
				{
					flagFoundAsset = true;
					break;
				}
			}

			String[] list2 = context.fileList ();
			for (int i = 0; i < list2.length; i++)
			{
				if (list2[i].equals (fileName))
				{
					flagFoundInternAl = true;
					break;
				}
			}

			if (flagFoundAsset)
			{
				in = context.getAssets ().open (fileName);
			}
			else if (flagFoundInternAl)
			{
				in = context.openFileInput (fileName);
			}

			// If the file is found in neither place, out stays null and an empty array is
			// returned.
			if (in != null)
			{
        out = new ByteArrayOutputStream ();

        // Data is copied in 16 KiB chunks until read returns -1.
        byte[] buffer = new byte[1024 * 16];
        int len = 0;
        while ((len = in.read (buffer, 0, buffer.length)) != -1)
        {
          out.write (buffer, 0, len);
        }

      }

    }

    catch (Exception e)
    {
        TeldatecLog.w(e);
    }
    finally
    {
        try
        {
            if (out != null)
            {
                out.flush ();
            }
            if (in != null)
            {
                in.close ();
            }
        }
        catch (IOException e)
        {
            TeldatecLog.w(e);
        }
    }

    if (out != null)
    {
        return out.toByteArray ();
    }

    return new byte[0];

}

	public static String readFile (String fileName, Context context)
	{
    // The bytes are decoded with the platform default charset; a missing file gives "".
    return new String (readByteFile (fileName, context));

	}

	public static void saveImageNum (String url, String imgName, Resources res, int idRes)
	{
		// Returns at once; the cache file is written later by the task.
		new DownloadImageNumTask (imgName, res, idRes).execute (url);
	}

	public static double stringToDouble (String value)
	{
		String fil = "";
		for (int i = 0; i < value.length (); i++)
		{
			char curChar = value.charAt (i);
			// Only the digits 0 to 9, the minus sign, commas and dots are kept. For example,
			// "1,50" becomes 1.50 through the replace below.
			if ((curChar <= '9' && curChar >= '0') || curChar == '-' || curChar == ',' || curChar == '.')
			{
				fil += curChar;
			}
		}
		// The filtered text turns a comma into a decimal point: "1 234,50 €" becomes "1234.50",
		// which is 1234.5. "1.234,5" becomes "1.234.5", which fails to parse and returns 0.
		String str = fil.replace (",", ".");
		double valeur = 0;
		try
		{
			valeur = Double.parseDouble (str);
		}
		catch (Exception e)
		{
			TeldatecLog.e ("Utile", "ERREUR : cast '" + str + "' to number impossible");
		}
		return valeur;
	}

	/**
	 * Va transformer un numero de tel a la norme international, cad : +33 avant
	 */
	public static String tranformNumToInternational (String num)
	{
		// "0612345678" becomes "+33612345678". null, empty input and any number not starting with
		// 0, including one already starting with "+33", give "".
		if (num != null && num.length () > 0 && num.startsWith ("0"))
		{
			num = "+33" + num.substring (1);
		}
		else
		{
			num = "";
		}
		return num;
	}

	public static boolean verifNomSimu (String nom)
	{
		// Accepts 1 to 29 characters made of ASCII letters, digits, whitespace, hyphens and
		// underscores.
		if (nom.matches ("[a-zA-Z0-9\\s\\-_]+") && nom.length () < 30)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	public static boolean writeFile (String fileName, byte[] dataToWrite, Context context)
	{
    boolean result = false;
		// A null name or null data returns false without touching any file.
		if (fileName != null && dataToWrite != null)
		{
			FileOutputStream outputStream = null;
			try
			{
        // Remplace le fichier s'il existe
				outputStream = context.openFileOutput (fileName, Context.MODE_PRIVATE);
				outputStream.write (dataToWrite);
				result = true;
			}
			catch (Exception e)
			{
        TeldatecLog.w(e);
			}
			finally
			{
				try
				{
					if (outputStream != null)
					{
						outputStream.close ();
					}
				}
				catch (IOException e)
				{
          TeldatecLog.w(e);
				}
			}
		}
		return result;
	}

	public static String formatMontant (double montant, int nbChiffreApresVirgule)
	{
		return formatNumber (montant, " €", nbChiffreApresVirgule);
	}

	public static boolean writeFile (String fileName, String dataToWrite, Context context)
	{
		// The string is encoded with the platform default charset.
		return writeFile(fileName, dataToWrite.getBytes(), context);
	}
}
