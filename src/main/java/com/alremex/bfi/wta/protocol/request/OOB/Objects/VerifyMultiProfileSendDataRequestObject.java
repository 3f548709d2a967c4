package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.google.gson.v.c_2;

import java.util.Map;

/**
 * Holds the device-enrolled ids with the trusted token and its signature; each field is written
 * under the key given in its c_2 annotation.
 */
public class VerifyMultiProfileSendDataRequestObject
{
	/**
	 * Integer keys are written as JSON object member names, which are always strings on the wire.
	 */
	@c_2("seaIdsEnrolledOnDevice")
	private Map<Integer, String> seaIdsEnrolledOnDevice;

	@c_2("trustedToken")
	private String trustedToken;

	@c_2("trustedTokenSign")
	private String trustedTokenSign;

	public Map<Integer, String> getSeaIdsEnrolledOnDevice()
	{
		return seaIdsEnrolledOnDevice;
	}

	public String getTrustedToken()
	{
		return trustedToken;
	}

	public String getTrustedTokenSign()
	{
		return trustedTokenSign;
	}

	public void setSeaIdsEnrolledOnDevice(Map<Integer, String> seaIds)
	{
		this.seaIdsEnrolledOnDevice = seaIds;
	}

	public void setTrustedToken(String trustedToken)
	{
		this.trustedToken = trustedToken;
	}

	public void setTrustedTokenSign(String trustedTokenSign)
	{
		this.trustedTokenSign = trustedTokenSign;
	}
}
