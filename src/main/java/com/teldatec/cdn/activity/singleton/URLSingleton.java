/*
 * Builds the app's server URLs from string resources and keeps them in one shared instance that
 * can be saved and reloaded. getInstance creates the instance on first use, and initURL reads the
 * protocol, environment, domain and each URL fragment from resources. If a copy was saved earlier
 * under "FILE_URLSINGLETON", that copy replaces the fresh one. Most getters join a stored fragment
 * to the current site prefix through getFullUrl on every call, so setters that change the prefix
 * or dev mode affect later results. The profile URL and the local, mention, agency and
 * not-connected values are returned as stored.
 */
package com.teldatec.cdn.activity.singleton;

import android.app.Application;
import android.content.Context;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.Serializable;

public class URLSingleton implements Serializable
{

	 /**
	  * Type code for setURL; it is the only code that setURL acts on.
	  */
	 public static final int		URL_PROFIL				= 7;

     /**
      * Shared instance, created by getInstance and possibly swapped for the loaded copy inside
      * initURL.
      */
     private static URLSingleton _instance 		= null;

     public boolean ACCEPT_ALL_CERTIF 			= false;
     public boolean COOKIE_SECURED 				= false;
     public boolean DISABLE_BETA_TEST 			= false;
     public boolean SAS_COOKIE = false;
	 protected String urlCompte 				= "";
	 protected String urlVirement 				= "";
	 protected String urlSuiviVirement 			= "";
	 protected String urlCode 					= "";
	 protected String urlPrelevement 			= "";
	 protected String urlEpargne 				= "";
	 protected String urlAssurances 			= "";
	 protected String urlAssurancesSinistre 	= "";
	 protected String urlSolde 					= "";
	 protected String urlCredits 				= "";
	 protected String urlDeco 					= "";
	 protected String urlAuthentif 				= "";
	 protected String urlProfil 				= "";
	 protected String urlAlive 					= "";
	 protected String urlMention 				= "";
	 protected String urlAgence 				= "";
	 protected String urlLocalTauxImmo 			= "";
	 protected String urlLocalTauxPerso 		= "";
	 protected String urlLocalTauxEpargne 		= "";
	 protected String urlLocalMentionsImmo 		= "";
	 protected String urlLocalMentionsPerso 	= "";
	 protected String urlSessionExpiree 		= "";
	 protected String urlLockedAccount  		= "";
	 protected String urlServerError  	 		= "";
	 protected String currentUserAgent 			= "";
	 protected String urlCep 					= "";
	 private boolean DEV_MODE             = false;
	 private String protocol 					= "";
	 private String environnement 				= "";
	 private String entry_point 				= "";
	 private String domain 						= "";
	 private String slot 						= "";
	 private String sasValue					= "";
	 private String urlKeyNotConnected 			= "";
	 private String urlCreanciers 				= "";
     /**
      * Changing this value makes instances that were serialized under the old value fail to
      * deserialize with Java serialization, so saved URL state would stop loading.
      */
     private static final long serialVersionUID = 32456858781666887L;
     /**
      * Serializable is implemented; these transient fields are not written along with the URLs
      * when saved and are set again after loading.
      */
     private transient Context context;
     /**
      * Reads and writes the saved copy under the key "FILE_URLSINGLETON"; save calls fail if this
      * is not set.
      */
     private transient ImportExportData mImportExportData;
     /**
      * Prefixes a fragment with the site root and adds a "/" only when the fragment lacks one. For
      * example, with protocol "p", environnement "env", domain "dom" and fragment "a", the result
      * is "penv.dom/a". In dev mode it is "p" + entry_point + "/a" instead. A null fragment gets
      * no slash and is appended by string concatenation as "null".
      */
     private String getFullUrl(String pUrlFragment) {
         String fullUrl;
         String url_start="";
         if (DEV_MODE) {
             if (pUrlFragment != null && !pUrlFragment.startsWith("/")) {
                 url_start="/";
             }
             fullUrl = protocol + entry_point+url_start + pUrlFragment;
         } else {
             if (pUrlFragment != null && !pUrlFragment.startsWith("/")) {
                 url_start="/";
             }
             fullUrl = protocol + environnement + "." + domain +url_start + pUrlFragment;
         }
         return fullUrl;
     }

