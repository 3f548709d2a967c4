/*
 * Holds one set of computed results as a serializable value bean: a double montant and an int
 * duree, doubles for mensualite, tauxFixe, taeg, taea, the cout breakdown fields and totalMontant,
 * and a boolean assuranceDIT. Setters store values unchanged, getters return them, print logs
 * them, and transformToXMLValues renders them as a tauxPerso XML document string. No field is
 * derived from another inside this class, so totals such as coutTotalCredit are only as consistent
 * as the values the caller sets. The copy constructor duplicates every field, all primitives, so
 * the copy is fully independent.
 */
package com.teldatec.cdn.activity.bean;

import com.teldatec.cdn.activity.TeldatecLog;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TauxPersoResult implements Serializable {

	/**
	 * Fixed UID, also exposed through the static getSerialversionuid accessor at the end of the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A double here, unlike the int montant of TauxImmoResult, so 150000 is printed and written as
	 * 150000.0.
	 */
	private double	montant;
	private int	duree;
	private double mensualite;
	private double tauxFixe;
	private double taeg;
	private double	taea;
	private double	coutTotalCredit;
	private double	coutInteretCredit;
	private double	coutFraisDossierCredit;
	private double	coutAssuranceCredit;
	private double	coutMensualiteAssurance;
	private double	totalMontant;
	/**
	 * Primitive boolean, so an instance whose setAssuranceDIT was never called reports false.
	 */
	private boolean assuranceDIT; 

	public TauxPersoResult() {
		super();
	}

	/**
	 * @return the coutAssuranceCredit
	 */
	public double getCoutAssuranceCredit() {
		return coutAssuranceCredit;
	}

	/**
	 * @return the coutFraisDossierCredit
	 */
	public double getCoutFraisDossierCredit() {
		return coutFraisDossierCredit;
	}

	/**
	 * @return the coutInteretCredit
	 */
	public double getCoutInteretCredit() {
		return coutInteretCredit;
	}

	/**
	 * @return the coutMensualiteAssurance
	 */
	public double getCoutMensualiteAssurance() {
		return coutMensualiteAssurance;
	}

	/**
	 * @return the coutTotalCredit
	 */
	public double getCoutTotalCredit() {
		return coutTotalCredit;
	}

	/**
	 * @return the duree
	 */
	public int getDuree() {
		return duree;
	}

	/**
	 * @return the mensualite
	 */
	public double getMensualite() {
		return mensualite;
	}

	/**
	 * @return the montant
	 */
	public double getMontant() {
		return montant;
	}

	/**
	 * @return the taea
	 */
	public double getTaea() {
		return taea;
	}

	/**
	 * @return the taeg
	 */
	public double getTaeg() {
		return taeg;
	}

	/**
	 * @return the tauxFixe
	 */
	public double getTauxFixe() {
		return tauxFixe;
	}
	
	/**
	 * @return the totalMontant
	 */
	public double getTotalMontant() {
		return totalMontant;
	}

	/**
	 * @return the assuranceDIT
	 */
	public boolean isAssuranceDIT() {
		return assuranceDIT;
	}

	/**
	 * Logs a header, then one line per value under one tag; assuranceDIT goes through an explicit
	 * ternary, so its line ends in the text true or false.
	 */
	public void print(){
		TeldatecLog.v("TAUXPERSORESULT", "================== TAUXPERSORESULT ======================");
		TeldatecLog.v("TAUXPERSORESULT", "=== montant : " + this.montant);
		TeldatecLog.v("TAUXPERSORESULT", "=== duree : " + this.duree);
		TeldatecLog.v("TAUXPERSORESULT", "=== mensualite : " + this.mensualite);
		TeldatecLog.v("TAUXPERSORESULT", "=== tauxFixe : " + this.tauxFixe);
		TeldatecLog.v("TAUXPERSORESULT", "=== taeg : " + this.taeg);
		TeldatecLog.v("TAUXPERSORESULT", "=== coutTotalCredit : " + this.coutTotalCredit);
		TeldatecLog.v("TAUXPERSORESULT", "=== coutInteretCredit : " + this.coutInteretCredit);		
		TeldatecLog.v("TAUXPERSORESULT", "=== coutFraisDossierCredit : " + this.coutFraisDossierCredit);
		TeldatecLog.v("TAUXPERSORESULT", "=== coutAssuranceCredit : " + this.coutAssuranceCredit);
		TeldatecLog.v("TAUXPERSORESULT", "=== coutMensualiteAssurance : " + this.coutMensualiteAssurance);
		TeldatecLog.v("TAUXPERSORESULT", "=== totalMontant : " + this.totalMontant);
		TeldatecLog.v("TAUXPERSORESULT", "=== assuranceDIT : " + (  (this.assuranceDIT == true ) ? "true" : "false"  ) );
	}

	/**
	 * @param assuranceDIT the assuranceDIT to set
	 */
	public void setAssuranceDIT(boolean assuranceDIT) {
		this.assuranceDIT = assuranceDIT;
	}

	/**
	 * @param coutAssuranceCredit the coutAssuranceCredit to set
	 */
	public void setCoutAssuranceCredit(double coutAssuranceCredit) {
		this.coutAssuranceCredit = coutAssuranceCredit;
	}

	/**
	 * @param coutFraisDossierCredit the coutFraisDossierCredit to set
	 */
	public void setCoutFraisDossierCredit(double coutFraisDossierCredit) {
		this.coutFraisDossierCredit = coutFraisDossierCredit;
	}

	/**
	 * @param coutInteretCredit the coutInteretCredit to set
	 */
	public void setCoutInteretCredit(double coutInteretCredit) {
		this.coutInteretCredit = coutInteretCredit;
	}

	/**
	 * @param coutMensualiteAssurance the coutMensualiteAssurance to set
	 */
	public void setCoutMensualiteAssurance(double coutMensualiteAssurance) {
		this.coutMensualiteAssurance = coutMensualiteAssurance;
	}

	/**
	 * @param coutTotalCredit the coutTotalCredit to set
	 */
	public void setCoutTotalCredit(double coutTotalCredit) {
		this.coutTotalCredit = coutTotalCredit;
	}

	/**
	 * @param duree the duree to set
	 */
	public void setDuree(int duree) {
		this.duree = duree;
	}

	/**
	 * @param mensualite the mensualite to set
	 */
	public void setMensualite(double mensualite) {
		this.mensualite = mensualite;
	}

	/**
	 * @param montant the montant to set
	 */
	public void setMontant(double montant) {
		this.montant = montant;
	}

	/**
	 * @param taea the taea to set
	 */
	public void setTaea(double taea) {
		this.taea = taea;
	}	

	/**
	 * @param taeg the taeg to set
	 */
	public void setTaeg(double taeg) {
		this.taeg = taeg;
	}

	/**
	 * @param tauxFixe the tauxFixe to set
	 */
	public void setTauxFixe(double tauxFixe) {
		this.tauxFixe = tauxFixe;
	}

	/**
	 * @param totalMontant the totalMontant to set
	 */
	public void setTotalMontant(double totalMontant) {
		this.totalMontant = totalMontant;
	}

	/**
	 * Concatenates a declaration line, a tauxPerso root and one element per value in the same
	 * order as print, each line ending in a newline, using Java's default number conversion:
	 * montant 150000.0 and duree 240 give <montant>150000.0</montant> and <duree>240</duree>, and
	 * doubles of 10^7 or more come out in exponent form such as 1.0E7.
	 */
	public String transformToXMLValues(){
		String res = "";

		res += "" + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		res += "<tauxPerso>\n";
		res += "<montant>" + this.montant +"</montant>\n";
		res += "<duree>" + this.duree +"</duree>\n";
		res += "<mensualite>" + this.mensualite +"</mensualite>\n";
		res += "<tauxFixe>" + this.tauxFixe +"</tauxFixe>\n";
		res += "<taeg>" + this.taeg +"</taeg>\n";
		res += "<coutTotalCredit>" + this.coutTotalCredit +"</coutTotalCredit>\n";
		res += "<coutInteretCredit>" + this.coutInteretCredit +"</coutInteretCredit>\n";
		res += "<coutFraisDossierCredit>" + this.coutFraisDossierCredit +"</coutFraisDossierCredit>\n";
		res += "<coutAssuranceCredit>" + this.coutAssuranceCredit +"</coutAssuranceCredit>\n";
		res += "<coutMensualiteAssurance>" + this.coutMensualiteAssurance +"</coutMensualiteAssurance>\n";
		res += "<totalMontant>" + this.totalMontant +"</totalMontant>\n";
		// The element body is always exactly true or false.
		res += "<assuranceDIT>" + (  (this.assuranceDIT == true ) ? "true" : "false") +"</assuranceDIT>\n";
		res += "</tauxPerso>\n";

		return res;
	}

	/**
	 * Copies each field including taea; a null argument throws NullPointerException on the first
	 * read, and since every field is primitive the two objects share nothing afterward.
	 */
	public TauxPersoResult(TauxPersoResult tauxPersoResult) {
		super();

		this.montant = tauxPersoResult.montant;
		this.duree = tauxPersoResult.duree;
		this.mensualite = tauxPersoResult.mensualite;
		this.tauxFixe = tauxPersoResult.tauxFixe;
		this.taeg = tauxPersoResult.taeg;
		this.taea = tauxPersoResult.taea;
		this.coutTotalCredit = tauxPersoResult.coutTotalCredit;
		this.coutInteretCredit = tauxPersoResult.coutInteretCredit;
		this.coutFraisDossierCredit = tauxPersoResult.coutFraisDossierCredit;
		this.coutAssuranceCredit = tauxPersoResult.coutAssuranceCredit;
		this.coutMensualiteAssurance = tauxPersoResult.coutMensualiteAssurance;
		this.totalMontant = tauxPersoResult.totalMontant;
		this.assuranceDIT = tauxPersoResult.assuranceDIT;

	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		// Static, so it is called on the class rather than an instance, and it always returns 1L.
		return serialVersionUID;
	}
}
