package com.teldatec.cdn.activity.bean;

import android.annotation.SuppressLint;

import com.teldatec.cdn.activity.TeldatecLog;

import java.io.Serializable;
import java.util.Locale;

/**
 * Directory point of interest; pinType and hasDAB are derived from the mask by formatAnnotation.
 */
public class BottinPOI implements Serializable {

	protected static final long serialVersionUID = -1157571364860317907L;

	public static final int PIN_PARTICULIER = 1;
	public static final int PIN_ENTREPRISE = 2;
	public static final int PIN_DAB_CDN = 3;
	public static final int PIN_DAB_SG = 4;

	/**
	 * Latitude du Point d'intérêt
	 */
	protected double latitude;

	/**
	 * Longitude du Point d'intérêt
	 */
	protected double longitude;

	protected String mask;

	protected String id;
	/**
	 * Nom du Point d'intérêt
	 */
	protected String name;

	/**
	 * Adresse du Point d'intérêt
	 */
	protected String address;

	/**
	 * Code Postal du Point d'intérêt
	 */
	protected String zip;

	/**
	 * id de la ville du Point d'intérêt
	 */
	protected String cityId;

	/**
	 * Nom de la ville du Point d'intérêt
	 */
	protected String cityName;

	/**
	 * Numéro de téléphone du Point d'intérêt
	 */
	protected String phone;

	/**
	 * Numéro de fax du Point d'intérêt
	 */
	protected String fax;

	/**
	 * Nom de l'enseigne du Point d'intérêt
	 */
	protected String brand;

	/**
	 * Horaire d'ouverture le Lundi
	 */
	protected String openHourMonday;

	/**
	 * Horaire d'ouverture le Mardi
	 */
	protected String openHourTuesday;

	/**
	 * Horaire d'ouverture le Mercredi
	 */
	protected String openHourWednesday;

	/**
	 * Horaire d'ouverture le Jeudi
	 */
	protected String openHourThursday;

	/**
	 * Horaire d'ouverture le Vendredi
	 */
	protected String openHourFriday;

	/**
	 * Horaire d'ouverture le Samedi
	 */
	protected String openHourSaturday;

	/**
	 * Horaire d'ouverture le Dimanche
	 */
	protected String openHourSunday;

	//gestion du type et dab
	private int pinType=PIN_PARTICULIER;
	private boolean hasDAB=false;

	/**
	 * Coordinates start at 0 and texts at null; pinType keeps its PIN_PARTICULIER default until
	 * formatAnnotation sets it.
	 */
	public BottinPOI() {
		latitude = 0;
		longitude = 0;
		mask = null;
		name = null;
		address = null;
		zip = null;
		cityId = null;
		cityName = null;
		phone = null;
		fax = null;
		brand = null;
		openHourMonday = null;
		openHourTuesday = null;
		openHourWednesday = null;
		openHourThursday = null;
		openHourFriday = null;
		openHourSaturday = null;
		openHourSunday = null;
	}


	/**
	 * Lower-cases the text, then capitalises the first letter of each space-separated word, e.g.
	 * "RUE DE PARIS" gives "Rue De Paris". Empty words from repeated spaces are dropped, so a
	 * double space becomes one. Any exception, such as a null input, returns the input unchanged.
	 */
	@SuppressLint("DefaultLocale")
    public String firstLettreToMaj (String sTexte) {
		try {
			String []postOct = sTexte.toLowerCase(Locale.getDefault()).split(" ");
			String result = "";
			for (int i = 0; i < postOct.length; i++) {
				if (postOct[i] == null || postOct[i].length() <= 0)
					continue;
				char []uu = postOct[i].toCharArray();
				uu[0] = Character.toUpperCase(uu[0]);
				postOct[i] = new String(uu);
				result += postOct[i];
				// The separator is added by position in the original array, so an empty last word
				// leaves a trailing space.
				if (i < postOct.length-1)
					result += " ";
			}
			return result;
		}catch (Exception e) {
			TeldatecLog.w(e);
			return sTexte;
		}
	}