     /**
      * Creates and initialises the instance only when none exists. Because initURL may reassign
      * _instance, this returns the field and not the local object it created.
      */
     public static URLSingleton getInstance()
     {
         if (_instance == null) {
             _instance = new URLSingleton();
             _instance.initURL();
         }
         return _instance;
     }

     /**
      * Must run before any getter is used, because every field starts as an empty string.
      */
     private void initURL() {
        // The cast on the next line requires the plugin context to be an Application.
        context = BasePlugin.getPluginContext().getApplication();
         mImportExportData 		= new ImportExportData((Application) context);

         protocol 					= context.getResources().getString(R.string.urlProtocol);

         environnement 				= context.getResources().getString(R.string.urlEnvironnement);
         domain 						= context.getResources().getString(R.string.urlDomaine);
         // Blank by default; it only matters in dev mode and is filled through setEntryPoint.
         entry_point                = "";

         urlKeyNotConnected 			= context.getResources().getString(R.string.urlNotConnected);
         urlMention 					= context.getResources().getString(R.string.urlMention);
         urlCompte 					= context.getResources().getString(R.string.urlCompte);
         urlVirement 				= context.getResources().getString(R.string.urlVirement);
         urlSuiviVirement 			= context.getResources().getString(R.string.urlSuiviVirement);
         urlCode 					= context.getResources().getString(R.string.urlCode);
         urlPrelevement 				= context.getResources().getString(R.string.urlPrelevement);
         urlEpargne 					= context.getResources().getString(R.string.urlEpargne);
         urlSolde 					= context.getResources().getString(R.string.urlSolde);
         urlDeco 					= context.getResources().getString(R.string.urlDeco);
         urlCredits 					= context.getResources().getString(R.string.urlCredits);
         urlAssurances 				= context.getResources().getString(R.string.urlAssurances);
         urlAssurancesSinistre 		= context.getResources().getString(R.string.urlAssurancesSinistre);
         // Unlike the other fragments, the profile URL is expanded once here, while dev mode is
         // still off. Later changes to protocol, domain or dev mode do not affect it.
         urlProfil                   = getFullUrl(context.getResources().getString(R.string.urlProfil));
         urlAlive 					= context.getResources().getString(R.string.urlAlive);


         urlAuthentif                = context.getResources().getString(R.string.urlAuthentif);
         
         slot                        = context.getResources().getString(R.string.urlSlot);
         urlAgence                   = context.getResources().getString(R.string.urlAgence);
         urlLocalTauxImmo            = context.getResources().getString(R.string.urlLocalTauxImmo);
         urlLocalTauxPerso           = context.getResources().getString(R.string.urlLocalTauxPerso);
         urlLocalTauxEpargne         = context.getResources().getString(R.string.urlLocalTauxEpargne);
         urlLocalMentionsImmo        = context.getResources().getString(R.string.urlLocalMentionsImmo);
         urlLocalMentionsPerso       = context.getResources().getString(R.string.urlLocalMentionsPerso);
         urlSessionExpiree           = context.getResources().getString(R.string.urlSessionExpiree);
         urlLockedAccount   		 = context.getResources().getString(R.string.urlLockedAccount);
         urlServerError   		     = context.getResources().getString(R.string.urlServerError);
        urlCep 					= context.getResources().getString(R.string.urlCep);
        // Explicit defaults for the fresh instance; a loaded copy keeps its own saved flags
        // instead.
        ACCEPT_ALL_CERTIF 			= false;
 		COOKIE_SECURED				= false;

        // A previously saved state replaces the freshly initialised instance
        URLSingleton _load = load();
        if (_load != null)
        {
            // The transient fields are not restored when the copy is loaded, so they are taken
            // from the fresh instance before it is discarded.
            _load.context = context;
            _load.mImportExportData = mImportExportData;
            _instance = _load;
        }
     }

