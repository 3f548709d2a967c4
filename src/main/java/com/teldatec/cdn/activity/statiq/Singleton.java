package com.teldatec.cdn.activity.statiq;

/**
 * Classe de données prises en global à travers toutes les activités
 * 
 */
public class Singleton 
{

    	/**
    	 * Name of the file handed to Utile for storing the token.
    	 */
    	public final static String GCM_TOKEN_FILE_NAME = "gcm_token";

	/**
	 * L'instance de classe
	 */
	private static Singleton me = null;
	
	/**
	 * Déterminer si l'application est en daemon ou pas
	 */
	private boolean appRunning = false;
	/**
	 * Retourner l'instance de classe. Pattern singleton car il ne faut pas créer plusieurs instances afin d'avoir les mêmes données
	 */
	public static Singleton getInstance ()
	{
		// Lazily created with no synchronisation, so the first call should come from one thread.
		if (me == null)
			me = new Singleton ();
		return me;
	}
    
     /**
      * Reads the file on every call; nothing is cached in memory.
      */
     public String getGcmToken(){
    	    
     	return Utile.readFile (GCM_TOKEN_FILE_NAME);
    	    
    }
    
     public boolean isAppRunning ()
	{
		return appRunning;
	}

     public void setAppRunning (boolean appRunning)
	{
		this.appRunning = appRunning;
	}

     public void setGcmToken(String token){
    	    
       	Utile.writeFile (GCM_TOKEN_FILE_NAME, token);
    	    
    }

}
