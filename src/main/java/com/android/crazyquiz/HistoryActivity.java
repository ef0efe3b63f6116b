/*
 * Shows a list of coin records: onCreate loads the screen layout, fills the shared list with four
 * fixed records, then attaches an inner adapter that binds each record to one row. The adapter
 * reads the activity's list field directly, so the list must be filled before the adapter is set.
 */
package com.android.crazyquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 消费记录
 */
public class HistoryActivity extends Activity {

	ListView listView;
	/**
	 * Shared by the loader and the adapter; rows appear in insertion order, so position 0 is the
	 * first record added.
	 */
	ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();

	HistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		listView = (ListView) findViewById(R.id.listView);
		// Runs before setAdapter so the first layout pass already sees four rows rather than an
		// empty list.
		initjiashuju();
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Public, void, with one View argument: the signature a layout onClick attribute needs. Opens
	 * BuyMoneyActivity on top of this screen, as the coin button does on every other screen.
	 */
	public void moneyBtn$Click(View v) {
		Intent intent = new Intent(HistoryActivity.this,
				BuyMoneyActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds four records and appends them; calling it again would show all four rows twice.
	 */
	private void initjiashuju() {
		HistoryItem item1 = new HistoryItem();
		HistoryItem item2 = new HistoryItem();
		HistoryItem item3 = new HistoryItem();
		HistoryItem item4 = new HistoryItem();

		// The type is a separate sign string that only drives the row color; the money text
		// carries its own sign, so item2 has both a "-" type and a "-10" label.
		item1.setType("+");
		item1.setTitle("1.答题");
		item1.setTime("2013-6-30");
		item1.setMoney("30金币");
		item1.setContent("问：龙舌兰酒是哪个美洲国家的著名酒类品质？答：墨西哥。正确答案：墨西哥");

		item2.setType("-");
		item2.setTitle("2.答题");
		item2.setTime("2013-6-30");
		item2.setMoney("-10金币");
		item2.setContent("问：龙舌兰酒是哪个美洲国家的著名酒类品质？答：智利。正确答案：墨西哥");

		item3.setType("+");
		item3.setTitle("3.充值");
		item3.setTime("2013-6-30");
		item3.setMoney("1000金币");
		item3.setContent("支付宝网银支付，金额10元。");

		item4.setType("+");
		item4.setTitle("4.登录");
		item4.setTime("2013-6-30");
		item4.setMoney("50金币");
		item4.setContent("当日登录游戏，奖励50金币。");

		list.add(item1);
		list.add(item2);
		list.add(item3);
		list.add(item4);
	}

	class HistoryAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only a missing one is inflated from the row
			// layout.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.history_item, null);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.history_title);
			TextView time = (TextView) convertView
					.findViewById(R.id.history_time);
			TextView money = (TextView) convertView
					.findViewById(R.id.history_money);
			TextView content = (TextView) convertView
					.findViewById(R.id.history_content);

			HistoryItem item = list.get(position);

			title.setText(item.getTitle());
			time.setText(item.getTime());
			money.setText(item.getMoney());
			content.setText(item.getContent());
			// Only an exact "+" picks the gain color, and a null or any other type gets the loss
			// color. Both branches set a color, so a recycled row never keeps the previous row's
			// color.
			if ("+".equals(item.getType())) {
				money.setTextColor(getResources().getColor(R.color.ying_color));
			} else {
				money.setTextColor(getResources().getColor(R.color.shu_color));
			}

			return convertView;
		}
	}
}
