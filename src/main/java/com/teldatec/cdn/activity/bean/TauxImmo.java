/*
 * Holds loan-rate settings. The data is two String lists (ages and taux) and a list of CreditTaux
 * rows, each read through getDebutMensualite, getFinMensualite and getTaux. It also holds three
 * groups of named bounds: fraisDossier with a rate, min and max as doubles; bornesMontant with
 * min, max, tranche and valeur as doubles; and bornesDuree with the same four as ints. A
 * matrixNameString completes the set. print dumps everything except matrixNameString to the
 * verbose log. The copy constructor duplicates scalar fields but shares the three lists with its
 * source.
 */
package com.teldatec.cdn.activity.bean;

import com.teldatec.cdn.activity.TeldatecLog;

import java.util.ArrayList;

public class TauxImmo {
	
	/**
	 * Starts as an empty list, so print and getAges work before setAges is called; replacing it
	 * with null makes print throw NullPointerException at ages.size().
	 */
	private ArrayList<String>		ages = new ArrayList<String>();
	
	/**
	 * Same starting state as ages: empty until replaced, and print reads its size directly.
	 */
	private ArrayList<String>		taux = new ArrayList<String>();
	
	/**
	 * Each row is read through getDebutMensualite, getFinMensualite and getTaux by print; an empty
	 * list just prints no rows.
	 */
	private ArrayList<CreditTaux> matrice = new ArrayList<CreditTaux>();
	
	/**
	 * The name String is null and the three doubles are 0.0 until their setters run.
	 */
	private String fraisDossierNameString;
	private double fraisDossierNameTauxDouble;
	private double fraisDossierNameMinDouble;
	private double fraisDossierNameMaxDouble;
	
	/**
	 * Five values describe the amount bounds; all doubles read 0.0 when never set.
	 */
	private String bornesMontantNameString;
	private double bornesMontantNameMinDouble;
	private double bornesMontantNameMaxDouble;
	private double bornesMontantNameTrancheDouble;
	private double bornesMontantNameValeurDouble;
	
	/**
	 * The duration bounds use ints, so any fractional source value must be rounded or truncated
	 * before setting.
	 */
	private String bornesDureeNameString;
	private int bornesDureeNameMinInt;
	private int bornesDureeNameMaxInt;
	private int bornesDureeNameTrancheInt;
	private int bornesDureeNameValeurInt;
	
	/**
	 * Kept by the setter and the copy constructor but not written by print.
	 */
	private String matrixNameString;
	
	
	
	/**
	 * Leaves the three lists empty, Strings null and numbers zero.
	 */
	public TauxImmo() {}
	
	/**
	 * Returns the live list, not a copy; adding to it changes this object and any TauxImmo built
	 * from it with the copy constructor.
	 */
	public ArrayList<String> getAges() {
		return ages;
	}
	
	public int getBornesDureeNameMaxInt() {
		return bornesDureeNameMaxInt;
	}
	
	public int getBornesDureeNameMinInt() {
		return bornesDureeNameMinInt;
	}
	
	public String getBornesDureeNameString() {
		return bornesDureeNameString;
	}
	
	public int getBornesDureeNameTrancheInt() {
		return bornesDureeNameTrancheInt;
	}
	
	public int getBornesDureeNameValeurInt() {
		return bornesDureeNameValeurInt;
	}
	
	public double getBornesMontantNameMaxDouble() {
		return bornesMontantNameMaxDouble;
	}
	
	public double getBornesMontantNameMinDouble() {
		return bornesMontantNameMinDouble;
	}
	
	public String getBornesMontantNameString() {
		return bornesMontantNameString;
	}
	
	public double getBornesMontantNameTrancheDouble() {
		return bornesMontantNameTrancheDouble;
	}
	
	public double getBornesMontantNameValeurDouble() {
		return bornesMontantNameValeurDouble;
	}
	
	public double getFraisDossierNameMaxDouble() {
		return fraisDossierNameMaxDouble;
	}
	
	public double getFraisDossierNameMinDouble() {
		return fraisDossierNameMinDouble;
	}
	
	public String getFraisDossierNameString() {
		return fraisDossierNameString;
	}
	
	public double getFraisDossierNameTauxDouble() {
		return fraisDossierNameTauxDouble;
	}
	
