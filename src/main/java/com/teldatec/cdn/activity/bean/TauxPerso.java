/*
 * Holds a table of CreditTaux entries, whose start, end and rate values print reads through
 * getDebutMensualite, getFinMensualite and getTaux, together with several parameter groups, each
 * pairing a String with one or more numbers: fraisDossier, tauxAssurance, tauxDeces, tauxUsure,
 * bornesMontant and bornesDuree. Setters store values as given with no range checks, so keeping a
 * min no greater than its max within a group is up to the caller. print logs the table and then
 * each group. The copy constructor copies every scalar field but reuses the source's list object,
 * so the table stays shared between the two objects.
 */
package com.teldatec.cdn.activity.bean;

import com.teldatec.cdn.activity.TeldatecLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class TauxPerso {
	
	/**
	 * Entries keep insertion order, and print walks them in that order.
	 */
	private ArrayList<CreditTaux> matrice = new ArrayList<CreditTaux>();
	/**
	 * Only set, read and copied; print does not log it.
	 */
	private String matrixNameString;

	/**
	 * Each String sits beside the numbers of its group; the numbers are independent fields, so
	 * setting one never changes another, and a group left unset keeps a null String and zeros.
	 */
	private String fraisDossierNameString;
	/**
	 * Max, min and taux are stored separately, with no check that min lies below max.
	 */
	private double fraisDossierNameMaxDouble;
	private double fraisDossierNameMinDouble;
	private double fraisDossierNameTauxDouble;

	/**
	 * Each of these three groups pairs a String with a single double; nothing links the two, so
	 * each is set through its own setter.
	 */
	private String tauxAssuranceNameString;
	private double tauxAssuranceNameDouble;

	private String tauxDecesNameString;
	private double tauxDecesNameDouble;

	private String tauxUsureNameString;
	private double tauxUsureNameDouble;

	/**
	 * Montant bounds are doubles while the matching bornesDuree fields below are ints, so duration
	 * bounds hold whole numbers only.
	 */
	private String bornesMontantNameString;
	private double bornesMontantNameMinDouble;
	private double bornesMontantNameMaxDouble;
	private double bornesMontantNameTrancheDouble;
	private double bornesMontantNameValeurDouble;

	/**
	 * Same four-value layout as bornesMontant: min, max, tranche and valeur.
	 */
	private String bornesDureeNameString;
	private int bornesDureeNameMinInt;
	private int bornesDureeNameMaxInt;
	private int bornesDureeNameTrancheInt;
	private int bornesDureeNameValeurInt;

	/**
	 * Leaves matrice as an empty list, every String null and every number zero until setters are
	 * called; print then logs no table lines and shows "null" and 0 or 0.0 for the rest.
	 */
	public TauxPerso() {
		super();
	}

	/**
	 * @return the bornesDureeNameMaxInt
	 */
	public int getBornesDureeNameMaxInt() {
		return bornesDureeNameMaxInt;
	}

	/**
	 * @return the bornesDureeNameMinInt
	 */
	public int getBornesDureeNameMinInt() {
		return bornesDureeNameMinInt;
	}

	/**
	 * @return the bornesDureeNameString
	 */
	public String getBornesDureeNameString() {
		return bornesDureeNameString;
	}

	/**
	 * @return the bornesDureeNameTrancheInt
	 */
	public int getBornesDureeNameTrancheInt() {
		return bornesDureeNameTrancheInt;
	}

	/**
	 * @return the bornesDureeNameValeurInt
	 */
	public int getBornesDureeNameValeurInt() {
		return bornesDureeNameValeurInt;
	}

	/**
	 * @return the bornesMontantNameMaxDouble
	 */
	public double getBornesMontantNameMaxDouble() {
		return bornesMontantNameMaxDouble;
	}

	/**
	 * @return the bornesMontantNameMinDouble
	 */
	public double getBornesMontantNameMinDouble() {
		return bornesMontantNameMinDouble;
	}

	/**
	 * @return the bornesMontantNameString
	 */
	public String getBornesMontantNameString() {
		return bornesMontantNameString;
	}

	/**
	 * @return the bornesMontantNameTrancheDouble
	 */
	public double getBornesMontantNameTrancheDouble() {
		return bornesMontantNameTrancheDouble;
	}

	/**
	 * @return the bornesMontantNameValeurDouble
	 */
	public double getBornesMontantNameValeurDouble() {
		return bornesMontantNameValeurDouble;
	}

	/**
	 * @return the fraisDossierNameMaxDouble
	 */
	public double getFraisDossierNameMaxDouble() {
		return fraisDossierNameMaxDouble;
	}

	/**
	 * @return the fraisDossierNameMinDouble
	 */
	public double getFraisDossierNameMinDouble() {
		return fraisDossierNameMinDouble;
	}

	/**
	 * @return the fraisDossierNameString
	 */
	public String getFraisDossierNameString() {
		return fraisDossierNameString;
	}

	/**
	 * @return the fraisDossierNameTauxDouble
	 */
	public double getFraisDossierNameTauxDouble() {
		return fraisDossierNameTauxDouble;
	}

	/**
	 * @return the matrice
	 */
	public ArrayList<CreditTaux> getMatrice() {
		// Returns the live list, not a copy, so adding or removing entries through it changes this
		// object and, after the copy constructor, the copy or source as well.
		return matrice;
	}

	/**
	 * @return the matrixNameString
	 */
	public String getMatrixNameString() {
		return matrixNameString;
	}

	/**
	 * @return the tauxAssuranceNameDouble
	 */
	public double getTauxAssuranceNameDouble() {
		return tauxAssuranceNameDouble;
	}

	/**
	 * @return the tauxAssuranceNameString
	 */
	public String getTauxAssuranceNameString() {
		return tauxAssuranceNameString;
	}

	/**
	 * @return the tauxDecesNameDouble
	 */
	public double getTauxDecesNameDouble() {
		return tauxDecesNameDouble;
	}

	/**
	 * @return the tauxDecesNameString
	 */
	public String getTauxDecesNameString() {
		return tauxDecesNameString;
	}

	/**
	 * @return the tauxUsureNameDouble
	 */
	public double getTauxUsureNameDouble() {
		return tauxUsureNameDouble;
	}

	/**
	 * @return the tauxUsureNameString
	 */
	public String getTauxUsureNameString() {
		return tauxUsureNameString;
	}

	/**
	 * Logs the table first, one line per entry with its start, end and rate values, then each
	 * parameter group as a String line followed by its numbers.
	 */
	public void print(){
		TeldatecLog.v("TAUXPERSO", "================== TAUXPERSO ======================");

		// Walks the table by index in list order; each line calls get(i) three times, so every
		// entry must be non-null for the line to be built.
		for (int i = 0; i < this.matrice.size(); i++) {
			TeldatecLog.v("TAUXPERSO", "=== Matrice ==> DEBUT MENSUALITE : " + this.matrice.get(i).getDebutMensualite() +
					", FIN MENSUALITE : " + this.matrice.get(i).getFinMensualite() + ", TAUX : " + this.matrice.get(i).getTaux());
		}

		// The fraisDossier group logs taux before min and max, which differs from the field
		// declaration order.
		TeldatecLog.v("TAUXPERSO", "=== fraisDossierNameString : " + this.fraisDossierNameString);
		TeldatecLog.v("TAUXPERSO", "=== fraisDossierNameTauxDouble : " + this.fraisDossierNameTauxDouble);
		TeldatecLog.v("TAUXPERSO", "=== fraisDossierNameMinDouble : " + this.fraisDossierNameMinDouble);
		TeldatecLog.v("TAUXPERSO", "=== fraisDossierNameMaxDouble : " + this.fraisDossierNameMaxDouble);

		TeldatecLog.v("TAUXPERSO", "=== tauxAssuranceNameString : " + this.tauxAssuranceNameString);
		TeldatecLog.v("TAUXPERSO", "=== tauxAssuranceNameDouble : " + this.tauxAssuranceNameDouble);

		TeldatecLog.v("TAUXPERSO", "=== tauxDecesNameString : " + this.tauxDecesNameString);
		TeldatecLog.v("TAUXPERSO", "=== tauxDecesNameDouble : " + this.tauxDecesNameDouble);

		TeldatecLog.v("TAUXPERSO", "=== tauxUsureNameString : " + this.tauxUsureNameString);
		TeldatecLog.v("TAUXPERSO", "=== tauxUsureNameDouble : " + this.tauxUsureNameDouble);

		// Montant bounds print as doubles, such as 5000.0, while the duree bounds below print as
		// plain ints, such as 12.
		TeldatecLog.v("TAUXPERSO", "=== bornesMontantNameString : " + this.bornesMontantNameString);
		TeldatecLog.v("TAUXPERSO", "=== bornesMontantNameMinDouble : " + this.bornesMontantNameMinDouble);
		TeldatecLog.v("TAUXPERSO", "=== bornesMontantNameMaxDouble : " + this.bornesMontantNameMaxDouble);
		TeldatecLog.v("TAUXPERSO", "=== bornesMontantNameTrancheDouble : " + this.bornesMontantNameTrancheDouble);
		TeldatecLog.v("TAUXPERSO", "=== bornesMontantNameValeurDouble : " + this.bornesMontantNameValeurDouble);

		TeldatecLog.v("TAUXPERSO", "=== bornesDureeNameString : " + this.bornesDureeNameString);
		TeldatecLog.v("TAUXPERSO", "=== bornesDureeNameMinInt : " + this.bornesDureeNameMinInt);
		TeldatecLog.v("TAUXPERSO", "=== bornesDureeNameMaxInt : " + this.bornesDureeNameMaxInt);
		TeldatecLog.v("TAUXPERSO", "=== bornesDureeNameTrancheInt : " + this.bornesDureeNameTrancheInt);
		TeldatecLog.v("TAUXPERSO", "=== bornesDureeNameValeurInt : " + this.bornesDureeNameValeurInt);

	}

	/**
	 * @param bornesDureeNameMaxInt the bornesDureeNameMaxInt to set
	 */
	public void setBornesDureeNameMaxInt(int bornesDureeNameMaxInt) {
		this.bornesDureeNameMaxInt = bornesDureeNameMaxInt;
	}

	/**
	 * @param bornesDureeNameMinInt the bornesDureeNameMinInt to set
	 */
	public void setBornesDureeNameMinInt(int bornesDureeNameMinInt) {
		this.bornesDureeNameMinInt = bornesDureeNameMinInt;
	}

	/**
	 * @param bornesDureeNameString the bornesDureeNameString to set
	 */
	public void setBornesDureeNameString(String bornesDureeNameString) {
		this.bornesDureeNameString = bornesDureeNameString;
	}

	/**
	 * @param bornesDureeNameTrancheInt the bornesDureeNameTrancheInt to set
	 */
	public void setBornesDureeNameTrancheInt(int bornesDureeNameTrancheInt) {
		this.bornesDureeNameTrancheInt = bornesDureeNameTrancheInt;
	}

	/**
	 * @param bornesDureeNameValeurInt the bornesDureeNameValeurInt to set
	 */
	public void setBornesDureeNameValeurInt(int bornesDureeNameValeurInt) {
		this.bornesDureeNameValeurInt = bornesDureeNameValeurInt;
	}

	/**
	 * @param bornesMontantNameMaxDouble the bornesMontantNameMaxDouble to set
	 */
	public void setBornesMontantNameMaxDouble(double bornesMontantNameMaxDouble) {
		this.bornesMontantNameMaxDouble = bornesMontantNameMaxDouble;
	}

	/**
	 * @param bornesMontantNameMinDouble the bornesMontantNameMinDouble to set
	 */
	public void setBornesMontantNameMinDouble(double bornesMontantNameMinDouble) {
		this.bornesMontantNameMinDouble = bornesMontantNameMinDouble;
	}

	/**
	 * @param bornesMontantNameString the bornesMontantNameString to set
	 */
	public void setBornesMontantNameString(String bornesMontantNameString) {
		this.bornesMontantNameString = bornesMontantNameString;
	}

	/**
	 * @param bornesMontantNameTrancheDouble the bornesMontantNameTrancheDouble to set
	 */
	public void setBornesMontantNameTrancheDouble(double bornesMontantNameTrancheDouble){
		this.bornesMontantNameTrancheDouble = bornesMontantNameTrancheDouble;
	}

	/**
	 * @param bornesMontantNameValeurDouble the bornesMontantNameValeurDouble to set
	 */
	public void setBornesMontantNameValeurDouble(double bornesMontantNameValeurDouble){
		this.bornesMontantNameValeurDouble = bornesMontantNameValeurDouble;
	}

	/**
	 * @param fraisDossierNameMaxDouble the fraisDossierNameMaxDouble to set
	 */
	public void setFraisDossierNameMaxDouble(double fraisDossierNameMaxDouble) {
		this.fraisDossierNameMaxDouble = fraisDossierNameMaxDouble;
	}

	/**
	 * @param fraisDossierNameMinDouble the fraisDossierNameMinDouble to set
	 */
	public void setFraisDossierNameMinDouble(double fraisDossierNameMinDouble) {
		this.fraisDossierNameMinDouble = fraisDossierNameMinDouble;
	}

	/**
	 * @param fraisDossierNameString the fraisDossierNameString to set
	 */
	public void setFraisDossierNameString(String fraisDossierNameString) {
		this.fraisDossierNameString = fraisDossierNameString;
	}

	/**
	 * @param fraisDossierNameTauxDouble the fraisDossierNameTauxDouble to set
	 */
	public void setFraisDossierNameTauxDouble(double fraisDossierNameTauxDouble) {
		this.fraisDossierNameTauxDouble = fraisDossierNameTauxDouble;
	}

	/**
	 * @param matrice the matrice to set
	 */
	public void setMatrice(ArrayList<CreditTaux> matrice) {
		// Stores the given list itself, so later changes the caller makes to that list show up
		// here; passing null makes print throw NullPointerException when it reads the list size.
		this.matrice = matrice;
	}

	/**
	 * @param matrixNameString the matrixNameString to set
	 */
	public void setMatrixNameString(String matrixNameString) {
		this.matrixNameString = matrixNameString;
	}

	/**
	 * @param tauxAssuranceNameDouble the tauxAssuranceNameDouble to set
	 */
	public void setTauxAssuranceNameDouble(double tauxAssuranceNameDouble) {
		this.tauxAssuranceNameDouble = tauxAssuranceNameDouble;
	}

	/**
	 * @param tauxAssuranceNameString the tauxAssuranceNameString to set
	 */
	public void setTauxAssuranceNameString(String tauxAssuranceNameString) {
		this.tauxAssuranceNameString = tauxAssuranceNameString;
	}

	/**
	 * @param tauxDecesNameDouble the tauxDecesNameDouble to set
	 */
	public void setTauxDecesNameDouble(double tauxDecesNameDouble) {
		this.tauxDecesNameDouble = tauxDecesNameDouble;
	}

	/**
	 * @param tauxDecesNameString the tauxDecesNameString to set
	 */
	public void setTauxDecesNameString(String tauxDecesNameString) {
		this.tauxDecesNameString = tauxDecesNameString;
	}

	/**
	 * @param tauxUsureNameDouble the tauxUsureNameDouble to set
	 */
	public void setTauxUsureNameDouble(double tauxUsureNameDouble) {
		this.tauxUsureNameDouble = tauxUsureNameDouble;
	}

	/**
	 * @param tauxUsureNameString the tauxUsureNameString to set
	 */
	public void setTauxUsureNameString(String tauxUsureNameString) {
		this.tauxUsureNameString = tauxUsureNameString;
	}

	/**
	 * Copies every field; Strings are immutable and the numbers are primitives, so those stay
	 * independent, but matrice is assigned by reference, so both objects hold one list. For
	 * example, copy.getMatrice().add(entry) also makes print on the source log that entry. A null
	 * argument throws NullPointerException at the first field read.
	 */
	public TauxPerso(TauxPerso tauxPerso) {
		super();
		this.matrixNameString = tauxPerso.matrixNameString;
		this.matrice = tauxPerso.matrice;
		this.fraisDossierNameString = tauxPerso.fraisDossierNameString;
		this.fraisDossierNameMaxDouble = tauxPerso.fraisDossierNameMaxDouble;
		this.fraisDossierNameMinDouble = tauxPerso.fraisDossierNameMinDouble;
		this.fraisDossierNameTauxDouble = tauxPerso.fraisDossierNameTauxDouble;
		this.tauxAssuranceNameString = tauxPerso.tauxAssuranceNameString;
		this.tauxAssuranceNameDouble = tauxPerso.tauxAssuranceNameDouble;
		this.tauxDecesNameString = tauxPerso.tauxDecesNameString;
		this.tauxDecesNameDouble = tauxPerso.tauxDecesNameDouble;
		this.tauxUsureNameString = tauxPerso.tauxUsureNameString;
		this.tauxUsureNameDouble = tauxPerso.tauxUsureNameDouble;
		this.bornesMontantNameString = tauxPerso.bornesMontantNameString;
		this.bornesMontantNameMinDouble = tauxPerso.bornesMontantNameMinDouble;
		this.bornesMontantNameMaxDouble = tauxPerso.bornesMontantNameMaxDouble;
		this.bornesMontantNameTrancheDouble = tauxPerso.bornesMontantNameTrancheDouble;
		this.bornesMontantNameValeurDouble = tauxPerso.bornesMontantNameValeurDouble;
		this.bornesDureeNameString = tauxPerso.bornesDureeNameString;
		this.bornesDureeNameMinInt = tauxPerso.bornesDureeNameMinInt;
		this.bornesDureeNameMaxInt = tauxPerso.bornesDureeNameMaxInt;
		this.bornesDureeNameTrancheInt = tauxPerso.bornesDureeNameTrancheInt;
		this.bornesDureeNameValeurInt = tauxPerso.bornesDureeNameValeurInt;
	}

}