	/**
	 * Vérifie si le POI est un distributeur
	 * @return true si distributeur
	 */
	public boolean isDistrib() {
		return (pinType == PIN_DAB_CDN || pinType == PIN_DAB_SG);
	}

	/**
	 * Vérifie si le POI est une agence
	 * @return true si agence
	 */
	public boolean isAgence() {
		return (pinType == PIN_ENTREPRISE || pinType == PIN_PARTICULIER);
	}

	public int getPinType() {
		return pinType;
	}

	public boolean getHasDAB() {
		return hasDAB;
	}

	/**
	 * With a null name the failed conversion returns null, so the result ends in "null".
	 */
	public String getShortTitre() {
		return (isAgence()?"Agence ":(isDistrib()?"DAB ":""))+firstLettreToMaj(name);
	}

	public String getTitre() {
		// A null brand fails the "" test and puts "null " into the title.
		return (isAgence()?"Agence ":(isDistrib()?"DAB ":""))+(("".equals(getBrand())?"":(getBrand()+" "))+firstLettreToMaj(name));
	}

	/**
	 * Needs a mask of at least 4 characters, or substring throws.
	 */
	public boolean haveDistributor() {
		return mask != null && mask.substring(3,4).equals("1");
	}

	/**
	 * Détermine le type de pin et la présence d'un DAB à partir des digits du mask
	 */
	public void formatAnnotation(int marqueLonguePos) {
		// Digits are tested in order of priority: 0 for private agency, 1 for business agency,
		// then digits 4-5 as "01" or "11" for the two cash machine kinds. The first match wins.
		// Any other mask leaves pinType unchanged. The mask needs at least 6 characters, or
		// substring throws. The parameter is not read.
		if (mask != null) {
			if (mask.substring(0,1) != null && mask.substring(0,1).equals("1"))
				pinType = PIN_PARTICULIER;
			else if (mask.substring(1,2) != null && mask.substring(1,2).equals("1"))
				pinType = PIN_ENTREPRISE;
			else if (mask.substring(4,6) != null && mask.substring(4,6).equals("01"))
				pinType = PIN_DAB_CDN;
			else if (mask.substring(4,6) != null && mask.substring(4,6).equals("11"))
				pinType = PIN_DAB_SG;

			// HasDab
			if (mask.substring(3,4) != null && mask.substring(3,4).equals("1"))
				hasDAB = true;
		}
	}

	/**
	 * Formate les données d'horaires.
	 */
	public void formatOpenHours() {
		// Puts spaces around each "à"; calling this twice doubles the spaces.
		if (openHourMonday != null)
			openHourMonday = openHourMonday.replaceAll("à", " à ");
		if (openHourTuesday != null)
			openHourTuesday = openHourTuesday.replaceAll("à", " à ");
		if (openHourWednesday != null)
			openHourWednesday = openHourWednesday.replaceAll("à", " à ");
		if (openHourThursday != null)
			openHourThursday = openHourThursday.replaceAll("à", " à ");
		if (openHourFriday != null)
			openHourFriday = openHourFriday.replaceAll("à", " à ");
		if (openHourSaturday != null)
			openHourSaturday = openHourSaturday.replaceAll("à", " à ");
		if (openHourSunday != null)
			openHourSunday = openHourSunday.replaceAll("à", " à ");
	}

	/**
	 * Renvoie l'adresse du POI
	 * @return l'adresse du POI
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Renvoie l'enseigne du POI
	 * @return l'enseigne du POI
	 */
	public String getBrand() {
		// Rewrites the stored brand in place on first read, so later reads see the edited
		// spelling.
		if (brand != null) {
			if ("SociétéGénérale".equals(brand))
				brand = "Société Générale";
			else if ("Crédit du Nord".equals(brand))
				brand = "Crédit Du Nord";
		}
		return brand;
	}

	/**
	 * Renvoie l'identifiant de la ville dans laquelle le POI se situe
	 * @return l'identifiant de la ville
	 */
	public String getCityId() {
		return cityId;
	}

