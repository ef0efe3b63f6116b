// Stand-in for the Sina Weibo SDK (not served by any registry): sign-in and Weibo's server are plain stand-ins.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	public Oauth2AccessToken accessToken;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
