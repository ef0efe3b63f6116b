// Stand-in for the WeChat open SDK (not served by any registry): the app talks to the installed WeChat app through it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean openWXApp();

	boolean sendReq(SendMessageToWX.Req req);
}