	/**
	 * Renvoie le nom de la ville dans laquelle le POI se situe
	 * @return Le nom de la ville
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * Renvoie l'adresse complète au format : address
	 * Code Postal Ville
	 * @return l'adresse complète
	 */
	public String getCompleteAdress() {
		// Each part is skipped when null; a POI with no fields gives "".
		String result = new String();
		if (address != null)
			result += address + "\n";
		if (zip != null)
			result += zip + " ";
		if (cityName != null)
			result += cityName;
		return result;
	}

	/**
	 * Renvoie le numéro de fax du POI
	 * @return le numéro de fax
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * Renvoie l'identifiant du POI
	 * @return l'identifiant du POI
	 */
	public String getID() {
		return id;
	}

	/**
	 * Renvoie la latitude du POI
	 * @return la latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Renvoie la longitude du POI
	 * @return la longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	public String getMask() {
		return mask;
	}

	/**
	 * Renvoie le nom du POI
	 * @return le nom du POI
	 */
	public String getName() {
		return name;
	}

	/**
	 * Renvoie les horaires du vendredi
	 * @return les horaires du vendredi
	 */
	public String getOpenHourFriday() {
		return openHourFriday;
	}

	/**
	 * Renvoie les horaires du lundi
	 * @return les horaires du lundi
	 */
	public String getOpenHourMonday() {
		return openHourMonday;
	}

	/**
	 * Renvoie les horaires du samedi
	 * @return les horaires du samedi
	 */
	public String getOpenHourSaturday() {
		return openHourSaturday;
	}

	/**
	 * Renvoie les horaires du dimanche
	 * @return les horaires du dimanche
	 */
	public String getOpenHourSunday() {
		return openHourSunday;
	}

	/**
	 * Renvoie les horaires du jeudi
	 * @return les horaires du jeudi
	 */
	public String getOpenHourThursday() {
		return openHourThursday;
	}

	/**
	 * Renvoie les horaires du mardi
	 * @return les horaires du mardi
	 */
	public String getOpenHourTuesday() {
		return openHourTuesday;
	}

	/**
	 * Renvoie les horaires du mercredi
	 * @return les horaires du mercredi
	 */
	public String getOpenHourWednesday() {
		return openHourWednesday;
	}

	/**
	 * Each day's text ends with a newline except Sunday, so the result may end with a newline when
	 * Sunday is null.
	 */
	public String getOpenHours() {
		String result = new String();
		if (openHourMonday != null)
			result += openHourMonday + "\n";
		if (openHourTuesday != null)
			result += openHourTuesday + "\n";
		if (openHourWednesday != null)
			result += openHourWednesday + "\n";
		if (openHourThursday != null)
			result += openHourThursday + "\n";
		if (openHourFriday != null)
			result += openHourFriday + "\n";
		if (openHourSaturday != null)
			result += openHourSaturday + "\n";
		if (openHourSunday != null)
			result += openHourSunday;
		return result;
	}

	public String getOpenHoursWithSpaces() {
		String result = new String();
		if (openHourMonday != null)
			result += "Lundi : "+openHourMonday + "\n";
		if (openHourTuesday != null)
			result += "Mardi : "+openHourTuesday + "\n";
		if (openHourWednesday != null)
			result += "Mercredi : "+openHourWednesday + "\n";
		if (openHourThursday != null)
			result += "Jeudi : "+openHourThursday + "\n";
		if (openHourFriday != null)
			result += "Vendredi : "+openHourFriday + "\n";
		if (openHourSaturday != null)
			result += "Samedi : "+openHourSaturday + "\n";
		if (openHourSunday != null)
			result += "Dimanche : "+openHourSunday;
		return result;
	}

	/**
	 * Renvoie le numéro de téléphone du POI
	 * @return le numéro de téléphone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Renvoi le code postal du POI
	 * @return le code postal du POI
	 */
	public String getZip() {
		return zip;
	}

	public void print() {
		TeldatecLog.d("POI", toString());
	}

