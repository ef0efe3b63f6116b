package com.android.crazyquiz.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Util {

	/** 获取手机设备号 */
	public static String getDeviceId(Activity act) {
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) act
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}

	/** 获得本机mac地址 */
	public static String getMacAddress(Activity act) {
		String macAddress = "";
		if (act == null)
			return macAddress;
		WifiManager wifiManager = (WifiManager) act
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return macAddress;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return macAddress;
		}
		macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}

	// 是否网络连接正常
	public static boolean isNetWrokAvaible(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				NetworkInfo netWorkInfo = info[i];
				// Type names are matched exactly and case-sensitively, as Android names them
				// ("WIFI", "MOBILE"). Any other network type never counts as connected.
				if ((netWorkInfo.getTypeName().equals("WIFI") && netWorkInfo
						.isConnected())
						|| (netWorkInfo.getTypeName().equals("MOBILE") && netWorkInfo
								.isConnected())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, int dpValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5f rounds to the nearest pixel. At density 1.5, 11dp gives 16.5 + 0.5, which is
        // 17px.
        return (int) (dpValue * scale + 0.5f);  
    } 
    
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, int pxValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5f rounds to the nearest dp, as dip2px does. At density 1.5, 15px gives
        // 10 + 0.5, which is 10dp.
        return (int) (pxValue / scale + 0.5f);  
    } 
}
