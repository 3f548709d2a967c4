/*
 * Holds the settings of one savings product as a mutable bean with no logic. Numeric bounds,
 * defaults and step sizes are stored as floats, three label values as ints, and text as Strings.
 * Every field has a getter and a setter. The fields are package-private, so classes in the same
 * package can also read and write them directly. Setters accept any value without checks; for
 * example, a dureemin larger than dureemax is stored as given. The class is Serializable, so a
 * filled instance can travel as one object.
 */
package com.teldatec.cdn.activity.bean;

import java.io.Serializable;

public class TauxEpargne implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable after compatible edits; changing it makes
	 * previously serialized objects fail to load with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 8848090394487894924L;

	/**
	 * Starts as null and stays null until setMentions is called.
	 */
	String								mentions;
	/**
	 * Starts as an empty string, so getMentions2 returns "" rather than null when it was never
	 * set, unlike mentions.
	 */
	String								mentions2 = "";
	
	// *********************************************************************************************
	// ATTRIBUTS
	// *********************************************************************************************

	/** Nom du produit. */
	String								nom;

	/** Taux. */
	float								taux;

	/** Durée minimum de placement. */
	float								dureemin;

	/** Durée maximum de placement. */
	float								dureemax;

	/** Plafond des dépôts. */
	float								plafonddepots;

	/** Montant minimum initial. */
	float								montantmininitial;

	/** Versement mensuel minimum. */
	float								verstmensuelmin;

	/** Durée de placement par défaut. */
	float								dureedefaut;

	/** Tranche de durée de placement. */
	float								trancheduree;

	/** Montant du versement initial par défaut. */
	float								verstinitialdefaut;

	/**
	 * Montant des versements mensuels par défaut.
	 */
	float								verstmensueldefaut;

	/**
	 * Int fields, including labelVersInitial and labelVersPeriod, read back as 0 when never set.
	 */
	int									labelDureePlacement;
	
	int									labelVersInitial;

	/**
	 * Float fields default to 0.0f, so a step size that was never set reads as zero.
	 */
	float								trancheverstinitial;

	float								trancheverstmensuel;

	/**
	 * Reads false unless setVerstobligatoire(true) was called.
	 */
	boolean								verstobligatoire;

	int 			labelVersPeriod;
	
	/**
	 * Unlike the three int label fields, this label is a String and is null until set.
	 */
	String								labelTypeEpargne;
	public String getLabelTypeEpargne() {
		return labelTypeEpargne;
	}

	public void setLabelTypeEpargne(String labelTypeEpargne) {
		this.labelTypeEpargne = labelTypeEpargne;
	}

	public float getDureedefaut() {
		return dureedefaut;
	}

	public float getDureemax() {
		return dureemax;
	}

	public float getDureemin() {
		return dureemin;
	}

	public int getLabelDureePlacement() {
		return labelDureePlacement;
	}

	public int getLabelVersInitial() {
		return labelVersInitial;
	}

	public int getLabelVersPeriod() {
		return labelVersPeriod;
	}

	public String getMentions() {
		return mentions;
	}

	public String getMentions2() {
		return mentions2;
	}

	public float getMontantmininitial() {
		return montantmininitial;
	}

	public String getNom() {
		return nom;
	}

	/**
	 * Values are floats, which keep only about seven significant digits; a ceiling of 12345678.9
	 * is stored and read back as 12345679.0.
	 */
	public float getPlafonddepots() {
		return plafonddepots;
	}

	/**
	 * Returns a field declared near the end of the class; methods can use fields declared later,
	 * because only field initializers depend on declaration order.
	 */
	public String getSoldeInterets() {
		return soldeInterets;
	}

	public String getSoldeTerme() {
		return soldeTerme;
	}

	public String getSoldeVersements() {
		return soldeVersements;
	}

	public float getTaux() {
		return taux;
	}

	public float getTrancheduree() {
		return trancheduree;
	}

	public float getTrancheverstinitial() {
		return trancheverstinitial;
	}

	public float getTrancheverstmensuel() {
		return trancheverstmensuel;
	}

	public float getVerstinitialdefaut() {
		return verstinitialdefaut;
	}

	public float getVerstmensueldefaut() {
		return verstmensueldefaut;
	}

	public float getVerstmensuelmin() {
		return verstmensuelmin;
	}

	/**
	 * Boolean accessors use the is prefix instead of get.
	 */
	public boolean isVerstobligatoire() {
		return verstobligatoire;
	}

	public void setDureedefaut(float dureedefaut) {
		this.dureedefaut = dureedefaut;
	}

	public void setDureemax(float dureemax) {
		this.dureemax = dureemax;
	}

	public void setDureemin(float dureemin) {
		this.dureemin = dureemin;
	}

	
	public void setLabelDureePlacement(int labelDureePlacement) {
		this.labelDureePlacement = labelDureePlacement;
	}

	public void setLabelVersInitial(int labelVersInitial) {
		this.labelVersInitial = labelVersInitial;
	}

	public void setLabelVersPeriod(int labelVersPeriod) {
		this.labelVersPeriod = labelVersPeriod;
	}

	public void setMentions(String mentions) {
		this.mentions = mentions;
	}

	public void setMentions2(String mentions2) {
		this.mentions2 = mentions2;
	}

	public void setMontantmininitial(float montantmininitial) {
		this.montantmininitial = montantmininitial;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setPlafonddepots(float plafonddepots) {
		this.plafonddepots = plafonddepots;
	}
	
	public void setSoldeInterets(String soldeInterets) {
		this.soldeInterets = soldeInterets;
	}

	public void setSoldeTerme(String soldeTerme) {
		this.soldeTerme = soldeTerme;
	}

	public void setSoldeVersements(String soldeVersements) {
		this.soldeVersements = soldeVersements;
	}

	public void setTaux(float taux) {
		this.taux = taux;
	}

	public void setTrancheduree(float trancheduree) {
		this.trancheduree = trancheduree;
	}

	public void setTrancheverstinitial(float trancheverstinitial) {
		this.trancheverstinitial = trancheverstinitial;
	}

	public void setTrancheverstmensuel(float trancheverstmensuel) {
		this.trancheverstmensuel = trancheverstmensuel;
	}

	public void setVerstinitialdefaut(float verstinitialdefaut) {
		this.verstinitialdefaut = verstinitialdefaut;
	}

	public void setVerstmensueldefaut(float verstmensueldefaut) {
		this.verstmensueldefaut = verstmensueldefaut;
	}

	public void setVerstmensuelmin(float verstmensuelmin) {
		this.verstmensuelmin = verstmensuelmin;
	}

	public void setVerstobligatoire(boolean verstobligatoire) {
		this.verstobligatoire = verstobligatoire;
	}

	/**
	 * These three Strings are null until their setters run, since no initializer gives them a
	 * value.
	 */
	String								soldeTerme;

	String								soldeVersements;

	String								soldeInterets;

	/**
	 * Leaves numbers at zero, booleans false, and Strings null, except mentions2, which is "".
	 */
	public TauxEpargne() {
	}

}
