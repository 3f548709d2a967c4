/*
 * Holds the telephone assistance details (numbers, tariffs, labels, texts and links) in one
 * process-wide instance. That instance is restored from a serialized file when one exists, and
 * otherwise built by parsing a bundled asset with EtrangerAssistanceParser. Values arrive through
 * setData, which maps each tag name to a field; for image entries it also keeps cached image files
 * under the current profile's files directory. The numChanged map ties the two together: number
 * and tariff tags mark an image file name as changed, and the matching image-URL tag consumes that
 * mark to decide whether to fetch the image again. save writes the whole instance, flags included,
 * back under the same key that getInstance reads.
 */
package com.teldatec.cdn.activity.singleton;

import android.graphics.BitmapFactory;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.parser.EtrangerAssistanceParser;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable so ImportExportData can store the whole object. Every non-static field, numChanged
 * included, is part of the saved form, so renaming, removing or retyping a field changes what
 * earlier saved files restore into.
 */
public class TelephoneAssistanceSingleton implements Serializable{

	/**
	 * Fixed serialization id. If it changes, Java serialization rejects instances saved under the
	 * old id, so loadTelephoneAssistance could no longer read them back.
	 */
	private static final long serialVersionUID = -5933378293913533365L;
	/**
	 * Each IMG_* value is a file name under ImportExportData.getCurrentProfileFilesDir() and also
	 * a key in numChanged. Each NODE_* value is a tag name matched by setData. Within a group, the
	 * number, tariff and image-URL tags all feed the flag of that group's one image.
	 */
	private static final String	IMG_OPPO1					= "img_oppo12534";
	private static final String	NODE_NUM_OPPO1				= "numoppo1";
	private static final String	NODE_TARIF_NUM_OPPO1		= "tarifnumoppo1";
	private static final String	NODE_URL_IMAGE_NUM_OPPO1	= "urlImagenumoppo1";

	/**
	 * No public getter exists for this name, so setData uses the constant directly; it plays the
	 * same role as the other IMG_* names.
	 */
	private static final String	IMG_OPPO2					= "img_oppo22534";
	private static final String	NODE_NUM_OPPO2				= "numoppo2";
	private static final String	NODE_TARIF_NUM_OPPO2		= "tarifnumoppo2";
	private static final String	NODE_URL_IMAGE_NUM_OPPO2	= "urlImagenumoppo2";

	private static final String	IMG_CLASSIC1				= "img_classic12534";
	private static final String	NODE_NUM_CLASSIC1			= "numclassic1";
	private static final String	NODE_TARIF_NUM_CLASSIC1		= "tarifnumclassic1";
	private static final String	NODE_URL_IMAGE_NUM_CLASSIC1	= "urlImagenumclassic1";

	private static final String	IMG_CLASSIC2				= "img_classic22534";
	private static final String	NODE_NUM_CLASSIC2			= "numclassic2";
	private static final String	NODE_TARIF_NUM_CLASSIC2		= "tarifnumclassic2";
	private static final String	NODE_URL_IMAGE_NUM_CLASSIC2	= "urlImagenumclassic2";

	private static final String	IMG_PREMIER					= "img_premier2534";
	private static final String	NODE_NUM_PREMIER			= "numpremier";
	/**
	 * setData matches tags by exact string equality, so incoming tags must be spelled exactly as
	 * this value is written.
	 */
	private static final String	NODE_TARIF_NUM_PREMIER		= "tarifnumnumpremier";
	private static final String	NODE_URL_IMAGE_NUM_PREMIER	= "urlImagenumpremier";

	private static final String	IMG_INFINITE				= "img_infinite2534";
	private static final String	NODE_NUM_INFINITE			= "numinfinite";
	private static final String	NODE_TARIF_NUM_INFINITE		= "tarifnuminfinite";
	private static final String	NODE_URL_IMAGE_NUM_INFINITE	= "urlImagenuminfinite";

	private static final String	IMG_PLATINUM				= "img_platinum2534";
	private static final String	NODE_NUM_PLATINUM			= "numplatinum";
	private static final String	NODE_TARIF_NUM_PLATINUM		= "tarifnumplatinum";
	private static final String	NODE_URL_IMAGE_NUM_PLATINUM	= "urlImagenumplatinum";

	private static final String	IMG_BUSINESS				= "img_business2534";
	private static final String	NODE_NUM_BUSINESS			= "numbusiness";
	private static final String	NODE_TARIF_NUM_BUSINESS		= "tarifnumbusiness";
	private static final String	NODE_URL_IMAGE_NUM_BUSINESS	= "urlImagenumbusiness";

	private static final String	IMG_BUSINESS_GOLD				= "img_business_gold2534";
	private static final String	NODE_NUM_BUSINESS_GOLD			= "numbusinessgold";
	private static final String	NODE_TARIF_NUM_BUSINESS_GOLD		= "tarifnumbusinessgold";
	private static final String	NODE_URL_IMAGE_NUM_BUSINESS_GOLD	= "urlImagenumbusinessgold";


	/**
	 * Each ENT oppo group has two file names. The etranger one is the numChanged key and the
	 * download target. Within this class, the plain one appears only in the offline fallback
	 * branch of setData.
	 */
	private static final String	IMG_ETRANGER_OPPO1_ENT				= "img_etranger_oppo1_ent2534";
	private static final String	IMG_OPPO1_ENT					= "img_oppo1_ent2534";
	private static final String	NODE_NUM_OPPO1_ENT				= "numoppo1_ENT";
	private static final String	NODE_TARIF_NUM_OPPO1_ENT		= "tarifnumoppo1_ENT";
	private static final String	NODE_URL_IMAGE_NUM_OPPO1_ENT	= "urlImagenumoppo1_ENT";

	private static final String	IMG_ETRANGER_OPPO2_ENT				= "img_etranger_oppo2_ent2534";
	private static final String	IMG_OPPO2_ENT					= "img_oppo2_ent2534";
	private static final String	NODE_NUM_OPPO2_ENT				= "numoppo2_ENT";
	private static final String	NODE_TARIF_NUM_OPPO2_ENT		= "tarifnumoppo2_ENT";
	private static final String	NODE_URL_IMAGE_NUM_OPPO2_ENT	= "urlImagenumoppo2_ENT";

