/*
 * Plain data holder: a request's status code and body text are set through the setters and read
 * back through the getters.
 */
package com.gensee.net;

/**
 * HTTP status and body text of one request.
 */
public class HttpResult {
	private int resultCode;
	private String resultValue;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultValue() {
		return resultValue;
	}

	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}

	@Override
	public String toString() {
		// Prints the whole body text, however long, after the status.
		return "HttpResult [resultCode=" + resultCode + ", resultValue=" + resultValue + "]";
	}
}
