/*
 * Posts a text status to Weibo with an access token the caller supplies, and reports progress to
 * the caller's Handler as empty messages. share sends 8880 first. When the request finishes, the
 * listener sends 8881 followed by 8882 on completion, or 8881 followed by 8883 on an IO or Weibo
 * error.
 */
package com.android.crazyquiz.util;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboTools {

	Activity mContext;
	Handler mHandler;

	// message codes are handled by the caller's handler
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			mHandler.sendEmptyMessage(8881);
			mHandler.sendEmptyMessage(8882);
		}

		@Override
		public void onIOException(IOException e) {
			mHandler.sendEmptyMessage(8881);
			mHandler.sendEmptyMessage(8883);
			Log.i("ListenerEx", "onIOException: " + e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(8881);
			mHandler.sendEmptyMessage(8883);
		}

	};

	/**
	 * The handler must be non-null, because share and every listener callback send to it.
	 */
	public WeiboTools(Activity act, Handler handler) {
		this.mContext = act;
		this.mHandler = handler;
	}

	public void share(String msg, String atkStr, String expires_int) {
		mHandler.sendEmptyMessage(8880);
		Oauth2AccessToken accessToken = new Oauth2AccessToken(atkStr,
				expires_int);
		StatusesAPI statusesAPI = new StatusesAPI(accessToken);
		// The two empty strings are passed to update unchanged, and the outcome arrives through
		// requestListener.
		statusesAPI.update(msg, "", "", requestListener);
	}

}
