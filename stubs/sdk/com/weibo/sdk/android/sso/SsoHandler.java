// Stand-in for the Sina Weibo SDK's sign-in: a plain stand-in that signs the user in at once and hands back
// a new token valid for a day.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	public static final String LIFETIME_SECONDS = "86400";

	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", LIFETIME_SECONDS);
		values.putString("uid", "1000001");
		listener.onComplete(values);
	}

	/** Completes a sign-in whose answer comes back in an activity result. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (listener != null && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		}
	}
}
