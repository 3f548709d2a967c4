/*
 * Holds a title and an amount for statistics, plus a shared comparator that sorts instances by
 * ascending amount. Equal amounts compare as 0, and so does any comparison where an amount is NaN,
 * because both greater-than tests are then false.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.util.Comparator;

public class CatStat
{
	public static Comparator<CatStat>	comparator	= new Comparator<CatStat>() { // Le comparator

													// qui permet le tri

													/**
													 * Compare les montants des statistiques
													 */
													@Override
													public int compare ( CatStat catS1, CatStat catS2 )
													{
														if ( catS1.amount > catS2.amount )
															return (1);
														if ( catS2.amount > catS1.amount )
															return (-1);

														return (0);
													}
												};
	/**
	 * Read directly by the comparator; no accessor exists, so callers also assign it directly.
	 */
	public double						amount;
	public String						titre;
}
