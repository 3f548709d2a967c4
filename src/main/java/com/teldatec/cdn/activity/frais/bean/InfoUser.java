/*
 * Holds the user's identity and preferences for expense reports: name, first name, job, approver,
 * staff number, vehicle, two display flags, a mileage allowance value and a recipient email.
 * getRecapUser turns the six identity fields into a summary text block, leaving out the flags, the
 * allowance and the email.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.io.Serializable;

public class InfoUser implements Serializable
{
	/**
	 * serialVersionUID de la classe
	 */
	private static final long	serialVersionUID	= 1L;

	private String		nom;
	private String		prenom;
	private String		fonction;
	private String		valideur;
	private String		matricule;
	private String		vehicule;

	/**
	 * Plain boolean fields, so both display flags start false until set.
	 */
	private boolean		isAffIndemniteKilometrique;
	private boolean		isAffDematerialisation;

	/**
	 * Capitalized field name; its setter assigns to it without this, which works because the
	 * parameter name starts lowercase.
	 */
	private String		IndemnitesKilometrique;
	private String		emailDestinataire;

	public String getEmailDestinataire ( )
	{
		return emailDestinataire;
	}

	public String getFonction ( )
	{
		return fonction;
	}

	public String getIndemnitesKilometrique ( )
	{
		return IndemnitesKilometrique;
	}

	public String getMatricule ( )
	{
		return matricule;
	}

	public String getNom ( )
	{
		return nom;
	}

	public String getPrenom ( )
	{
		return prenom;
	}

	/**
	 * Adds one "-Label : value" line, ending in a newline, for each field that is neither null nor
	 * empty. The order is first name, name, staff number, job, approver, vehicle. If only prenom
	 * is set, to "A", the result is "-Prenom : A\n"; if none are set, the result is an empty
	 * string.
	 */
	public String getRecapUser ( )
	{
		final StringBuilder strb = new StringBuilder();

		if ( this.prenom != null && this.prenom.length() != 0 )
		{
			strb.append("-Prenom : ");
			strb.append(this.prenom);
			strb.append("\n");
		}

		if ( this.nom != null && this.nom.length() != 0 )
		{
			strb.append("-Nom : ");
			strb.append(this.nom);
			strb.append("\n");
		}

		if ( this.matricule != null && this.matricule.length() != 0 )
		{
			strb.append("-Matricule : ");
			strb.append(this.matricule);
			strb.append("\n");
		}

		if ( this.fonction != null && this.fonction.length() != 0 )
		{
			strb.append("-Fonction : ");
			strb.append(this.fonction);
			strb.append("\n");
		}

		if ( this.valideur != null && this.valideur.length() != 0 )
		{
			strb.append("-Valideur : ");
			strb.append(this.valideur);
			strb.append("\n");
		}

		if ( this.vehicule != null && this.vehicule.length() != 0 )
		{
			strb.append("-Vehicule : ");
			strb.append(this.vehicule);
			strb.append("\n");
		}

		return (strb.toString());
	}

	public String getValideur ( )
	{
		return valideur;
	}

	public String getVehicule ( )
	{
		return vehicule;
	}

	public boolean isAffDematerialisation ( )
	{
		return isAffDematerialisation;
	}

	public boolean isAffIndemniteKilometrique ( )
	{
		return isAffIndemniteKilometrique;
	}

	public void setAffDematerialisation ( boolean isAffDematerialisation )
	{
		this.isAffDematerialisation = isAffDematerialisation;
	}

	public void setAffIndemniteKilometrique ( boolean isAffIndemniteKilometrique )
	{
		this.isAffIndemniteKilometrique = isAffIndemniteKilometrique;
	}

	public void setEmailDestinataire ( String emailDestinataire )
	{
		this.emailDestinataire = emailDestinataire;
	}

	public void setFonction ( String fonction )
	{
		this.fonction = fonction;
	}

	public void setIndemnitesKilometrique ( String indemnitesKilometrique )
	{
		IndemnitesKilometrique = indemnitesKilometrique;
	}

	public void setMatricule ( String matricule )
	{
		this.matricule = matricule;
	}

	public void setNom ( String nom )
	{
		this.nom = nom;
	}

	public void setPrenom ( String prenom )
	{
		this.prenom = prenom;
	}

	public void setValideur ( String valideur )
	{
		this.valideur = valideur;
	}

	public void setVehicule ( String vehicule )
	{
		this.vehicule = vehicule;
	}

}
