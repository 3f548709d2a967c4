/*
 * Holds a single display setting, affDematerialisation, which starts false as a boolean field.
 * init sets it back to false, and the setter changes it.
 */
package com.teldatec.cdn.activity.frais.bean;

import java.io.Serializable;

public class Paramettres implements Serializable
{

	/**
	 * serialVersionUID de la classe
	 */
	private static final long serialVersionUID = 1L;

	private boolean affDematerialisation;

	public void init ( )
	{
		this.affDematerialisation = false;
	}

	public boolean isAffDematerialisation ( )
	{
		return affDematerialisation;
	}

	public void setAffDematerialisation ( boolean affDematerialisation )
	{
		this.affDematerialisation = affDematerialisation;
	}

}