	private static final String	IMG_AFFAIRES_ENT				= "img_affaires_ent2534";
	private static final String	NODE_NUM_AFFAIRES_ENT				= "numaffaires_ENT";
	private static final String	NODE_TARIF_NUM_AFFAIRES_ENT		= "tarifnumaffaires_ENT";
	private static final String	NODE_URL_IMAGE_NUM_AFFAIRES_ENT	= "urlImagenumaffaires_ENT";

	private static final String	IMG_AFFAIRES_GOLD_ENT				= "img_affaires_gold_ent2534";
	private static final String	NODE_NUM_AFFAIRES_GOLD_ENT				= "numaffairesgold_ENT";
	private static final String	NODE_TARIF_NUM_AFFAIRES_GOLD_ENT		= "tarifnumaffairesgold_ENT";
	private static final String	NODE_URL_IMAGE_NUM_AFFAIRES_GOLD_ENT	= "urlImagenumaffairesgold_ENT";

	/**
	 * Label, text and link tags for the CB opposition sections; setData stores these as plain
	 * assignments with no change tracking.
	 */
	private static final String	NODE_OPPOCBPERSO_LIBELLE			= "oppoCBPersoLibelle";
	private static final String	NODE_OPPOCBPERSO_TEL_LIBELLE		= "oppoCBPersoTelLibelle";
	private static final String	NODE_OPPOCBPERSO_ENLIGNE_LIBELLE	= "oppoCBPersoEnLigneLibelle";
	private static final String	NODE_OPPOCBPERSO_ENLIGNE_URL		= "oppoCBPersoEnLigneURL";
	private static final String	NODE_OPPOCBPERSO_TEXTE				= "oppoCBPersoTexte";

	private static final String	NODE_OPPOCBPRO_LIBELLE				= "oppoCBProLibelle";
	private static final String	NODE_OPPOCBPRO_TELLIBELLE			= "oppoCBProTelLibelle";
	private static final String	NODE_OPPOCBPRO_TEXTE				= "oppoCBProTexte";

	/**
	 * Image file name shared by the part-pro telephone number and picto tags: the number tag sets
	 * its flag and the picto tag consumes it.
	 */
	private static final String IMG_OPPOCBPARTPRO = "img_oppoCBPartPro2534";
	
	private static final String	NODE_OPPOCBPARTPRO_LIBELLE			= "oppoCBPartProLibelle";
	private static final String	NODE_OPPOCBPARTPRO_TEL_LIBELLE		= "oppoCBPartProTelLibelle";
	private static final String	NODE_OPPOCBPARTPRO_TEL_NUMERO		= "oppoCBPartProTelNumero";
	private static final String	NODE_OPPOCBPARTPRO_TEL_PICTO_URL	= "oppoCBPartProTelPictoUrl";
	private static final String	NODE_OPPOCBPARTPRO_ENLIGNE_LIBELLE	= "oppoCBPartProEnLigneLibelle";
	private static final String	NODE_OPPOCBPARTPRO_ENLIGNE_URL		= "oppoCBPartProEnLigneURL";
	private static final String	NODE_OPPOCBPARTPRO_TEXTE			= "oppoCBPartProTexte";
	private static final String	NODE_OPPOCBPARTPRO_INFO				= "oppoCBPartProInfo";

	/**
	 * Image file name shared by the ENT business number and picto tags, used as both file name and
	 * numChanged key.
	 */
	private static final String IMG_OPPOCBENTBUSINESS = "img_oppoCBEntBusiness2534";
	
	private static final String	NODE_OPPOCBENTBUSINESS_LIBELLE          = "oppoCBEntBusinessLibelle";
	private static final String	NODE_OPPOCBENTBUSINESS_TEL_LIBELLE      = "oppoCBEntBusinessTelLibelle";
	private static final String	NODE_OPPOCBENTBUSINESS_TEL_NUMERO       = "oppoCBEntBusinessTelNumero";
	private static final String	NODE_OPPOCBENTBUSINESS_TEL_PICTO_URL    = "oppoCBEntBusinessTelPictoUrl";
	private static final String	NODE_OPPOCBENTBUSINESS_ENLIGNE_LIBELLE  = "oppoCBEntBusinessEnLigneLibelle";
	private static final String	NODE_OPPOCBENTBUSINESS_TEXTE			= "oppoCBEntBusinessTexte";

	/**
	 * Image file name shared by the ENT affaire number and picto tags, used as both file name and
	 * numChanged key.
	 */
	private static final String IMG_OPPOCBENTAFFAIRE = "img_oppoCBEntAffaire2534";
	
	private static final String	NODE_OPPOCBENTAFFAIRE_LIBELLE        = "oppoCBEntAffaireLibelle";
	private static final String	NODE_OPPOCBENTAFFAIRE_TEL_LIBELLE    = "oppoCBEntAffaireTelLibelle";
	private static final String	NODE_OPPOCBENTAFFAIRE_TEL_NUMERO     = "oppoCBEntAffaireTelNumero";
	private static final String	NODE_OPPOCBENTAFFAIRE_TEL_PICTO_URL  = "oppoCBEntAffaireTelPictoUrl";
	private static final String	NODE_OPPOCBENTAFFAIRE_ENLIGNE_LIBELLE  = "oppoCBEntAffaireEnLigneLibelle";
	private static final String	NODE_OPPOCBENTAFFAIRE_ENLIGNE_URL    = "oppoCBEntAffaireEnLigneURL";
	private static final String	NODE_OPPOCBENTAFFAIRE_TEXTE            = "oppoCBEntAffaireTexte";

	/**
	 * A single info tag shared by the ENT sections, stored with a plain assignment.
	 */
	private static final String NODE_OPPOCBENT_INFO = "oppoCBEntInfo";
	
	/**
	 * Static, so it is not part of the serialized form; it holds whichever object the loaders
	 * produced for the rest of the process.
	 */
	private static TelephoneAssistanceSingleton _instance = null;

	/**
	 * For each image file name, records whether a number or tariff has changed since that image
	 * was last fetched. A missing key counts as not changed, because setData tests with
	 * Boolean.TRUE.equals. As an instance field it is saved with the object, so a pending true
	 * survives a save and reload.
	 */
	private HashMap<String, Boolean> numChanged = new HashMap<String, Boolean>();
	
	/**
	 * Private so that instances come only from the loaders below or from deserialization.
	 */
	private TelephoneAssistanceSingleton() {
	}

