/*
 * Holds one embassy record: addresses, city, country, type, URL, coordinates, mails and phone
 * numbers. It is built either from an org.json JSONObject whose keys map directly onto the fields,
 * or from a Gson JsonObject. For the Gson form, the free-text "tél" value goes through
 * sanitizePhoneNumbers in a fixed order: manageSpecialCase, getPrefix, cleanPhoneNumber and
 * manageRangeOperation, then splitting on "et", "/" and "ou". Each constructor gives codeISO a
 * fresh random value.
 */
package com.teldatec.cdn.activity.etranger.bean;

import com.google.gson.JsonObject;
import com.teldatec.cdn.activity.TeldatecLog;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ambassade implements Serializable {

	private static final long serialVersionUID = -3095808832240407313L;

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	String nom;
	String adresse1;
	String adresse2;
	String adresse3;
	List<String> telephoneList;
	List<String> mailList;
	String pays;
	String type;
	String url;
	String ville;
	String codeISO;
	double latitude;
	double longitude;
	/**
	 * Starts false; no constructor changes it, only setOpened does.
	 */
	boolean opened = false;

	public Ambassade() {
	}

	/**
	 * 
	 * @param result
	 * @param phone
	 */
	public static List<String> addNumberToResult(List<String> result, String phone) {
		// Trims the number, prefixes "+", appends it to the given list and returns that same list.
		result.add("+" + phone.trim());
		return result;
	}

	public static String cleanPhoneNumber(String phoneNumber) {
		// The first pattern removes a "(" together with the run after it of characters that are
		// neither digits nor "/", so "[33] (standard) 1-40" becomes "[33] 1-40". Removing
		// brackets, parentheses and "-" then gives "33 140".
		return phoneNumber.replaceAll("[(][^0-9&&[^/]]+", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("[(]", "").replaceAll("[)]", "")
				.replaceAll("[-:']", "");
	}

	/**
	 * The prefix is text inside a leading "[...]", e.g. "[33] 1 40" gives "33"; otherwise
	 * everything before the first space. Without the delimiter there is no prefix: "".
	 */
	public static String getPrefix(String phoneNumber) {
		int debut = 0;
		String BracketDelimiter = " ";
		if (phoneNumber.indexOf("[") == 0) {
			debut = 1;
			BracketDelimiter = "]";
		}
		int fin = phoneNumber.indexOf(BracketDelimiter);
		return fin < 0 ? "" : phoneNumber.substring(debut, fin);
	}

	/**
	 * Expands one "à" range, reading two-digit bounds that sit one space either side of "à". For
	 * example, "33 1 40 12 à 15" gives four strings ending in 12, 13, 14 and 15.
	 */
	public static String[] manageRangeOperation(String phones) {
		if (!phones.contains("à")) {
			return new String[] { phones };
		}
		String[] res = null;
		int idx = phones.indexOf("à");
		int cutBefore = idx - 3;
		// At least three characters (a space and two digits) must follow "à"; otherwise res stays
		// null.
		if ((phones.length() - idx - 3 > 0) && (idx + 4 <= phones.length())) {
			int cutAfter = idx + 4;
			try {
				// A parse failure, or a reversed range whose array size would be negative, is
				// caught and printed, leaving res null.
				int beforeRangeOp = Integer.parseInt(phones.substring(cutBefore, idx - 1).trim());
				int afterRangeOp = Integer.parseInt(phones.substring(idx + 2, cutAfter).trim());
				int rangeCount = afterRangeOp - beforeRangeOp;
				res = new String[rangeCount + 1];
				for (int i = 0; i < res.length; i++) {
					res[i] = phones.substring(0, cutBefore) + (beforeRangeOp + i);
				}
				// Text after the upper bound stays attached only to the last expanded number.
				res[rangeCount] += phones.substring(cutAfter, phones.length());
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		return res;
	}

	public static String manageSpecialCase(String num) {
		if (num.contains("à")) {
			// An opening-hours note such as "(9 à 17 heures" becomes the separator "et", so the
			// numbers on either side are parsed as separate entries instead of as a range.
			num = num.replaceAll("[(][a-z[0-9]à ]*heures", "et");
			num = num.replaceAll("numéro à contacter en cas d'urgence uniquement", "et");
			if (!num.contains(" et ")) {
				// Without an " et " separator, lowercase letters other than e and t are removed so
				// mostly digits remain around "à".
				num = num.replaceAll("[a-zéèêâç&&[^et]]", "");
			}
		}
		// Dropping the parentheses of "(ou" leaves a bare "ou", which sanitizePhoneNumbers treats
		// as an alternative separator.
		if (num.contains("(ou")) {
			num = num.replaceAll("[(]", "");
			num = num.replaceAll("[)]", "");
		}
		// Known malformed numbers, corrected by hand
		num = num.replace("680 et 48", "680 ou 48");
		num = num.replace("82 211 65 et 66", "82 211 65 ou 66");
		num = num.replace("4 402 17 17 36", "4 402 17 36");
		return num;
	}

	/**
	 * 
	 * @param phones
	 * @return
	 */
	private static List<String> sanitizePhoneNumbers(String phones) {
		List<String> result = new ArrayList<String>();
		String cleanedPhones = manageSpecialCase(phones);
		// The prefix must be read before cleanPhoneNumber runs, because cleaning removes the
		// brackets that getPrefix looks for.
		String prefix = Ambassade.getPrefix(cleanedPhones);
		cleanedPhones = Ambassade.cleanPhoneNumber(cleanedPhones);
		String[] rangeOperations = Ambassade.manageRangeOperation(cleanedPhones);
		// A null result means an "à" was found but could not be expanded, so the cleaned text is
		// parsed as a single entry.
		if (rangeOperations == null) {
			rangeOperations = new String[] { cleanedPhones };
		}
		for (int i = 0; i < rangeOperations.length; i++) {

			rangeOperations[i] = rangeOperations[i].replaceAll("à", "");
			// Splits on the letters "et" wherever they appear, then splits each part on "/" or
			// "ou".
			String[] phoneArray = rangeOperations[i].split("et");

			for (int u = 0; u < phoneArray.length; u++) {
				String[] subPhoneArray = phoneArray[u].split("/|ou");
				for (int y = 0; y < subPhoneArray.length; y++) {
					subPhoneArray[y] = subPhoneArray[y].trim();
					if (y > 0) {
						// A shorter alternative borrows the leading characters of the one before
						// it, so "33 1 40 12 34 / 56" yields "33 1 40 12 34" and "33 1 40 12 56".
						if (subPhoneArray[y].length() < subPhoneArray[y - 1].length()) {
							subPhoneArray[y] = subPhoneArray[y - 1].substring(0, subPhoneArray[y - 1].length() - subPhoneArray[y].length())
									+ subPhoneArray[y];
						}
					}
					// An empty prefix matches every string, so nothing is added. Otherwise a
					// missing prefix is prepended with a space, giving for example "+33 1 40 12
					// 56" once added.
					if (!subPhoneArray[y].startsWith(prefix)) {
						subPhoneArray[y] = prefix + " " + subPhoneArray[y];
					}
					result = Ambassade.addNumberToResult(result, subPhoneArray[y]);
				}
			}
		}
		return result;
	}


	public String getAdresse1() {
		return adresse1;
	}

	public String getAdresse2() {
		return adresse2;
	}

	public String getAdresse3() {
		return adresse3;
	}

	public String getCodeISO() {
		return codeISO;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public List<String> getMailList() {
		return mailList;
	}

	public String getNom() {
		return nom;
	}

	public String getPays() {
		return pays;
	}

	public List<String> getTelephoneList() {
		return telephoneList;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getVille() {
		return ville;
	}


	public void setAdresse1(String adresse1) {
		this.adresse1 = adresse1;
	}

	public void setAdresse2(String adresse2) {
		this.adresse2 = adresse2;
	}

	public void setAdresse3(String adresse3) {
		this.adresse3 = adresse3;
	}

	public void setCodeISO(String codeISO) {
		this.codeISO = codeISO;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMailList(List<String> mailList) {
		this.mailList = mailList;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public void setTelephoneList(List<String> telephoneList) {
		this.telephoneList = telephoneList;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	/**
	 * @param jsonAmbassade
	 */
	public Ambassade(JSONObject jsonAmbassade) {
		this.telephoneList = new ArrayList<String>();
		this.mailList = new ArrayList<String>();

		// Each key is read in its own try, so a missing key leaves only that field null and the
		// remaining keys still load.
		try {
			nom = jsonAmbassade.getString("nom");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			adresse1 = jsonAmbassade.getString("adresse1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			adresse2 = jsonAmbassade.getString("adresse2");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			adresse3 = jsonAmbassade.getString("adresse3");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Random identifier used in place of a real ISO code
		codeISO = new BigInteger(130, new SecureRandom()).toString(32);
		try {
			pays = jsonAmbassade.getString("pays");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			type = jsonAmbassade.getString("type");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			url = jsonAmbassade.getString("url");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			ville = jsonAmbassade.getString("ville");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// Missing coordinates fall back to 0.0.
			latitude = jsonAmbassade.getDouble("latitude");
		} catch (JSONException e1) {
			e1.printStackTrace();
			latitude = 0.0d;
		}
		try {
			longitude = jsonAmbassade.getDouble("longitude");
		} catch (JSONException e1) {
			e1.printStackTrace();
			longitude = 0.0d;
		}

		JSONArray telephonesJSArray;
		try {
			telephonesJSArray = jsonAmbassade.getJSONArray("telephones");
			// If an element fails partway through, the entries read before it are kept.
			for (int i = 0; i < telephonesJSArray.length(); i++) {
				telephoneList.add(telephonesJSArray.getString(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONArray mailsJSArray;
		try {
			mailsJSArray = jsonAmbassade.getJSONArray("mails");
			for (int i = 0; i < mailsJSArray.length(); i++) {
				mailList.add(mailsJSArray.getString(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Gson's get returns null for an absent key, so each field is set only when its key is
	 * present.
	 */
	public Ambassade(JsonObject jsonAmbassade) {
		List<String> telephones = null;
		List<String> mails = new ArrayList<String>();
		if (jsonAmbassade.get("Type") != null)
			type = jsonAmbassade.get("Type").getAsString();
		if (jsonAmbassade.get("site internet") != null)
			url = jsonAmbassade.get("site internet").getAsString();
		if (jsonAmbassade.get("Pays") != null)
			pays = jsonAmbassade.get("Pays").getAsString();
		if (jsonAmbassade.get("adresse") != null)
			adresse1 = jsonAmbassade.get("adresse").getAsString();
		if (jsonAmbassade.get("adresse_postale") != null)
			adresse2 = jsonAmbassade.get("adresse_postale").getAsString();
		if (jsonAmbassade.get("Ville") != null)
			ville = jsonAmbassade.get("Ville").getAsString();
		if (jsonAmbassade.get("courriel1") != null)
			mails.add(jsonAmbassade.get("courriel1").getAsString());
		if (jsonAmbassade.get("courriel2") != null)
			mails.add(jsonAmbassade.get("courriel2").getAsString());
		// mailList is always a list, empty when neither courriel key exists, while telephoneList
		// stays null when there is no "tél" key.
		mailList = mails;
		if (jsonAmbassade.get("tél") != null) {
			telephones = Ambassade.sanitizePhoneNumbers(jsonAmbassade.get("tél").getAsString());
			telephoneList = telephones;
		}
		codeISO = new BigInteger(130, new SecureRandom()).toString(32);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof Ambassade))
			return false;
		// Equal when codeISO and ville match and, if this record has a type, the types match. A
		// null codeISO or ville on this side throws inside the try, is logged, and yields false.
		try {
			Ambassade otherAmbassade = (Ambassade) obj;
			if (!this.getCodeISO().equals(otherAmbassade.getCodeISO()))
				return false;
			if (!this.getVille().equals(otherAmbassade.getVille()))
				return false;
			if (this.getType() != null) {
				if (!this.getType().equals(otherAmbassade.getType()))
					return false;
			}
			return true;
		} catch (Exception e) {
			TeldatecLog.w(e);
			return false;
		}
	}
}
