package com.ixrito.plugindashboardcdn.statiq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/** Gère l'identifiant unique de l'utilisateur utilisé par les statistiques. Cet id est permanent et reste le même
 * quel que soit l'opérateur téléphonique ou la version de l'application.
 *
 */
public class Id {
	/** Nom du fichier où est stocké l'ID*/
	public static final String ID_FILE_NAME = "teldatec_id";
	
	/** Type identifiant : IMEI*/
	public static final int TYPE_IMEI = 0;
	
	/** Type identifiant : Adresse mac*/
	public static final int TYPE_MAC = 1;
	
	/** Type identifiant : Android ID */
	public static final int TYPE_ANDROID_ID = 2;
	
	/** Type identifiant : Genere aleatoirement */
	public static final int TYPE_GENERATE_ID = 3;
	
	/**
	 * Each suffix is the final character of the stored id, and getTypeId maps it back to a type,
	 * so the four suffixes must stay distinct.
	 */
	private static final String SUFFIX_IMEI = "I";
	
	private static final String SUFFIX_MAC = "M";
	
	private static final String SUFFIX_ANDROID_ID = "A";
	
	private static final String SUFFIX_GENERATE_ID = "G";
	
	/**
	 * Retourne l'IMEI du téléphone.
	 * @param context le contexte de l'application
	 * @return l'IMEI. Si on  ne peut pas le récupérer ou si l'IMEI vaut 0 :  <code>null</code> est retournée.
	 */
	public static String getIMEI(Context context){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String deviceId = (tm != null) ? tm.getDeviceId() : null;
		// An all-zero IMEI counts as no IMEI, so the next source is tried.
		return (deviceId == null || deviceId.equals("000000000000000")) ? null : deviceId;
	}
	
	/**
	 * Retourne l'id Android du telephone.
	 * @param context le contexte de l'application
	 * @return l'id ou <code>null</code> si l'id n'est pas definie ou n'est pas valide
	 */
	public static String getAndroidId(Context context){
		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// This specific Android id value is treated as invalid, the same as null.
		return (androidId == null || androidId.equals("9774d56d682e549c")) ? null : androidId;
	}
	
	/**	 
	 * Retourne  l'adresse MAC du téléphone au format XX:XX:XX:XX:XX:XX
	 * @param context le contexte de l'application
	 * @return l'adresse MAC, ou <code>null</code> si on ne peut pas la récupérer
	 */
	public static String getMACAddress(Context context){
		 WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 // getConnectionInfo is called twice, once for the null test and once for the address.
		 final String mac = (wm != null && wm.getConnectionInfo() != null ) ? wm.getConnectionInfo().getMacAddress() : null;
		 // The fixed address given when the real one is hidden counts as no address.
		 return (mac == null || mac.equals("02:00:00:00:00:00")) ? null : mac;
	}
	 
	 /**
	  * Retourne la version de l'OS Android
	  * @return la version d'Android
	  */
	public static String getOsVersion(){
		return Build.VERSION.SDK;
	}
	
	/** Retourne la version de l'application, ou 0.0 si elle ne peut pas être récupérée
	 * @param context le contexte de l'application
	 * @return la version de l'application
	 */
	public static String getAppVersion(Context context){
		// Stays "0.0" when the package lookup throws.
		String str = "0.0";
		try {
			str = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ne peut pas arriver
		}
		return str;
	}
	
	/** Retourne l'id unique du téléphone. La structure est : [id][suffixe].
	 * 
	 * <ul>
	 * <li>Le suffixe correspond à un type d'identifiant</li>
	 * <li>L'id est un nombre positif (valeur absolue du hashcode de l'IMEI par exemple) </li>
	 * </ul>
	 * 
	 * Il existe quatre types d'identifiant ![IMEI](@ref SUFFIX_IMEI "IMEI", ![MAC](@ref SUFFIX_MAC "MAC"),
	 *  ![Android ID](@ref SUFFIX_ANDROID_ID "Android ID") et ![généré aléatoirement](@ref SUFFIX_GENERATE_ID "Généré aléatoirement").
	 *  L'identifiant est sauvegardé ![dans un fichier](@ref ID_FILE_NAME "Nom du fichier contenant l'ID"). 
	 *  La récupération de l'ID se fait dans cette ordre :
	 *  
	 *  <ol> 
	 *  <li>récupérer l'ID depuis le fichier</li> 
	 *  <li>Récupérer	l'IMEI</li>
	 *  <li>Récupérer l'adresse MAC du tél	/ wiFi</li>
	 *  <li>Récupérer l'ID Android</li>
	 *  <li>Générer l'ID aléatoirement</li>
	 *  </ol>
	 *  <b>La dernière méthode ne préserve cependant pas l'ID entre deux réinstallations de l'application.
	 * @return l'identifiant
	 */
	public static String getId(Context context){
		// A saved id always wins, so the source chosen on the first run is kept on later runs.
		String id = getSavedId(context);
		
		// l'id n'a pas été trouvé alors on va le chercher
		if(id == null){
			
			// récupérer l'IMEI
			String s = null;
			// Each source is wrapped in its own try so that a failure, such as a missing
			// permission, only skips to the next source.
			try{
				s = getIMEI(context);
			}catch(Exception e){
				CdnLog.e("ID", "Exception IMEI : " + e.getMessage());
				}
			if(s != null){
				// The hash is folded to a non-negative number before the suffix, e.g. hash -42
				// gives "42I". Math.abs(Integer.MIN_VALUE) stays negative, so a leading '-' is
				// still possible.
				id = Math.abs(s.hashCode()) + SUFFIX_IMEI;
				saveId(id, context);
				return id;
			}
			
			// récupérer la MAC
			try{
				// If the call throws, s keeps its previous value, which is null at this point, so
				// the check below still falls through.
				s = getMACAddress(context);
			}catch(Exception e){
				CdnLog.e("ID", "Exception mac : " + e.getMessage());
			}
            if(s != null){
            	id = Math.abs(s.hashCode()) + SUFFIX_MAC;
            	saveId(id, context);
            	return id;
            }
            
            // Récupérer l'ID android
            try{
            	s = getAndroidId(context);
            }catch(Exception e){
            	CdnLog.e("ID", "Exception androidId : " + e.getMessage());
            }
            if(s != null){
            	id = Math.abs(s.hashCode()) + SUFFIX_ANDROID_ID;
            	saveId(id, context);
            	return id;
            }
            
            // on génère l'ID
            id = UUID.randomUUID().toString();
            id = Math.abs(id.hashCode()) + SUFFIX_GENERATE_ID;
            saveId(id, context);
		}
		return id;
	}
	
