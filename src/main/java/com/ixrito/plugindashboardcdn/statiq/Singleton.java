package com.ixrito.plugindashboardcdn.statiq;

/**
 * Process-wide in-memory state; nothing here is persisted and it resets when the process restarts.
 */
public class Singleton {
	
	/** Mettre à true si l'application est en avant plan, mettre à false si elle en arrière plan */
	private boolean appRunning = false;
	
	/** Nom du fichier où est sauvegardé le token GCM*/
	public static final String GCM_TOKEN_FILE_NAME = "gcm_token";
	
	private static Singleton instance;
	
	/**
	 * Lazy creation without locking, so it is meant to be called from a single thread.
	 */
	public static Singleton getInstance(){
		if(instance == null){
			instance = new Singleton();
		}
		return instance;
	}

	public boolean isAppRunning(){
		return appRunning;
	}
	
	public void setAppRunning(boolean appRunning){
		this.appRunning = appRunning;
	}
}
