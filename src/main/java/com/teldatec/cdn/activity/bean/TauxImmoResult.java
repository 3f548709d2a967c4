/*
 * Holds one set of computed loan figures as a serializable value bean: montant, duree and age as
 * ints, and doubles for tauxNominal, the two mensualite values, totalInterets, fraisDossier, TEG,
 * TAEG, TAEA and coutTotalCredit. Callers fill it through the setters, which store values
 * unchanged with no validation, then read them back through the getters, log them with print, or
 * render them as an XML document string with transformToXMLValues. The copy constructor duplicates
 * every field, and since all fields are primitives the copy shares no state with its source.
 */
package com.teldatec.cdn.activity.bean;

import com.teldatec.cdn.activity.TeldatecLog;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TauxImmoResult implements Serializable {

	/**
	 * Fixed so that a serialized instance is matched to this class by this value rather than by a
	 * UID computed from the class shape; keep it in step with any incompatible field change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as an int, unlike the double fields below, so it prints and serializes with no
	 * decimal part: 150000 gives "150000", not "150000.0".
	 */
	private int	montant;
	private int	duree;

	private double tauxNominal;
	private int age;
	private double mensualiteHorsAssurance;
	private double	mensualiteAvecAssurance;
	private double	totalInterets;
	private double fraisDossier;
	private double	TEG;
	private double	TAEG;
	private double TAEA;
	private double	coutTotalCredit;

	public TauxImmoResult() {
		super();
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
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
	 * @return the fraisDossier
	 */
	public double getFraisDossier() {
		return fraisDossier;
	}

	/**
	 * @return the mensualiteAvecAssurance
	 */
	public double getMensualiteAvecAssurance() {
		return mensualiteAvecAssurance;
	}

	/**
	 * @return the mensualiteHorsAssurance
	 */
	public double getMensualiteHorsAssurance() {
		return mensualiteHorsAssurance;
	}

	/**
	 * @return the montant
	 */
	public int getMontant() {
		return montant;
	}

	/**
	 * @return the TAEA
	 */
	public double getTAEA() {
		return TAEA;
	}

	/**
	 * @return the TAEG
	 */
	public double getTAEG() {
		return TAEG;
	}

	/**
	 * @return the TEG
	 */
	public double getTEG() {
		return TEG;
	}

	/**
	 * @return the tauxNominal
	 */
	public double getTauxNominal() {
		return tauxNominal;
	}

	/**
	 * @return the totalInterets
	 */
	public double getTotalInterets() {
		return totalInterets;
	}

	/**
	 * Logs a header, then one line per field under the same tag in declaration order; values use
	 * Java's default conversion, so an unset double shows as 0.0 and an unset int as 0.
	 */
	public void print(){
		TeldatecLog.v("TAUXIMMORESULT", "================== TAUXIMMORESULT ======================");
		TeldatecLog.v("TAUXIMMORESULT", "=== montant : " + this.montant);
		TeldatecLog.v("TAUXIMMORESULT", "=== duree : " + this.duree);
		TeldatecLog.v("TAUXIMMORESULT", "=== tauxNominal : " + this.tauxNominal);
		TeldatecLog.v("TAUXIMMORESULT", "=== age : " + this.age);
		TeldatecLog.v("TAUXIMMORESULT", "=== mensualiteHorsAssurance : " + this.mensualiteHorsAssurance);
		TeldatecLog.v("TAUXIMMORESULT", "=== mensualiteAvecAssurance : " + this.mensualiteAvecAssurance);
		TeldatecLog.v("TAUXIMMORESULT", "=== totalInterets : " + this.totalInterets);
		TeldatecLog.v("TAUXIMMORESULT", "=== fraisDossier : " + this.fraisDossier);
		TeldatecLog.v("TAUXIMMORESULT", "=== TEG : " + this.TEG);
		TeldatecLog.v("TAUXIMMORESULT", "=== TAEG : " + this.TAEG);
		TeldatecLog.v("TAUXIMMORESULT", "=== TAEA : " + this.TAEA);
		TeldatecLog.v("TAUXIMMORESULT", "=== coutTotalCredit : " + this.coutTotalCredit);
	}

	/**
	 * @param age the age to set
	 */
	public void setAge(int age) {
		this.age = age;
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
	 * @param fraisDossier the fraisDossier to set
	 */
	public void setFraisDossier(double fraisDossier) {
		this.fraisDossier = fraisDossier;
	}

	/**
	 * @param mensualiteAvecAssurance the mensualiteAvecAssurance to set
	 */
	public void setMensualiteAvecAssurance(double mensualiteAvecAssurance) {
		this.mensualiteAvecAssurance = mensualiteAvecAssurance;
	}

	/**
	 * @param mensualiteHorsAssurance the mensualiteHorsAssurance to set
	 */
	public void setMensualiteHorsAssurance(double mensualiteHorsAssurance) {
		this.mensualiteHorsAssurance = mensualiteHorsAssurance;
	}

	/**
	 * @param montant the montant to set
	 */
	public void setMontant(int montant) {
		this.montant = montant;
	}

	/**
	 * @param tAEA the TAEA to set
	 */
	public void setTAEA(double tAEA) {
		// The parameter differs from the field only in case, so the unqualified TAEA here is the
		// field.
		TAEA = tAEA;
	}

	/**
	 * @param TAEG the TAEG to set
	 */
	public void setTAEG(double TAEG) {
		this.TAEG = TAEG;
	}

	/**
	 * @param TEG the TEG to set
	 */
	public void setTEG(double TEG) {
		this.TEG = TEG;
	}

	/**
	 * @param tauxNominal the tauxNominal to set
	 */
	public void setTauxNominal(double tauxNominal) {
		this.tauxNominal = tauxNominal;
	}

	/**
	 * @param totalInterets the totalInterets to set
	 */
	public void setTotalInterets(double totalInterets) {
		this.totalInterets = totalInterets;
	}

	/**
	 * Builds the text by concatenation: a declaration line, a tauxImmo root, then one element per
	 * field in the same order as print, each line ending in a newline. Numbers use Java's default
	 * conversion, so mensualiteHorsAssurance 1234.5 becomes
	 * "<mensualiteHorsAssurance>1234.5</mensualiteHorsAssurance>", and doubles of 10^7 or more
	 * switch to exponent form such as 1.0E7. Every field is numeric, so no value holds characters
	 * that need escaping.
	 */
	public String transformToXMLValues(){
		String res = "";

		res += "" + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		res += "<tauxImmo>\n";
		res += "<montant>" + this.montant +"</montant>\n";
		res += "<duree>" + this.duree +"</duree>\n";
		res += "<tauxNominal>" + this.tauxNominal +"</tauxNominal>\n";
		res += "<age>" + this.age +"</age>\n";
		res += "<mensualiteHorsAssurance>" + this.mensualiteHorsAssurance +"</mensualiteHorsAssurance>\n";
		res += "<mensualiteAvecAssurance>" + this.mensualiteAvecAssurance +"</mensualiteAvecAssurance>\n";
		res += "<totalInterets>" + this.totalInterets +"</totalInterets>\n";
		res += "<fraisDossier>" + this.fraisDossier +"</fraisDossier>\n";
		res += "<TEG>" + this.TEG +"</TEG>\n";
		res += "<TAEG>" + this.TAEG +"</TAEG>\n";
		res += "<TAEA>" + this.TAEA +"</TAEA>\n";
		res += "<coutTotalCredit>" + this.coutTotalCredit +"</coutTotalCredit>\n";
		res += "</tauxImmo>\n";

		return res;
	}

	/**
	 * Field-by-field copy; a null argument throws NullPointerException at the first field read.
	 * Because every field is a primitive, later setter calls on either object do not affect the
	 * other.
	 */
	public TauxImmoResult(TauxImmoResult tauxImmoResult) {
		super();
		this.montant = tauxImmoResult.montant;
		this.duree = tauxImmoResult.duree;
		this.tauxNominal = tauxImmoResult.tauxNominal;
		this.age = tauxImmoResult.age;
		this.mensualiteHorsAssurance = tauxImmoResult.mensualiteHorsAssurance;
		this.mensualiteAvecAssurance = tauxImmoResult.mensualiteAvecAssurance;
		this.totalInterets = tauxImmoResult.totalInterets;
		this.fraisDossier = tauxImmoResult.fraisDossier;
		this.TEG = tauxImmoResult.TEG;
		this.TAEG = tauxImmoResult.TAEG;
		this.TAEA = tauxImmoResult.TAEA;
		this.coutTotalCredit = tauxImmoResult.coutTotalCredit;
	}

}
