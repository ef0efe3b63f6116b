/*
 * Robolectric tests of the settings tab, the repeating notice alarm and sharing. Each test runs
 * with a new device from Host and the shadow clock moved an hour ahead. Helpers open the answer
 * tab and wait for both a question and a stored id, switch to the settings tab, tap views by their
 * label text and return the latest dialog. Other helpers move the HTTP proxy port so that requests
 * fail or can be caught, and restore Host.server.port() afterwards. Coins and switches are checked
 * in the "preference" file, on the server and in the views. Alarms and notifications are checked
 * through Robolectric shadows.
 */
package com.android.crazyquiz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.*;

import com.android.crazyquiz.bean.WeiBoitem;
import com.android.crazyquiz.db.WeiboDB;

import gameserver.GameServer;
import host.Host;

import java.io.InputStream;
import java.net.*;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsNoticeShareTest {

	/**
	 * The action of the broadcast the notice alarm carries. Sending it directly runs the notice
	 * check without waiting for the alarm.
	 */
	static final String NOTIFY = "com.intent.action.crazy.MESSAGE_NOTIFY";
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences pref = app.getSharedPreferences("preference", 0);
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	String device;
	ActivityController<MainActivity> c;

	@Before
	public void setUp() {
		device = Host.setUp(8, 2);
		// Moves SystemClock.elapsedRealtime() forward an hour. The alarm tests compare trigger
		// times against that clock.
		ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
	}

	@After
	public void tearDown() {
		if (c != null) {
			Host.end(c);
		}
	}

	AnswerAct answer() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		AnswerAct a = (AnswerAct) c.get().getCurrentActivity();
		// Waits for a question and for a non-empty "id" preference, which later tests compare
		// against and send to the server.
		Host.waitUntil(() -> text(a, R.id.questionTv).length() > 0 && !pref.getString("id", "").isEmpty(), 20000);
		return a;
	}

	MoreActivity more() {
		answer();
		c.get().findViewById(R.id.settinglt).performClick();
		// The settings tab starts its activity when switched to. Idling the main looper lets that
		// activity be created before getCurrentActivity reads it.
		shadowOf(getMainLooper()).idle();
		return (MoreActivity) c.get().getCurrentActivity();
	}

	static String text(Object v, int id) {
		// Accepts an activity or a dialog. Any other object is cast to Dialog and fails.
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((Dialog) v).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	static Dialog tap(Activity a, int label) {
		ArrayList<View> found = new ArrayList<>();
		// Finds the views whose text contains the label string, ignoring case, and clicks the
		// first one. It returns the latest dialog, which is the one the click opened, if it opened
		// one.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idles the main looper so that work posted by the click runs before the caller checks.
		shadowOf(getMainLooper()).idle();
	}

	static void toast(String text) {
		// Polls until the latest toast has exactly this text. Earlier toasts do not count.
		Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	/**
	 * Calls the server's first action for another device and returns the ID the server assigns,
	 * which gives a real inviter id without a second app.
	 */
	static String serverId(String dev) throws Exception {
		URL url = new URL("http://www.quizgame.example/api/index.php?CONTROL=first&DEVICE=" + dev);
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("ID");
		}
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Registers a package record under that name with the package manager shadow, so the app's
	 * install checks find it from then on.
	 */
	void installWeixin() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.tencent.mm";
		pi.versionCode = 0x21020001;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	static ShadowAlarmManager alarms(Activity a) {
		return shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
	}

	static void idle(long millis) {
		// Waits for real wall-clock time, not the shadow clock, to pass. The outer limit is the
		// wait plus 20 s.
		long end = System.currentTimeMillis() + millis;
		Host.waitUntil(() -> System.currentTimeMillis() > end, millis + 20000);
	}

	static void proxyPort(int port) {
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	// Settings: the coins stored are shown each time the tab comes back.
	@Test
	public void settingsShowStoredCoins() {
		MoreActivity m = more();
		assertEquals("200", text(m, R.id.moneyCountTv));
		// Writing the preference directly and then switching tabs away and back must show the new
		// value, so the tab reads the preference each time it is shown.
		pref.edit().putInt("coins", 345).commit();
		c.get().findViewById(R.id.answerlt).performClick();
		c.get().findViewById(R.id.settinglt).performClick();
		assertEquals("345", text(m, R.id.moneyCountTv));
	}

	// Settings: the music switch stops the music and starts it again.
	@Test
	public void musicSwitchStopsAndStartsMusic() {
		MoreActivity m = more();
		MediaPlayerEx player = MediaPlayerEx.getInsance(m);
		assertTrue(MediaPlayerEx.isAppOnForeground(m));
		// Background music plays before the switch. Turning it off stores "false" and sets the
		// player field to null. Turning it on stores "true" and a new player plays.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "backgroundPlayer")).isPlaying());
		View sw = m.findViewById(R.id.openMusicBtn);
		assertTrue(sw.isSelected());
		sw.performClick();
		assertFalse(sw.isSelected());
		assertEquals("false", pref.getString("music_open", ""));
		assertNull(ReflectionHelpers.getField(player, "backgroundPlayer"));
		sw.performClick();
		assertTrue(sw.isSelected());
		assertEquals("true", pref.getString("music_open", ""));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "backgroundPlayer")).isPlaying());
	}

	// Settings: the notice switch cancels the repeating alarm and sets it a minute from now.
	@Test
	public void noticeSwitchSetsAndCancelsAlarm() {
		MoreActivity m = more();
		View sw = m.findViewById(R.id.openNotifyBtn);
		// The first click turns notices off. The second turns them on and schedules a waking
		// elapsed-time alarm one minute ahead that repeats every minute with the NOTIFY action. A
		// third click cancels that alarm.
		sw.performClick();
		assertEquals("false", pref.getString("notify_open", ""));
		sw.performClick();
		ShadowAlarmManager.ScheduledAlarm a = alarms(m).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, a.type);
		assertEquals(SystemClock.elapsedRealtime() + 60000, a.triggerAtTime);
		assertEquals(60000, a.interval);
		assertEquals(NOTIFY, shadowOf(a.operation).getSavedIntent().getAction());
		sw.performClick();
		assertNull(alarms(m).getNextScheduledAlarm());
	}

	// Settings: an inviter the server knows is taken and rewarded.
	@Test
	public void inviteCodeIsTaken() throws Exception {
		MoreActivity m = more();
		// A second device id derived from this one, so the inviter exists on the server but is not
		// this device.
		String other = device + "x";
		String inviter = serverId(other);
		Dialog d = tap(m, R.string.more_yaoqing);
		((EditText) d.findViewById(R.id.yaoqing_edit)).setText(inviter);
		click(d, R.id.yaoqingSubmit);
		assertFalse(d.isShowing());
		toast("填写成功");
		// The inviter ends with the welcome coins plus the invite reward. Only the inviter's count
		// is checked.
		assertEquals(GameServer.WELCOME_COINS + GameServer.INVITE_COINS, Host.server.coins(other));
	}

	// Rules: empty and own ids are refused, the server's refusal is shown, a failed request says so.
	@Test
	public void inviteCodeChecks() throws Exception {
		MoreActivity m = more();
		// Each case pairs an input with the toast it must produce: empty input, the device's own
		// stored id, an id the server does not know, and an id sent while requests fail.
		String[][] cases = { { "", "您还没填写邀请人ID" }, { pref.getString("id", ""), "亲，自己不能邀请自己哦！" },
				{ "99999", "邀请人ID不存在" }, { "1", "填写失败" } };
		// Opening and closing a socket gives a port with nothing listening. It is used as the
		// proxy for the last case only.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (String[] k : cases) {
			if (k[0].equals("1")) {
				proxyPort(closed.getLocalPort());
			}
			try {
				Dialog d = tap(m, R.string.more_yaoqing);
				((EditText) d.findViewById(R.id.yaoqing_edit)).setText(k[0]);
				click(d, R.id.yaoqingSubmit);
				toast(k[1]);
			} finally {
				// The proxy is restored after every case, so the failing case does not affect
				// later requests.
				proxyPort(Host.server.port());
			}
		}
		// Cancel closes the dialog without submitting.
		click(tap(m, R.string.more_yaoqing), R.id.yaoqingCancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// Settings: follow on WeChat opens WeChat, or says it is missing.
	@Test
	public void followOnWeixin() {
		MoreActivity m = more();
		// Without the package, the app shows a toast and starts nothing. Once the package is
		// installed, the same tap starts an intent aimed at that package.
		click(tap(m, R.string.more_guanzhuweixin), R.id.weixinGuanzhu);
		toast("你还未安装微信");
		assertNull(started());
		installWeixin();
		click(tap(m, R.string.more_guanzhuweixin), R.id.weixinGuanzhu);
		assertEquals("com.tencent.mm", started().getPackage());
	}

	// Settings: feedback offers the mail apps, addressed; about shows and closes.
	@Test
	public void feedbackMailAndAbout() {
		MoreActivity m = more();
		click(tap(m, R.string.more_feedback), R.id.feedbackBtn);
		// The mail intent arrives wrapped in a chooser, so the inner ACTION_SEND intent is read
		// from EXTRA_INTENT.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@quiz-mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Dialog about = tap(m, R.string.more_about);
		assertTrue(about.isShowing());
		click(about, R.id.aboutCancelBtn);
		assertFalse(about.isShowing());
	}

	// Rules: the switches toggle from "true", "false", empty and missing; created on when unset.
	@Test
	public void switchesToggleFromEachStoredValue() {
		// Builds the settings activity on its own, with no stored device id. Each switch must
		// start selected with "true" stored.
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Pairs of stored value and the value after one click. Only "false" turns a switch on;
		// "true", empty and missing all turn it off.
		String[][] cases = { { "true", "false" }, { "false", "true" }, { "", "false" }, { null, "false" } };
		for (String key : new String[] { "music_open", "notify_open" }) {
			View sw = m.findViewById(key.startsWith("m") ? R.id.openMusicBtn : R.id.openNotifyBtn);
			assertTrue(sw.isSelected());
			assertEquals("true", pref.getString(key, null));
			for (String[] k : cases) {
				// putString with null removes the key, which covers the missing case.
				pref.edit().putString(key, k[0]).commit();
				sw.performClick();
				assertEquals(k[1], pref.getString(key, null));
				assertEquals(k[1].equals("true"), sw.isSelected());
				if (key.startsWith("n")) {
					// For the notice switch, an alarm must be scheduled exactly when the new value
					// is "true".
					assertEquals(k[1].equals("true"), alarms(m).getNextScheduledAlarm() != null);
				}
			}
		}
	}

	// Notice: the answer tab's alarm fires two minutes on and posts the server's notice that opens the app.
	@Test
	public void noticeAlarmPostsNotification() throws Exception {
		// Bounds when the alarm was set: its trigger time minus two minutes must fall between the
		// time before building and now.
		long before = SystemClock.elapsedRealtime();
		AnswerAct a = answer();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(a).getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime - 120000 >= before);
		assertTrue(alarm.triggerAtTime - 120000 <= SystemClock.elapsedRealtime());
		// Fires the alarm's PendingIntent by hand, then waits for the single notification the
		// server's notice produces.
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		Host.waitUntil(() -> shadowOf(nm).size() == 1, 20000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.notify_message, n.contentView.getLayoutId());
		// Inflates the custom RemoteViews to read the message and an HH:mm time.
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("新一轮答题已经开始，快来赢取金币吧！", ((TextView) v.findViewById(R.id.notifyMessage)).getText());
		assertTrue(((TextView) v.findViewById(R.id.notifyTime)).getText().toString().matches("\\d\\d:\\d\\d"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.android.crazyquiz.receivemessage", open.getAction());
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	// Rules: no notice for an id the server does not know; no request at all without an id.
	@Test
	public void noNoticeForUnknownOrMissingId() throws Exception {
		// An id the server does not know gives no notification after three seconds of real time.
		pref.edit().putString("id", "99999").commit();
		app.sendBroadcast(new Intent(NOTIFY));
		idle(3000);
		assertEquals(0, shadowOf(nm).size());
		// The proxy here is a listening socket that never answers. With no id stored, no
		// connection arrives within 3 s, so accept times out. With an id stored, a connection
		// arrives within 20 s.
		try (ServerSocket proxy = new ServerSocket(0)) {
			proxy.setSoTimeout(3000);
			proxyPort(proxy.getLocalPort());
			pref.edit().remove("id").commit();
			app.sendBroadcast(new Intent(NOTIFY));
			shadowOf(getMainLooper()).idle();
			assertThrows(SocketTimeoutException.class, () -> proxy.accept().close());
			pref.edit().putString("id", "1").commit();
			app.sendBroadcast(new Intent(NOTIFY));
			shadowOf(getMainLooper()).idle();
			proxy.setSoTimeout(20000);
			proxy.accept().close();
		} finally {
			proxyPort(Host.server.port());
		}
	}

	// Sharing: Weibo signs in first, then posts the question and pays the share reward.
	@Test
	public void weiboShareSignsInThenPostsAndRewards() {
		AnswerAct a = answer();
		// The first tap of the share button only signs in and stores a token. The second tap posts
		// and pays SHARE_COINS.
		click(tap(a, R.string.helpTxt), R.id.sinaBtn);
		toast("授权成功,请再次点击“新浪微博”按钮分享到微博！");
		assertNotNull(new WeiboDB(a).queryWeibo().getSina_token());
		click(tap(a, R.string.helpTxt), R.id.sinaBtn);
		toast("分享成功,获得10个金币！");
		// share_count counts down, so after one share it equals the daily allowance minus one.
		Host.waitUntil(() -> pref.getInt("share_count", 0) == GameServer.SHARES_PER_DAY - 1, 20000);
		assertEquals(GameServer.WELCOME_COINS + GameServer.SHARE_COINS, Host.server.coins(device));
		assertEquals(Host.server.coins(device), pref.getInt("coins", 0));
	}

	// Rules: an expired token signs in again; with no shares left a post pays nothing.
	@Test
	public void weiboExpiredTokenAndNoSharesLeft() {
		AnswerAct a = answer();
		WeiboDB db = new WeiboDB(a);
		// addWeibo turns the seconds argument into an absolute time, as weiboDbUpdatesTheOneRow
		// shows, so -60 gives an expiry one minute in the past.
		db.addWeibo("1", "old", "-60", "sina");
		click(tap(a, R.string.helpTxt), R.id.sinaBtn);
		assertTrue(ShadowToast.showedToast("授权过期，请重新授权！"));
		WeiBoitem w = db.queryWeibo();
		assertNotEquals("old", w.getSina_token());
		assertTrue(Long.parseLong(w.getSina_expires()) > System.currentTimeMillis());
		// With share_count at 0 the post still succeeds, but the server's count stays at the
		// welcome amount.
		pref.edit().putInt("share_count", 0).commit();
		click(tap(a, R.string.helpTxt), R.id.sinaBtn);
		toast("分享成功！");
		idle(1000);
		assertEquals(GameServer.WELCOME_COINS, Host.server.coins(device));
	}

	// Sharing: WeChat gets the question on the timeline, or is said to be missing.
	@Test
	public void weixinShareFromHelp() {
		AnswerAct a = answer();
		click(tap(a, R.string.helpTxt), R.id.wgroupBtn);
		toast("你还未安装微信版，暂不支持发送消息");
		installWeixin();
		click(tap(a, R.string.helpTxt), R.id.wgroupBtn);
		Intent wx = started();
		assertEquals("com.tencent.mm", wx.getPackage());
		// The intent must carry scene 1 and text that contains the question on screen.
		assertEquals(1, wx.getIntExtra("scene", 0));
		assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains(text(a, R.id.questionTv)));
	}

	/**
	 * Waits for a new latest dialog that has a share button. Passing the previous reveal makes it
	 * wait for the next round's reveal.
	 */
	Dialog reveal(Dialog before) {
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn) != null, 20000);
		return ShadowDialog.getLatestDialog();
	}

	// Sharing from the reveal: asks for help after no answer, boasts after a right one.
	@Test
	public void revealShareAsksOrBoasts() {
		AnswerAct a = answer();
		installWeixin();
		// The first reveal, with no answer given, shares a request for help. Answering right in
		// the next round makes the next reveal share the 10-coin win.
		Dialog d = reveal(null);
		assertEquals("您没有回答这道题", text(d, R.id.gbanserTv));
		click(d, R.id.shareBtn);
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("跪求这道题的答案"));
		a.getWindow().getDecorView().findViewWithTag(Host.server.correctAnswer()).performClick();
		a.findViewById(R.id.submitBtn).performClick();
		toast("提交成功！");
		d = reveal(d);
		assertEquals("恭喜您答对了！", text(d, R.id.gbanserTv));
		click(d, R.id.shareBtn);
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("这道题我答对了，赢了10个金币"));
	}

	// Rule: a second sign-in updates the one stored row.
	@Test
	public void weiboDbUpdatesTheOneRow() {
		WeiboDB db = new WeiboDB(app);
		// Two adds leave one row holding the second values. Its expiry is now plus 86400 s in
		// milliseconds, so the remaining time must fall between 86,000,000 and 86,400,000 ms.
		db.addWeibo("1", "first", "100", "sina");
		db.addWeibo("2", "second", "86400", "sina");
		WeiBoitem w = db.queryWeibo();
		assertEquals("second", w.getSina_token());
		assertEquals("2", w.getUid());
		long expires = Long.parseLong(w.getSina_expires()) - System.currentTimeMillis();
		assertTrue(expires > 86000000 && expires <= 86400000);
	}
}
