/*
 * Serializable note record holding a title, a creation timestamp set when the note is built, a
 * state, a soft-delete flag and an expense type that starts as Depense.ETAT_DEPENSE.EN_COURS.
 * Notes are ordered by title through compareTo.
 */
package com.ixrito.plugindashboardcdn.business;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Note implements Serializable, Comparable<Note>
{
	private static final long serialVersionUID = 1L;

	public enum ETAT
	{
		EN_COURS, SELECTIONNER
	}

	private Date dateCreation;
	private ETAT etat;
	public static Comparator<Note> DateCreationComparator = new Comparator<Note>()
	{
		@Override
		public int compare(final Note not1, final Note not2)
		{
			return 0;
		}
	};
	/**
	 * Soft-delete marker; nothing in this class acts on it.
	 */
	private boolean isDelete = false;
	private String titre;
	private Depense.ETAT_DEPENSE typeDepense = Depense.ETAT_DEPENSE.EN_COURS;

	/**
	 * Stamps the creation time with the current clock; setDateCreation can overwrite it
	 * afterwards.
	 */
	public Note()
	{
		dateCreation = new Date();
	}

	/**
	 * Orders by title using case-sensitive String.compareTo, so "Bus" comes before "avion". A note
	 * with a null title sorts after one that has a title.
	 */
	@Override
	public int compareTo(final Note obj)
	{
		if (this == obj)
		{
			return 0;
		}
		if (titre == null)
		{
			return 1;
		}
		else if (obj.getTitre() == null)
		{
			return -1;
		}
		if (titre.compareTo(obj.getTitre()) > 0)
		{
			return 1;
		}
		if (titre.compareTo(obj.getTitre()) < 0)
		{
			return -1;
		}
		return 0;
	}

	public Date getDateCreation()
	{
		return dateCreation;
	}

	public ETAT getEtat()
	{
		return etat;
	}

	public String getTitre()
	{
		return titre;
	}

	public Depense.ETAT_DEPENSE getTypeDepense()
	{
		return typeDepense;
	}

	public boolean isDelete()
	{
		return isDelete;
	}

	public void setDateCreation(final Date dateCreation)
	{
		this.dateCreation = dateCreation;
	}

	public void setDelete(final boolean isDelete)
	{
		this.isDelete = isDelete;
	}

	public void setEtat(final ETAT etat)
	{
		this.etat = etat;
	}

	public void setTitre(final String titre)
	{
		this.titre = titre;
	}

	public void setTypeDepense(final Depense.ETAT_DEPENSE typeDepense)
	{
		this.typeDepense = typeDepense;
	}
}
