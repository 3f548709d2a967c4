/*
 * Accumulates per-category totals for a note: a category title, the reimbursed amount, the amount
 * borne and an expense count. The amounts start at 0 and grow through the add methods or are
 * replaced through the setters; the count changes only through its setter. Instances are ordered
 * by category title.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.io.Serializable;

public class DepenseNotesDetail implements Serializable, Comparable<DepenseNotesDetail>
{
	/**
	 * serialVersionUID de la classe
	 */
	private static final long	serialVersionUID	= 1L;

	private String				titreCategorie;

	private double				rembourser, maCharge;

	private int					nbrDepense;

	public DepenseNotesDetail ( )
	{
		this.titreCategorie = "";
		this.rembourser = 0;
		this.maCharge = 0;
		this.nbrDepense = 0;
	}

	/**
	 * Adds to the running total rather than replacing it: starting from 0, adding 12.5 and then
	 * 7.5 leaves 20.0.
	 */
	public void addMaCharge ( double maCharge )
	{
		this.maCharge += maCharge;
	}

	public void addRembourser ( double rembourser )
	{
		this.rembourser += rembourser;
	}

	public double getMaCharge ( )
	{
		return maCharge;
	}

	public int getNbrDepense ( )
	{
		return nbrDepense;
	}

	public double getRembourser ( )
	{
		return rembourser;
	}

	public String getTitreCategorie ( )
	{
		return titreCategorie;
	}

	public void setMaCharge ( double maCharge )
	{
		this.maCharge = maCharge;
	}

	public void setNbrDepense ( int nbrDepense )
	{
		this.nbrDepense = nbrDepense;
	}

	public void setRembourser ( double rembourser )
	{
		this.rembourser = rembourser;
	}

	public void setTitreCategorie ( String titreCategorie )
	{
		this.titreCategorie = titreCategorie;
	}

	/**
	 * Orders by category title. A null title on this side returns 1 without reading the argument;
	 * otherwise the argument's title goes straight to String.compareTo, and the result is reduced
	 * to 1, -1 or 0.
	 */
	@Override
	public int compareTo ( DepenseNotesDetail depense )
	{
		if ( this == depense )
		{
			return (0);
		}

		if ( this.titreCategorie == null )
		{
			return (1);
		}
		final int comp = this.titreCategorie.compareTo(depense.titreCategorie);
		if ( comp > 0 )
		{
			return (1);
		}
		if ( comp < 0 )
		{
			return (-1);
		}
		return (0);
	}

}
