/*
 * Shows the player's coin count and lets them switch background music and periodic notifications
 * on or off, storing each switch as a "true"/"false" string in the "preference" SharedPreferences
 * file. Four centered dialogs (inviter entry, WeChat, feedback, about) assign their buttons into
 * activity fields when constructed, and all those buttons go to one shared click listener that
 * tells them apart by object identity. Submitting an inviter ID sends a GET request through
 * NetWorkUtils. Its success or failure callback is turned into a Message for the Handler, which
 * parses the reply and shows a toast.
 */
package com.android.crazyquiz;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.crazyquiz.bean.ErrorItem;
import com.android.crazyquiz.interfaces.OnDataCallBack;
import com.android.crazyquiz.util.JsonUtil;
import com.android.crazyquiz.util.NetWorkUtils;
import com.android.crazyquiz.util.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Implements OnDataCallBack so that NetWorkUtils, built in onCreate with this activity as its
 * callback, can report request results back under the id that was passed in.
 */
public class MoreActivity extends Activity implements OnDataCallBack {

	TextView moneyTv;
	Button musicSwitch;
	Button notifySwitch;
	EditText yaoqingEdit;
	IWXAPI wxApi;

	Button sureYqBtn;
	Button cancelYqBtn;
	Button weixinGuanzhuBtn;
	Button weixinCancleBtn;
	Button feedbackBtn;
	Button feedbackCancleBtn;
	Button aboutCancleBtn;
	YaoqingDialogEx yaoqingDg;
	WeixinDialogEx weixinDg;
	FeedbackDialogEx feedbackDg;
	AboutDialogEx aboutDg;
	MediaPlayerEx mediaPlayerEx;

	/**
	 * Screen width in pixels. Each dialog receives width minus 10, converted by Util.px2dip, and
	 * the dialog constructors multiply what they receive by display density to get window pixels.
	 */
	int width;
	SharedPreferences preference;
	NetWorkUtils netWorkUtils;

