package com.teldatec.cdn.activity.frais.bean;

import com.teldatec.cdn.activity.TeldatecLog;

import java.io.Serializable;
import java.util.Comparator;

/**
 * TVA bean.
 */
public class TVA implements Serializable
{
	/**
	 * Comparator TVA
	 */
	public static class TVAComparer implements Serializable, Comparator<TVA>
	{
		/**
		 * serialVersionUID de la classe
		 */
		private static final long	serialVersionUID	= 1L;

		/**
		 * The private constructor leaves the static comparer field as the only instance.
		 */
		private TVAComparer ( )
		{
		}

		/**
		 * Quil permet de comparer les tva
		 */
		@Override
		public int compare ( TVA tva1, TVA tva2 )
		{
			double taux1, taux2;

			// A rate that cannot be parsed logs a warning and counts as equal to the other entry.
			// A null rate throws NullPointerException, which is not caught here.
			try
			{
				taux1 = Double.parseDouble(tva1.taux); // Taux String en double
				taux2 = Double.parseDouble(tva2.taux); // Taux String en double
			}
			catch ( final NumberFormatException e )
			{
				TeldatecLog.w(e);
				return (0);
			}

			if ( taux1 > taux2 )
				return (1);

			if ( taux2 > taux1 )
				return (-1);

			return (0);

		}
	}

	/**
	 * serialVersionUID de la classe
	 */
	private static final long	serialVersionUID	= 1L;

	public static TVAComparer	comparer			= new TVAComparer();

	/**
	 * The VAT amount starts as an empty string; taux stays null until set.
	 */
	public String				montantTva			= "";
	public String				taux;
	public boolean				isDeleteTva			= false;
}
