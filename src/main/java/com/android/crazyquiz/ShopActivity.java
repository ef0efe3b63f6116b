/*
 * Shows a paged list of goods that can be exchanged for coins, a detail form for exchanging one
 * item, and a help dialog on the first visit. Each request goes out through NetWorkUtils with a
 * request code and comes back in onCallbackSuccessed or onCallbackFailed, which forward a matching
 * message to the handler; the handler updates the list, paging flags, coin balance and visible
 * panel. The list and the detail panel share one screen and are switched by visibility: the
 * title-bar back button, a successful purchase and the refresh broadcast each bring the list back.
 * The coin balance and the first-visit flag are stored in the "preference" shared preferences.
 */
package com.android.crazyquiz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.crazyquiz.bean.ErrorItem;
import com.android.crazyquiz.bean.ShopItem;
import com.android.crazyquiz.bean.ShopList;
import com.android.crazyquiz.interfaces.OnDataCallBack;
import com.android.crazyquiz.util.AsyncImageLoader;
import com.android.crazyquiz.util.JsonUtil;
import com.android.crazyquiz.util.NetWorkUtils;
import com.android.crazyquiz.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own OnDataCallBack, so the NetWorkUtils created in initMainViews reports every
 * request result back to this activity.
 */
public class ShopActivity extends Activity implements OnDataCallBack {

	// 根据图片URL加载图片
	AsyncImageLoader imgLoader;
	/**
	 * Reassigned for the first page load and for each purchase, and cancelled by the handler on
	 * every message it receives.
	 */
	ProgressDialog pdialog;
	SharedPreferences preference;
	// 金币数
	int coins;
	/**
	 * Registered in onResume only when the network is available, and unregistered in onPause.
	 */
	RefreshReceiver refreshReceiver;
	// IntentFilter 用于设置广播
	IntentFilter filter = new IntentFilter("com.android.crazyquiz.REFRESH_SHOP");

	// 标题栏
	Button cancelBtn;
	TextView titleTv;

	// 商店列表视图
	ShopAdapter adapter;
	TextView moneyTv;
	ListView listView;

	// 发起网络请求的对象
	NetWorkUtils networkUtil;

	// listview的最后一个item到达可见的状态，页码为之前的页码加1
	int page = 0;
	/**
	 * The footer row is added as not selectable; it is shown while more pages are being requested
	 * and hidden once a request returns no data or fails.
	 */
	View footView;
	/**
	 * Guards against sending a second "more" request while one is still in flight; the handler
	 * clears it on both success and failure.
	 */
	boolean requestMore = false;

	// 由list动态生成的商品列表数据
	ArrayList<ShopItem> list = new ArrayList<ShopItem>();

	// 商品细节视图
	LinearLayout detailLayout;
	ImageView detailImgIv;
	TextView detailNameTv;
	TextView detailIntroTv;
	TextView detailPriceTv;
	EditText detailNameEdit;
	EditText detailPhoneEdit;
	EditText detailAddressEdit;
	Button detailExchangeBtn;

	// 为当网络出现异常时，显示提示使用
	View emptyView;

	// 网络请求url的检测标志
	static final int REQUEST_SHOPDATA_CODE = 2222;
	// 获取商品列表的handler标志
	static final int HANDLER_SHOPDATA_CODE_SUCCESSED = 22222;
	static final int HANDLER_SHOPDATA_CODE_FAILED = 22221;

	static final int REQUEST_BUY_GOODS_CODE = 2223;
	static final int HANDLER_BUY_GOODS_SUCCESSED = 22232;
	static final int HANDLER_BUY_GOODS_FAILED = 22231;

	static final int REQUEST_SHOW_MORE_SHOPDATA_CODE = 2224;
	static final int HANDLER_SHOW_MORE_SHOPDATA_SUCCESSED = 22242;
	static final int HANDLER_SHOW_MORE_SHOPDATA_FAILED = 22241;

	// 第一次进入商店的遮罩
	Button iknowBtn;
	ShowFirstShopDialogEx shopDg;
	// 设备的宽度
	int width;

