/*
 * Holds three String values, libelle, numero and tarif, each written through its setter and read
 * through its getter. print writes all three to the verbose log under the tag OPPOSITION BEAN.
 */
package com.teldatec.cdn.activity.bean;

import com.teldatec.cdn.activity.TeldatecLog;

public class OppositionBean {

	private String libelle;
	private String numero;
	private String tarif;
	
	public String getLibelle() {
		return libelle;
	}
	
	public String getNumero() {
		return numero;
	}
	
	public String getTarif() {
		return tarif;
	}
	
	/**
	 * Fields that were never set print as null.
	 */
	public void print(){
		TeldatecLog.v("OPPOSITION BEAN", "====== OPPOSITION BEAN ======");
		TeldatecLog.v("OPPOSITION BEAN", "== LIBELLE : "+ libelle);
		TeldatecLog.v("OPPOSITION BEAN", "== NUMERO : "+ numero);
		TeldatecLog.v("OPPOSITION BEAN", "== TARIF : "+ tarif);
	}
	
	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}
	
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	public void setTarif(String tarif) {
		this.tarif = tarif;
	}
	
	
}
