/*
 * Holds one expense record: a title, free-text fields, total, reimbursed and charged amounts,
 * expense and creation dates, a category, a list of TVA objects, a client re-invoicing flag and a
 * processing state. Instances are Serializable so whole objects can be encoded and written to
 * files. They are Comparable so lists sort by expense date, newest first, and Cloneable through a
 * shallow field copy. The three amounts change only together, through setMontants.
 */
package com.ixrito.plugindashboardcdn.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Depense implements Serializable, Comparable<Depense>,Cloneable{

    // --- ENUM --- //
    
    public static enum ETAT_DEPENSE{
        
        EN_COURS,
        ENVOYEE,
        REMBOURSEE,
        REFUSEE,
        NULL;
        
        @Override
        public String toString() {
            // Each constant has its own label, and NULL gives an empty string so a missing state
            // prints as nothing.
            switch(this){
                case EN_COURS:
                    return "En cours";
                case ENVOYEE:
                    return "Envoyée";
                case REMBOURSEE:
                    return "Remboursée";
                case REFUSEE:
                    return "Refusée";
                case NULL:
                    return "";
                default:
                    throw new IllegalArgumentException(); 
            }
        }
        
    }
    
    public static enum OPTION_MONTANT{
        DETAIL,
        NORMAL;
    }
    
	/**
	 * Java serialization compares this value when reading, so changing it makes previously
	 * serialized Depense objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	// --- ATTRIBUTS --- //

    private String titre;
    private String data;
    private String projet;
    private String lienImage;
    private String client;
    private String commentaire;

    /**
     * All three amounts start at zero and are replaced together by setMontants.
     */
    private double total = 0.00;
    private double rembourse = 0.00;
    private double charge = 0.00;
    private Date dateDepense;
    /**
     * Set to the moment the object is constructed; setDateCreation can overwrite it.
     */
    private Date dateCreation = new Date();
    // état précédent de la catégorie
    public Categorie.OPTIONS beforeEtat = Categorie.OPTIONS.NORMAL;

    // état précédent du montant
    public OPTION_MONTANT beforeStateMontant = OPTION_MONTANT.NORMAL;
   
    private Categorie categorie;

    private ArrayList<TVA> tvaList;
    private boolean isRefacturationClient = false;
    private boolean isDepenseUpdate = false;
    /**
     * New expenses start in the EN_COURS state until setEtat moves them on.
     */
    private ETAT_DEPENSE etat = ETAT_DEPENSE.EN_COURS;

    // scrol position de l'ajout d'une depense
    public int scrolAjtDep;

	// --- GETTERS --- //


    public Categorie getCategorie() {
        return categorie;
    }

    public double getCharge() {
        return charge;
    }

    public String getClient() {
        return client;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public String getData() {
        return data;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public Date getDateDepense() {
        return dateDepense;
    }

    public ETAT_DEPENSE getEtat() {
        return etat;
    }

    public String getLienImage() {
        return lienImage;
    }

    public String getProjet() {
        return projet;
    }

    public double getRembourse() {
        return rembourse;
    }

    public String getTitre() {
        return titre;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this expense; it stays
     * null until setTvaList is called.
     */
    public ArrayList<TVA> getTvaList() {
        return tvaList;
    }

    public boolean isDepenseUpdate() {
        return isDepenseUpdate;
    }

    public boolean isRefacturationClient() {
        return isRefacturationClient;
    }

    // --- SETTERS --- //

    public void setCategorie(Categorie categorie) {
        this.categorie = categorie;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setDateDepense(Date dateDepense) {
        this.dateDepense = dateDepense;
    }

    public void setEtat(ETAT_DEPENSE etat) {
        this.etat = etat;
    }
    public void setIsdepenseUpdate(boolean isDepenseUpdate) {
        this.isDepenseUpdate = isDepenseUpdate;
    }

    public void setLienImage(String lienImage) {
        this.lienImage = lienImage;
    }

    /**
     * Replaces the three amounts in one call; no relation between them, such as rembourse not
     * exceeding total, is checked here.
     */
    public void setMontants(double total,double rembourse,double charge){
    	this.total = total;
    	this.rembourse = rembourse;
    	this.charge = charge;
    }
    
    public void setProjet(String projet) {
        this.projet = projet;
    }


    public void setRefacturationClient(boolean isRefacturationClient) {
        this.isRefacturationClient = isRefacturationClient;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public void setTvaList(ArrayList<TVA> tvaList) {
        this.tvaList = tvaList;
    }

    // --- SORT --- //
    
    public Depense clone() throws CloneNotSupportedException{
    	// Object.clone copies fields shallowly, so the copy shares the same Date objects,
    	// Categorie and tvaList, and mutating one of them through the copy affects the original.
    	// Because the class implements Cloneable this call does not throw, but callers must still
    	// handle the checked exception.
    	return (Depense) super.clone();
    }
    
	/**
	 * Example: expenses A dated earlier, B dated later and C with no date come out of
	 * Collections.sort as B, A, C; equal dates return 0, and since that sort is stable such
	 * expenses keep their input order.
	 */
	@Override
	public int compareTo(Depense another) {

		// Orders expenses newest first: a later dateDepense sorts before an earlier one, and an
		// expense with no date sorts after every dated one. Two expenses that both lack a date
		// compare as equal.
		if(this == another)
			return 0;
		else if(another.getDateDepense() == null)
			return this.getDateDepense() == null ? 0 : -1;
		else if(this.getDateDepense() == null)
			return 1;

		else if(this.getDateDepense().compareTo(another.getDateDepense()) > 0)
			return -1;
		else if(this.getDateDepense().compareTo(another.getDateDepense()) < 0)
			return 1;
		else
			return 0;
	}

}
