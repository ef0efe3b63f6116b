/*
 * Checks the first start against the game server, and checks the app's network-availability rule.
 * The start test waits for a question. It then compares the server's coins, the welcome dialog
 * text and the header against GameServer.WELCOME_COINS. Next it closes the welcome dialog and then
 * the guide dialog, in that order. Finally it fetches the server's question JSON itself and
 * compares it with what the tab shows. The network test flips shadow NetworkInfo states and reads
 * Util.isNetWrokAvaible after each change.
 */
package com.android.crazyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.android.crazyquiz.util.Util;

import gameserver.GameServer;
import host.Host;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	String device;
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		device = Host.setUp(8, 2);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			Host.end(controller);
		}
	}

	// Start: the launcher registers the new device, welcomes it with the server's coins, then the first guide,
	// and shows the open question.
	@Test
	public void launcherRegistersTheDeviceAndShowsTheCurrentQuestion() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The tab host's current view holds the answer tab's content, so views are looked up
		// inside it.
		View tab = controller.get().getTabHost().getCurrentView();
		TextView question = tab.findViewById(R.id.questionTv);
		Host.waitUntil(() -> question.length() > 0, 20000);

		assertEquals(GameServer.WELCOME_COINS, Host.server.coins(device));
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		// The expected text is the regist_tips resource formatted with the welcome amount, so the
		// check follows both the resource and the constant.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.regist_tips, GameServer.WELCOME_COINS),
				((TextView) welcome.findViewById(R.id.showCoinsTipsTv)).getText().toString());
		assertEquals(String.valueOf(GameServer.WELCOME_COINS),
				((TextView) tab.findViewById(R.id.moneyCountTv)).getText().toString());
		welcome.findViewById(R.id.coinsSureBtn).performClick();
		// Closing the welcome dialog must open the guide dialog, which becomes the latest dialog
		// recorded.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertFalse(welcome.isShowing());
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.iknowBtn).performClick();
		assertFalse(guide.isShowing());

		// Asks the server directly for this device's open and previous rounds.
		URL url = new URL("http://www.quizgame.example/api/index.php?CONTROL=getThisQuestion&DEVICE=" + device);
		try (InputStream in = url.openStream()) {
			JSONObject rounds = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONObject open = rounds.getJSONObject("thisQuestion");
			// If a new round opened between the app's request and this one, the shown question
			// matches preQuestion instead. Answer D is then checked against that same round.
			if (!open.getString("QUESTION").equals(question.getText().toString())) {
				open = rounds.getJSONObject("preQuestion"); // the round changed since the app asked
			}
			assertEquals(open.getString("QUESTION"), question.getText().toString());
			assertEquals(open.getJSONObject("ANSWERS").getString("D"),
					((TextView) tab.findViewById(R.id.answer4Btn)).getText().toString());
		}
	}

	// Rule: a network counts by the names Android gives it, "MOBILE" as well as "WIFI".
	@Test
	public void aConnectedMobileOrWifiNetworkCounts() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Pins the starting state the rest of the test relies on: mobile connected and Wi-Fi not.
		assertTrue(mobile.isConnected());
		assertFalse(wifi.isConnected());
		assertTrue(Util.isNetWrokAvaible(app));

		// With mobile down and Wi-Fi down there is no network. After that, Wi-Fi alone is enough.
		shadowOf(mobile).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertFalse(Util.isNetWrokAvaible(app));

		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
		assertTrue(Util.isNetWrokAvaible(app));
	}
}
