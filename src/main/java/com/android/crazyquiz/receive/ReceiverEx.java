/*
 * Broadcast receiver that, on the MESSAGE_NOTIFY action and when the network is available, fetches
 * a notice for the stored user id and posts it as a status-bar notification. onReceive caches the
 * context, preferences and a NetWorkUtils bound to onDataCallBack, then starts RequestMessage,
 * which issues a GET tagged with REQUEST_NOTIFY_MESSAGE_CODE off the main thread. The success
 * callback hands the response text to the Handler, which parses it with JsonUtil and builds the
 * notification. Failed requests are ignored.
 */
package com.android.crazyquiz.receive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.crazyquiz.R;
import com.android.crazyquiz.interfaces.OnDataCallBack;
import com.android.crazyquiz.util.JsonUtil;
import com.android.crazyquiz.util.NetWorkUtils;
import com.android.crazyquiz.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ReceiverEx extends BroadcastReceiver{

	/**
	 * Tags the notice request so the callback can pick out its response;
	 * HANDLER_SHOW_NOTIFY_MESSAGE is the matching Handler message code.
	 */
	int REQUEST_NOTIFY_MESSAGE_CODE = 4444;
	int HANDLER_SHOW_NOTIFY_MESSAGE = 4445;
	Context context;
	SharedPreferences preference;
	NetWorkUtils netWorkUtil;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Preferences and NetWorkUtils are created once per receiver instance, while the context
		// is replaced on every broadcast.
		if (preference == null) {
			preference = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
		}
		if (netWorkUtil == null) {
			netWorkUtil = new NetWorkUtils(context, onDataCallBack);
		}
		if ("com.intent.action.crazy.MESSAGE_NOTIFY".equals(intent.getAction())) {
			if (Util.isNetWrokAvaible(context)) {
				new RequestMessage().execute();
			}
		}
	}
	
	class RequestMessage extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			String userId = preference.getString("id", "");
			// When no user id is stored no request is sent, so nothing is shown.
			if (!TextUtils.isEmpty(userId)) {
				String url = "http://www.quiz.example/api/index.php?CONTROL=notice&USER_ID=" + userId;
				netWorkUtil.requestDoGet(url, REQUEST_NOTIFY_MESSAGE_CODE);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	OnDataCallBack onDataCallBack = new OnDataCallBack() {
		
		@Override
		public void onCallbackSuccessed(int callBackId, String resultData) {
			if (callBackId == REQUEST_NOTIFY_MESSAGE_CODE) {
				// Passes the raw response to the Handler so parsing and notification building run
				// on the thread the Handler was created on.
				Message message = handler.obtainMessage(HANDLER_SHOW_NOTIFY_MESSAGE, resultData);
				handler.sendMessage(message);
			}
		}
		
		@Override
		public void onCallbackFailed(int callBackId) {
		}
	};
	
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == HANDLER_SHOW_NOTIFY_MESSAGE) {
				String resultData = (String)msg.obj;
				HashMap<String, String> result = JsonUtil.parseNotifyMessage(resultData);
				// Skips an empty parse and a response whose result entry is the string false; a
				// missing result key still shows a notification.
				if (!result.isEmpty() && !"false".equals(result.get("result"))) {
					String message = result.get("message");
					Intent messageIntent = new Intent();
					messageIntent.setAction("com.android.crazyquiz.receivemessage");
					messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
					NotificationManager notifyM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					// hh is a 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
					SimpleDateFormat sdft = new SimpleDateFormat("hh:mm");
					String time = sdft.format(new Date());
					Notification notifyI = new Notification(android.R.drawable.ic_lock_silent_mode_off, "新消息", System.currentTimeMillis());
					// FLAG_AUTO_CANCEL removes the notification once it is tapped.
					notifyI.flags |= Notification.FLAG_AUTO_CANCEL;
					notifyI.contentView = new RemoteViews(context.getPackageName(), R.layout.notify_message);
					notifyI.contentView.setImageViewResource(R.id.notifyIcon, R.drawable.ic_launcher);
					notifyI.contentView.setTextViewText(R.id.notifyTitle, "最新消息...");
					notifyI.contentView.setTextViewText(R.id.notifyTime, time);
					notifyI.contentView.setTextViewText(R.id.notifyMessage, message);
					// Tapping starts the activity that matches the receivemessage action and
					// default category.
					notifyI.contentIntent = PendingIntent.getActivity(context, 0, messageIntent, 0);
					// Casting the time to int keeps its low 32 bits, so each notification usually
					// gets a new id and does not replace an earlier one.
					notifyM.notify((int) System.currentTimeMillis(), notifyI);
				}
			}
		}
		
	};
}
