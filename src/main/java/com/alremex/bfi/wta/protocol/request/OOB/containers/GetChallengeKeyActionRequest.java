/*
 * Wraps a GetChallengeKeyActionRequestObject under the JSON key "getChallengeKeyAction"; with no
 * other state, the JSON is that one member, or an empty object under default Gson settings when
 * the field is null.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetChallengeKeyActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetChallengeKeyActionRequest 
{
	@SerializedName("getChallengeKeyAction")
	private GetChallengeKeyActionRequestObject getChallengeKeyAction;

	public GetChallengeKeyActionRequestObject getGetChallengeKeyAction() {
		return getChallengeKeyAction;
	}

	public void setGetChallengeKeyAction(GetChallengeKeyActionRequestObject getChallengeKeyAction) {
		this.getChallengeKeyAction = getChallengeKeyAction;
	}
}