	/**
	 * Loads on the first call only. Nothing here resets _instance to null, so every later call
	 * returns the same object.
	 */
	public static TelephoneAssistanceSingleton getInstance() {
		if (_instance == null)
			_instance = loadTelephoneAssistance();

		return _instance;
	}

	
	/**
	 * Builds a fresh instance from the bundled asset named by the urlLocalTelephoneAssistance
	 * string resource. _instance is assigned before parsing, so a getInstance call made during the
	 * parse returns this object instead of starting another load. Any exception from opening or
	 * parsing is logged as a warning, and the partly filled instance is still returned, so this
	 * method never returns null.
	 */
	private static TelephoneAssistanceSingleton loadDefaultTelephoneAssistance() {
        _instance = new TelephoneAssistanceSingleton();

        try {
            InputStream rawData = BasePlugin.getPluginContext().getApplication().getAssets().open(MainActivity.currentContext.getResources().getString(R.string.urlLocalTelephoneAssistance));
            if (rawData != null) {
                EtrangerAssistanceParser xmlParser = new EtrangerAssistanceParser();
                xmlParser.parse(rawData);
            }
        } catch (Exception e) {
            TeldatecLog.w(e);
        }

        return _instance;
    }
	
	/**
	 * Prefers the copy that save() stored under the same key. Only when ImportExportData yields
	 * null does it fall back to parsing the bundled asset. The cast requires the stored object to
	 * be of this class; any other type throws ClassCastException here.
	 */
	private static TelephoneAssistanceSingleton loadTelephoneAssistance() {
		Object obj = new ImportExportData(MainActivity.currentContext.getContext()).importDataSerialisable("FILE_ASSISTANCE_TELEPHONE2534");
		if (obj != null)
			return (TelephoneAssistanceSingleton) obj;
		else
			return loadDefaultTelephoneAssistance();


	}

	/**
	 * Writes the current instance under the key loadTelephoneAssistance reads. If nothing is
	 * loaded yet, getInstance loads first, so the first save may write a freshly parsed default.
	 */
	public static void save() {
		new ImportExportData(MainActivity.currentContext.getContext()).exportDataSerialisable(getInstance(), "FILE_ASSISTANCE_TELEPHONE2534");
	}


	/**
	 * Number getters return the stored string. That is an empty string, not null, until a value
	 * arrives, because these fields start as "".
	 */
	public String getNumaffairesENT() {
		return numaffaires_ENT;
	}

	public String getNumaffairesgoldENT() {
		return numaffairesgold_ENT;
	}

	public String getNumbusiness() {
		return numbusiness;
	}

	public String getNumbusinessgold() {
		return numbusinessgold;
	}

	public String getNumclassic1() {
		return numclassic1;
	}

	public String getNumclassic2() {
		return numclassic2;
	}

	public String getNuminfinite() {
		return numinfinite;
	}

	public String getNumoppo1() {
		return numoppo1;
	}

	public String getNumoppo1ENT() {
		return numoppo1_ENT;
	}

	public String getNumoppo2ENT() {
		return numoppo2_ENT;
	}

	public String getNumplatinum() {
		return numplatinum;
	}

	public String getNumpremier() {
		return numpremier;
	}

	/**
	 * Label, text and link getters return null until setData has received the matching tag,
	 * because these fields have no initial value.
	 */
	public String getOppoCBEntAffaireEnLigneLibelle() {
		return oppoCBEntAffaireEnLigneLibelle;
	}

	public String getOppoCBEntAffaireEnLigneURL() {
		return oppoCBEntAffaireEnLigneURL;
	}

	public String getOppoCBEntAffaireLibelle() {
		return oppoCBEntAffaireLibelle;
	}

	public String getOppoCBEntAffaireTelLibelle() {
		return oppoCBEntAffaireTelLibelle;
	}

	public String getOppoCBEntAffaireTelNumero() {
		return oppoCBEntAffaireTelNumero;
	}

	public String getOppoCBEntAffaireTexte() {
		return oppoCBEntAffaireTexte;
	}

	public String getOppoCBEntBusinessLibelle() {
		return oppoCBEntBusinessLibelle;
	}

	public String getOppoCBEntBusinessTelLibelle() {
		return oppoCBEntBusinessTelLibelle;
	}

	public String getOppoCBEntBusinessTelNumero() {
		return oppoCBEntBusinessTelNumero;
	}

	public String getOppoCBEntBusinessTelPictoUrl() {
		return oppoCBEntBusinessTelPictoUrl;
	}

	public String getOppoCBEntBusinessTexte() {
		return oppoCBEntBusinessTexte;
	}

	public String getOppoCBEntInfo() {
		return oppoCBEntInfo;
	}

	public String getOppoCBPartProEnLigneLibelle() {
		return oppoCBPartProEnLigneLibelle;
	}

	public String getOppoCBPartProEnLigneURL() {
		return oppoCBPartProEnLigneURL;
	}

	public String getOppoCBPartProInfo() {
		return oppoCBPartProInfo;
	}

	public String getOppoCBPartProLibelle() {
		return oppoCBPartProLibelle;
	}

	public String getOppoCBPartProTelLibelle() {
		return oppoCBPartProTelLibelle;
	}

	public String getOppoCBPartProTelNumero() {
		return oppoCBPartProTelNumero;
	}

	public String getOppoCBPartProTexte() {
		return oppoCBPartProTexte;
	}

	public String getOppoCBPersoEnLigneLibelle() {
		return oppoCBPersoEnLigneLibelle;
	}

	public String getOppoCBPersoEnLigneURL() {
		return oppoCBPersoEnLigneURL;
	}

	public String getOppoCBPersoLibelle() {
		return oppoCBPersoLibelle;
	}

	public String getOppoCBPersoTelLibelle() {
		return oppoCBPersoTelLibelle;
	}

	public String getOppoCBPersoTexte() {
		return oppoCBPersoTexte;
	}

	public String getOppoCBProLibelle() {
		return oppoCBProLibelle;
	}

	public String getOppoCBProTelLibelle() {
		return oppoCBProTelLibelle;
	}

	public String getOppoCBProTexte() {
		return oppoCBProTexte;
	}

	/**
	 * Tariff getters behave like the number getters: each returns "" until its tag is set.
	 */
	public String getTarifnumaffairesENT() {
		return tarifnumaffaires_ENT;
	}

	public String getTarifnumaffairesgoldENT() {
		return tarifnumaffairesgold_ENT;
	}

	public String getTarifnumbusiness() {
		return tarifnumbusiness;
	}