	/**
	 * Also returns the stored list itself, so edits made by the caller show up in print and in
	 * copies that share it.
	 */
	public ArrayList<CreditTaux> getMatrice() {
		return matrice;
	}
	
	public String getMatrixNameString() {
		return matrixNameString;
	}
	
	public ArrayList<String> getTaux() {
		return taux;
	}
	
	/**
	 * Writes a banner, then one line per age, per taux entry and per matrix row, then the
	 * fraisDossier, bornesMontant and bornesDuree fields in that order.
	 */
	public void print(){
		
		
		TeldatecLog.v("TAUXIMMO", "================== TAUXIMMO ======================");
		
		// A null element in ages throws NullPointerException at toString(); the same holds for
		// taux in the next loop.
		for(int i = 0; i < ages.size();++i){
			TeldatecLog.v("TAUXIMMO", "=== AGE : "+ages.get(i).toString());
		}
		
		for(int i = 0; i < taux.size();++i){
			TeldatecLog.v("TAUXIMMO", "=== TAUX : "+taux.get(i).toString());
		}
		
		// Calls three getters on each row, so a null CreditTaux element throws
		// NullPointerException here.
		for(int i = 0; i < matrice.size();++i){
			TeldatecLog.v("TAUXIMMO", "=== Matrice ==> DEBUT MENSUALITE : "+matrice.get(i).getDebutMensualite()+", FIN MENSUALITE : "+matrice.get(i).getFinMensualite()+", TAUX : "+matrice.get(i).getTaux());
		}
		
		TeldatecLog.v("TAUXIMMO", "=== fraisDossierNameString : "+fraisDossierNameString);
		TeldatecLog.v("TAUXIMMO", "=== fraisDossierNameTauxDouble : "+fraisDossierNameTauxDouble);
		TeldatecLog.v("TAUXIMMO", "=== fraisDossierNameMinDouble : "+fraisDossierNameMinDouble);
		TeldatecLog.v("TAUXIMMO", "=== fraisDossierNameMaxDouble : "+fraisDossierNameMaxDouble);
		
		TeldatecLog.v("TAUXIMMO", "=== bornesMontantNameString : "+bornesMontantNameString);
		TeldatecLog.v("TAUXIMMO", "=== bornesMontantNameMinDouble : "+bornesMontantNameMinDouble);
		TeldatecLog.v("TAUXIMMO", "=== bornesMontantNameMaxDouble : "+bornesMontantNameMaxDouble);
		TeldatecLog.v("TAUXIMMO", "=== bornesMontantNameTrancheDouble : "+bornesMontantNameTrancheDouble);
		TeldatecLog.v("TAUXIMMO", "=== bornesMontantNameValeurDouble : "+bornesMontantNameValeurDouble);
		
		TeldatecLog.v("TAUXIMMO", "=== bornesDureeNameString : "+bornesDureeNameString);
		TeldatecLog.v("TAUXIMMO", "=== bornesDureeNameMinInt : "+bornesDureeNameMinInt);
		TeldatecLog.v("TAUXIMMO", "=== bornesDureeNameMaxInt : "+bornesDureeNameMaxInt);
		TeldatecLog.v("TAUXIMMO", "=== bornesDureeNameTrancheInt : "+bornesDureeNameTrancheInt);
		TeldatecLog.v("TAUXIMMO", "=== bornesDureeNameValeurInt : "+bornesDureeNameValeurInt);
		
	
		
	}
	
	/**
	 * Stores the passed list itself; later changes the caller makes to that list are seen by this
	 * object.
	 */
	public void setAges(ArrayList<String> ages) {
		this.ages = ages;
	}
	
	public void setBornesDureeNameMaxInt(int bornesDureeNameMaxInt) {
		this.bornesDureeNameMaxInt = bornesDureeNameMaxInt;
	}
	
	public void setBornesDureeNameMinInt(int bornesDureeNameMinInt) {
		this.bornesDureeNameMinInt = bornesDureeNameMinInt;
	}
	
	public void setBornesDureeNameString(String bornesDureeNameString) {
		this.bornesDureeNameString = bornesDureeNameString;
	}
	
	public void setBornesDureeNameTrancheInt(int bornesDureeNameTrancheInt) {
		this.bornesDureeNameTrancheInt = bornesDureeNameTrancheInt;
	}
	
