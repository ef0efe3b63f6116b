// Stand-in for the Sina Weibo SDK and Weibo's server: a post succeeds for a valid token and fails for an
// empty or expired one.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		if (accessToken.isSessionValid()) {
			listener.onComplete(content);
		} else {
			listener.onError(new WeiboException("expired_token"));
		}
	}
}
