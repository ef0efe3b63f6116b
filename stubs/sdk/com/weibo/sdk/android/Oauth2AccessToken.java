// Stand-in for the Sina Weibo SDK: an access token and the time (ms since 1970) at which it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String token;
	private final long expiresTime;
	private String uid;

	public Oauth2AccessToken(String token, String expiresTime) {
		this.token = token;
		long time;
		try {
			time = Long.parseLong(expiresTime);
		} catch (NumberFormatException e) {
			time = 0;
		}
		this.expiresTime = time;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}
}
