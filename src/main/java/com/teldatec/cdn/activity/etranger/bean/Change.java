package com.teldatec.cdn.activity.etranger.bean;

import java.io.Serializable;

/**
 * One exchange rate for a currency, keyed by its ISO code; BCE looks it up through a country's
 * currency code.
 */
public class Change implements Serializable {

	private static final long serialVersionUID = -1750794465293477574L;

	/**
	 * Code ISO de la monnaie du change
	 */
	private String codeISO;

	/**
	 * Taux de change
	 */
	private double taux;

	/**
	 * @return the codeISO
	 */
	public String getCodeISO() {
		return codeISO;
	}

	/**
	 * @return the taux
	 */
	public double getTaux() {
		return taux;
	}

	/**
	 * @param codeISO
	 *            the codeISO to set
	 */
	public void setCodeISO(String codeISO) {
		this.codeISO = codeISO;
	}

	/**
	 * @param taux
	 *            the taux to set
	 */
	public void setTaux(double taux) {
		this.taux = taux;
	}

}
