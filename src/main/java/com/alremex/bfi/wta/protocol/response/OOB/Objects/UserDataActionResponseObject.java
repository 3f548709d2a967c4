/*
 * User-data response that adds only a list of user data returns to the common return code and
 * label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDataActionResponseObject extends CommonServerResponse{
	/**
	 * Gson keeps the order of the JSON array in the list it builds.
	 */
	@SerializedName("seaUserDataReturnList")
	private List<SEAUserDataReturn> seaUserDataReturnList;

	public List<SEAUserDataReturn> getSeaUserDataReturnList() {
		return this.seaUserDataReturnList;
	}

	public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
		this.seaUserDataReturnList = seaUserDataReturnList;
	}
}