	public void setBornesDureeNameValeurInt(int bornesDureeNameValeurInt) {
		this.bornesDureeNameValeurInt = bornesDureeNameValeurInt;
	}
	
	public void setBornesMontantNameMaxDouble(double bornesMontantNameMaxDouble) {
		this.bornesMontantNameMaxDouble = bornesMontantNameMaxDouble;
	}
	
	public void setBornesMontantNameMinDouble(double bornesMontantNameMinDouble) {
		this.bornesMontantNameMinDouble = bornesMontantNameMinDouble;
	}
	
	public void setBornesMontantNameString(String bornesMontantNameString) {
		this.bornesMontantNameString = bornesMontantNameString;
	}
	
	public void setBornesMontantNameTrancheDouble(double bornesMontantNameTrancheDouble) {
		this.bornesMontantNameTrancheDouble = bornesMontantNameTrancheDouble;
	}
	
	public void setBornesMontantNameValeurDouble(double bornesMontantNameValeurDouble) {
		this.bornesMontantNameValeurDouble = bornesMontantNameValeurDouble;
	}
	
	public void setFraisDossierNameMaxDouble(double fraisDossierNameMaxDouble) {
		this.fraisDossierNameMaxDouble = fraisDossierNameMaxDouble;
	}
	
	public void setFraisDossierNameMinDouble(double fraisDossierNameMinDouble) {
		this.fraisDossierNameMinDouble = fraisDossierNameMinDouble;
	}
	
	public void setFraisDossierNameString(String fraisDossierNameString) {
		this.fraisDossierNameString = fraisDossierNameString;
	}
	
	public void setFraisDossierNameTauxDouble(double fraisDossierNameTauxDouble) {
		this.fraisDossierNameTauxDouble = fraisDossierNameTauxDouble;
	}
	
	/**
	 * Keeps the caller's list by reference, as setAges does.
	 */
	public void setMatrice(ArrayList<CreditTaux> matrice) {
		this.matrice = matrice;
	}
	
	public void setMatrixNameString(String matrixNameString) {
		this.matrixNameString = matrixNameString;
	}
	
	public void setTaux(ArrayList<String> taux) {
		this.taux = taux;
	}

	/**
	 * Copies every field from tauximmoIn, which must not be null or the first read throws
	 * NullPointerException. Primitives and Strings become independent. The three lists are shared:
	 * after new TauxImmo(a).getTaux().add("x"), a.getTaux() also ends with "x".
	 */
	public TauxImmo(TauxImmo tauximmoIn) {

		// Assigns the same ArrayList object, not a new list with the same elements.
		ages = tauximmoIn.ages;

		bornesDureeNameMaxInt = tauximmoIn.bornesDureeNameMaxInt;
		bornesDureeNameMinInt = tauximmoIn.bornesDureeNameMinInt;
		bornesDureeNameString = tauximmoIn.bornesDureeNameString;
		bornesDureeNameTrancheInt = tauximmoIn.bornesDureeNameTrancheInt;
		bornesDureeNameValeurInt = tauximmoIn.bornesDureeNameValeurInt;

		bornesMontantNameMaxDouble = tauximmoIn.bornesMontantNameMaxDouble;
		bornesMontantNameMinDouble = tauximmoIn.bornesMontantNameMinDouble;
		bornesMontantNameString = tauximmoIn.bornesMontantNameString;
		bornesMontantNameTrancheDouble = tauximmoIn.bornesMontantNameTrancheDouble;
		bornesMontantNameValeurDouble = tauximmoIn.bornesMontantNameValeurDouble;

		fraisDossierNameMaxDouble = tauximmoIn.fraisDossierNameMaxDouble;
		fraisDossierNameMinDouble = tauximmoIn.fraisDossierNameMinDouble;
		fraisDossierNameString = tauximmoIn.fraisDossierNameString;
		fraisDossierNameTauxDouble = tauximmoIn.fraisDossierNameTauxDouble;

		// matrice is shared with the source in the same way as ages, so CreditTaux rows are the
		// same objects in both.
		matrice = tauximmoIn.matrice;
		matrixNameString = tauximmoIn.matrixNameString;

		// taux is likewise shared, completing the three shared lists.
		taux = tauximmoIn.taux;
		
	}

}
