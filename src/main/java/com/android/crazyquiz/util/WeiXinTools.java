/*
 * Shares plain text through the WeChat SDK: startWxPage wraps the text in a text object and
 * message, builds a request and sends it through the given IWXAPI to the scene value the caller
 * passes.
 */
package com.android.crazyquiz.util;

import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WeiXinTools {
	/** 打开微信 **/
	public static void startWxPage(String msg, int type, IWXAPI api) {
		invokingWeixin(api, msg, type);
	}

	private static void invokingWeixin(IWXAPI api, String description,
			int scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = description;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is text followed by the current time in milliseconds.
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = scene;
		// The result of sendReq is only logged, and the caller gets nothing back.
		boolean reqFlag = api.sendReq(req);
		Log.i("---", "是否可以打开"+reqFlag);

	}

	private static String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(type)
						.append(System.currentTimeMillis()).toString();
	}
}
