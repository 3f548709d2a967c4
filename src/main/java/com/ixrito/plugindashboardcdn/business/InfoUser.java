/*
 * Holds a user's identity and work details as strings plus two boolean flags, and formats six of
 * those strings into a short multi-line summary with getRecapUser.
 */
package com.ixrito.plugindashboardcdn.business;

import java.io.Serializable;

/**
 * Enregistre les données sur un utilisateurs
 */
public class InfoUser implements Serializable {

	/**
	 * Java serialization rejects stored data whose value differs, so keeping it fixed keeps saved
	 * InfoUser objects readable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String prenom;
	private String nom;
	private String matricule;
	private String fonction;
	private String valideur;
	private String vehicule;
	private String emailDestinataire;
	private String IndemnitesKilometrique;
	private boolean isAffIndemniteKilometrique;
	private boolean isAffDematerialisation;
	
	public String getEmailDestinataire() {
		return emailDestinataire;
	}
	public String getFonction() {
		return fonction;
	}
	public String getIndemnitesKilometrique() {
		return IndemnitesKilometrique;
	}
	public String getMatricule() {
		return matricule;
	}
	public String getNom() {
		return nom;
	}
	public String getPrenom() {
		return prenom;
	}

	/**
	 * Retourne sous forme de String les informations d'un utilisateur
	 * @return String
	 */
	public String getRecapUser() {
		
		// Example: with prenom "A", nom null, fonction "" and vehicule "V", only the non-empty
		// ones appear, giving "-Prenom : A\n-Vehicule : V\n"; an object with none of the six set
		// gives an empty string.
		StringBuilder sb = new StringBuilder();
		
		// Only null and zero length are skipped, so a value made of spaces is still printed; the
		// lines always come in this fixed order.
		if(prenom != null && prenom.length() != 0){
			sb.append("-Prenom : ");
			sb.append(prenom);
			sb.append("\n");
		}
		
		if(nom != null && nom.length() != 0){
			sb.append("-Nom : ");
			sb.append(nom);
			sb.append("\n");
		}
		
		if(matricule != null && matricule.length() != 0){
			sb.append("-Matricule : ");
			sb.append(matricule);
			sb.append("\n");
		}
		
		if(fonction != null && fonction.length() != 0){
			sb.append("-Fonction : ");
			sb.append(fonction);
			sb.append("\n");
		}
		
		if(valideur != null && valideur.length() != 0){
			sb.append("-Valideur : ");
			sb.append(valideur);
			sb.append("\n");
		}
		
		if(vehicule != null && vehicule.length() != 0){
			sb.append("-Vehicule : ");
			sb.append(vehicule);
			sb.append("\n");
		}
		
		// emailDestinataire, IndemnitesKilometrique and both flags are never part of the summary.
		return sb.toString();
	}

	public String getValideur() {
		return valideur;
	}

	public String getVehicule() {
		return vehicule;
	}

	public boolean isAffDematerialisation() {
		return isAffDematerialisation;
	}

	public boolean isAffIndemniteKilometrique() {
		return isAffIndemniteKilometrique;
	}
	
	public void setAffDematerialisation(boolean isAffDematerialisation) {
		this.isAffDematerialisation = isAffDematerialisation;
	}

	public void setAffIndemniteKilometrique(boolean isAffIndemniteKilometrique) {
		this.isAffIndemniteKilometrique = isAffIndemniteKilometrique;
	}

	public void setEmailDestinataire(String emailDestinataire) {
		this.emailDestinataire = emailDestinataire;
	}

	public void setFonction(String fonction) {
		this.fonction = fonction;
	}

	public void setIndemnitesKilometrique(String indemnitesKilometriques) {
		IndemnitesKilometrique = indemnitesKilometriques;
	}

	public void setMatricule(String matricule) {
		this.matricule = matricule;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public void setValideur(String valideur) {
		this.valideur = valideur;
	}

	public void setVehicule(String vehicule) {
		this.vehicule = vehicule;
	}
	
}
