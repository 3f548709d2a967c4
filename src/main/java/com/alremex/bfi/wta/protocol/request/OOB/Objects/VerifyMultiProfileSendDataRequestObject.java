package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Holds the device-enrolled ids with the trusted token and its signature; each field is written
 * under the key given in its SerializedName annotation.
 */
public class VerifyMultiProfileSendDataRequestObject
{
	/**
	 * Integer keys are written as JSON object member names, which are always strings on the wire.
	 */
	@SerializedName("seaIdsEnrolledOnDevice")
	private Map<Integer, String> seaIdsEnrolledOnDevice;

	@SerializedName("trustedToken")
	private String trustedToken;

	@SerializedName("trustedTokenSign")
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
