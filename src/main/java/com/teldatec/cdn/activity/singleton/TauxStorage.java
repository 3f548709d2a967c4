/*
 * Package-private, lazily created holder for six TauxEpargne values, one TauxImmo and one
 * TauxPerso. Nothing is loaded here, and every field stays null until its setter runs. Getters and
 * setters are package-private, so only classes in this package can read or change the values.
 */
package com.teldatec.cdn.activity.singleton;

import com.teldatec.cdn.activity.bean.TauxEpargne;
import com.teldatec.cdn.activity.bean.TauxImmo;
import com.teldatec.cdn.activity.bean.TauxPerso;

/**
 * Singleton allant stocker les différents taux 
 * utilisés dans les differents simulateurs
 */
class TauxStorage {
	private static TauxStorage instance;
	
	/**
	 * Each savings product has its own field, and a getter returns null for any product not yet
	 * set.
	 */
	private TauxEpargne tauxEpargneCEL;
	private TauxEpargne tauxEpargneCSL;
	private TauxEpargne tauxEpargneLDD;
	private TauxEpargne tauxEpargneLivretA;
	private TauxEpargne tauxEpargneLivretJeune;
	private TauxEpargne tauxEpargnePEL;
	private TauxImmo tauxImmo;
	private TauxPerso tauxPerso;
	
	/**
	 * Singleton
	 */
	private TauxStorage(){}
	
	/**
	 * @return L'instance du singleton
	 */
	public static TauxStorage getInstance(){
		if(instance == null)
			instance = new TauxStorage();
		return instance;
	}
	
	TauxEpargne getTauxEpargneCEL() {
		return tauxEpargneCEL;
	}
	TauxEpargne getTauxEpargneCSL() {
		return tauxEpargneCSL;
	}
	TauxEpargne getTauxEpargneLDD() {
		return tauxEpargneLDD;
	}
	TauxEpargne getTauxEpargneLivretA() {
		return tauxEpargneLivretA;
	}
	TauxEpargne getTauxEpargneLivretJeune() {
		return tauxEpargneLivretJeune;
	}
	TauxEpargne getTauxEpargnePEL() {
		return tauxEpargnePEL;
	}
	TauxImmo getTauxImmo() {
		return tauxImmo;
	}
	TauxPerso getTauxPerso() {
		return tauxPerso;
	}
	
	/**
	 * Setters replace the stored reference with no checks, so passing null clears the value, and
	 * the next getter call returns whatever was last set.
	 */
	void setTauxEpargneCEL(TauxEpargne tauxEpargneCEL) {
		this.tauxEpargneCEL = tauxEpargneCEL;
	}
	void setTauxEpargneCSL(TauxEpargne tauxEpargneCSL) {
		this.tauxEpargneCSL = tauxEpargneCSL;
	}
	void setTauxEpargneLDD(TauxEpargne tauxEpargneLDD) {
		this.tauxEpargneLDD = tauxEpargneLDD;
	}
	void setTauxEpargneLivretA(TauxEpargne tauxEpargneLivretA) {
		this.tauxEpargneLivretA = tauxEpargneLivretA;
	}
	void setTauxEpargneLivretJeune(TauxEpargne tauxEpargneLivretJeune) {
		this.tauxEpargneLivretJeune = tauxEpargneLivretJeune;
	}
	void setTauxEpargnePEL(TauxEpargne tauxEpargnePEL) {
		this.tauxEpargnePEL = tauxEpargnePEL;
	}
	void setTauxImmo(TauxImmo tauxImmo) {
		this.tauxImmo = tauxImmo;
	}
	void setTauxPerso(TauxPerso tauxPerso) {
		this.tauxPerso = tauxPerso;
	}

}
