/*
 * Describes an expense category as a mutable serializable record: a title, a selection state, an
 * option kind, image identifiers for each display state, mileage and transport text, a round-trip
 * flag, a deletion flag and a creation date. The getters and setters only store and return these
 * fields. Natural ordering goes by title, while the static comparator ranks every pair equal.
 * Because serialVersionUID is fixed at 1L, adding or removing fields changes the serialized form
 * without changing that identifier.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Categorie implements Serializable, Comparable<Categorie>
{
	/**
	 * Selection state of the category; the field holding it stays null until setEtat is called,
	 * since neither the constructor nor the declaration gives it a value.
	 */
	public enum ETAT
	{
		EN_COURS,
		SELECTIONNER
	}

	/**
	 * Kind of category; the field using it starts as NORMAL unless setOptions replaces it.
	 */
	public enum OPTIONS
	{
		TRANSPORT, KILOMETRAGE, NORMAL, PERMIS, DIVERS, CARTE, BILLET, VISA, PASSEPORT
	}

	/**
	 * serialVersionUID de la classe
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returns 0 for every pair, so a stable sort such as Collections.sort keeps the list in its
	 * current order, and dateCreation is never read.
	 */
	public static Comparator<Categorie> DateCreationComparator = new Comparator<Categorie>()
																{
																	/**
																	 * Considère toutes les catégories comme égales
																	 */
																	@Override
																	public int compare ( Categorie categorie1,
																			Categorie categorie2 )
																	{
																		return 0;
																	}
																};

	private String idImage;
	private String idImageEtatEnCours;
	private String idImageEtatBleu;
	private String idImageEtatActive;

	private String idImageEtatEnvoyee;

	private String idImageEtatRembourse;

	private String idImageEtatRefuse;

	/**
	 * Starts false, so a new category counts as not deleted until setDelete(true) is called.
	 */
	private boolean isDelete = false;

	private Date dateCreation;

	private String titre;
	private ETAT etat;
	private OPTIONS options = OPTIONS.NORMAL;

	/**
	 * Mileage values are kept as text, as given to the setters; nothing here parses or checks them
	 * as numbers.
	 */
	private String kilometrage;
	private String kilometrageIndemnites;
	private String transportDepart;
	private String transportArrivee;

	/**
	 * Starts true, so a new category is a round trip unless setAllerRetour(false) is called.
	 */
	private boolean isAllerRetour = true;

	public Categorie ( )
	{
	}

	public Date getDateCreation ( )
	{
		return dateCreation;
	}

	public ETAT getEtat ( )
	{
		return etat;
	}

	public String getIdImage ( )
	{
		return idImage;
	}

	public String getIdImageEtatActive ( )
	{
		return idImageEtatActive;
	}

	public String getIdImageEtatBleu ( )
	{
		return idImageEtatBleu;
	}

	public String getIdImageEtatEnCours ( )
	{
		return idImageEtatEnCours;
	}

	public String getIdImageEtatEnvoyee ( )
	{
		return idImageEtatEnvoyee;
	}

	public String getIdImageEtatRefuse ( )
	{
		return idImageEtatRefuse;
	}

	public String getIdImageEtatRembourse ( )
	{
		return idImageEtatRembourse;
	}

	public String getKilometrage ( )
	{
		return kilometrage;
	}

	public String getKilometrageIndemnites ( )
	{
		return kilometrageIndemnites;
	}

	public OPTIONS getOptions ( )
	{
		return options;
	}

	public String getTitre ( )
	{
		return titre;
	}

	public String getTransportArrivee ( )
	{
		return transportArrivee;
	}

	public String getTransportDepart ( )
	{
		return transportDepart;
	}

	public boolean isAllerRetour ( )
	{
		return isAllerRetour;
	}

	public boolean isDelete ( )
	{
		return isDelete;
	}

	public void setAllerRetour ( boolean isAllerRetour )
	{
		this.isAllerRetour = isAllerRetour;
	}

	public void setDateCreation ( Date date )
	{
		this.dateCreation = date;
	}

	public void setDelete ( boolean isDelete )
	{
		this.isDelete = isDelete;
	}

	public void setEtat ( ETAT etat )
	{
		this.etat = etat;
	}

	public void setIdImage ( String idImage )
	{
		this.idImage = idImage;
	}

	public void setIdImageEtatActive ( String idImageEtatActive )
	{
		this.idImageEtatActive = idImageEtatActive;
	}

	public void setIdImageEtatBleu ( String idImageEtatBleu )
	{
		this.idImageEtatBleu = idImageEtatBleu;
	}

	public void setIdImageEtatEnCours ( String idImageEtatEnCours )
	{
		this.idImageEtatEnCours = idImageEtatEnCours;
	}

	public void setIdImageEtatEnvoyee ( String idImageEtatEnvoyee )
	{
		this.idImageEtatEnvoyee = idImageEtatEnvoyee;
	}

	public void setIdImageEtatRefuse ( String idImageEtatRefuse )
	{
		this.idImageEtatRefuse = idImageEtatRefuse;
	}

	public void setIdImageEtatRembourse ( String idImageEtatRembourse )
	{
		this.idImageEtatRembourse = idImageEtatRembourse;
	}

	public void setKilometrage ( String kilometrage )
	{
		this.kilometrage = kilometrage;
	}

	public void setKilometrageIndemnites ( String kilometrageIndemnites )
	{
		this.kilometrageIndemnites = kilometrageIndemnites;
	}

	public void setOptions ( OPTIONS options )
	{
		this.options = options;
	}

	public void setTitre ( String titre )
	{
		this.titre = titre;
	}

	public void setTransportArrivee ( String transportArrivee )
	{
		this.transportArrivee = transportArrivee;
	}

	public void setTransportDepart ( String transportDepart )
	{
		this.transportDepart = transportDepart;
	}

	/**
	 * Orders by title with String.compareTo, which is case-sensitive: "Hotel" against "hotel"
	 * gives -1 because 'H' comes before 'h'. The identity check comes first, so an instance always
	 * equals itself. After that, a null title on this side returns 1 before the argument is looked
	 * at.
	 */
	@Override
	public int compareTo ( Categorie another )
	{
		if ( this == another )
		{
			return (0);
		}
		if ( this.titre == null )
		{
			return (1);
		}
		if ( another.getTitre() == null )
		{
			return (-1);
		}
		// String.compareTo may return any magnitude, so the two tests reduce it to exactly 1, -1
		// or 0.
		if ( this.titre.compareTo(another.getTitre()) > 0 )
		{
			return (1);
		}
		if ( this.titre.compareTo(another.getTitre()) < 0 )
		{
			return (-1);
		}
		return (0);
	}

}