	/**
	 * Request id given to requestDoGet and matched in both callbacks. The two codes below are
	 * Message.what values for the handler only.
	 */
	int HANDLER_YAOQINGREN_CODE = 2222;
	int HANDLER_YAOQINGREN_FAILED = 22221;
	int HANDLER_YAOQINGREN_SUCCESSED = 22222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		width = outMetrics.widthPixels;
		setContentView(R.layout.activity_more);
		moneyTv = (TextView) findViewById(R.id.moneyCountTv);
		musicSwitch = (Button) findViewById(R.id.openMusicBtn);
		notifySwitch = (Button) findViewById(R.id.openNotifyBtn);
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);
		String mSwitch = preference.getString("music_open", "");
		String nSwitch = preference.getString("notify_open", "");
		// An empty value means the switch was never stored. It is treated as on and written back
		// as "true", so later toggles find an explicit value.
		if (TextUtils.isEmpty(mSwitch) || "true".equals(mSwitch)) {
			preference.edit().putString("music_open", "true").commit();
			musicSwitch.setSelected(true);
		} else {
			musicSwitch.setSelected(false);
		}
		if (TextUtils.isEmpty(nSwitch) || "true".equals(nSwitch)) {
			preference.edit().putString("notify_open", "true").commit();
			notifySwitch.setSelected(true);
		} else {
			notifySwitch.setSelected(false);
		}
		netWorkUtils = new NetWorkUtils(this, this);
		// One player object obtained through the static getInsance. The toggle handler starts or
		// stops its music.
		mediaPlayerEx = MediaPlayerEx.getInsance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume rather than onCreate, so a coin value changed while this screen was
		// hidden is shown when it returns.
		moneyTv.setText(String.valueOf(preference.getInt("coins", 0)));
	}

	public void yaoqingBtn$Click(View view) {
		// This dialog is rebuilt on every click, unlike the others. That rebinds sureYqBtn,
		// cancelYqBtn and yaoqingEdit, so earlier input is not kept.
		yaoqingDg = new YaoqingDialogEx(this, Util.px2dip(this, (width - 10)),
				230, R.layout.submit_yaoqing_dialog, R.style.help_dialog_style);
		yaoqingDg.show();
	}

	public void weixinBtn$Click(View view) {
		// Built on first click and reused afterwards. Its constructor fills weixinGuanzhuBtn and
		// weixinCancleBtn, which stay null until then.
		if (weixinDg == null) {
			weixinDg = new WeixinDialogEx(this, Util.px2dip(this,
					(width - 10)), 250, R.layout.weixin_dialog,
					R.style.help_dialog_style);
		}
		weixinDg.show();
	}

	public void feedbackBtn$Click(View view) {
		if (feedbackDg == null) {
			feedbackDg = new FeedbackDialogEx(this, Util.px2dip(this,
					(width - 10)), 250, R.layout.feedback_dialog,
					R.style.help_dialog_style);
		}
		feedbackDg.show();
	}

	public void openMusicBtn$Click(View view) {
		String mSwitch = preference.getString("music_open", "");
		// Only the exact string "false" counts as off. Any other value, including empty, counts as
		// on, so the click turns music off. The stored switch always changes, but playback is
		// started or stopped only while the app is in the foreground.
		if ("false".equals(mSwitch)) {
			musicSwitch.setSelected(true);
			preference.edit().putString("music_open", "true").commit();
			if (MediaPlayerEx.isAppOnForeground(this)) {
				mediaPlayerEx.startBackgroundMusic();
			}
		}else{
			musicSwitch.setSelected(false);
			preference.edit().putString("music_open", "false").commit();
			if (MediaPlayerEx.isAppOnForeground(this)) {
				mediaPlayerEx.stopMusic();
			}
		}
	}

	public void openNotify$Click(View view) {
		String nSwitch = preference.getString("notify_open", "");
		// Uses the same "false"-only rule as music. Turning on schedules the repeating broadcast
		// alarm and turning off cancels it.
		if ("false".equals(nSwitch)) {
			notifySwitch.setSelected(true);
			preference.edit().putString("notify_open", "true").commit();
			receiveMessage(true);
		}else{
			notifySwitch.setSelected(false);
			preference.edit().putString("notify_open", "false").commit();
			receiveMessage(false);
		}
	}

	public void aboutBtn$Click(View view) {
		if (aboutDg == null) {
			aboutDg = new AboutDialogEx(this,
					Util.px2dip(this, (width - 10)), 210,
					R.layout.about_dialog, R.style.help_dialog_style);
		}
		aboutDg.show();
	}

	/**
	 * 每隔一分钟进行消息推送
	 */
	int ALARM_TIME = 60 * 1000;
	/**
	 * Delay in milliseconds before the first broadcast after notifications are switched on: 60 ×
	 * 1000 = 60,000 ms.
	 */
	int FIRST_TIME = 60 * 1000;

	private void receiveMessage(boolean receive) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(
				"com.intent.action.crazy.MESSAGE_NOTIFY");
		// Both branches build an intent with the same action and request code 0. The PendingIntent
		// created when switching off therefore matches the one scheduled when switching on, and
		// cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		if (receive) {
			// ELAPSED_REALTIME_WAKEUP counts from boot, so the time since boot is added and the
			// first broadcast fires FIRST_TIME from now. After that it repeats every ALARM_TIME
			// milliseconds.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + FIRST_TIME, ALARM_TIME, sender);
		} else {
			am.cancel(sender);
		}
	}

	public void moneyBtn$Click(View view) {
		// Without a network the purchase screen is never opened; a toast is shown and the method
		// returns.
		if (!Util.isNetWrokAvaible(this)) {
			Toast.makeText(this, "网络连接异常，请检查后重新进入！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(this, BuyMoneyActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Created as a field on the main thread, so its messages are handled there. The toasts
	 * therefore run on the UI thread whichever thread NetWorkUtils calls back on.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == HANDLER_YAOQINGREN_SUCCESSED) {
				String result = (String) msg.obj;
				// checkError parses the reply into an ErrorItem. On failure the server's message
				// is shown, or a generic failure text if that message is empty.
				ErrorItem item = JsonUtil.checkError(result);
				if (item.isResult()) {
					Toast.makeText(MoreActivity.this, "填写成功",
							Toast.LENGTH_SHORT).show();
				} else {
					String message = item.getErrorMsg();
					if (TextUtils.isEmpty(message)) {
						Toast.makeText(MoreActivity.this, "填写失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MoreActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (what == HANDLER_YAOQINGREN_FAILED) {
				Toast.makeText(MoreActivity.this, "填写失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compared by identity against fields that the dialog constructors overwrite. Because
			// the invite dialog is rebuilt on every click, sureYqBtn always refers to the newest
			// dialog's button.
			if (v == sureYqBtn) {
				// The dialog closes before validation. An empty ID or the player's own ID only
				// produces a toast, and reopening shows a fresh, blank dialog.
				yaoqingDg.cancel();
				String inviter = yaoqingEdit.getText().toString();
				if (TextUtils.isEmpty(inviter)) {
					Toast.makeText(MoreActivity.this, "您还没填写邀请人ID",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The player's own id comes from the "id" preference and is empty if never stored.
				// Only the inviter value is URI-encoded; mid is appended as it is.
				String mid = preference.getString("id", "");
				if (inviter.equals(mid)) {
					Toast.makeText(MoreActivity.this, "亲，自己不能邀请自己哦！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String url = "http://www.quiz-server.example/api/index.php?CONTROL=invite"
						+ "&MYID=" + mid + "&INVITER=" + Uri.encode(inviter);
				netWorkUtils.requestDoGet(url, HANDLER_YAOQINGREN_CODE);
			} else if (v == cancelYqBtn) {
				yaoqingDg.cancel();
			} else if (v == weixinGuanzhuBtn) {
				weixinDg.cancel();
				// The WeChat API object is created and registered on the first tap, then reused
				// for later taps.
				if (wxApi == null) {
					wxApi = WXAPIFactory.createWXAPI(MoreActivity.this,
							"YOUR_WECHAT_APP_ID", true);
					wxApi.registerApp("YOUR_WECHAT_APP_ID");
				}
				boolean wxExist = wxApi.isWXAppInstalled();
				if (!wxExist) {
					Toast.makeText(MoreActivity.this, "你还未安装微信",
							Toast.LENGTH_SHORT).show();
				} else {
					wxApi.openWXApp();
				}
			} else if (v == weixinCancleBtn) {
				weixinDg.cancel();
			} else if (v == feedbackCancleBtn) {
				feedbackDg.cancel();
			} else if (v == feedbackBtn) {
				feedbackDg.cancel();
				// An ACTION_SEND intent with type text/csv and an empty subject and body, shown
				// through a chooser so the user picks the mail client.
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/csv");
				// Mail apps read EXTRA_EMAIL as a String[]; a plain String leaves the recipient empty.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "feedback@quiz-mail.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				MoreActivity.this.startActivity(Intent.createChooser(
						emailIntent, "Choose Email Client"));

			} else if (v == aboutCancleBtn) {
				aboutDg.cancel();
			}
		}
	};

	/**
	 * The width and height arguments are in dip and are scaled to window pixels by density. For
	 * example, a height of 230 at density 2.0 gives 460 px. The constructor assigns the outer
	 * button and edit fields, so it must run before the listener can handle their clicks.
	 */
	class YaoqingDialogEx extends Dialog {
		public YaoqingDialogEx(Context context, int width, int height,
				int layout, int style) {
			super(context, style);
			View view = getLayoutInflater().inflate(layout, null);
			sureYqBtn = (Button) view.findViewById(R.id.yaoqingSubmit);
			cancelYqBtn = (Button) view.findViewById(R.id.yaoqingCancel);
			yaoqingEdit = (EditText) view.findViewById(R.id.yaoqing_edit);
			sureYqBtn.setOnClickListener(listener);
			cancelYqBtn.setOnClickListener(listener);
			setContentView(view);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);
			params.height = (int) (height * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}

		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}

	/**
	 * Sets only the window width from its arguments. The window height keeps whatever value the
	 * window attributes already hold.
	 */
	class WeixinDialogEx extends Dialog {
		public WeixinDialogEx(Context context, int width, int height,
				int layout, int style) {
			super(context, style);
			View view = getLayoutInflater().inflate(layout, null);
			weixinGuanzhuBtn = (Button) view.findViewById(R.id.weixinGuanzhu);
			weixinCancleBtn = (Button) view.findViewById(R.id.weixinCancel);
			weixinGuanzhuBtn.setOnClickListener(listener);
			weixinCancleBtn.setOnClickListener(listener);
			setContentView(view);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}

		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}

	/**
	 * Reassigns the activity's feedbackBtn field to the send button inside this dialog. The
	 * listener branch for that button opens the mail chooser.
	 */
	class FeedbackDialogEx extends Dialog {
		public FeedbackDialogEx(Context context, int width, int height,
				int layout, int style) {
			super(context, style);
			View view = getLayoutInflater().inflate(layout, null);
			feedbackBtn = (Button) view.findViewById(R.id.feedbackBtn);
			feedbackCancleBtn = (Button) view.findViewById(R.id.feedBackCancel);
			feedbackBtn.setOnClickListener(listener);
			feedbackCancleBtn.setOnClickListener(listener);
			setContentView(view);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);
			params.height = (int) (height * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}

		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}

	/**
	 * Holds a single cancel button. Like the other dialogs, it sizes its window by multiplying the
	 * dip arguments by density and centers it.
	 */
	class AboutDialogEx extends Dialog {
		public AboutDialogEx(Context context, int width, int height, int layout,
				int style) {
			super(context, style);
			View view = getLayoutInflater().inflate(layout, null);
			aboutCancleBtn = (Button) view.findViewById(R.id.aboutCancelBtn);
			aboutCancleBtn.setOnClickListener(listener);
			setContentView(view);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);
			params.height = (int) (height * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}

		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == HANDLER_YAOQINGREN_CODE) {
			Message msg = handler.obtainMessage(HANDLER_YAOQINGREN_SUCCESSED,
					result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// A failed invite request is reported with an empty message, so the handler shows only the
		// generic failure toast.
		if (callBackId == HANDLER_YAOQINGREN_CODE) {
			handler.sendEmptyMessage(HANDLER_YAOQINGREN_FAILED);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Defers entirely to the superclass. Android calls this only for changes the manifest
		// declares as handled; in that case the activity is not recreated, and width keeps the
		// value measured in onCreate.
		super.onConfigurationChanged(newConfig);
	}

}
