/*
 * Sends GET requests and reports each one to the callback given at construction. Every call starts
 * its own thread, so requests can overlap and finish in any order. The code passed in is handed
 * back unchanged, which lets the caller tell the requests apart.
 */
package com.android.crazyquiz.util;

import android.content.Context;

import com.android.crazyquiz.interfaces.OnDataCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发起GET请求，结果通过OnDataCallBack回调（回调在该后台线程上执行）
 */
public class NetWorkUtils {

	Context context;
	OnDataCallBack callBack;

	public NetWorkUtils(Context context, OnDataCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	public void requestDoGet(final String url, final int code) {
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second limits apply to connecting and to each read. Going over either
					// one throws, and the request ends in the failure callback.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					try {
						// Any status other than 200, such as 404 or 500, is turned into an
						// exception so that it takes the failure path.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + conn.getResponseCode());
						}
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[2048];
						int len;
						// The whole body is read into memory in 2048-byte chunks and only then
						// decoded as UTF-8.
						while ((len = is.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						body = out.toString("UTF-8");
					} finally {
						// Disconnects on both the success and the error path.
						conn.disconnect();
					}
				} catch (Exception e) {
					// Every exception lands here, including a malformed URL, so each request ends
					// in one of the two callbacks and never in both.
					callBack.onCallbackFailed(code);
					return;
				}
				// Called outside the try, so an exception thrown by the caller's handling is not
				// reported as a failed request.
				callBack.onCallbackSuccessed(code, body);
			}
		}.start();
	}
}
