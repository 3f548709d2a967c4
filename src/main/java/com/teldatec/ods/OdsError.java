/*
 * Carries a failure's type, message and HTTP code. Constructors fill in ErrorType_UNKNOWN and an
 * empty message when those are not given; httpCode is set only by the two package-level
 * constructors and otherwise stays 0, and OdsCompatibility.getHttpCode reads it.
 */
package com.teldatec.ods;

public class OdsError {

	OdsErrorType type;
	String errorMessage;
	int httpCode;

	public OdsError() {
		this.type = OdsErrorType.ErrorType_UNKNOWN;
		this.errorMessage = "";
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public OdsErrorType getType() {
		return type;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setType(OdsErrorType type) {
		this.type = type;
	}

	public OdsError(String errorMessage) {
		this.type = OdsErrorType.ErrorType_UNKNOWN;
		this.errorMessage = errorMessage;
	}

	public OdsError(OdsErrorType type) {
		this.type = type;
		this.errorMessage = "";
	}

	public OdsError(OdsErrorType type, String errorMessage) {
		this.type = type;
		this.errorMessage = errorMessage;
	}

	OdsError(OdsErrorType type, String errorMessage, int httpCode) {
		this.type = type;
		this.errorMessage = errorMessage;
		this.httpCode = httpCode;
	}
	
	OdsError(OdsErrorType type, int httpCode) {
		this.type = type;
		this.errorMessage = "";
		this.httpCode = httpCode;
	}
}