	/**
	 * Stores the display width in pixels; onCreate uses it to size the first-visit dialog.
	 */
	public void getPhoneSize() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		this.width = outMetrics.widthPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the dialog is built, because the dialog width is derived from
		// this.width.
		getPhoneSize();
		setContentView(R.layout.activity_shop);
		initMainViews();
		if (!Util.isNetWrokAvaible(this)) {
			// 如果不可用，显示文本
			emptyView.setVisibility(View.VISIBLE);
		} else {
			// Defaults to true, so the help dialog appears until it is dismissed through its
			// button or the back key, each of which writes false.
			boolean first = preference.getBoolean("first_enter_shop", true);
			if (first) {
				shopDg = new ShowFirstShopDialogEx(this,
						Util.px2dip(this, width - 10), 210,
						R.layout.first_shop_dialog, R.style.help_dialog_style);
				shopDg.show();
			}
			initMainData();
			initDetailViews();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered only when onResume found a network, so unregistering can
		// throw; the exception is ignored so onPause always completes.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local variable hides the coins field; the stored balance is what appears in the
		// money label.
		int coins = preference.getInt("coins", 0);
		if (coins >= 0) {
			moneyTv.setText(String.valueOf(coins));
			if (!Util.isNetWrokAvaible(this)) {
				// 如果不可用，显示文本
				emptyView.setVisibility(View.VISIBLE);
			} else {
				try {
					registerReceiver(refreshReceiver, filter);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 初始化商品详细信息的布局与相关组件
	 */
	private void initDetailViews() {
		detailLayout = (LinearLayout) findViewById(R.id.shop_detail_layout);
		detailImgIv = (ImageView) findViewById(R.id.shop_detail_imgIv);
		detailNameTv = (TextView) findViewById(R.id.shop_detail_nameTv);
		detailIntroTv = (TextView) findViewById(R.id.shop_detail_introTv);
		detailPriceTv = (TextView) findViewById(R.id.shop_price);
		detailNameEdit = (EditText) findViewById(R.id.shop_nameEdit);
		detailPhoneEdit = (EditText) findViewById(R.id.shop_phoneEdit);
		detailAddressEdit = (EditText) findViewById(R.id.shop_addressEdit);
		detailExchangeBtn = (Button) findViewById(R.id.detail_exchange);
	}

	/**
	 * 初始化商店布局的各个组件，以及必要的初始化操作
	 */
	private void initMainViews() {
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);
		cancelBtn = (Button) findViewById(R.id.backBtn);
		titleTv = (TextView) findViewById(R.id.titleTv);
		moneyTv = (TextView) findViewById(R.id.moneyCountTv);
		listView = (ListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.emptyView);
		// The second argument is the callback target, so results arrive in this activity's
		// onCallback methods.
		networkUtil = new NetWorkUtils(this, this);
		adapter = new ShopAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		cancelBtn.setOnClickListener(clickListener);
		listView.setOnScrollListener(scrollListener);
		refreshReceiver = new RefreshReceiver();
		// Adds the footer only once, even if this setup runs again on the same ListView.
		if (listView.getFooterViewsCount() == 0) {
			footView = getLayoutInflater().inflate(R.layout.foot_view, null);
			listView.addFooterView(footView, null, false);
		}
	}

	/**
	 * 初始化商店主布局相关数据，商品的列表数据就是这时候进行异步加载完成的
	 */
	private void initMainData() {
		if (!Util.isNetWrokAvaible(this)) {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			pdialog = ProgressDialog.show(this, "", "  正在获取商品信息...  ", true,
					true);
			// Requests ten goods per page, starting from the current page value, which is 0 on
			// first entry.
			String url = "http://api.quizshop.example/api/index.php?CONTROL=allGoods&per=10&page=" + page;
			networkUtil.requestDoGet(url, REQUEST_SHOPDATA_CODE);
		}
	}

	/**
	 * 当点击兑换按钮时，初始化细节布局
	 */
	private void initDetailData(ShopItem data) {
		detailNameTv.setText(data.getName());
		detailIntroTv.setText(data.getIntro());
		detailPriceTv.setText(data.getExchange() + "金币");
		// The tag records which image URL this view expects, so a late callback for an earlier
		// item cannot overwrite it.
		detailImgIv.setTag(data.getImgUrl());
		Bitmap bitmap = imgLoader.loadImageBitmap(this, data.getImgUrl(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// Sets the bitmap only if the detail view still expects this URL, since
						// the user may have opened another item before the download finished.
						if (imageUrl.equals(detailImgIv.getTag())) {
							detailImgIv.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap == null) {
			detailImgIv.setImageResource(R.drawable.default_icon);
		} else {
			detailImgIv.setImageBitmap(bitmap);
		}
		// The goods id travels on the button's tag and is read back by exchangeListener when the
		// purchase is sent.
		detailExchangeBtn.setTag(data.getId());
		detailExchangeBtn.setOnClickListener(exchangeListener);
	}

	/**
	 * Opens the coin-purchase screen, but only when a network connection is available.
	 */
	public void moneyBtn$Click(View view) {
		if (!Util.isNetWrokAvaible(this)) {
			Toast.makeText(this, "网络连接异常，请检查后重新进入！", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(this, BuyMoneyActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 对title、listview的item以及detail的兑换按钮添加事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// Reads from the adapter passed to the callback, which resolves the tapped position to
			// its ShopItem.
			ShopItem item = (ShopItem) adapter.getItemAtPosition(position);
			detailLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			titleTv.setVisibility(View.GONE);
			initDetailData(item);
		}
	};

	// 绑定listview的监听，当滚动到最后一项（含底部的foot_view）时，表示需要请求更多的商品数据
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The count includes the footer, so with 10 goods the last position is 10 and the
			// check passes only when the footer row is visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (adapter != null && adapter.getCount() != 0) {
					// Only a full first page of at least 10 items suggests more pages may exist;
					// fewer items never trigger a "more" request.
					if (adapter.getCount() >= 10 && !requestMore) {
						if (footView != null
								&& footView.getVisibility() == View.GONE) {
							footView.setVisibility(View.VISIBLE);
						}

						requestMore = true;
						// page is not advanced here; the handler increments it only after a
						// non-empty page arrives, so a failed or empty request asks for the same
						// page next time. For example, with page 0 this requests page 1, and page
						// becomes 1 only when that response adds items.
						int tempPage = page + 1;
						String url = "http://api.quizshop.example/api/index.php?CONTROL=allGoods&per=10&page="
								+ tempPage;
						networkUtil.requestDoGet(url,
								REQUEST_SHOW_MORE_SHOPDATA_CODE);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shared by the dialog's button and the title-bar back button; iknowBtn is set by the
			// dialog constructor, so any other view is treated as the back button and returns to
			// the list.
			if (view == iknowBtn) {
				shopDg.cancel();
				preference.edit().putBoolean("first_enter_shop", false).commit();
			} else {
				cancelBtn.setVisibility(View.GONE);
				titleTv.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnClickListener exchangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the goods id set by initDetailData.
			int goodsId = (Integer) v.getTag();
			String name = detailNameEdit.getText().toString();
			String phone = detailPhoneEdit.getText().toString();
			String address = detailAddressEdit.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(ShopActivity.this, "姓名不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(ShopActivity.this, "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(ShopActivity.this, "地址不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Name, phone and address are each checked in that order, and the first empty one
				// produces a toast instead of a request.
				pdialog = ProgressDialog.show(ShopActivity.this, "",
						"  正在购买商品...  ", true, true);
				String url = "http://api.quizshop.example/api/index.php?CONTROL=buyGoods&DEVICE="
						+ Uri.encode(Util.getDeviceId(ShopActivity.this))
						+ "&GOODS_ID="
						+ goodsId + "&USER_NAME=" + Uri.encode(name)
						+ "&USER_TELEPHONE=" + Uri.encode(phone)
						+ "&USER_ADDRESS=" + Uri.encode(address);
				networkUtil.requestDoGet(url, REQUEST_BUY_GOODS_CODE);
			}
		}
	};

	/**
	 * Network results are funnelled here so that all view and list changes happen on the thread
	 * that created this handler. Each branch matches one of the HANDLER_ codes sent by the
	 * callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			pdialog.cancel();
			if (what == HANDLER_SHOPDATA_CODE_SUCCESSED) {
				String result = (String) msg.obj;
				// Replaces the whole list with the first page; an empty parse result is reported
				// as a parse failure and leaves the view unchanged.
				list = JsonUtil.parseShopItem(result);
				if (list.isEmpty()) {
					Toast.makeText(ShopActivity.this, "解析数据失败！",
							Toast.LENGTH_SHORT).show();
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (what == HANDLER_SHOPDATA_CODE_FAILED) {
				Toast.makeText(ShopActivity.this, "获取数据失败！",
						Toast.LENGTH_SHORT).show();
			} else if (what == HANDLER_BUY_GOODS_SUCCESSED) {// 购买商品
				String result = (String) msg.obj;
				ErrorItem errorItem = JsonUtil.checkError(result);
				// A purchase needs the error check to pass and the parsed "result" field to equal
				// "true"; any other result shows no success toast.
				if (!errorItem.isResult()) {
					Toast.makeText(ShopActivity.this, "购买失败！",
							Toast.LENGTH_SHORT).show();
				} else {
					HashMap<String, String> map = JsonUtil
							.parseBuyGoodsResult(result);
					if ("true".equals(map.get("result"))) {
						Toast.makeText(ShopActivity.this, "购买成功！",
								Toast.LENGTH_SHORT).show();
						
						// The server's "money" value becomes both the stored coin balance and the
						// label text, so the local count follows the server after each purchase.
						preference.edit()
								.putInt("coins",
										Integer.parseInt(map.get("money")))
								.commit();
						listView.setVisibility(View.VISIBLE);
						detailLayout.setVisibility(View.GONE);
						cancelBtn.setVisibility(View.GONE);
						titleTv.setVisibility(View.VISIBLE);
						moneyTv.setText(map.get("money"));
					}
				}
			} else if (what == HANDLER_BUY_GOODS_FAILED) {// 购买商品失败
				Toast.makeText(ShopActivity.this, "购买失败！", Toast.LENGTH_SHORT)
						.show();
			} else if (what == HANDLER_SHOW_MORE_SHOPDATA_SUCCESSED) {// 获取更多商品
				// Cleared first, so a later scroll can ask again whatever the outcome below.
				requestMore = false;
				String result = (String) msg.obj;
				ShopList shopList = JsonUtil.parseShopData(result);
				int count = shopList.getCount();
				// A count of 0 means no further pages, so the footer is hidden and further scrolls
				// reach the last item without it.
				if (count == 0) {
					footView.setVisibility(View.GONE);
					Toast.makeText(ShopActivity.this, "暂无更多数据",
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<ShopItem> tempList = shopList.getList();
					if (tempList.isEmpty()) {
						Toast.makeText(ShopActivity.this, "解析数据失败！",
								Toast.LENGTH_SHORT).show();
					} else {
						// The page moves forward only when items were actually added, keeping page
						// equal to the last page loaded.
						page++;
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
			} else if (what == HANDLER_SHOW_MORE_SHOPDATA_FAILED) {
				requestMore = false;
				footView.setVisibility(View.GONE);
				Toast.makeText(ShopActivity.this, "暂无更多数据",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		int action = ev.getAction();
		boolean flag;
		if (action == KeyEvent.ACTION_DOWN) {
			int keyCode = ev.getKeyCode();
			// 首次进入的遮罩只在第一次进入商店时创建
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& shopDg != null && shopDg.isShowing()) {
				shopDg.cancel();
				preference.edit().putBoolean("first_enter_shop", false).commit();
				// Consumes the back press so it only closes the dialog instead of also leaving the
				// activity.
				flag = true;
			} else {
				flag = super.dispatchKeyEvent(ev);
			}
		} else {
			flag = super.dispatchKeyEvent(ev);
		}
		return flag;
	}

	/**
	 * 每个商品的list的适配器
	 * 
	 */
	class ShopAdapter extends BaseAdapter {

		/**
		 * The image loader is created here, so initDetailData depends on the adapter having been
		 * built in initMainViews.
		 */
		public ShopAdapter() {
			imgLoader = new AsyncImageLoader();
		}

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
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses recycled rows; every child view is refilled below, so nothing from the
			// previous item remains.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.shop_item, null);
			}
			TextView nameTv = (TextView) view
					.findViewById(R.id.shop_nameTv);
			TextView exchangeTv = (TextView) view
					.findViewById(R.id.shop_exchangeTv);
			Button exchangeBtn = (Button) view
					.findViewById(R.id.shop_exchangeBtn);
			ImageView picIv = (ImageView) view
					.findViewById(R.id.shop_imgIv);
			final ShopItem item = list.get(position);
			nameTv.setText(item.getName());
			exchangeTv.setText("可用" + item.getExchange() + "金币兑换");
			String imgUrl = item.getImgUrl();
			// Tagging the image view with its URL lets the callback find the row that still shows
			// this item; a recycled row with a different tag is not found.
			picIv.setTag(imgUrl);
			Bitmap bitmap = imgLoader.loadImageBitmap(ShopActivity.this,
					imgUrl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// Looks up the view by tag instead of keeping picIv, because by the
							// time the download completes the row may be showing another item.
							ImageView iv = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (iv != null && bitmap != null) {
								iv.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap == null) {
				picIv.setImageResource(R.drawable.default_icon);
			} else {
				picIv.setImageBitmap(bitmap);
			}
			// The listener is replaced on each bind so it captures the item currently shown in
			// this row.
			exchangeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					detailLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.VISIBLE);
					titleTv.setVisibility(View.GONE);
					initDetailData(item);
				}
			});
			return view;
		}
	}

	/**
	 * When the refresh action arrives, closes the detail panel and shows the list with the title
	 * again.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.crazyquiz.REFRESH_SHOP")) {
				listView.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				titleTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns each request code into its success message, with the response text as the message
	 * object; unknown codes are ignored.
	 */
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == REQUEST_SHOPDATA_CODE) {
			Message msg = handler.obtainMessage(HANDLER_SHOPDATA_CODE_SUCCESSED,
					result);
			handler.sendMessage(msg);
		} else if (callBackId == REQUEST_BUY_GOODS_CODE) {
			Message msg = handler.obtainMessage(HANDLER_BUY_GOODS_SUCCESSED, result);
			handler.sendMessage(msg);
		} else if (callBackId == REQUEST_SHOW_MORE_SHOPDATA_CODE) {
			Message msg = handler.obtainMessage(HANDLER_SHOW_MORE_SHOPDATA_SUCCESSED, result);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends only the failure code, since no response text is available.
	 */
	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == REQUEST_SHOPDATA_CODE) {
			handler.sendEmptyMessage(HANDLER_SHOPDATA_CODE_FAILED);
		} else if (callBackId == REQUEST_BUY_GOODS_CODE) {
			handler.sendEmptyMessage(HANDLER_BUY_GOODS_FAILED);
		} else if (callBackId == REQUEST_SHOW_MORE_SHOPDATA_CODE) {
			handler.sendEmptyMessage(HANDLER_SHOW_MORE_SHOPDATA_FAILED);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A dialog whose width is given in dp and converted to pixels using the context's density. For
	 * example, on a 1080 px wide screen with density 3, onCreate passes about 357 dp (from 1070
	 * px), which becomes about 1070 px here.
	 */
	class ShowFirstShopDialogEx extends Dialog {
		public ShowFirstShopDialogEx(Context context, int width, int height,
				int layout, int style) {
			super(context, style);
			View view = getLayoutInflater().inflate(layout, null);
			// Stores the button in the activity field so clickListener can tell it apart from the
			// back button.
			iknowBtn = (Button) view.findViewById(R.id.iknowBtn);
			iknowBtn.setOnClickListener(clickListener);
			setContentView(view);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			// Multiplying by density converts the dp width back to pixels for the window layout
			// parameters.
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
}
