/*
 * Supplies device and app identifiers: Android ID, IMEI, Wi-Fi MAC address, app version name and
 * SDK string, plus a persistent installation id. getId reads that id from a private file and, when
 * none is stored, creates a random UUID ending in a type letter and saves it; getTypeId and
 * isUnique read the last letter back to classify the id. The Android ID and IMEI getters return
 * null when the value is missing or equals one fixed excluded value; the MAC getter returns null
 * when the Wi-Fi service or its connection info is missing.
 */
package com.teldatec.ods;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

class Id {

	public static final String ID_FILE_NAME = "teldatec_ods_id";
	
	public static final int TYPE_IMEI = 0;
	public static final int TYPE_MAC = 1;
	public static final int TYPE_ANDROID_ID = 2;
	/**
	 * Codes returned by getTypeId; each matches one suffix letter below, found at the end of a
	 * saved id.
	 */
	public static final int TYPE_GENERATE_ID = 3;
	
	private static final String SUFFIX_IMEI = "I";
	private static final String SUFFIX_MAC = "M";
	private static final String SUFFIX_ANDROID_ID = "A";
	private static final String SUFFIX_GENERATE_ID = "G";
	
	public static String getAndroidId(Context ct){
		String android_id = Settings.Secure.getString(ct.getContentResolver(),
				Settings.Secure.ANDROID_ID); 
		
		if(android_id != null && !android_id.equals(("9774d56d682e549c"))){
			return android_id;
		}

		return null;
	}
	
	public static String getAppVersion(Context ct) {		
		// Returned unchanged when the package lookup throws NameNotFoundException.
		String version = "0.0";    
		try {
			version = ct.getPackageManager().getPackageInfo(ct.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}		
		return version; 	 
	}
	
	public static String getIMEI(Context ct){
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = mTelephonyMgr != null ? mTelephonyMgr.getDeviceId() : null;
		if (imei != null
				&& !imei.equals("000000000000000")) {
			return imei;
		}
		
		return null;
	}
	
	public static String getId(Context with) {
		String id = getSavedId(with);
		if(id == null) {
			// The G suffix is what getTypeId later reads, so a fresh id such as a UUID string
			// followed by G maps to TYPE_GENERATE_ID.
			id = UUID.randomUUID().toString() + SUFFIX_GENERATE_ID;
			// A failed save is only printed, so a later call may find no saved id and generate a
			// different one.
			saveId(id, with);
		}
		return id;
	}
	
	public static String getMACAddress(Context ct) {
		// get the MAC address
		WifiManager cws = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE); 
		return cws != null 
				&& cws.getConnectionInfo() != null
				?
			cws.getConnectionInfo().getMacAddress()
			:
			null;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.SDK;
	}
	
	private static String getSavedId(Context ct) {
		String idString = null;
		InputStream idFile = null;
		BufferedReader br = null;
		try {
			File internalFolder = ct.getFilesDir();
			String internalFolderPath = internalFolder.getAbsolutePath();
			File idFilePath = new File(internalFolderPath, ID_FILE_NAME);
			// A missing file leaves idFile null, the method falls through to return null, and
			// getId then creates a new id.
			if(idFilePath.exists()) {
				idFile = new FileInputStream(idFilePath);
			}
			if(idFile != null) {
				br = new BufferedReader(new InputStreamReader(idFile));
				// Only the first line is read; an empty file makes readLine return null, which
				// also counts as no saved id.
				idString = br.readLine();
				if(idString != null) return idString;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(idFile != null) {
					idFile.close();
				}
				if(br != null) {
					br.close();
				}
			} catch (IOException e) { }
			
		}
		return null;
	}
	
	private static void saveId(String id, Context ct) {
		FileOutputStream fos = null;
		try {
			fos = ct.openFileOutput(ID_FILE_NAME,Context.MODE_PRIVATE);
			// The id is written with no newline, so getSavedId's readLine gets it back whole.
			fos.write(id.getBytes());

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (IOException e) { }
			
		}
	}
	
	public static int getTypeId(Context ct) {
		String id = getId(ct);
		// Only the last character decides the type, and any other ending gives -1. In this class
		// ids are created only with the G suffix, so the other types appear only when the file
		// already holds an id with another ending.
		if(id != null && id.trim().length() > 0) {
			if(id.endsWith(SUFFIX_IMEI)) {
				return TYPE_IMEI;
			} else if(id.endsWith(SUFFIX_MAC)) {
				return TYPE_MAC;
			} else if(id.endsWith(SUFFIX_ANDROID_ID)) {
				return TYPE_ANDROID_ID;
			} else if(id.endsWith(SUFFIX_GENERATE_ID)) {
				return TYPE_GENERATE_ID;
			}
		}
		return -1;
	}
	
	public static boolean isUnique(Context ct) {
		// A generated id or an unrecognized suffix (-1) gives false.
		switch(getTypeId(ct)) {
		case TYPE_IMEI : case TYPE_MAC : case TYPE_ANDROID_ID :
			return true;
		}
		return false;
		
	}

}
