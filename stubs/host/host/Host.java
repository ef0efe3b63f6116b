// The host's part of a run under Robolectric (which stands in for an Android device): starts the game-server
// stand-in and points the JVM's HTTP proxy at it, gives the device an id, names its networks as Android
// does, lets the media player load the sounds, and runs the main looper while waiting. Each run starts as a
// new app process would, with no player left from an earlier one.
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.crazyquiz.MediaPlayerEx;
import com.android.crazyquiz.util.NetWorkUtils;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class Host {

	public static GameServer server;
	private static int devices;

	/** Starts the stand-in once per JVM and returns a new device id, set on the device. */
	public static String setUp(int roundSeconds, int answerSeconds) {
		if (server == null) {
			server = GameServer.start(roundSeconds, answerSeconds);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		String device = "86" + System.currentTimeMillis() + (++devices);
		Context app = RuntimeEnvironment.getApplication();
		HostShadows.DeviceTelephony.deviceId = device;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ReflectionHelpers.setStaticField(MediaPlayerEx.class, "mediaplayEx", null);
		return device;
	}

	/**
	 * Ends a run: destroys the activity, then lets the answers to its requests still under way arrive, so
	 * that they reach it rather than the next run (the app keeps its countdown in static fields).
	 */
	public static void end(ActivityController<?> controller) {
		controller.pause().stop().destroy();
		long[] quietSince = { System.currentTimeMillis() };
		waitUntil(() -> {
			if (requestsUnderWay()) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] > 200;
		}, 20000);
	}

	private static boolean requestsUnderWay() {
		return Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames)
				.anyMatch(frame -> frame.getClassName().startsWith(NetWorkUtils.class.getName())));
	}

	/** Runs the main looper until the condition holds; fails after the given milliseconds. */
	public static void waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