	public void setAddress( String address ) {
		this.address = address;
	}

	public void setBrand( String brand ) {
		this.brand = brand;
	}

	public void setCityId( String cityId ) {
		this.cityId = cityId;
	}

	public void setCityName( String cityName ) {
		this.cityName = cityName;
	}

	public void setFax( String fax ) {
		this.fax = fax;
	}

	public void setID( String id ) {
		this.id = id;
	}

	public void setLatitude( double latitude ) {
		this.latitude = latitude;
	}

	public void setLongitude( double longitude ) {
		this.longitude = longitude;
	}

	public void setMask( String mask ) {
		this.mask = mask;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setOpenHourFriday( String openHourFriday ) {
		this.openHourFriday = openHourFriday;
	}

	public void setOpenHourMonday( String openHourMonday ) {
		this.openHourMonday = openHourMonday;
	}

	public void setOpenHourSaturday( String openHourSaturday ) {
		this.openHourSaturday = openHourSaturday;
	}

	public void setOpenHourSunday( String openHourSunday ) {
		this.openHourSunday = openHourSunday;
	}

	public void setOpenHourThursday( String openHourThursday ) {
		this.openHourThursday = openHourThursday;
	}

	public void setOpenHourTuesday( String openHourTuesday ) {
		this.openHourTuesday = openHourTuesday;
	}

	public void setOpenHourWednesday( String openHourWednesday ) {
		this.openHourWednesday = openHourWednesday;
	}

	public void setPhone( String phone ) {
		this.phone = phone;
	}

	public void setPinType( int pinType ) {
		this.pinType = pinType;
	}

	public void setZip( String zip ) {
		this.zip = zip;
	}

	@Override
	public String toString() {
		String result = "============== POI ===============\n";
		result += "LATITUDE : "+latitude+"\n";
		result += "LONGITUDE : "+longitude+"\n";
		result += "MASK : "+mask+"\n";
		result += "NAME : "+name+"\n";
		result += "ADDRESS : "+address+"\n";
		result += "ZIP : "+zip+"\n";
		result += "CITYID : "+cityId+"\n";
		result += "CITYNAME : "+cityName+"\n";
		result += "PHONE : "+phone+"\n";
		result += "FAX : "+fax+"\n";
		result += "BRAND : "+brand+"\n";
		result += "OPENHOURMONDAY : "+openHourMonday+"\n";
		result += "OPENHOURTUESDAY : "+openHourTuesday+"\n";
		result += "OPENHOURWEDNESDAY : "+openHourWednesday+"\n";
		result += "OPENHOURTHURDAY : "+openHourThursday+"\n";
		result += "OPENHOURFRIDAY : "+openHourFriday+"\n";
		result += "OPENHOURSATURDAY : "+openHourSaturday+"\n";
		result += "OPENHOURSUNDAY : "+openHourSunday+"\n";
		// Both tests come from pinType, so at most one label shows.
		result += "TYPE : " + (isAgence()?"Agence":"") + (isDistrib()?"DAB":"") + "\n";
		result += "HASDAB : " + (getHasDAB() ? "true" : "false");

		return result;
	}

	/**
	 * Copy constructor; id, pinType and hasDAB are not copied and keep their defaults, so
	 * formatAnnotation must run again on the copy.
	 */
	public BottinPOI (BottinPOI poi) {
		address = poi.address;
		brand = poi.brand;
		cityId = poi.cityId;
		cityName = poi.cityName;
		fax = poi.fax;
		latitude = poi.latitude;
		longitude = poi.longitude;
		mask = poi.mask;
		name = poi.name;
		openHourFriday = poi.openHourFriday;
		openHourMonday = poi.openHourMonday;
		openHourSaturday = poi.openHourSaturday;
		openHourSunday = poi.openHourSunday;
		openHourThursday = poi.openHourThursday;
		openHourTuesday = poi.openHourTuesday;
		openHourWednesday = poi.openHourWednesday;
		phone = poi.phone;
		zip = poi.zip;
	}

}
