package com.ixrito.plugindashboardcdn.business.etranger;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ambassade implements Serializable
{

	private static final long serialVersionUID = -3095808832240407313L;
	String nom;
	String adresse1;
	String adresse2;
	String adresse3;
	String codeISO;
	String pays;
	String type;
	String url;
	String ville;
	List<String> telephoneList;
	List<String> mailList;
	double latitude;
	double longitude;
	boolean opened = false;

	public Ambassade()
	{
		super();
	}

	/**
	 * Builds an embassy from JSON, field by field. A missing or wrongly typed key only logs a
	 * trace and leaves that field null, so one bad key never drops the whole entry.
	 */
	public Ambassade(final JSONObject json)
	{
		super();
		this.opened = false;
		// The lists are created before parsing, so they are empty, never null, when their keys are
		// missing.
		telephoneList = new ArrayList<String>();
		mailList = new ArrayList<String>();
		JSONArray arr;
		int i;
		try
		{
			nom = json.getString("nom");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			adresse1 = json.getString("adresse1");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			adresse2 = json.getString("adresse2");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			adresse3 = json.getString("adresse3");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			codeISO = json.getString("codeISO");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			pays = json.getString("pays");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			type = json.getString("type");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			url = json.getString("url");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			ville = json.getString("ville");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			latitude = json.getDouble("latitude");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
			// A missing coordinate falls back to 0.0, which can't be told apart from a real zero
			// value.
			latitude = 0.0;
		}
		try
		{
			longitude = json.getDouble("longitude");
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
			longitude = 0.0;
		}
		try
		{
			arr = json.getJSONArray("telephones");
			// Entries read before a failing element are kept; reading stops at the first
			// non-string item.
			for (i = 0; i < arr.length(); i++)
			{
				telephoneList.add(arr.getString(i));
			}
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			arr = json.getJSONArray("mails");
			for (i = 0; i < arr.length(); i++)
			{
				mailList.add(arr.getString(i));
			}
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean equals(final Object obj)
	{
		if ((obj == null) || !(obj instanceof Ambassade))
		{
			return false;
		}
		final Ambassade amb = (Ambassade) obj;
		try
		{
			if (!getCodeISO().equals(amb.getCodeISO()))
			{
				return false;
			}
			if (!getVille().equals(amb.getVille()))
			{
				return false;
			}
			// When this object's type is null, type is not compared at all, so equality can be
			// asymmetric.
			if (getType() != null)
			{
				if (!getType().equals(amb.getType()))
				{
					return false;
				}
			}
			return true;
		}
		catch (final Exception e)
		{
			CdnLog.w("", e);
			return false;
		}
	}

	/**
	 * @return the adresse1
	 */
	public String getAdresse1()
	{
		return adresse1;
	}

	/**
	 * @return the adresse2
	 */
	public String getAdresse2()
	{
		return adresse2;
	}

	/**
	 * @return the adresse3
	 */
	public String getAdresse3()
	{
		return adresse3;
	}

	/**
	 * @return the codeISO
	 */
	public String getCodeISO()
	{
		return codeISO;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * @return the mailList
	 */
	public List<String> getMailList()
	{
		return mailList;
	}

	/**
	 * @return the nom
	 */
	public String getNom()
	{
		return nom;
	}

	/**
	 * @return the pays
	 */
	public String getPays()
	{
		return pays;
	}

	/**
	 * @return the telephoneList
	 */
	public List<String> getTelephoneList()
	{
		return telephoneList;
	}

	/**
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @return the ville
	 */
	public String getVille()
	{
		return ville;
	}

	/**
	 * Built from codeISO and ville alone, the fields that equals always compares; type is left out
	 * because equals skips it when this object's type is null.
	 */
	@Override
	public int hashCode()
	{
		int result = codeISO != null ? codeISO.hashCode() : 0;
		result = 31 * result + (ville != null ? ville.hashCode() : 0);
		return result;
	}

	/**
	 * @return the opened
	 */
	public boolean isOpened()
	{
		return opened;
	}

	/**
	 * @param adresse1
	 *            the adresse1 to set
	 */
	public void setAdresse1(final String adresse1)
	{
		this.adresse1 = adresse1;
	}

	/**
	 * @param adresse2
	 *            the adresse2 to set
	 */
	public void setAdresse2(final String adresse2)
	{
		this.adresse2 = adresse2;
	}

	/**
	 * @param adresse3
	 *            the adresse3 to set
	 */
	public void setAdresse3(final String adresse3)
	{
		this.adresse3 = adresse3;
	}

	/**
	 * @param codeISO
	 *            the codeISO to set
	 */
	public void setCodeISO(final String codeISO)
	{
		this.codeISO = codeISO;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(final double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(final double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * @param mailList
	 *            the mailList to set
	 */
	public void setMailList(final List<String> mailList)
	{
		this.mailList = mailList;
	}

	/**
	 * @param nom
	 *            the nom to set
	 */
	public void setNom(final String nom)
	{
		this.nom = nom;
	}

	/**
	 * @param opened
	 *            the opened to set
	 */
	public void setOpened(final boolean opened)
	{
		this.opened = opened;
	}

	/**
	 * @param pays
	 *            the pays to set
	 */
	public void setPays(final String pays)
	{
		this.pays = pays;
	}

	/**
	 * @param telephoneList
	 *            the telephoneList to set
	 */
	public void setTelephoneList(final List<String> telephoneList)
	{
		this.telephoneList = telephoneList;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final String type)
	{
		this.type = type;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(final String url)
	{
		this.url = url;
	}

	/**
	 * @param ville
	 *            the ville to set
	 */
	public void setVille(final String ville)
	{
		this.ville = ville;
	}
}