	public String getTarifnumbusinessgold() {
		return tarifnumbusinessgold;
	}

	public String getTarifnumclassic1() {
		return tarifnumclassic1;
	}

	public String getTarifnumclassic2() {
		return tarifnumclassic2;
	}

	public String getTarifnuminfinite() {
		return tarifnuminfinite;
	}

	public String getTarifnumnumpremier() {
		return tarifnumnumpremier;
	}

	public String getTarifnumoppo1() {
		return tarifnumoppo1;
	}

	public String getTarifnumplatinum() {
		return tarifnumplatinum;
	}

	/**
	 * Stores one tag's value. Tags are matched by exact string equality, an unknown tag is
	 * ignored, and a null tag throws NullPointerException from the string switch. Cases are of
	 * three kinds: plain assignments, number or tariff cases that flag their image before storing,
	 * and image-URL cases that refresh the cached file. For a change to trigger a fetch, the
	 * number or tariff tag must be handled before its URL tag. If the URL tag comes first, the
	 * flag stays true until the next URL tag for that image.
	 */
	public void setData(String tag, String data) {


		switch(tag) {


		case NODE_OPPOCBPERSO_LIBELLE:
			oppoCBPersoLibelle = data;
			break;

		case (NODE_OPPOCBPERSO_TEL_LIBELLE):
			oppoCBPersoTelLibelle = data;
			break;

		case (NODE_OPPOCBPERSO_ENLIGNE_LIBELLE):
			oppoCBPersoEnLigneLibelle = data;
			break;

		case(NODE_OPPOCBPERSO_ENLIGNE_URL):
			oppoCBPersoEnLigneURL = data;
			break;

		case(NODE_OPPOCBPERSO_TEXTE):
			oppoCBPersoTexte = data;
			break;

		case(NODE_OPPOCBPRO_LIBELLE):
			oppoCBProLibelle = data;
			break;

		case(NODE_OPPOCBPRO_TELLIBELLE):
			oppoCBProTelLibelle = data;
			break;

		case(NODE_OPPOCBPRO_TEXTE):
			oppoCBProTexte = data;
			break;

		case(NODE_OPPOCBPARTPRO_LIBELLE):
			oppoCBPartProLibelle = data;
			break;

		case(NODE_OPPOCBPARTPRO_TEL_LIBELLE):
			oppoCBPartProTelLibelle = data;
			break;

		// Flags the part-pro image when no number is stored yet or the new one differs.
		// oppoCBPartProTelNumero starts null, so the first call on a freshly built instance always
		// sets the flag. The test calls data.equals, so data must be non-null once a number is
		// stored.
		case(NODE_OPPOCBPARTPRO_TEL_NUMERO):
			if(oppoCBPartProTelNumero == null){
				numChanged.put(TelephoneAssistanceSingleton.getImgOppoPartPro(), true);			
			} else {
				if(!data.equals(oppoCBPartProTelNumero)){
					numChanged.put(TelephoneAssistanceSingleton.getImgOppoPartPro(), true);
				}
			}
			oppoCBPartProTelNumero = data;
			break;

		// Offline with no cached file, the bundled img_opposition1 drawable is written as the
		// cache file. Otherwise (online, or a file already present), the image is fetched only
		// when the flag is true or the file is missing. The URL in data goes only to saveImageNum.
		// Trace: online, file present, flag true, so the flag is set false and saveImageNum runs.
		// Offline, file present, flag false, so nothing happens.
		case(NODE_OPPOCBPARTPRO_TEL_PICTO_URL):
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ TelephoneAssistanceSingleton.getImgOppoPartPro())){
				CDNUtile.createFileCacheImgNum(TelephoneAssistanceSingleton.getImgOppoPartPro(), BitmapFactory.decodeResource(BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1));    			
			} else {
				if(Boolean.TRUE.equals(numChanged.get(TelephoneAssistanceSingleton.getImgOppoPartPro())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + TelephoneAssistanceSingleton.getImgOppoPartPro())){
					// The flag is cleared before saveImageNum is called, so it reads false
					// afterwards whatever the call does.
					numChanged.put(TelephoneAssistanceSingleton.getImgOppoPartPro(), false);
					CDNUtile.saveImageNum(data, TelephoneAssistanceSingleton.getImgOppoPartPro(), BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1);				
				}  			
			}
			break;

		case(NODE_OPPOCBPARTPRO_ENLIGNE_LIBELLE):
			oppoCBPartProEnLigneLibelle = data;
			break;

		case(NODE_OPPOCBPARTPRO_ENLIGNE_URL):
			oppoCBPartProEnLigneURL = data;
			break;

		case(NODE_OPPOCBPARTPRO_TEXTE):
			oppoCBPartProTexte = data;
			break;

		case(NODE_OPPOCBPARTPRO_INFO):
			oppoCBPartProInfo = data;
			break;

		case(NODE_OPPOCBENTBUSINESS_LIBELLE):
			oppoCBEntBusinessLibelle = data;
			break;

		case(NODE_OPPOCBENTBUSINESS_TEL_LIBELLE):
			oppoCBEntBusinessTelLibelle = data;
			break;
		// Same change test as the part-pro number, keyed on the ENT business image name. The field
		// starts null, so the first value always sets the flag.
		case(NODE_OPPOCBENTBUSINESS_TEL_NUMERO):
			if(oppoCBEntBusinessTelNumero == null){
				numChanged.put(TelephoneAssistanceSingleton.getImgOppoENTBUSINESS(), true);			
			} else {
				if(!data.equals(oppoCBEntBusinessTelNumero)){
					numChanged.put(TelephoneAssistanceSingleton.getImgOppoENTBUSINESS(), true);
				}
			}
			oppoCBEntBusinessTelNumero = data;
			break;

