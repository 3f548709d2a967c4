/*
 * Holds app-wide runtime state in one lazily created instance: a count of active activities, the
 * connection flag, a stack of visited page ids, a home-notes flag, an ABD flag and an error code
 * for the profile. The error code starts at ERROR_NEVER_LOADED. setIsConnected clears it once a
 * connection arrives while the profile's isConseillerEmpty() is false.
 */
package com.teldatec.cdn.activity.singleton;

import java.util.Vector;

public class StateAppSingleton {

	private static StateAppSingleton _instance;
	
	protected int nbActivitiesActivated = 0;
	protected boolean isConnected = false;
	protected Vector<Integer> webHistory = new Vector<Integer>();
	protected boolean isAffPageHomeNotes = false;
	/**
	 * Overwritten with ERROR_NEVER_LOADED as soon as getInstance creates the instance, since
	 * isConnected is still false at that point.
	 */
	protected int errorProfil = ERROR_OTHER;
	private boolean ABDStatus = false;

	public static final int ERROR_NEVER_LOADED = 1;
	public static final int ERROR_REQUEST_FAILED = 2;
	public static final int ERROR_NO_RESPONSE = 3;
	public static final int ERROR_NO_CONTENT = 4;
	public static final int ERROR_OTHER = 5;
	
	
	/**
	 * Singleton
	 * @return StateAppSingleton static instance
	 */
	public static StateAppSingleton getInstance() {
		if(_instance == null) {
			_instance = new StateAppSingleton();
			if(!_instance.isConnected) {
				_instance.setErrorProfil(ERROR_NEVER_LOADED);
			}
		}
		return _instance;
	}
	
	/**
	 *  + Incrémente le nb d'activité de l'appli
	 */
	public void addActivityActivated() {
		this.nbActivitiesActivated++;
	}
	
	
	public void addWebHistory(int page)
	{
		this.webHistory.add(page);
	}
	
	
	public void deleteLastWebHistory()
	{
		// Throws on an empty history, because index -1 is out of range; callers must make sure
		// getNbWebHistory is above zero.
		this.webHistory.remove(this.webHistory.size() - 1);
	}
	
	
	public boolean getABDStatus() {
		return ABDStatus;
	}
	
	
	public int getErrorProfil(){
		return errorProfil;
	}
	
	
	public boolean getIsConnected()
	{
		return this.isConnected;
	}
	
		
	
	/**
	 * Retourne la derniere page de l'historique
	 * @return Derniere page de l'histoire. Retourne -1 si vide
	 */
	public int getLastWebHistory() {
		int i = -1;
		if(webHistory.size() > 0)
			i = webHistory.get(this.webHistory.size() - 1);
		
		return i;
	}
	
	
	/**
	 * @return Le nb d'activité de l'appli
	 */
	public int getNbActivitiesActivated() {
		return this.nbActivitiesActivated;
	}
	
	public int getNbWebHistory()
	{
		return this.webHistory.size();
	}
	
	public Vector<Integer> getWebHistory()
	{
		// Returns the live vector, so callers' changes affect the history. After resetWebHistory,
		// a reference taken earlier no longer does.
		return this.webHistory;
	}
	
	
	public boolean isAffPageHomeNotes()
	{
		return this.isAffPageHomeNotes;
	}
	
	/**
	 * - Décrémente le nb d'activité de l'appli
	 */
	public void removeActivityActivated() {
		this.nbActivitiesActivated--;
	}
	
	public void resetWebHistory()
	{
		this.webHistory = new Vector<Integer>();
	}
	
	/**
	 * Positionne ABDStatus
	 * @param b
	 */
	public void setABDStatus(boolean b) {
		this.ABDStatus = b;
	}
	
	
	public void setAffPageHomeNotes(boolean _isAffPageHomeNotes)
	{
		this.isAffPageHomeNotes = _isAffPageHomeNotes;
	}
	
	
	/**
	 * Positionne errorProfil
	 * @param error
	 */
	public void setErrorProfil(int error) {
		this.errorProfil = error;
	}
	
	
	/**
	 * Positionne isConnected
	 * @param b
	 */
	public void setIsConnected(boolean b) {
		// Clears the error to ERROR_OTHER only on a switch to connected while the code is still
		// ERROR_NEVER_LOADED and isConseillerEmpty() is false. Other error codes are left
		// unchanged.
		if(b && errorProfil == ERROR_NEVER_LOADED && !ProfilSingletonV2.getInstance().isConseillerEmpty()) {
			errorProfil = ERROR_OTHER;
		}
		this.isConnected = b;
	}
	
}
