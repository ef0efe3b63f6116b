/*
 * A mutable holder of a result flag, an error code and a message. The flag defaults to false and
 * the code to 0 until they are set.
 */
package com.android.crazyquiz.bean;

public class ErrorItem {

	boolean result;
	int errorCode;
	String errorMsg;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
