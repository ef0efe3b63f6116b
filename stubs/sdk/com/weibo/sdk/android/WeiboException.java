// Stand-in for the Sina Weibo SDK: an error answered by Weibo's server.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
