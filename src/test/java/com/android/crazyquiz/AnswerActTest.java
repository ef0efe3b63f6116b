/*
 * Robolectric tests of the answer tab, run against the game server held by Host. Each test gets
 * its own device id from Host.setUp. Each test builds MainActivity, whose current tab is the
 * answer activity, and then waits on shared conditions: question text is shown, no progress dialog
 * is showing, or a showing dialog holds a given view. Coin checks compare the header, the "coins"
 * preference and the server's count, so a passing check means all three agree. Failures are
 * simulated by pointing the HTTP proxy at a port with nothing listening, or by marking every
 * network disconnected.
 */
package com.android.crazyquiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.crazyquiz.util.Util;

import gameserver.GameServer;
import host.Host;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnswerActTest {
	Application app = RuntimeEnvironment.getApplication();
	String device;
	ActivityController<MainActivity> c;
	AnswerAct a;

	@Before
	public void setUp() {
		// Each test starts with its own device id from Host.setUp.
		device = Host.setUp(8, 2);
	}

	@After
	public void tearDown() {
		close();
	}

	/**
	 * Ends the activity through Host and clears the recorded dialogs and toasts, so later dlg,
	 * loading and showedToast checks see only what the next build produces. It does nothing when
	 * no activity was built.
	 */
	void close() {
		if (c != null) {
			Host.end(c);
			c = null;
			ShadowDialog.reset();
			ShadowToast.reset();
		}
	}

	void build() {
		// setup() takes MainActivity through create, start and resume. MainActivity's onCreate
		// selects its first tab, so getCurrentActivity returns the answer activity.
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = (AnswerAct) c.get().getCurrentActivity();
	}

	/** Opens the answer tab until the question shows; fresh: then goes on to the next round's question. */
	void launch(int coins, boolean fresh) {
		// A negative value leaves the server's count as it is. For example, launch(-1, false)
		// keeps the 50 that was set just before it.
		if (coins >= 0) {
			Host.server.setCoins(device, coins);
		}
		build();
		// Both conditions are required, so the first click a test makes does not land while a
		// progress dialog is still up.
		waitFor(() -> text(R.id.questionTv).length() > 0 && !loading());
		if (fresh) {
			// In fresh mode, this waits for the current round's reveal dialog, taps its
			// next-question button, and then waits until the shown question is the server's open
			// one.
			revealed();
			dlg(R.id.nextQuestionBtn).performClick();
			waitFor(() -> !loading() && text(R.id.questionTv).equals(q(0)));
			// Clears toasts from the skipped round so that assertToast matches only new ones.
			ShadowToast.reset();
		}
	}

	static void waitFor(BooleanSupplier b) {
		// Every wait in these tests shares the same 20-second limit.
		Host.waitUntil(b, 20000);
	}

	/** Field i of the server's open question: 0 the question, 1-4 answers A-D. */
	static String q(int i) {
		// Reads the server's private QUESTIONS table by reflection. The open question id, taken
		// modulo the table length, picks the row: for example, id 13 with a 10-row table gives row
		// 3.
		String[][] all = ReflectionHelpers.getStaticField(GameServer.class, "QUESTIONS");
		return all[Integer.parseInt(Host.server.openQuestionId()) % all.length][i];
	}

	View v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * Answer buttons are found by their tag, the letters A to D, anywhere in the window.
	 */
	View tag(String letter) {
		return a.getWindow().getDecorView().findViewWithTag(letter);
	}

	/**
	 * Index-based, as the tests use it: in moneyLayout, child 1 lowers the bet and child 3 raises
	 * it, and in btmView, child 2 is the exclude button.
	 */
	View child(int id, int i) {
		return ((ViewGroup) v(id)).getChildAt(i);
	}

	static View dlg(int id) {
		// Returns the view from the first showing dialog that contains the id. It returns null
		// when no showing dialog has it, so null also means that dialog is closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d.findViewById(id);
			}
		}
		return null;
	}

	static String dlgText(int id) {
		return ((TextView) dlg(id)).getText().toString();
	}

	static boolean loading() {
		// True while any ProgressDialog recorded since the last reset is still showing.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/**
	 * The header and the preference are checked at once. The server's count is polled with waitFor
	 * instead.
	 */
	void assertCoins(int n) {
		assertEquals(String.valueOf(n), text(R.id.moneyCountTv));
		assertEquals(n, app.getSharedPreferences("preference", 0).getInt("coins", -1));
		waitFor(() -> Host.server.coins(device) == n);
	}

	void assertToast(String s) {
		// Passes once any toast with exactly this text has been shown since the last reset, not
		// only if it is the latest toast.
		waitFor(() -> ShadowToast.showedToast(s));
	}

	void assertStarted(Intent i, Class<?> cls) {
		// Resolves the intent through the package manager, so both implicit and explicit intents
		// pass if they reach cls.
		assertEquals(cls.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
	}

	Intent started() {
		// Removes and returns the next started intent, so each call uses up one. It returns null
		// when no activity was started.
		return shadowOf(app).getNextStartedActivity();
	}

	boolean playing(String player) {
		// Reads the named private player field of the MediaPlayerEx instance by reflection. A null
		// field counts as not playing.
		MediaPlayer p = ReflectionHelpers.getField(MediaPlayerEx.getInsance(a), player);
		return p != null && p.isPlaying();
	}

	void submit(String letter, int adds) {
		// Picks the answer, raises the bet adds times and submits. The bet starts at 10, so
		// submit(x, 1) bets 20 and takes 100 coins down to 80.
		tag(letter).performClick();
		for (int i = 0; i < adds; i++) {
			child(R.id.moneyLayout, 3).performClick();
		}
		v(R.id.submitBtn).performClick();
	}

	String revealed() {
		// Waits for the reveal dialog, which holds gbanserTv, with no request still showing a
		// progress dialog.
		waitFor(() -> dlg(R.id.gbanserTv) != null && !loading());
		return dlgText(R.id.gbanserTv);
	}

	// My info: failed request, daily login coins, device already registered when registering, failed registering
	@Test
	public void myInfoFailsOrPaysLoginOrAsksAgain() throws Exception {
		// offServer wraps only the first build, so the failed information request is the one under
		// test.
		offServer(() -> {
			build();
			assertToast("获取信息失败，请重新进入应用！");
			assertFalse(loading());
		});
		close();
		Host.server.setCoins(device, 50);
		// nextDay makes this launch the day's first login, which pays 20 coins: 50 becomes 70.
		Host.server.nextDay();
		launch(-1, false);
		waitFor(() -> dlg(R.id.showCoinsTipsTv) != null);
		assertEquals("今日首次登录，奖励20个金币！", dlgText(R.id.showCoinsTipsTv));
		assertCoins(70);
		close();
		buildUntilRegister();
		// the device becomes known before "first"
		Host.server.setCoins(device, 50);
		// Waits for the header to show the 50 set on the server and for a question to appear. It
		// then checks that no dialog with coinsSureBtn came up.
		waitFor(() -> text(R.id.moneyCountTv).equals("50") && text(R.id.questionTv).length() > 0 && !loading());
		assertNull(dlg(R.id.coinsSureBtn));
		close();
		buildUntilRegister();
		// The proxy is switched after the build here, so the pending register request is the one
		// that fails.
		offServer(() -> {
			assertToast("获取信息失败，请重新进入应用！");
			assertFalse(loading());
		});
	}

	/** Runs with the HTTP proxy pointed at a closed port, so that every request fails. */
	static void offServer(Runnable r) throws Exception {
		// Binds a free port and closes it again, so the port has no listener. The old proxy port
		// is restored in the finally block even when r throws.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			r.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A new device: builds, and waits until myInformation has answered unknown and registering is next. */
	void buildUntilRegister() throws InterruptedException {
		device = Host.setUp(8, 2);
		// myInformation is answered (unknown) after setup
		synchronized (Host.server) {
			build();
		}
		// Polls every 10 ms, for up to 20 s, until the answer activity has queued its register
		// message, reading the activity's handler and code fields directly. The assertion fails
		// the test on timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!a.handler.hasMessages(a.HANDLER_REGIST_APP_CODE)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// Question and countdown: the open question, answer time, then time to the reveal
	@Test
	public void questionShowsWithCountdown() {
		launch(100, true);
		for (int i = 0; i < 4; i++) {
			assertEquals(q(i + 1), ((TextView) tag("ABCD".substring(i, i + 1))).getText().toString());
		}
		// The bet starts at 10 coins.
		assertEquals("10", text(R.id.moneyTv));
		// The answer time shows as a bare 1 or 2. The reveal countdown then shows one digit
		// followed by the seconds unit.
		waitFor(() -> v(R.id.overLayout).getVisibility() == View.VISIBLE && text(R.id.overTimeTv).matches("[12]"));
		waitFor(() -> v(R.id.endLayout).getVisibility() == View.VISIBLE && text(R.id.endTimeTv).matches("\\d秒"));
		assertEquals("您没有回答这道题", revealed());
		// With the network marked down, the next-question button must not start a request, so no
		// progress dialog appears.
		network(NetworkInfo.State.DISCONNECTED);
		dlg(R.id.nextQuestionBtn).performClick();
		assertFalse(loading());
	}

	// Pick and unpick an answer
	@Test
	public void answerIsPickedAndUnpicked() {
		launch(100, false);
		// Picking B clears A, and tapping the selected B again clears it too, leaving nothing to
		// submit.
		tag("A").performClick();
		tag("B").performClick();
		assertFalse(tag("A").isSelected());
		assertTrue(tag("B").isSelected());
		tag("B").performClick();
		assertFalse(tag("B").isSelected());
		v(R.id.submitBtn).performClick();
		assertToast("请选择一个答案");
	}

	// Bet -10 / +10 with its checks: at least 10, at most all the coins
	@Test
	public void betGoesDownAndUpWithinCoins() {
		// With 30 coins: lowering from 10 is refused, two raises reach 30, a third raise would
		// exceed 30 and is refused, and one lowering then gives 20.
		launch(30, false);
		View sub = child(R.id.moneyLayout, 1), add = child(R.id.moneyLayout, 3);
		sub.performClick();
		assertToast("至少押10个金币");
		add.performClick();
		add.performClick();
		assertEquals("30", text(R.id.moneyTv));
		add.performClick();
		assertToast("金币不足");
		assertEquals("30", text(R.id.moneyTv));
		sub.performClick();
		assertEquals("20", text(R.id.moneyTv));
	}

	// Submit and exclude refused: too few coins (coins screen opens), no network, the server refusing the bet
	@Test
	public void submitIsRefusedWithFewCoinsOrNoNetwork() {
		// Five coins is below the 10-coin bet, so submitting opens the coin purchase screen, and
		// excluding is refused without spending anything.
		launch(5, false);
		submit("A", 0);
		assertToast("金币不足");
		assertStarted(started(), BuyMoneyActivity.class);
		ShadowToast.reset();
		child(R.id.btmView, 2).performClick();
		dlg(R.id.paichuSure).performClick();
		assertToast("金币不足");
		assertCoins(5);
		close();
		// A new device and a new activity for the network checks.
		device = Host.setUp(8, 2);
		launch(100, true);
		network(NetworkInfo.State.DISCONNECTED);
		submit("A", 0);
		assertToast("网络不可用");
		assertCoins(100);
		network(NetworkInfo.State.CONNECTED);
		// The server is set to 5 coins so it refuses the 10-coin bet. The app keeps showing 100
		// and shows no success toast. Once the server is back at 100, the same submission succeeds
		// and takes 10 coins.
		Host.server.setCoins(device, 5);
		v(R.id.submitBtn).performClick();
		assertToast("提交答案失败，请再次提交！");
		assertFalse(ShadowToast.showedToast("提交成功！"));
		assertEquals("100", text(R.id.moneyCountTv));
		Host.server.setCoins(device, 100);
		v(R.id.submitBtn).performClick();
		assertToast("提交成功！");
		assertCoins(90);
	}

	void network(NetworkInfo.State state) {
		// Puts every network Robolectric reports into the given state.
		for (NetworkInfo i : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			shadowOf(i).setConnectionStatus(state);
		}
	}

	// Submit a bet, the reveal of a right answer, next question
	@Test
	public void rightAnswerWinsCoinsThenNextQuestion() {
		launch(100, true);
		submit(Host.server.correctAnswer(), 1);
		assertToast("提交成功！");
		// Betting 20 from 100 leaves 80. A right answer wins 20, as the reveal says, and the count
		// becomes 120: the stake back plus the win.
		assertCoins(80);
		assertEquals("恭喜您答对了！", revealed());
		assertTrue(dlgText(R.id.questionIntroTv).contains("您赢了20金币！"));
		assertCoins(120);
		dlg(R.id.nextQuestionBtn).performClick();
		waitFor(() -> !loading());
		// After the next-question tap, the reveal dialog is gone, the open question is shown and
		// submitting is enabled again.
		assertNull(dlg(R.id.gbanserTv));
		assertEquals(q(0), text(R.id.questionTv));
		assertTrue(v(R.id.submitBtn).isEnabled());
	}

	// The reveal of a wrong answer links to the coins screen
	@Test
	public void wrongAnswerLosesCoinsAndLinksToBuyCoins() {
		launch(100, true);
		// Picks A unless A is right, in which case it picks B, so the submitted answer is always
		// wrong.
		submit(Host.server.correctAnswer().equals("A") ? "B" : "A", 0);
		assertEquals("很遗憾您答错了！", revealed());
		assertCoins(90);
		TextView intro = (TextView) dlg(R.id.questionIntroTv);
		assertTrue(intro.getText().toString().contains("您输了10金币！"));
		Spanned s = (Spanned) intro.getText();
		// Clicks the first clickable span in the reveal text, which must start the coin purchase
		// screen.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(intro);
		assertStarted(started(), BuyMoneyActivity.class);
	}

	// Exclude a wrong answer: paid, once a question, not while waiting for the reveal
	@Test
	public void wrongAnswerIsExcludedOnce() {
		launch(100, true);
		// Excluding costs 10 coins, taking 100 down to 90, and disables that wrong answer. A
		// second try on the same question is refused without the confirm dialog, and once the
		// reveal countdown shows, excluding is refused with a different toast.
		String wrong = Host.server.correctAnswer().equals("A") ? "B" : "A";
		View paichu = child(R.id.btmView, 2);
		paichu.performClick();
		dlg(R.id.paichuSure).performClick();
		assertToast("排除答案成功");
		assertFalse(tag(wrong).isEnabled());
		assertCoins(90);
		paichu.performClick();
		assertToast("亲，同一道题只能排除一次哦！");
		assertNull(dlg(R.id.paichuSure));
		waitFor(() -> v(R.id.endLayout).getVisibility() == View.VISIBLE);
		paichu.performClick();
		assertToast("等待答案揭晓期间无法排除");
	}

	// Pause (ad shown, answers locked) and resume (question fetched again)
	@Test
	public void pauseAndResume() {
		launch(100, false);
		Button pause = (Button) v(R.id.pauseOrStartBtn);
		// While paused, answer taps are ignored and the old question stays on screen even after
		// the server opens a new round. Resuming shows the new open question.
		String round = Host.server.openQuestionId(), question = text(R.id.questionTv);
		pause.performClick();
		assertToast("广告");
		assertEquals("开始", pause.getText().toString());
		tag("A").performClick();
		assertFalse(tag("A").isSelected());
		waitFor(() -> !Host.server.openQuestionId().equals(round));
		assertEquals(question, text(R.id.questionTv));
		pause.performClick();
		assertEquals("暂停", pause.getText().toString());
		waitFor(() -> !loading() && text(R.id.questionTv).equals(q(0)));
	}

	// Pay coins to go on answering after the answer time ran out
	@Test
	public void payToGoOnAfterAnswerTime() {
		launch(100, true);
		// With no answer given, the end of the answer time disables submitting and offers to
		// continue for GO_BACK_PRICE. After paying, a 10-coin bet must leave 80.
		waitFor(() -> !v(R.id.submitBtn).isEnabled() && dlg(R.id.fanhuiSure) != null);
		assertToast("您未在 2 秒时间内答题");
		dlg(R.id.fanhuiSure).performClick();
		assertToast("扣除金币成功，请继续答题");
		assertCoins(100 - GameServer.GO_BACK_PRICE);
		assertTrue(v(R.id.submitBtn).isEnabled());
		submit("A", 0);
		assertToast("提交成功！");
		assertCoins(80);
	}

	// Sounds: countdown while answering, background after submitting, coins at the reveal
	@Test
	public void soundsFollowTheRound() {
		launch(100, false);
		// The countdown sound plays while answering. Submitting switches to background music, and
		// the reveal switches to the coins sound.
		waitFor(() -> playing("dadaPlayer"));
		submit("A", 0);
		assertTrue(playing("backgroundPlayer"));
		assertFalse(playing("dadaPlayer"));
		revealed();
		assertTrue(playing("coinsPlayer"));
		assertFalse(playing("backgroundPlayer") || playing("dadaPlayer"));
	}

	// No sound when the music switch is off
	@Test
	public void noSoundWhenMusicIsOff() {
		// Turns music off through the same key and string value that the settings switch writes.
		app.getSharedPreferences("preference", 0).edit().putString("music_open", "false").commit();
		launch(100, false);
		// Waits until the answer countdown is showing before submitting.
		waitFor(() -> text(R.id.overTimeTv).matches("[12]"));
		submit("A", 0);
		revealed();
		assertFalse(playing("coinsPlayer") || playing("backgroundPlayer") || playing("dadaPlayer"));
	}

	// px and dp convert both ways rounding to the nearest
	@Test
	@Config(qualifiers = "hdpi")
	public void pxAndDipRoundToNearest() {
		// At hdpi the density is 1.5: 10 dp is 15 px, 15 px is 10 dp, and 16 px is about 10.67 dp,
		// which rounds to 11.
		assertEquals(15, Util.dip2px(app, 10));
		assertEquals(10, Util.px2dip(app, 15));
		assertEquals(11, Util.px2dip(app, 16));
	}
}
