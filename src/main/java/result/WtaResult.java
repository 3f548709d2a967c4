package result;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkErrorCode;
import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;

public class WtaResult extends BaseResult {

	private String returnCode;
	private String returnLabel;
	private SdkOperation method;
	private Throwable error;
	
	public WtaResult(SdkOperation method, SdkCommonResponse response) {
		
		returnCode = response.getSdkReturnCode();
		returnLabel = response.getSdkReturnLabel();
		this.response = response;
		this.method = method;
	}

	public String getReturnCode() {
		return returnCode;
	}
	
	public String getReturnLabel() {
		return returnLabel;
	}
	
	public SdkCommonResponse getResponse() {
		return response;
	}
	
	public SdkOperation getMethod() {
		return method;
	}
	
	/**
	 * A result counts as an error when its return code is a failure for SdkUtils, so both failure
	 * codes and codes SdkErrorCode cannot resolve report true.
	 */
	public boolean hasError() {
		
		return SdkUtils.isFailure(SdkErrorCode.get(returnCode));
	}

	/**
	 * Used when the call itself threw: no response is stored, the code is forced to the technical
	 * error code, and the label takes the exception message, which may be null.
	 */
	public WtaResult(SdkOperation method, Throwable error) {
		
		this.method = method;
		this.error = error;
		this.returnCode = SdkErrorCode.ERROR_TECHNICAL.getErrorCode();
		this.returnLabel = error.getMessage();
	}
}
