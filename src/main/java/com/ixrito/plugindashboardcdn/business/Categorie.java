/*
 * A serializable category record holding a title, a state, an option kind, several image id
 * strings, mileage and transport endpoint strings, and deletion and round-trip flags. Its natural
 * ordering sorts by title, with null titles placed after named ones.
 */
package com.ixrito.plugindashboardcdn.business;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Categorie implements Serializable, Comparable<Categorie> {

	/**
	 * A fixed version id stops Java serialization from deriving one from the class shape, so
	 * changes to the fields must stay compatible with data already stored.
	 */
	private static final long serialVersionUID = 1L;
	private Date dateCreation;
	public static Comparator<Categorie> DateCreationComparator = new Comparator<Categorie>() {
		public int compare(Categorie categorie1, Categorie categorie2) {
			return 0;
		}
	};

	public enum OPTIONS {
		TRANSPORT, KILOMETRAGE, NORMAL, PERMIS, DIVERS, CARTE, BILLET, VISA, PASSEPORT
	}

	public enum ETAT {
		EN_COURS, SELECTIONNER
	}

	private ETAT etat;
	private String idImage;
	private String idImageEtatActive;
	private String idImageEtatBleu;
	private String idImageEtatEnCours;
	private String idImageEtatEnvoyee;
	private String idImageEtatRefuse;
	private String idImageEtatRembourse;
	private String kilometrage;
	private String kilometrageIndemnites;
	/**
	 * New instances start as NORMAL, so getOptions returns an option kind even if setOptions is
	 * never called.
	 */
	private OPTIONS options = OPTIONS.NORMAL;
	private String titre;
	private String transportArrivee;
	private String transportDepart;
	/**
	 * A category is not marked deleted until setDelete(true) is called.
	 */
	private boolean isDelete = false;
	public Date getDateCreation() {
		return dateCreation;
	}

	public ETAT getEtat() {
		return etat;
	}

	public String getIdImage() {
		return idImage;
	}

	public String getIdImageEtatActive() {
		return idImageEtatActive;
	}

	public String getIdImageEtatBleu() {
		return idImageEtatBleu;
	}

	public String getIdImageEtatEnCours() {
		return idImageEtatEnCours;
	}

	public String getIdImageEtatEnvoyee() {
		return idImageEtatEnvoyee;
	}

	public String getIdImageEtatRefuse() {
		return idImageEtatRefuse;
	}

	public String getIdImageEtatRembourse() {
		return idImageEtatRembourse;
	}

	public String getKilometrage() {
		return kilometrage;
	}

	public String getKilometrageIndemnites() {
		return kilometrageIndemnites;
	}

	public OPTIONS getOptions() {
		return options;
	}

	public String getTitre() {
		return titre;
	}

	public String getTransportArrivee() {
		return transportArrivee;
	}

	public String getTransportDepart() {
		return transportDepart;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDateCreation(Date date_creation) {
		this.dateCreation = date_creation;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setEtat(ETAT etat) {
		this.etat = etat;
	}

	public void setIdImage(String idImage) {
		this.idImage = idImage;
	}

	public void setIdImageEtatActive(String idImageEtatActive) {
		this.idImageEtatActive = idImageEtatActive;
	}

	public void setIdImageEtatBleu(String idImageEtatBleu) {
		this.idImageEtatBleu = idImageEtatBleu;
	}

	public void setIdImageEtatEnCours(String idImageEtatEnCours) {
		this.idImageEtatEnCours = idImageEtatEnCours;
	}

	public void setIdImageEtatEnvoyee(String idImageEtatEnvoyee) {
		this.idImageEtatEnvoyee = idImageEtatEnvoyee;
	}

	public void setIdImageEtatRefuse(String idImageEtatRefuse) {
		this.idImageEtatRefuse = idImageEtatRefuse;
	}

	public void setIdImageEtatRembourse(String idImageEtatRembourse) {
		this.idImageEtatRembourse = idImageEtatRembourse;
	}

	public void setKilometrage(String kilometrage) {
		this.kilometrage = kilometrage;
	}

	public void setKilometrageIndemnites(String kilometrageIndemnites) {
		this.kilometrageIndemnites = kilometrageIndemnites;
	}

	public void setOptions(OPTIONS options) {
		this.options = options;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public void setTransportArrivee(String transportArrivee) {
		this.transportArrivee = transportArrivee;
	}

	public void setTransportDepart(String transportDepart) {
		this.transportDepart = transportDepart;
	}

	/**
	 * Orders by title using case-sensitive String.compareTo, reduced to -1, 0 or 1. A null title
	 * on this side returns 1 before the other title is read, so unnamed categories go last.
	 */
	public int compareTo(Categorie autreCategorie) {
		// The identity check returns 0 first, so an instance always equals itself, even with a
		// null title.
		if (this == autreCategorie) {
			return 0;
		}
		if (this.titre == null) {
			return 1;
		}
		if (autreCategorie.getTitre() == null) {
			return -1;
		}
		// Only the sign of String.compareTo is kept. For example, "Billet" against "Avion" gives a
		// positive value, so this returns 1, and "Avion" against "Billet" returns -1.
		if (this.titre.compareTo(autreCategorie.getTitre()) > 0) {
			return 1;
		} else if (this.titre.compareTo(autreCategorie.getTitre()) < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	
	/**
	 * Defaults to true, so a new category counts as a round trip until setAllerRetour(false) is
	 * called.
	 */
	private boolean isAllerRetour = true;

	public boolean isAllerRetour() {
		return isAllerRetour;
	}

	public void setAllerRetour(boolean isAllerRetour) {
		this.isAllerRetour = isAllerRetour;
	}

}
