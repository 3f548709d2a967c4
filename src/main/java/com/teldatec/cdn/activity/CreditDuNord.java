/*
 * Application subclass that stores itself in a static field during onCreate, so code anywhere can
 * reach the application or its context statically. Both accessors return null until onCreate has
 * run.
 */
package com.teldatec.cdn.activity;

import android.app.Application;
import android.content.Context;

public class CreditDuNord extends Application {

	private static CreditDuNord instance;

	public static Context getContext(){
        if(instance != null)
        	return instance.getApplicationContext();
        else
        	return null;
    }
	
	public static CreditDuNord getInstance() {
		return instance;
	}

	@Override 
	public void onCreate() { 
		CreditDuNord.instance = this; 
		// Force le chargement de la classe AsyncTask
		try {
			Class.forName("android.os.AsyncTask");
		} 
		catch (ClassNotFoundException e) {
		}
		super.onCreate();
	} 
}
