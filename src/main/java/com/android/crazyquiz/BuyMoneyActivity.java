/*
 * Shows the coin packages the server offers and buys one when the user taps it. onCreate shows the
 * stored coin count and, when a network is available, asks NetWorkUtils for the package list.
 * NetWorkUtils calls back on its own thread, so the two callbacks only post messages, and handler
 * then parses the JSON and updates the views on the main thread. A successful purchase writes the
 * server's new total to the "coins" preference and to the header, so later reads of that key see
 * it.
 */
package com.android.crazyquiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.crazyquiz.bean.BuyCoinsItem;
import com.android.crazyquiz.interfaces.OnDataCallBack;
import com.android.crazyquiz.util.JsonUtil;
import com.android.crazyquiz.util.NetWorkUtils;
import com.android.crazyquiz.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购买金币：金币套餐列表，点击一项向服务器购买该套餐
 */
public class BuyMoneyActivity extends Activity implements OnDataCallBack {

	/**
	 * Request codes passed to requestDoGet and handed back unchanged in the callbacks.
	 * onCallbackSuccessed treats any code other than the list code as a purchase.
	 */
	static final int REQUEST_COINS_LIST_CODE = 3333;
	static final int REQUEST_BUY_COINS_CODE = 3334;
	/**
	 * Message codes posted to handler. One failure code serves both requests, so the failure
	 * branch resets the loading view and any purchase dialog alike.
	 */
	static final int HANDLER_COINS_LIST_SUCCESSED = 33332;
	static final int HANDLER_BUY_COINS_SUCCESSED = 33342;
	static final int HANDLER_REQUEST_FAILED = 33331;

	ListView listView;
	View loadingLayout;
	TextView moneyTv;
	ProgressDialog dialog;
	SharedPreferences preference;
	NetWorkUtils netWorkUtil;
	/**
	 * Backs the adapter. handler replaces this field with each parsed list, and the adapter reads
	 * the field on every call, so it always sees the current list.
	 */
	ArrayList<BuyCoinsItem> list = new ArrayList<BuyCoinsItem>();
	CoinsAdapter adapter = new CoinsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buymoney);
		// The same file and "coins" key that the answer and settings screens read, so the count
		// stays shared between them.
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);
		netWorkUtil = new NetWorkUtils(this, this);
		listView = (ListView) findViewById(R.id.listView);
		loadingLayout = findViewById(R.id.loading_layout);
		moneyTv = (TextView) findViewById(R.id.moneyCountTv);
		// Shows the last stored total until a purchase returns a new one, or 0 when nothing has
		// been stored yet.
		moneyTv.setText(String.valueOf(preference.getInt("coins", 0)));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly, which matches getItemId returning the
				// position.
				buyCoins(list.get(position));
			}
		});
		findViewById(R.id.buy_coins_cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a network no request is made, so the loading view is hidden here instead of by
		// handler.
		if (!Util.isNetWrokAvaible(this)) {
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			netWorkUtil.requestDoGet("http://www.quizgame.example/api/index.php?CONTROL=buyCoinsList",
					REQUEST_COINS_LIST_CODE);
		}
	}

	/**
	 * Keeps the progress dialog in the field so that handler can close it when the answer or a
	 * failure arrives. The device id and the package id go into the query string.
	 */
	private void buyCoins(BuyCoinsItem item) {
		dialog = ProgressDialog.show(this, "", " 正在购买金币... ", true);
		String url = "http://www.quizgame.example/api/index.php?CONTROL=buyCoins&DEVICE="
				+ Util.getDeviceId(this) + "&ID=" + item.getId();
		netWorkUtil.requestDoGet(url, REQUEST_BUY_COINS_CODE);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created during construction on the main thread, so these branches run there and may
			// touch views.
			if (msg.what == HANDLER_COINS_LIST_SUCCESSED) {
				loadingLayout.setVisibility(View.GONE);
				// An empty result still reaches notifyDataSetChanged after the toast, which leaves
				// the list with no rows.
				list = JsonUtil.parseBuyCoinsList((String) msg.obj);
				if (list.isEmpty()) {
					Toast.makeText(BuyMoneyActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == HANDLER_BUY_COINS_SUCCESSED) {
				dialog.cancel();
				HashMap<String, String> map = JsonUtil.parseBuyCoins((String) msg.obj);
				// Only the exact string "true" counts as success. Any other value, or a missing
				// key, is reported as an unfinished payment.
				if ("true".equals(map.get("result"))) {
					// all_coins is the server's new total, not an increment. For example, a total
					// of 150 replaces the 100 shown, both in the preference and in the header.
					int coins = Integer.parseInt(map.get("all_coins"));
					preference.edit().putInt("coins", coins).commit();
					moneyTv.setText(String.valueOf(coins));
					Toast.makeText(BuyMoneyActivity.this, "购买成功，获得" + map.get("give_coins") + "个金币！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BuyMoneyActivity.this, "未完成支付，购买失败", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HANDLER_REQUEST_FAILED) {
				loadingLayout.setVisibility(View.GONE);
				// dialog is null when only the list request has been made, because only buyCoins
				// creates it.
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(BuyMoneyActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		int what = callBackId == REQUEST_COINS_LIST_CODE ? HANDLER_COINS_LIST_SUCCESSED : HANDLER_BUY_COINS_SUCCESSED;
		handler.sendMessage(handler.obtainMessage(what, result));
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// callBackId is not used, since both requests share one failure message.
		handler.sendEmptyMessage(HANDLER_REQUEST_FAILED);
	}

	/**
	 * Reads the activity's list field on every call, so replacing that field and then calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	class CoinsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused and a new one is inflated only when none is given. Both
			// labels are always overwritten, so no text from an earlier row remains.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.buy_coins_item, null);
			}
			BuyCoinsItem item = list.get(position);
			((TextView) view.findViewById(R.id.buy_coinsTv)).setText(item.getCoins() + "金币");
			((TextView) view.findViewById(R.id.buy_moneyTv)).setText(item.getMoney() + "元");
			return view;
		}
	}
}