     /**
      * Returns null when nothing was saved. Otherwise it casts the stored object, which must be a
      * URLSingleton.
      */
     private URLSingleton load(){
       Object dataSerialisable = mImportExportData.importDataSerialisable("FILE_URLSINGLETON");
       if( dataSerialisable != null ){
        return (URLSingleton) dataSerialisable;
       }
       return null;
}

	public String getCurrentUserAgent() {
		return currentUserAgent;
	}

	/**
	 * Returns the primitive flag boxed.
	 */
	public Boolean getDevMode() {
		return DEV_MODE;
	}

    public String getDomain() {
        return domain;
    }

    public String getEntryPoint() {
        return entry_point;
    }

    /**
     * Always uses environnement and domain, even in dev mode, unlike getUrlSite.
     */
    public String getEnvDom() {
        return environnement + "." + domain;
    }

    public String getEnvironnement() {
        return environnement;
    }

    public String getProtocol() {
        return protocol;
    }

	public String getSasValue() {
		return sasValue;
	}

	public String getSlot() {
		return slot;
	}

    /**
     * Returned as read from resources, with no site prefix.
     */
    public String getUrlAgence()
    {
        return urlAgence;
    }

	public String getUrlAlive() {
		
		return getFullUrl(urlAlive);
	}

	public  String getUrlAssurances() {
		return getFullUrl(urlAssurances);
	}

	public String getUrlAssurancesSinistre() {
		return getFullUrl(urlAssurancesSinistre);
	}
	public String getUrlAuthentif(){
		return getFullUrl(urlAuthentif);
	}

    public String getUrlCep() {
         return getFullUrl(urlCep);
    }

	public String getUrlCode() {
		return getFullUrl(urlCode);
	}

	public String getUrlCompte() {
		return getFullUrl(urlCompte);
	}

	public String getUrlCredits() {
		return getFullUrl(urlCredits);
	}

	public String getUrlDeco() {
		return getFullUrl(urlDeco);
	}

	public String getUrlEpargne() {
		return getFullUrl(urlEpargne);
	}

	/**
	 * Raw value from resources, not passed through getFullUrl.
	 */
	public String getUrlKeyNotConnected() {
		return urlKeyNotConnected;
	}

	public String getUrlLocalMentionsImmo() {
		return urlLocalMentionsImmo;
	}

	public String getUrlLocalMentionsPerso() {
		return urlLocalMentionsPerso;
	}

	public String getUrlLocalTauxEpargne() {
		return urlLocalTauxEpargne;
	}

	public String getUrlLocalTauxImmo() {
		return urlLocalTauxImmo;
	}

	public String getUrlLocalTauxPerso() {
		return urlLocalTauxPerso;
	}


    public String getUrlMention() {
        return urlMention;
    }


	public String getUrlPrelevement() {
		return getFullUrl(urlPrelevement);
	}

    /**
     * Already a full URL: it was built in initURL or set whole through setURL, so no prefix is
     * added here.
     */
    public String getUrlProfil()
    {
        return urlProfil;
    }

    public String getUrlLockedAccount() {return getFullUrl(urlLockedAccount);}
    public String getUrlServerError() {return getFullUrl(urlServerError);}
    
    public String getUrlSessionExpiree() {
    	return getFullUrl(urlSessionExpiree);
    }

    /**
     * The same prefix that getFullUrl puts before fragments, with no trailing slash.
     */
    public String getUrlSite() {
        if (DEV_MODE) {
            return protocol + entry_point;
        } else {
            return protocol + environnement + "." + domain;
        }
    }
    public String getUrlSolde() {
        return getFullUrl(urlSolde);
    }

    /**
     * An empty fragment gives the site root with a trailing slash, for example "penv.dom/".
     */
    public String getUrlSoldeWear(){
    	return getFullUrl("");
    }

    public String getUrlSuiviVirement(){
    	return getFullUrl(urlSuiviVirement);
    }