	/**
	 * Récupère l'ID dans le fichier de sauvegarde
	 * @param context
	 * @return l'id, <code>null</code> si on n'a pas pu la récupérer
	 */
	private static String getSavedId(Context context){
		// Only the first line of the file is used; an empty file yields null, which makes getId
		// regenerate the id.
		InputStream is = null;
        BufferedReader reader = null;
        try {
            final File dir = context.getFilesDir();
            File f = new File(dir.getAbsolutePath(), ID_FILE_NAME);
            is = (f.exists()) ? new FileInputStream(f) : null;
            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is));
                String data = reader.readLine();
                if (data != null) {
                	try{
                   		// The streams are closed here and again in finally; the second close is
                   		// harmless.
                   		if(is!= null)
                   			is.close();
                   		reader.close();
                	}catch(IOException err){}
                    return data;
                }
            }
        } catch (Exception err) {
            CdnLog.w("", err);
        }finally{
        	try{
        		if(is!= null)
        			is.close();
        		if(reader != null)
        			reader.close();
        	}catch(IOException err){}// impossible de fermer les streams
        }
        return null;
	}
	
	/**	Sauvegarde un identifiant datans le fichier de sauvegarde
	 * @param id id à sauvegarder
	 * @param context
	 */
	private static void saveId(String id, Context context){
		FileOutputStream os = null;
		try{
			// MODE_PRIVATE truncates the file, so the new id replaces any previous content.
			os = context.openFileOutput(ID_FILE_NAME, Context.MODE_PRIVATE);
			os.write(id.getBytes());
		}catch(Exception e){
			// impossible d'écrire dans le fichier, on ne va pas faire grand chose d'autre
			CdnLog.w("", e);
		}finally{
			try{
				if(os != null)
					os.close();
			}catch(IOException e){}// on ne peut rien faire d'autre
		}
	}
	
	/**
	 * Indique l'origine de l'identifiant qu'est l'IMEI. 
	 * @param context
	 * @return l'un des
	 * <ul>
	 * <li>{@linkplain Id#TYPE_IMEI}</li>
	 * <li>{@linkplain Id#TYPE_MAC}</li>
	 * <li>{@linkplain Id#TYPE_ANDROID_ID}</li>
	 * <li>{@linkplain Id#TYPE_GENERATE_ID}</li>
	 * </ul>
	 * Si la valeur retournée est <code>-1<code> alors cet ID n'a pas pu être
	 * déterminée (identifiant non retrouvé)
	 */
	public static int getTypeId(Context context){
		// Calling getId may generate and save an id, so this method is not read-only on the first
		// run.
		String id = getId(context);
		if(id != null && id.trim().length() > 0){
			if(id.endsWith(SUFFIX_IMEI))
				return TYPE_IMEI;
			if(id.endsWith(SUFFIX_MAC))
				return TYPE_MAC;
			if(id.endsWith(SUFFIX_ANDROID_ID))
				return TYPE_ANDROID_ID;
			if(id.endsWith(SUFFIX_GENERATE_ID))
				return TYPE_GENERATE_ID;
			
		}
		// identifiant non retrouvée
		return -1;
	}
	
	/**
	 * Vérifie si on peut envoyer les données des apps, c'est à dire 
	 * <code>si l'identifiant est unique et permanent</code>. Cela se produit uniquement
	 * si l'IMEI, la MAC ou l'androidId a pu être récupéré.
	 * @param context
	 * @return <code>true</code> si l'id est unique, <code>false</code> sinon
	 */
	public static boolean isUnique(Context context){
		final int type = getTypeId(context);
		// A random id counts as not unique, because it changes on reinstall.
		return type == TYPE_IMEI || type == TYPE_MAC || type == TYPE_ANDROID_ID;
	}
}