		// Same offline and online cache logic as the part-pro picto, also using img_opposition1 as
		// the bundled fallback and the plugin application's resources.
		case(NODE_OPPOCBENTBUSINESS_TEL_PICTO_URL):
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ TelephoneAssistanceSingleton.getImgOppoENTBUSINESS())){
				CDNUtile.createFileCacheImgNum(TelephoneAssistanceSingleton.getImgOppoENTBUSINESS(), BitmapFactory.decodeResource(BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1));    			
			} else {
				if(Boolean.TRUE.equals(numChanged.get(TelephoneAssistanceSingleton.getImgOppoENTBUSINESS())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + TelephoneAssistanceSingleton.getImgOppoENTBUSINESS())){
					numChanged.put(TelephoneAssistanceSingleton.getImgOppoENTBUSINESS(), false);
					CDNUtile.saveImageNum(data, TelephoneAssistanceSingleton.getImgOppoENTBUSINESS(), BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1);				
				}  			
			}
			break;

		case(NODE_OPPOCBENTBUSINESS_TEXTE):
			oppoCBEntBusinessTexte = data;
			break;

		case(NODE_OPPOCBENTAFFAIRE_LIBELLE):
			oppoCBEntAffaireLibelle = data;
			break;
		case(NODE_OPPOCBENTAFFAIRE_TEL_LIBELLE):
			oppoCBEntAffaireTelLibelle = data;
			break;
		// Same change test again, keyed on the ENT affaire image name; the first value after a
		// fresh build always sets the flag.
		case(NODE_OPPOCBENTAFFAIRE_TEL_NUMERO):
			if(oppoCBEntAffaireTelNumero == null){
				numChanged.put(TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE(), true);			
			} else {
				if(!data.equals(oppoCBEntAffaireTelNumero)){
					numChanged.put(TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE(), true);
				}
			}
			oppoCBEntAffaireTelNumero = data;
			break;

		// Same cache logic, except that the bundled fallback is img_etranger_oppo2_ent rather than
		// img_opposition1.
		case(NODE_OPPOCBENTAFFAIRE_TEL_PICTO_URL):
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE())){
				CDNUtile.createFileCacheImgNum(TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE(), BitmapFactory.decodeResource(BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_etranger_oppo2_ent));    			
			} else {
				if(Boolean.TRUE.equals(numChanged.get(TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE())){
					numChanged.put(TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE(), false);
					CDNUtile.saveImageNum(data, TelephoneAssistanceSingleton.getImgOppoENTAFFAIRE(), BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_etranger_oppo2_ent);				
				}  			
			}
			break;

		case(NODE_OPPOCBENTAFFAIRE_ENLIGNE_LIBELLE):
			oppoCBEntAffaireEnLigneLibelle = data;
			break;

		case(NODE_OPPOCBENTAFFAIRE_ENLIGNE_URL):
			oppoCBEntAffaireEnLigneURL = data;
			break;

		case(NODE_OPPOCBENTAFFAIRE_TEXTE):
			oppoCBEntAffaireTexte = data;
			break;

		case(NODE_OPPOCBENT_INFO):
			oppoCBEntInfo = data;
			break;                
		// Number and tariff both feed one flag under the oppo1 image name. These fields start as
		// "", so the null branch is reached only after a null was stored. Trace: stored "" and
		// data "A" differ, so the img_oppo12534 flag becomes true.
		case NODE_NUM_OPPO1:
			if(numoppo1 == null){		
				numChanged.put(getImgOpposition1(), true);			
			} else {
				if(!data.equals(numoppo1)){
					numChanged.put(getImgOpposition1(), true);
				}
			}
			numoppo1 = data;
			break;

		// A new number or a new tariff is enough on its own to set the flag. Sending the same
		// value again leaves the flag unchanged, including a pending true.
		case NODE_TARIF_NUM_OPPO1:
			if(tarifnumoppo1 == null){
				numChanged.put(getImgOpposition1(), true);			
			} else {
				if(!data.equals(tarifnumoppo1)){
					numChanged.put(getImgOpposition1(), true);
				}
			}
			tarifnumoppo1 = data;
			break;

		// The bundled fallback is img_oppo1. Resources here come from MainActivity.currentContext,
		// while the CB opposition picto cases use the plugin application's resources.
		case NODE_URL_IMAGE_NUM_OPPO1:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgOpposition1())){
				CDNUtile.createFileCacheImgNum(getImgOpposition1(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_oppo1));    			
			} else {
				if(Boolean.TRUE.equals(numChanged.get(getImgOpposition1())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgOpposition1())){
					numChanged.put(getImgOpposition1(), false);
					CDNUtile.saveImageNum(data, getImgOpposition1(), MainActivity.currentContext.getResources(), R.drawable.img_oppo1);				
				}    			
			}
			break;

		// Same change test as oppo1, keyed on IMG_OPPO2.
		case NODE_NUM_OPPO2:
			if(numoppo2 == null){	
				numChanged.put(IMG_OPPO2, true);		
			} else {
				if(!data.equals(numoppo2)){
					numChanged.put(IMG_OPPO2, true);
				}
			}
			numoppo2 = data;
			break;

		case NODE_TARIF_NUM_OPPO2:
			if(tarifnumoppo2 == null){
				numChanged.put(IMG_OPPO2, true);			
			} else {
				if(!data.equals(tarifnumoppo2)){
					numChanged.put(IMG_OPPO2, true);
				}
			}
			tarifnumoppo2 = data;
			break;

		// Cache logic as for oppo1, with img_oppo2 as the offline fallback.
		case NODE_URL_IMAGE_NUM_OPPO2:	
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ IMG_OPPO2)){
				CDNUtile.createFileCacheImgNum(IMG_OPPO2, BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_oppo2));   			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(IMG_OPPO2)) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + IMG_OPPO2)){
					numChanged.put(IMG_OPPO2, false);
					CDNUtile.saveImageNum(data, IMG_OPPO2, MainActivity.currentContext.getResources(), R.drawable.img_oppo2);				
				}     			
			}
			break;

		// Classic1 number: flags getImgClassic1() when the value differs from the stored one.
		case NODE_NUM_CLASSIC1:
			if(numclassic1 == null){		
				numChanged.put(getImgClassic1(), true);			
			} else {
				if(!data.equals(numclassic1)){
					numChanged.put(getImgClassic1(), true);
				}
			}
			numclassic1 = data;
			break;

		case NODE_TARIF_NUM_CLASSIC1:
			if(tarifnumclassic1 == null){
				numChanged.put(getImgClassic1(), true);			
			} else {
				if(!data.equals(tarifnumclassic1)){
					numChanged.put(getImgClassic1(), true);
				}
			}
			tarifnumclassic1 = data;
			break;

		// Trace: online, img_classic12534 present, no flag key. Boolean.TRUE.equals(null) is false
		// and the file exists, so no download happens and the flag map is untouched.
		case NODE_URL_IMAGE_NUM_CLASSIC1:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgClassic1())){
				CDNUtile.createFileCacheImgNum(getImgClassic1(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_classic1));   			
			}else{
				if(Boolean.TRUE.equals(numChanged.get(getImgClassic1())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgClassic1())){
					numChanged.put(getImgClassic1(), false);
					CDNUtile.saveImageNum(data, getImgClassic1(), MainActivity.currentContext.getResources(), R.drawable.img_classic1);				
				}     			
			}
			break;

		// Classic2 number and tariff share the getImgClassic2() flag.
		case NODE_NUM_CLASSIC2:
			if(numclassic2 == null){		
				numChanged.put(getImgClassic2(), true);		
			} else {
				if(!data.equals(numclassic2)){
					numChanged.put(getImgClassic2(), true);
				}
			}
			numclassic2 = data;
			break;

		case NODE_TARIF_NUM_CLASSIC2:
			if(tarifnumclassic2 == null){
				numChanged.put(getImgClassic2(), true);			
			} else {
				if(!data.equals(tarifnumclassic2)){
					numChanged.put(getImgClassic2(), true);
				}
			}
			tarifnumclassic2 = data;
			break;

		// Cache logic as for classic1, with img_classic2 as the offline fallback.
		case NODE_URL_IMAGE_NUM_CLASSIC2:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgClassic2())){
				CDNUtile.createFileCacheImgNum(getImgClassic2(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_classic2));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgClassic2())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgClassic2())){
					numChanged.put(getImgClassic2(), false);
					CDNUtile.saveImageNum(data, getImgClassic2(), MainActivity.currentContext.getResources(), R.drawable.img_classic2);				
				}     			
			}
			break;

		// numpremier pairs with the field tarifnumnumpremier in the next case; both flag the
		// premier image name.
		case NODE_NUM_PREMIER:
			if(numpremier == null){		
				numChanged.put(getImgPremier(), true);			
			} else {
				if(!data.equals(numpremier)){
					numChanged.put(getImgPremier(), true);
				}
			}
			numpremier = data;
			break;

		case NODE_TARIF_NUM_PREMIER:
			if(tarifnumnumpremier == null){
				numChanged.put(getImgPremier(), true);
			} else {
				if(!data.equals(tarifnumnumpremier)){
					numChanged.put(getImgPremier(), true);
				}
			}
			tarifnumnumpremier = data;
			break;

		// Trace: online, file missing, flag false. The second test is true, so the flag is written
		// as false and saveImageNum fetches the image.
		case NODE_URL_IMAGE_NUM_PREMIER:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgPremier())){
				CDNUtile.createFileCacheImgNum(getImgPremier(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_premier));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgPremier())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgPremier())){
					numChanged.put(getImgPremier(), false);
					CDNUtile.saveImageNum(data, getImgPremier(), MainActivity.currentContext.getResources(), R.drawable.img_premier);				
				}     			
			}
			break;

		// Infinite number and tariff share the getImgInfinite() flag.
		case NODE_NUM_INFINITE:
			if(numinfinite == null){		
				numChanged.put(getImgInfinite(), true);			
			} else {
				if(!data.equals(numinfinite)){
					numChanged.put(getImgInfinite(), true);
				}
			}
			numinfinite = data;
			break;

		case NODE_TARIF_NUM_INFINITE:
			if(tarifnuminfinite == null){
				numChanged.put(getImgInfinite(), true);
			} else {
				if(!data.equals(tarifnuminfinite)){
					numChanged.put(getImgInfinite(), true);
				}
			}
			tarifnuminfinite = data;
			break;

		// Trace: offline, file missing. The bundled img_infinite is written through
		// createFileCacheImgNum and the flag is not touched, so a pending true still forces a
		// fetch on a later URL tag.
		case NODE_URL_IMAGE_NUM_INFINITE:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgInfinite())){
				CDNUtile.createFileCacheImgNum(getImgInfinite(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_infinite));    			
			}else{
				if(Boolean.TRUE.equals(numChanged.get(getImgInfinite())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgInfinite())){
					numChanged.put(getImgInfinite(), false);
					CDNUtile.saveImageNum(data, getImgInfinite(), MainActivity.currentContext.getResources(), R.drawable.img_infinite);				
				}     			
			}
			break;

		// Platinum number and tariff share the getImgPlatinum() flag.
		case NODE_NUM_PLATINUM:
			if(numplatinum == null){		
				numChanged.put(getImgPlatinum(), true);		
			} else {
				if(!data.equals(numplatinum)){
					numChanged.put(getImgPlatinum(), true);
				}
			}
			numplatinum = data;
			break;

		case NODE_TARIF_NUM_PLATINUM:
			if(tarifnumplatinum == null){
				numChanged.put(getImgPlatinum(), true);
			} else {
				if(!data.equals(tarifnumplatinum)){
					numChanged.put(getImgPlatinum(), true);
				}
			}
			tarifnumplatinum = data;
			break;

		// Offline with the file already present takes the else branch, so a true flag still calls
		// saveImageNum without a connection.
		case NODE_URL_IMAGE_NUM_PLATINUM:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgPlatinum())){
				CDNUtile.createFileCacheImgNum(getImgPlatinum(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_platinum));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgPlatinum())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgPlatinum())){
					numChanged.put(getImgPlatinum(), false);
					CDNUtile.saveImageNum(data, getImgPlatinum(), MainActivity.currentContext.getResources(), R.drawable.img_platinum);				
				}      			
			}
			break;

		// Business number and tariff share the getImgBusiness() flag.
		case NODE_NUM_BUSINESS:
			if(numbusiness == null){		
				numChanged.put(getImgBusiness(), true);		
			} else {
				if(!data.equals(numbusiness)){
					numChanged.put(getImgBusiness(), true);
				}
			}
			numbusiness = data;
			break;

		case NODE_TARIF_NUM_BUSINESS:
			if(tarifnumbusiness == null){
				numChanged.put(getImgBusiness(), true);
			} else {
				if(!data.equals(tarifnumbusiness)){
					numChanged.put(getImgBusiness(), true);
				}
			}
			tarifnumbusiness = data;
			break;
			
		// Cache logic as above, with img_business as the offline fallback.
		case NODE_URL_IMAGE_NUM_BUSINESS:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgBusiness())){
				CDNUtile.createFileCacheImgNum(getImgBusiness(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_business));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgBusiness())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgBusiness())){
					numChanged.put(getImgBusiness(), false);
					CDNUtile.saveImageNum(data, getImgBusiness(), MainActivity.currentContext.getResources(), R.drawable.img_business);				
				}     			
			}
			break;
			
			
		// Business gold number and tariff share the getImgBusinessGold() flag.
		case NODE_NUM_BUSINESS_GOLD:
			if(numbusinessgold == null){		
				numChanged.put(getImgBusinessGold(), true);		
			} else {
				if(!data.equals(numbusinessgold)){
					numChanged.put(getImgBusinessGold(), true);
				}
			}
			numbusinessgold= data;
			break;

		case NODE_TARIF_NUM_BUSINESS_GOLD:
			if(tarifnumbusinessgold == null){
				numChanged.put(getImgBusinessGold(), true);
			} else {
				if(!data.equals(tarifnumbusinessgold)){
					numChanged.put(getImgBusinessGold(), true);
				}
			}
			tarifnumbusinessgold = data;
			break;

		// Cache logic as above, with img_business_gold as the offline fallback.
		case NODE_URL_IMAGE_NUM_BUSINESS_GOLD:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgBusinessGold())){
				CDNUtile.createFileCacheImgNum(getImgBusinessGold(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_business_gold));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgBusinessGold())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgBusinessGold())){
					numChanged.put(getImgBusinessGold(), false);
					CDNUtile.saveImageNum(data, getImgBusinessGold(), MainActivity.currentContext.getResources(), R.drawable.img_business_gold);				
				}     			
			}
			break;
			

		// Flags the etranger oppo1 ENT name, which is the name the URL case tests in its else
		// branch and downloads to.
		case NODE_NUM_OPPO1_ENT:
			if(numoppo1_ENT == null){		
				numChanged.put(getImgEtrangerOppo1Ent(), true);		
			} else {
				if(!data.equals(numoppo1_ENT)){
					numChanged.put(getImgEtrangerOppo1Ent(), true);
				}
			}
			numoppo1_ENT = data;
			break;

		// Tariff changes flag the same etranger oppo1 ENT name as the number.
		case NODE_TARIF_NUM_OPPO1_ENT:
			if(tarifnumoppo1_ENT == null){
				numChanged.put(getImgEtrangerOppo1Ent(), true);
			} else {
				if(!data.equals(tarifnumoppo1_ENT)){
					numChanged.put(getImgEtrangerOppo1Ent(), true);
				}
			}
			tarifnumoppo1_ENT = data;
			break;

		// The offline existence check looks at getImgOppo1Ent, while the online check, the flag
		// and saveImageNum use getImgEtrangerOppo1Ent. These are two distinct file names, so keep
		// them in step when editing.
		case NODE_URL_IMAGE_NUM_OPPO1_ENT:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgOppo1Ent())){
				CDNUtile.createFileCacheImgNum(getImgOppo1Ent(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_etranger_oppo1_ent));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgEtrangerOppo1Ent())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgEtrangerOppo1Ent())){
					numChanged.put(getImgEtrangerOppo1Ent(), false);
					CDNUtile.saveImageNum(data, getImgEtrangerOppo1Ent(), MainActivity.currentContext.getResources(), R.drawable.img_etranger_oppo1_ent);				
				}     			
			}
			break;

		// Flags the etranger oppo2 ENT name, matching the flag read in its URL case.
		case NODE_NUM_OPPO2_ENT:
			if(numoppo2_ENT == null){		
				numChanged.put(getImgEtrangerOppo2Ent(), true);
			} else {
				if(!data.equals(numoppo2_ENT)){
					numChanged.put(getImgEtrangerOppo2Ent(), true);
				}
			}
			numoppo2_ENT = data;
			break;

		case NODE_TARIF_NUM_OPPO2_ENT:
			if(tarifnumoppo2_ENT == null){
				numChanged.put(getImgEtrangerOppo2Ent(), true);
			} else {
				if(!data.equals(tarifnumoppo2_ENT)){
					numChanged.put(getImgEtrangerOppo2Ent(), true);
				}
			}
			tarifnumoppo2_ENT = data;
			break;

		// Like the oppo1 ENT entry, the offline existence check uses getImgOppo2Ent, while the
		// online check, the flag and the saved file use getImgEtrangerOppo2Ent.
		case NODE_URL_IMAGE_NUM_OPPO2_ENT:		
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgOppo2Ent())){
				CDNUtile.createFileCacheImgNum(getImgOppo2Ent(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_etranger_oppo2_ent));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgEtrangerOppo2Ent())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgEtrangerOppo2Ent())){
					numChanged.put(getImgEtrangerOppo2Ent(), false);
					CDNUtile.saveImageNum(data, getImgEtrangerOppo2Ent(), MainActivity.currentContext.getResources(), R.drawable.img_etranger_oppo2_ent);				
				}     			
			}
			break;

		// Affaires ENT number and tariff share the getImgAffairesEnt() flag; unlike the ENT oppo
		// groups, one name serves both branches.
		case NODE_NUM_AFFAIRES_ENT:
			if(numaffaires_ENT == null){		
				numChanged.put(getImgAffairesEnt(), true);		
			} else {
				if(!data.equals(numaffaires_ENT)){
					numChanged.put(getImgAffairesEnt(), true);
				}
			}
			numaffaires_ENT= data;
			break;

		case NODE_TARIF_NUM_AFFAIRES_ENT:
			if(tarifnumaffaires_ENT == null){
				numChanged.put(getImgAffairesEnt(), true);			
			} else {
				if(!data.equals(tarifnumaffaires_ENT)){
					numChanged.put(getImgAffairesEnt(), true);
				}
			}
			tarifnumaffaires_ENT = data;
			break;

		// Cache logic with img_affaires_ent as the offline fallback; the same file name is used
		// offline and online.
		case NODE_URL_IMAGE_NUM_AFFAIRES_ENT:	
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgAffairesEnt())){
				CDNUtile.createFileCacheImgNum(getImgAffairesEnt(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_affaires_ent));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgAffairesEnt())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgAffairesEnt())){
					numChanged.put(getImgAffairesEnt(), false);
					CDNUtile.saveImageNum(data, getImgAffairesEnt(), MainActivity.currentContext.getResources(), R.drawable.img_affaires_ent);				
				}     			
			}
			break;

		// Affaires gold ENT number and tariff share the getImgAffairesGoldEnt() flag.
		case NODE_NUM_AFFAIRES_GOLD_ENT:
			if(numaffairesgold_ENT == null){		
				numChanged.put(getImgAffairesGoldEnt(), true);		
			} else {
				if(!data.equals(numaffairesgold_ENT)){
					numChanged.put(getImgAffairesGoldEnt(), true);
				}
			}
			numaffairesgold_ENT = data;
			break;

		case NODE_TARIF_NUM_AFFAIRES_GOLD_ENT:
			if(tarifnumaffairesgold_ENT == null){
				numChanged.put(getImgAffairesGoldEnt(), true);
			} else {
				if(!data.equals(tarifnumaffairesgold_ENT)){
					numChanged.put(getImgAffairesGoldEnt(), true);
				}
			}
			tarifnumaffairesgold_ENT = data;
			break;

		// Cache logic with img_affaires_gold_ent as the offline fallback.
		case NODE_URL_IMAGE_NUM_AFFAIRES_GOLD_ENT:
			if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() +"/"+ getImgAffairesGoldEnt())){
				CDNUtile.createFileCacheImgNum(getImgAffairesGoldEnt(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_affaires_gold_ent));    			
			}else {
				if(Boolean.TRUE.equals(numChanged.get(getImgAffairesGoldEnt())) || !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + getImgAffairesGoldEnt())){
					numChanged.put(getImgAffairesGoldEnt(), false);
					CDNUtile.saveImageNum(data, getImgAffairesGoldEnt(), MainActivity.currentContext.getResources(), R.drawable.img_affaires_gold_ent);				
				}     			
			}
			break;
		}

	}
	/**
	 * Declared after setData but usable there, as with any Java field. Starting at "" keeps these
	 * getters from returning null unless setData stores null, and makes the first real value
	 * compare against "".
	 */
	private String	numoppo1			= "", tarifnumoppo1			= "";
	private String	numoppo2			= "", tarifnumoppo2			= "";
	private String	numclassic1			= "", tarifnumclassic1		= "";
	private String	numclassic2			= "", tarifnumclassic2		= "";
	private String	numpremier			= "", tarifnumnumpremier	= "";
	private String	numinfinite			= "", tarifnuminfinite		= "";
	private String	numplatinum			= "", tarifnumplatinum		= "";
	private String	numbusiness			= "", tarifnumbusiness		= "";
	private String	numbusinessgold		= "", tarifnumbusinessgold		= "";

	private String	numoppo1_ENT		= "", tarifnumoppo1_ENT		= "";
	private String	numoppo2_ENT		= "", tarifnumoppo2_ENT		= "";
	private String	numaffaires_ENT		= "", tarifnumaffaires_ENT	= "";
	private String	numaffairesgold_ENT		= "", tarifnumaffairesgold_ENT	= "";

	/**
	 * These start null. The three TelNumero fields among them rely on that to flag their image on
	 * the first value received.
	 */
	private String	oppoCBPersoLibelle;
	private String	oppoCBPersoTelLibelle;
	private String	oppoCBPersoEnLigneLibelle;
	private String	oppoCBPersoEnLigneURL;
	private String	oppoCBPersoTexte;

	private	String oppoCBProLibelle;
	private	String oppoCBProTelLibelle;
	private	String oppoCBProTexte;

	private	String oppoCBPartProLibelle;
	private	String oppoCBPartProTelLibelle;
	private	String oppoCBPartProTelNumero;
	private	String oppoCBPartProEnLigneLibelle;
	private	String oppoCBPartProEnLigneURL;
	private	String oppoCBPartProTexte;
	private	String oppoCBPartProInfo;

	private	String oppoCBEntBusinessLibelle;
	private	String oppoCBEntBusinessTelLibelle;
	private	String oppoCBEntBusinessTelNumero;
	private	String oppoCBEntBusinessTelPictoUrl;
	private	String oppoCBEntBusinessTexte;

	private	String oppoCBEntAffaireLibelle;
	private	String oppoCBEntAffaireTelLibelle;
	private	String oppoCBEntAffaireTelNumero;
	private	String oppoCBEntAffaireEnLigneLibelle;
	private	String oppoCBEntAffaireEnLigneURL;
	private	String oppoCBEntAffaireTexte;

	private	String oppoCBEntInfo;

	/**
	 * Public static accessors for the fixed file names. setData uses these same names as cache
	 * file names and as numChanged keys.
	 */
	public static String getImgOpposition1() {
		return IMG_OPPO1;
	}

	public static String getImgClassic1() {
		return IMG_CLASSIC1;
	}

	public static String getImgClassic2() {
		return IMG_CLASSIC2;
	}

	public static String getImgPremier() {
		return IMG_PREMIER;
	}

	public static String getImgInfinite() {
		return IMG_INFINITE;
	}

	public static String getImgPlatinum() {
		return IMG_PLATINUM;
	}

	public static String getImgBusiness() {
		return IMG_BUSINESS;
	}
	
	public static String getImgBusinessGold() {
		return IMG_BUSINESS_GOLD;
	}


	/**
	 * The etranger ENT names are the ones setData flags and downloads to for the two ENT oppo
	 * groups.
	 */
	public static String getImgEtrangerOppo1Ent() {
		return IMG_ETRANGER_OPPO1_ENT;
	}

	public static String getImgEtrangerOppo2Ent() {
		return IMG_ETRANGER_OPPO2_ENT;
	}

	public static String getImgAffairesEnt() {
		return IMG_AFFAIRES_ENT;
	}

	public static String getImgAffairesGoldEnt() {
		return IMG_AFFAIRES_GOLD_ENT;
	}

	/**
	 * File name and flag key shared by the part-pro number and picto cases.
	 */
	public static String getImgOppoPartPro() {
		return IMG_OPPOCBPARTPRO;
	}
	
	/**
	 * File name and flag key for the ENT affaire cases.
	 */
	public static String getImgOppoENTAFFAIRE() {
		return IMG_OPPOCBENTAFFAIRE;
	}

	/**
	 * File name and flag key for the ENT business cases.
	 */
	public static String getImgOppoENTBUSINESS() {
		return IMG_OPPOCBENTBUSINESS;
	}

	/**
	 * Returns the plain oppo1 ENT name; the ENT image-URL case in setData shows how it pairs with
	 * getImgEtrangerOppo1Ent.
	 */
	public static String getImgOppo1Ent() {
		return IMG_OPPO1_ENT;
	}

	public static String getImgOppo2Ent() {
		return IMG_OPPO2_ENT;
	}
}
