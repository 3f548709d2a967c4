/*
 * Produces a per-device identifier string and caches it in a private internal file so later calls
 * return the same value. getId first reads the cached first line through getSavedId, and only when
 * there is none does it try, in order, the IMEI, the Wi-Fi MAC address, the ANDROID_ID setting and
 * finally a random UUID. It hashes the first usable value to a number and appends a one-letter
 * suffix that records the source. getTypeId and isUnique decode that suffix by calling getId, so
 * they may create and save the identifier as a side effect.
 */
package com.teldatec.cdn.activity.statiq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.teldatec.cdn.activity.TeldatecLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class Id
{

	/**
	 * Nom du fichier interne où l'identifiant est sauvegardé
	 */
	public static final String	ID_FILE_NAME		= "teldatec_id";
	
	/**
	 * getTypeId returns these values, one for each suffix below, and returns -1 when no suffix
	 * matches.
	 */
	public static final int		TYPE_IMEI			= 0;
	public static final int		TYPE_MAC			= 1;
	public static final int		TYPE_ANDROID_ID		= 2;
	public static final int		TYPE_GENERATE_ID	= 3;
	/**
	 * The suffix is the only part getTypeId reads back, so renaming one makes identifiers already
	 * saved on devices report -1 or the wrong type.
	 */
	private static final String	SUFFIX_IMEI			= "I";
	private static final String	SUFFIX_MAC			= "M";
	private static final String	SUFFIX_ANDROID_ID	= "A";
	private static final String	SUFFIX_GENERATE_ID	= "G";

	public static String getAndroidId (Context context)
	{

		String android_id = Settings.Secure.getString (context.getContentResolver (), Settings.Secure.ANDROID_ID);

		if (android_id != null)
		{
			// One fixed value is reported as null, just like a missing setting, which sends getId
			// on to the random fallback.
			if (!android_id.equals ("9774d56d682e549c"))
			{
				return android_id;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public static String getAppVersion (Context context)
	{
		// This default is returned when the package lookup throws NameNotFoundException.
		String v = "0.0";

		try
		{
			// On récupère l'objet qui nous donnera accès à d'autres objets
			// contenant diverses informations sur l'application
			PackageManager pm = context.getPackageManager ();

			// A partir du nom du package de notre application, on récupère un
			// objet contenant des informations sur celle-ci
			PackageInfo pi = null;

			pi = pm.getPackageInfo (context.getApplicationContext ().getPackageName (), PackageManager.GET_META_DATA);

			// Depuis cet objet, on peut récupèrer de nombreuses informations,
			// comme la version de notre application
			v = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		return v;
	}

	public static String getIMEI (Context context)
	{
		String imei = null;
		TelephonyManager mngr = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
		if (mngr != null)
		{
			// Exceptions from this call, such as a missing permission, are not caught here; getId
			// catches them and treats them as no IMEI.
			imei = mngr.getDeviceId ();
		}
		// A fixed placeholder value is discarded in the same way as null.
		if (imei != null && !imei.equals ("000000000000000"))
		{
			return imei;
		}
		else
		{
			return null;
		}

	}

	public static String getId (Context context)
	{
		// The saved file takes priority over every source, so the identifier stays the same even
		// if the IMEI or MAC later becomes unreadable.
		String id = getSavedId (context);

		if (id == null)
		{

			String imei = null;
			try
			{
				imei = getIMEI (context);
			}
			catch (Exception x)
			{
				TeldatecLog.e("ID","Exception IMEI : " + x.getMessage ());
			}
			if (imei != null)
			{
				// Only the hash is stored, never the raw IMEI: a hashCode of -12345 gives
				// "12345I".
				id = Math.abs (imei.hashCode ()) + SUFFIX_IMEI;
				saveId (id, context);
				return id;
			}
			else
			{
				String mac = null;
				try
				{
					mac = getMACAddress (context);
				}
				catch (Exception x)
				{
					TeldatecLog.e("ID","Exception mac : " + x.getMessage ());
				}
				// One fixed address is treated as no address, so the ANDROID_ID fallback is tried
				// next.
				if (mac != null && !mac.equals ("02:00:00:00:00:00"))
				{
					id = Math.abs (mac.hashCode ()) + SUFFIX_MAC;
					saveId (id, context);
					return id;
				}
				else
				{
					String android_id = null;
					try
					{
						android_id = getAndroidId (context);
					}
					catch (Exception x)
					{
						TeldatecLog.e("ID","Exception androidId : " + x.getMessage ());
					}
					if (android_id != null)
					{
						id = Math.abs (android_id.hashCode ()) + SUFFIX_ANDROID_ID;
						saveId (id, context);
						return id;
					}
					else
					{
						// This is the only source that differs on each call, so it stays stable
						// only once saveId succeeds; if the save fails it is just logged, and the
						// next call generates another value.
						id = Math.abs (UUID.randomUUID ().toString ().hashCode ()) + SUFFIX_GENERATE_ID;
						saveId (id, context);
					}
				}
			}
		}

		return id;

	}

	public static String getMACAddress (Context context)
	{
		WifiManager wimanager = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);

		String macAddress = null;

		if (wimanager != null && wimanager.getConnectionInfo () != null)
		{

			macAddress = wimanager.getConnectionInfo ().getMacAddress ();

		}
		return macAddress;

	}

	public static String getOsVersion ()
	{
		// This is the API level as a string, for example "19".
		return Build.VERSION.SDK;
	}

	private static String getSavedId (Context context)
	{
		FileInputStream fis = null;
		BufferedReader bufferedReader = null;
		try
		{

			// Reads from the app's private files directory, which is where openFileOutput in
			// saveId writes.
			String path = context.getFilesDir ().getAbsolutePath ();
			File file = new File (path, ID_FILE_NAME);
			if (file.exists ())
			{
				fis = new FileInputStream (file);
			}
			if (fis != null)
			{

				bufferedReader = new BufferedReader (new InputStreamReader (fis));

				// saveId writes no line terminator, so the first line is the whole identifier; an
				// empty file gives null, and getId then generates a new identifier.
				String firstLine = bufferedReader.readLine ();
				if (firstLine != null)
				{
					return firstLine;

				}

			}
			return null;

		}
		catch (Exception e)
		{
			TeldatecLog.w (e);
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close ();
				}
				if (bufferedReader != null)
				{
					bufferedReader.close ();
				}
			}
			catch (IOException e)
			{
			}
		}
		return null;

	}

	public static int getTypeId (Context context)
	{
		String id = getId (context);
		// A null or blank identifier, or one with an unknown last letter, ends at -1.
		if (id != null && id.trim ().length () > 0)
		{
			if (id.endsWith (SUFFIX_IMEI))
			{
				return TYPE_IMEI;
			}
			if (id.endsWith (SUFFIX_MAC))
			{
				return TYPE_MAC;
			}
			if (id.endsWith (SUFFIX_ANDROID_ID))
			{
				return TYPE_ANDROID_ID;
			}
			if (id.endsWith (SUFFIX_GENERATE_ID))
			{
				return TYPE_GENERATE_ID;
			}

		}
		return -1;
	}

	/**
	 * Cette methode permet de renvoyer un resultat si l'application utilise des identifiants unique pour ses utilisateurs, c'est a dire si it n'y a aucune
	 * chance pour que deux devices possedent le meme id
	 */
	public static boolean isUnique (Context context)
	{
		// Returns true for the three device-derived sources and false for the generated type or
		// -1.
		int idtype = getTypeId (context);
		return idtype == TYPE_IMEI || idtype == TYPE_MAC || idtype == TYPE_ANDROID_ID;
	}

	private static void saveId (String id, Context context)
	{
		FileOutputStream fos = null;
		try
		{
			// MODE_PRIVATE truncates any existing file, so each save replaces the previous
			// identifier.
			fos = context.openFileOutput (ID_FILE_NAME, Context.MODE_PRIVATE);

			// The string is encoded in the platform default charset that getSavedId's
			// InputStreamReader uses when reading it back.
			fos.write (id.getBytes ());

		}
		catch (Exception e)
		{
			TeldatecLog.w (e);
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close ();
				}
			}
			catch (IOException e)
			{
			}
		}

	}
}
