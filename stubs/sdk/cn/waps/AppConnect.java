// Stand-in for the Waps ad service SDK (not served by any registry): a plain ad placeholder.
package cn.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {

	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** The real service fetches its ad settings here; the stand-in has none to fetch. */
	public void initAdInfo() {
	}

	/** Shows a plain placeholder where the ad would pop up. */
	public void showPopAd(Context context) {
		Toast.makeText(context, "广告", Toast.LENGTH_SHORT).show();
	}
}
