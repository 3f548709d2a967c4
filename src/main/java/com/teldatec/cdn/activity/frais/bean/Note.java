/*
 * Represents an expense note: a title, a selection state, a deletion flag, a creation date and an
 * expense state shared with Depense. The constructor stamps the current time, sets the expense
 * state to EN_COURS and clears the deletion flag. Natural ordering goes by title with null titles
 * last; the static comparator treats all notes alike.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Note implements Serializable, Comparable<Note>
{
	public enum ETAT
	{
		EN_COURS, SELECTIONNER
	}

	/**
	 * serialVersionUID de la classe
	 */
	private static final long								serialVersionUID	= 1L;

	/**
	 * Returns 0 for every pair, so a stable sort keeps the current order and dateCreation is never
	 * consulted.
	 */
	public static Comparator<Note>	DateCreationComparator				= new Comparator<Note>()
																								{
																									/**
																									 * Considère toutes les notes comme égales
																									 */
																									@Override
																									public int compare ( Note note1,
																											Note note2 )
																									{
																										return 0;
																									}
																								};

	private Date dateCreation;

	private ETAT etat;
	private boolean isDelete;
	private String titre;
	private Depense.ETAT_DEPENSE typeDepense;

	/**
	 * etat is left null here; only setEtat assigns it.
	 */
	public Note ( )
	{
		this.isDelete = false;
		this.dateCreation = new Date();
		this.typeDepense = Depense.ETAT_DEPENSE.EN_COURS;
	}

	public Date getDateCreation ( )
	{
		return dateCreation;
	}

	public ETAT getEtat ( )
	{
		return etat;
	}

	public String getTitre ( )
	{
		return titre;
	}

	public Depense.ETAT_DEPENSE getTypeDepense ( )
	{
		return typeDepense;
	}

	public boolean isDelete ( )
	{
		return isDelete;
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

	public void setTitre ( String titre )
	{
		this.titre = titre;
	}

	public void setTypeDepense ( Depense.ETAT_DEPENSE typeDepense )
	{
		this.typeDepense = typeDepense;
	}

	@Override
	public int compareTo ( Note another )
	{
		if ( this == another )
		{
			return (0);
		}
		// Two null titles are reported equal.
		if ( this.titre == null )
		{
			return (another.getTitre() == null ? 0 : 1);
		}
		if ( another.getTitre() == null )
		{
			return (-1);
		}
		// Case-sensitive String order reduced to 1, -1 or 0: "Alpha" against "Beta" returns -1.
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
