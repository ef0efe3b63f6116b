/*
 * Result callback; callBackId is the code the request was tagged with.
 */
package com.android.crazyquiz.interfaces;

public interface OnDataCallBack {
	public void onCallbackSuccessed(int callBackId, String resultData);
	public void onCallbackFailed(int callBackId);
}
