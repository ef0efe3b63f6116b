/*
 * Holds one app-wide integer constant, read directly as a static field.
 */
package com.android.crazyquiz;

public class Constants {
	/** 新浪微博SSO授权的回调请求码 */
	public static final int SINA_SSO_CALLBACK_REQUESTCODE = 5650;
}
