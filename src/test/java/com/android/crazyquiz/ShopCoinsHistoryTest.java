package com.android.crazyquiz;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.crazyquiz.bean.BuyCoinsItem;
import com.android.crazyquiz.bean.ErrorItem;
import com.android.crazyquiz.bean.ShopItem;
import com.android.crazyquiz.bean.ShopList;
import com.android.crazyquiz.util.AsyncImageLoader;
import com.android.crazyquiz.util.JsonUtil;
import com.android.crazyquiz.util.Util;

import host.Host;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopCoinsHistoryTest {

	/**
	 * Holds the controllers from start(); tearDown ends each and clears the list, so the mid-test
	 * tearDown call in shopGuideShownUntilClosed does not end the first run twice.
	 */
	private final List<ActivityController<?>> built = new ArrayList<>();
	private Application app;
	private String device;

	@Before
	public void setUp() {
		// The server starts only once per JVM, but each test gets a new device id, so its server
		// balance starts from the 300 set below and not from an earlier test.
		device = Host.setUp(8, 2);
		app = RuntimeEnvironment.getApplication();
		Host.server.setCoins(device, 300);
		// commit writes synchronously, so screens created right after read 300, matching the
		// server; buyCoins relies on the two starting equal.
		pref().edit().putInt("coins", 300).commit();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : built) {
			Host.end(c);
		}
		built.clear();
	}

	// Shop: the first-visit guide shows until its button closes it for good.
	@Test
	public void shopGuideShownUntilClosed() {
		shop();
		Dialog guide = guide();
		assertNotNull(guide);
		guide.findViewById(R.id.iknowBtn).performClick();
		assertFalse(guide.isShowing());
		assertFalse(pref().getBoolean("first_enter_shop", true));
		// Ending the first run and resetting ShadowDialog's list of shown dialogs means guide()
		// can only find a dialog from the second visit; none appears because first_enter_shop
		// stays false.
		tearDown();
		ShadowDialog.reset();
		shop();
		assertNull(guide());
	}

	// Shop: page 0, scrolled to its end page 1 is appended, then no more data; the last goods costs too much.
	@Test
	public void shopListLoadsMoreAtItsEnd() {
		ShopActivity s = shop();
		ListView lv = list(s);
		Host.waitUntil(() -> lv.getCount() == 11, 20000);
		scrollToEnd(lv);
		Host.waitUntil(() -> lv.getCount() == 13, 20000);
		scrollToEnd(lv);
		// The second scroll finds no page left: the toast appears and the count stays at 13.
		Host.waitUntil(() -> ShadowToast.showedToast("暂无更多数据"), 20000);
		assertEquals(13, lv.getCount());
		View last = lv.getChildAt(lv.getChildCount() - 2);
		assertEquals("平板电脑", text(last, R.id.shop_nameTv));
		last.findViewById(R.id.shop_exchangeBtn).performClick();
		// The balance is read before the attempt, so the failed purchase is shown to leave the
		// server's coins unchanged.
		int coins = Host.server.coins(device);
		fill(s, "张三", "13800000000", "北京市");
		s.findViewById(R.id.detail_exchange).performClick();
		Host.waitUntil(() -> ShadowToast.showedToast("购买失败！"), 20000);
		assertEquals(coins, Host.server.coins(device));
	}

	// Shop: a row opens the detail with its image, back returns; exchange checks the fields, then buys.
	@Test
	public void shopDetailAndExchange() {
		ShopActivity s = shop();
		ListView lv = list(s);
		// The detail check below expects the first row's bitmap to be loaded already, so the wait
		// covers two rows, that image and an empty urlCache before clicking.
		Host.waitUntil(() -> lv.getChildCount() > 1 && goodsImage(lv.getChildAt(0), R.id.shop_imgIv)
				&& AsyncImageLoader.urlCache.isEmpty(), 20000);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		View detail = s.findViewById(R.id.shop_detail_layout);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertTrue(goodsImage(s.getWindow().getDecorView(), R.id.shop_detail_imgIv));
		s.findViewById(R.id.backBtn).performClick();
		assertEquals(View.GONE, detail.getVisibility());
		assertEquals(View.VISIBLE, lv.getVisibility());

		lv.getChildAt(1).findViewById(R.id.shop_exchangeBtn).performClick();
		assertEquals("签字笔", ((TextView) s.findViewById(R.id.shop_detail_nameTv)).getText().toString());
		View exchange = s.findViewById(R.id.detail_exchange);
		String[] checks = { "姓名不能为空", "手机号码不能为空", "地址不能为空" };
		String[] values = { "张三", "13800000000", "北京市" };
		// Trace: i=0 fills nothing and gets the name error; i=1 fills only the name and gets the
		// phone error; i=2 fills name and phone and gets the address error.
		for (int i = 0; i < 3; i++) {
			fill(s, java.util.Arrays.copyOf(values, i));
			exchange.performClick();
			assertEquals(checks[i], ShadowToast.getTextOfLatestToast());
		}
		fill(s, values);
		exchange.performClick();
		Host.waitUntil(() -> ShadowToast.showedToast("购买成功！"), 20000);
		// The header and the stored coins must both equal the server's balance after the purchase,
		// whatever the goods cost.
		String coins = String.valueOf(Host.server.coins(device));
		assertEquals(coins, text(s.getWindow().getDecorView(), R.id.moneyCountTv));
		assertEquals(coins, String.valueOf(pref().getInt("coins", -1)));
		assertEquals(View.GONE, detail.getVisibility());
	}

	// Shop: without network the empty view shows.
	@Test
	public void shopWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With every network disconnected, Util.isNetWrokAvaible is false, so shop() skips its
		// question wait, which could not end offline.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertEquals(View.VISIBLE, shop().findViewById(R.id.emptyView).getVisibility());
	}

	// Coins: the packages; unpaid keeps the coins; paid stores and shows the server's coins.
	@Test
	public void buyCoins() {
		BuyMoneyActivity b = start(BuyMoneyActivity.class);
		ListView lv = list(b);
		Host.waitUntil(() -> lv.getChildCount() == 4, 20000);
		assertEquals("600金币", text(lv.getChildAt(1), R.id.buy_coinsTv));
		assertEquals("5元", text(lv.getChildAt(1), R.id.buy_moneyTv));
		// Row 1 is the 600-coin package for 5; billing is unpaid by default, so this click fails
		// and all three balances stay at 300.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Host.waitUntil(() -> ShadowToast.showedToast("未完成支付，购买失败"), 20000);
		assertEquals(300, Host.server.coins(device));
		assertEquals(300, pref().getInt("coins", -1));
		assertEquals("300", text(b.getWindow().getDecorView(), R.id.moneyCountTv));
		// The server is static and shared by every test in the JVM, so the flag is reset in
		// finally even if the wait times out. Paid, 300 plus 600 gives 900.
		Host.server.setBillingPaid(true);
		try {
			lv.performItemClick(lv.getChildAt(1), 1, 1);
			Host.waitUntil(() -> pref().getInt("coins", -1) != 300, 20000);
		} finally {
			Host.server.setBillingPaid(false);
		}
		assertEquals(900, Host.server.coins(device));
		assertEquals(900, pref().getInt("coins", -1));
		assertEquals("900", text(b.getWindow().getDecorView(), R.id.moneyCountTv));
	}

	// History: four records, money green for "+" and red otherwise; the coin button opens the coins screen.
	@Test
	public void historyRecordsAndCoinButton() {
		HistoryActivity h = start(HistoryActivity.class);
		ListView lv = list(h);
		Host.waitUntil(() -> lv.getChildCount() == 4, 20000);
		int green = app.getColor(R.color.ying_color), red = app.getColor(R.color.shu_color);
		// Row 1, "-10金币", is the only record drawn red; the other three are green.
		int[] colors = { green, red, green, green };
		for (int i = 0; i < 4; i++) {
			TextView money = lv.getChildAt(i).findViewById(R.id.history_money);
			assertEquals(colors[i], money.getCurrentTextColor());
		}
		assertEquals("-10金币", text(lv.getChildAt(1), R.id.history_money));
		((View) h.findViewById(R.id.moneyCountTv).getParent()).performClick();
		assertEquals(BuyMoneyActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// AsyncImageLoader: an image that cannot be fetched (no server, an error status) gives the callback null, and a later call tries again.
	@Test
	public void imageLoaderFailures() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		AsyncImageLoader loader = new AsyncImageLoader();
		for (String url : new String[] { "http://127.0.0.1:" + closed + "/img/1.png",
				"http://127.0.0.1:" + Host.server.port() + "/img/999.png" }) {
			// Each URL is tried twice: the second call must again return null at once and call
			// back with null, so a failure is not remembered.
			for (int i = 0; i < 2; i++) {
				List<Bitmap> got = new ArrayList<>();
				assertNull(loader.loadImageBitmap(app, url, (bitmap, u) -> got.add(bitmap)));
				Host.waitUntil(() -> !got.isEmpty(), 20000);
				assertNull(got.get(0));
			}
		}
		// Failed loads leave no file in the cache directory.
		assertEquals(0, app.getCacheDir().list().length);
	}

	// JsonUtil, shop answers: both pages read the same answer; malformed answers give empty or partial results.
	@Test
	public void shopParsers() {
		// The second entry has only an ID, so parseShopData keeps it with a null name.
		String page = j("{'count':2,'list':[{'ID':11,'NAME':'马克杯','EXCHANGE':70,'INTRO':'i','IMG_URL':'u'},{'ID':12}]}");
		ShopItem first = JsonUtil.parseShopItem(page).get(0);
		assertEquals("11 马克杯 70 i u", first.getId() + " " + first.getName() + " " + first.getExchange() + " "
				+ first.getIntro() + " " + first.getImgUrl());
		ShopList more = JsonUtil.parseShopData(page);
		assertEquals(2, more.getCount());
		assertEquals(12, more.getList().get(1).getId());
		assertNull(more.getList().get(1).getName());
		// A string in the middle cuts the list short: of three entries only the one before it
		// survives.
		assertEquals(1, JsonUtil.parseShopData(j("{'count':3,'list':[{'ID':1},'x',{'ID':3}]}")).getList().size());
		assertTrue(JsonUtil.parseShopItem(j("{'count':1,'list':{}}")).isEmpty());
		ShopList broken = JsonUtil.parseShopData("<html>");
		assertEquals(0, broken.getCount());
		assertTrue(broken.getList().isEmpty() && JsonUtil.parseShopItem("<html>").isEmpty());

		// Copying into a TreeMap sorts the keys, so toString gives a fixed order. RESULT as the
		// string 'true' still reads as true, and ALL_MONEY comes out under money.
		assertEquals("{money=250, result=true}",
				new TreeMap<>(JsonUtil.parseBuyGoodsResult(j("{'RESULT':'true','ALL_MONEY':250}"))).toString());
		assertTrue(JsonUtil.checkError(j("{'RESULT':'true'}")).isResult());
		ErrorItem error = JsonUtil.checkError(j("{'RESULT':false,'MESSAGE':'金币不足'}"));
		assertEquals("false 金币不足", error.isResult() + " " + error.getErrorMsg());
		assertFalse(JsonUtil.checkError("<html>").isResult());
		assertTrue(JsonUtil.parseBuyGoodsResult("<html>").isEmpty());
	}

	// JsonUtil, coin answers: packages and a purchase, paid, unpaid and malformed.
	@Test
	public void coinParsers() {
		BuyCoinsItem pack = JsonUtil.parseBuyCoinsList(j("{'list':[{'ID':'2','MONEY':5,'GOLD_COINS':600}]}")).get(0);
		assertEquals("2 5 600", pack.getId() + " " + pack.getMoney() + " " + pack.getCoins());
		assertTrue(JsonUtil.parseBuyCoinsList(j("{'list':'x'}")).isEmpty());
		assertTrue(JsonUtil.parseBuyCoinsList("<html>").isEmpty());
		assertEquals("{all_coins=900, give_coins=600, result=true}", new TreeMap<>(
				JsonUtil.parseBuyCoins(j("{'RESULT':true,'GIVE_COINS':600,'ALL_COINS':900}"))).toString());
		// An unpaid answer yields only the result key; the MESSAGE is not kept.
		assertEquals("{result=false}",
				JsonUtil.parseBuyCoins(j("{'RESULT':false,'MESSAGE':'未支付'}")).toString());
		assertTrue(JsonUtil.parseBuyCoins("<html>").isEmpty());
	}

	/**
	 * Turns every single quote into a double quote, so JSON can be written without escapes; values
	 * cannot contain apostrophes.
	 */
	private static String j(String json) {
		return json.replace('\'', '"');
	}

	private SharedPreferences pref() {
		return app.getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	private <T extends Activity> T start(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		built.add(c);
		return c.get();
	}

	private ShopActivity shop() {
		MainActivity main = start(MainActivity.class);
		// The question view belongs to the tab's current activity, not to MainActivity itself.
		TextView question = ((Activity) main.getCurrentActivity()).findViewById(R.id.questionTv);
		if (Util.isNetWrokAvaible(app)) {
			Host.waitUntil(() -> question.length() > 0, 20000);
		}
		main.findViewById(R.id.shoplt).performClick();
		return (ShopActivity) main.getCurrentActivity();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listView);
	}

	private Dialog guide() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View button = d.findViewById(R.id.iknowBtn);
			// The shop guide is the showing dialog whose iknowBtn sits beside a first child whose
			// text is first_shop_title; other dialogs with that button are skipped.
			if (d.isShowing() && button != null && ((TextView) ((ViewGroup) button.getParent()).getChildAt(0))
					.getText().toString().equals(app.getString(R.string.first_shop_title))) {
				return d;
			}
		}
		return null;
	}

	private static void scrollToEnd(ListView lv) {
		// Selecting the second-to-last row brings the end into view. The wait ensures the last row
		// is visible, and then the list's scroll listener, read from its private mOnScrollListener
		// field, is told the scroll went idle.
		lv.setSelection(lv.getCount() - 2);
		Host.waitUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1, 20000);
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(lv, "mOnScrollListener")
				.onScrollStateChanged(lv, SCROLL_STATE_IDLE);
	}

	private static void fill(Activity a, String... values) {
		int[] ids = { R.id.shop_nameEdit, R.id.shop_phoneEdit, R.id.shop_addressEdit };
		// Fields beyond the given values are set to empty, so text from an earlier fill never
		// lingers.
		for (int i = 0; i < 3; i++) {
			((TextView) a.findViewById(ids[i])).setText(i < values.length ? values[i] : "");
		}
	}

	private static boolean goodsImage(View root, int id) {
		ImageView iv = root.findViewById(id);
		// True only once a BitmapDrawable 16 pixels wide is set; any other drawable, or none,
		// gives false.
		return iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 16;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
