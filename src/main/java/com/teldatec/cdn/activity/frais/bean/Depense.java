/*
 * Models one expense: its category, project, client, comment and title, three amounts (total,
 * reimbursed, borne by the company), an image link, expense and creation dates, a list of TVA
 * entries and a processing state. A new expense starts EN_COURS, stamped with the current time,
 * and its flags start false. Natural ordering puts the most recent dateDepense first and undated
 * expenses last. clone copies the fields shallowly, so a copy shares the category, dates and TVA
 * list with its source.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Depense implements Serializable, Comparable<Depense>, Cloneable
{
	/**
	 * Les états des dépenses
	 */
	public enum ETAT_DEPENSE
	{
		/**
		 * Processing state of an expense; toString gives the French display label for each
		 * constant.
		 */
		EN_COURS, ENVOYEE, REMBOURSEE, REFUSEE, NULL;

		@Override
		public String toString ( )
		{
			switch ( this )
			{
				case EN_COURS:
					return ("En cours");
				case ENVOYEE:
					return ("Envoyée");
				case REMBOURSEE:
					return ("Remboursée");
				case REFUSEE:
					return ("Refusée");
				case NULL:
					return ("");
				default:
					// Not reached by any declared constant; it would only run for a constant that
					// has no case above.
					throw (new IllegalArgumentException());
			}
		}
	}

	/**
	 * Option permettant de montrer le montant
	 */
	public enum OPTION_MONTANT
	{
		/**
		 * Chooses between a detailed or a normal amount display; beforeStateMontant starts at
		 * NORMAL.
		 */
		DETAIL, NORMAL
	}

	/**
	 * serialVersionUID de la classe
	 */
	private static final long	serialVersionUID	= 1L;

	private Categorie			categorie;
	private String				projet;
	private String				client;
	private String				commentaire;
	private String				titre;

	/**
	 * The three amounts start at 0 and are normally set together through setMontants.
	 */
	private double				total				= 0;
	private double				rembourse			= 0;
	private double				charge				= 0;
	private String				data;
	private String				lienImage;
	private Date				dateDepense;
	private Date				dateCreation;
	/**
	 * Public fields with NORMAL defaults, read and written directly because they have no
	 * accessors.
	 */
	public Categorie.OPTIONS	beforeEtat			= Categorie.OPTIONS.NORMAL;
	public OPTION_MONTANT		beforeStateMontant	= OPTION_MONTANT.NORMAL;

	private boolean				isRefacturationClient;
	private boolean				isDepenseUpdate;

	/**
	 * Null until setTvaList is called. getTvaList returns this same list, so changes made by a
	 * caller show up in the expense.
	 */
	private ArrayList<TVA>		tvaList;
	private ETAT_DEPENSE		etat;

	/**
	 * Public int, so it starts at 0 until a caller assigns it.
	 */
	public int					scrolAjtDep;

	/**
	 * dateDepense is left null here, which compareTo handles by sorting the expense last.
	 */
	public Depense ( )
	{
		this.dateCreation = new Date();
		this.etat = ETAT_DEPENSE.EN_COURS;
		this.isRefacturationClient = false;
		this.isDepenseUpdate = false;

	}

	public Categorie getCategorie ( )
	{
		return categorie;
	}

	public double getCharge ( )
	{
		return charge;
	}

	public String getClient ( )
	{
		return client;
	}

	public String getCommentaire ( )
	{
		return commentaire;
	}

	public String getData ( )
	{
		return data;
	}

	public Date getDateCreation ( )
	{
		return dateCreation;
	}

	public Date getDateDepense ( )
	{
		return dateDepense;
	}

	public ETAT_DEPENSE getEtat ( )
	{
		return etat;
	}

	public String getLienImage ( )
	{
		return lienImage;
	}

	public String getProjet ( )
	{
		return projet;
	}

	public double getRembourse ( )
	{
		return rembourse;
	}

	public String getTitre ( )
	{
		return titre;
	}

	public double getTotal ( )
	{
		return total;
	}

	public ArrayList<TVA> getTvaList ( )
	{
		return this.tvaList;
	}

	public boolean isDepenseUpdate ( )
	{
		return isDepenseUpdate;
	}

	public boolean isRefacturationClient ( )
	{
		return isRefacturationClient;
	}

	public void setCategorie ( Categorie categorie )
	{
		this.categorie = categorie;
	}

	public void setClient ( String client )
	{
		this.client = client;
	}

	public void setCommentaire ( String commentaire )
	{
		this.commentaire = commentaire;
	}

	public void setData ( String data )
	{
		this.data = data;
	}

	public void setDateCreation ( Date dateCreation )
	{
		this.dateCreation = dateCreation;
	}

	public void setDateDepense ( Date dateDepense )
	{
		this.dateDepense = dateDepense;
	}

	public void setEtat ( ETAT_DEPENSE etat )
	{
		this.etat = etat;
	}

	public void setIsdepenseUpdate ( boolean isDepenseUpdate )
	{
		this.isDepenseUpdate = isDepenseUpdate;
	}

	/**
	 * Le lien de limage
	 *
	 * @param lienImage
	 *            le lien image
	 */
	public void setLienImage ( String lienImage )
	{
		this.lienImage = lienImage;
	}

	/**
	 * Set les montants
	 *
	 * @param total le montant de la d&eacute;pense
	 * @param rembourse le montant que toucheras le collaborateure
	 * @param charge le montant que supporterat la soci&eacute;t&eacute;
	 */
	public void setMontants ( double total, double rembourse, double charge )
	{
		this.total = total;
		this.rembourse = rembourse;
		this.charge = charge;
	}

	/**
	 * Le projet de la dépense
	 *
	 * @param projet
	 *            le projet
	 */
	public void setProjet ( String projet )
	{
		this.projet = projet;
	}

	public void setRefacturationClient ( boolean isRefacturationClient )
	{
		this.isRefacturationClient = isRefacturationClient;
	}

	/**
	 * Le titre de la dépense
	 *
	 * @param titre
	 *            le titre
	 */
	public void setTitre ( String titre )
	{
		this.titre = titre;
	}

	/**
	 * @param tvaList the list tva
	 */
	public void setTvaList ( ArrayList<TVA> tvaList )
	{
		this.tvaList = tvaList;
	}

	/**
	 * Object.clone copies field values, so the clone shares categorie, tvaList and both Date
	 * objects; for example, adding a TVA to the clone's list also adds it to the original's list.
	 */
	@Override
	public Depense clone ( ) throws CloneNotSupportedException
	{
		return ((Depense) super.clone());
	}

	@Override
	public int compareTo ( Depense depense )
	{
		if ( this == depense )
		{
			return (0);
		}

		// The other side's missing date is checked first; two expenses without a date compare
		// equal.
		if ( depense.getDateDepense() == null )
		{
			return (this.getDateDepense() == null ? 0 : -1);
		}
		if ( this.getDateDepense() == null )
		{
			return (1);
		}

		// A later date returns -1, so ascending sorts such as Collections.sort list the newest
		// expense first.
		if ( this.getDateDepense().compareTo(depense.getDateDepense()) > 0 )
		{
			return (-1);
		}
		if ( this.getDateDepense().compareTo(depense.getDateDepense()) < 0 )
		{
			return (1);
		}

		return (0);
	}
}
