// Stand-in for the WeChat open SDK: WeChat counts as installed when the package com.tencent.mm is on the device,
// and a request starts WeChat's activity with the message's text and scene.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			private boolean start(Intent intent) {
				if (!isWXAppInstalled()) {
					return false;
				}
				intent.setPackage(WECHAT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			@Override
			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			@Override
			public boolean openWXApp() {
				return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return start(new Intent(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.text)
						.putExtra("scene", req.scene));
			}
		};
	}
}