	public String getUrlVirement() {
         return getFullUrl(urlVirement);
	}
	/**
	 * Logs the raw fragments as stored, not the full URLs that the getters build.
	 */
	public void print()
	{
		MainActivity.addToLogs("URL SINGLETON STATE : ");
		MainActivity.addToLogs("urlKeyNotConnected    = " + this.urlKeyNotConnected);
		MainActivity.addToLogs("urlMention            = " + this.urlMention);
        MainActivity.addToLogs("urlAuthentif          = " + this.urlAuthentif);
        MainActivity.addToLogs("urlCompte             = " + this.urlCompte);
        MainActivity.addToLogs("urlVirement           = " + this.urlVirement);
        MainActivity.addToLogs("urlSuiviVirement      = " + this.urlSuiviVirement);
		MainActivity.addToLogs("urlCode               = " + this.urlCode);
        MainActivity.addToLogs("urlSolde              = " + this.urlSolde);
        MainActivity.addToLogs("urlDeco               = " + this.urlDeco);
        MainActivity.addToLogs("urlProfil             = " + this.urlProfil);

        MainActivity.addToLogs("urlAlive              = " + this.urlAlive);

        MainActivity.addToLogs("slot\t\t          = " + this.slot);
        MainActivity.addToLogs("SAS\t\t          \t  = " + this.sasValue);
        MainActivity.addToLogs("SAS activated\t\t  = " + this.SAS_COOKIE);

        MainActivity.addToLogs("urlAgence             = " + this.urlAgence);
        MainActivity.addToLogs("urlLocalTauxImmo      = " + this.urlLocalTauxImmo);
        MainActivity.addToLogs("urlLocalTauxPerso     = " + this.urlLocalTauxPerso);
        MainActivity.addToLogs("urlLocalMentionsImmo  = " + this.urlLocalMentionsImmo);
        MainActivity.addToLogs("urlLocalMentionsPerso = " + this.urlLocalMentionsPerso);

        MainActivity.addToLogs("urlSessionExpiree\t  = " + this.urlSessionExpiree);

        MainActivity.addToLogs("urlLockedAccount\t  = " + this.urlLockedAccount);
        MainActivity.addToLogs("urlServerError\t \t  = " + this.urlServerError);
        MainActivity.addToLogs("currentUserAgent      = " + this.currentUserAgent);
	}

	/**
	 * Writes the shared instance rather than this one, so the saved copy is whatever getInstance
	 * holds. This needs mImportExportData to be set, which setContext alone does not do.
	 */
	public void save()
	{
        mImportExportData.exportDataSerialisable(getInstance(), "FILE_URLSINGLETON");
	}

    public void setCurrentUserAgent(String pCurrentUserAgent) {
        currentUserAgent = pCurrentUserAgent;
    }

	/**
	 * Unboxing a null argument throws NullPointerException.
	 */
	public void setDevMode(Boolean pDEV_MODE)
	{
		DEV_MODE = pDEV_MODE;
	}

    public void setDomain(String pDomaine) {
        domain = pDomaine;
    }

    public void setEntryPoint(String pEntry_point) {
        entry_point = pEntry_point;
    }

    public void setEnvironnement(String pEnvironnement) {
        environnement = pEnvironnement;
    }

    public void setProtocol(String pProtocole) {
        protocol = pProtocole;
    }


	public void setSasValue(String sasValue) {
		this.sasValue = sasValue;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

    /**
     * An empty string leaves the current value unchanged, and type codes other than URL_PROFIL are
     * ignored. A null URL is stored, because "".equals(null) is false. The value should be a full
     * URL, since getUrlProfil adds no prefix.
     */
    public void setURL(Context pContext, int pTypeURL, String pURL)
    {
        if ("".equals(pURL)) return;
        switch (pTypeURL)
        {
            case URL_PROFIL:
                urlProfil = pURL;
                break;
        }
    }

	public void setUrlCep(String urlCep) {
		this.urlCep = urlCep;
	}

    /**
     * Stores a fragment that getUrlEpargne then prefixes on each call.
     */
    public void setUrlEpargne(String pUrlEpargne) {
        urlEpargne = pUrlEpargne;
    }

	public void setUrlPrelevement(String pUrlPrelevement) {
		urlPrelevement = pUrlPrelevement;
	}

	/**
	 * Sets only the context. The data helper used by save and load is left as it is.
	 */
	public void setContext(Context ctx) {
		context = ctx;
	}

}
