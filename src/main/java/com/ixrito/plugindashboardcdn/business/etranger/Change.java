package com.ixrito.plugindashboardcdn.business.etranger;

import java.io.Serializable;

/**
 * Exchange rate for one currency code, looked up by code in BCE.
 */
public class Change implements Serializable {

	private static final long serialVersionUID = -1750794465293477574L;

	String codeISO;
	/**
	 * A rate left unset defaults to 0.0.
	 */
	double taux;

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
	public void setCodeISO(final String codeISO) {
		this.codeISO = codeISO;
	}

	/**
	 * @param taux
	 *            the taux to set
	 */
	public void setTaux(final double taux) {
		this.taux = taux;
	}

}
