/*
 * VAT entry that holds its rate and amount as text, plus a shared comparator that sorts entries by
 * numeric rate.
 */
package com.ixrito.plugindashboardcdn.business;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.Serializable;
import java.util.Comparator;

public class TVA implements Serializable
{

	private static class TVAComparer implements Serializable, Comparator<TVA>
	{

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(final TVA o1, final TVA o2)
		{
			int result = 0;
			double v1, v2;
			// Rates are compared as numbers, not as strings: "5.5" against "20" gives -1, though
			// "5.5" sorts after "20" as text. An unparseable rate logs a warning and makes the
			// pair compare equal.
			try
			{
				v1 = Double.parseDouble(o1.taux);
				v2 = Double.parseDouble(o2.taux);
			}
			catch (final NumberFormatException e)
			{
				CdnLog.w("", e);
				return 0;
			}

			if (v1 > v2)
			{
				result = 1;
			}
			else if (v2 > v1)
			{
				result = -1;
			}

			return result;
		}

	}

	private static final long serialVersionUID = 1L;

	public static TVAComparer comparer = new TVAComparer();
	public String taux;
	public String montantTva = "";
	public boolean isDeleteTva = false;
}
