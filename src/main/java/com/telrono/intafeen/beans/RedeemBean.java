/*
 * Result of a redeem request: a code and a snippet, or an error flag with an error code; each
 * field stays null or false until its setter runs.
 */
package com.telrono.intafeen.beans;

public class RedeemBean {
	private String code = null;
	private String snippet = null;
	private boolean error = false;
	private String errorCode = null;

	public RedeemBean() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
