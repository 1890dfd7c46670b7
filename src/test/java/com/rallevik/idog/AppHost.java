package com.rallevik.idog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.weather.WeatherSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * The host's part, for the tests and the start command (RunApp): what a phone gives the app
 * (storage mounted at /mnt/sdcard, a geocoder, a media player that plays any file, GPS fixes), the
 * stand-ins of stubs/ on 127.0.0.1 with the app's settings pointed at them, and the starting of the
 * activities the app asks for.
 */
public final class AppHost {
	public static final File SDCARD = new File("/mnt/sdcard");
	/** What the app has played, in order. */
	public static final List<String> played = new ArrayList<String>();
	/** How long each clip plays. */
	public static int mediaMillis;

	private AppHost() {
	}

	public static StubServer prepare() {
		deleteTree(new File(SDCARD, "rallevik"));
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		StubServer server = StubServer.start();
		server.reset();
		InterFace.serverhead = server.base();
		InterFace.sinaHead = server.base() + "2/users/show.json";
		WeatherSource.weatherHead = server.base() + "weather?city=";
		ShadowCityGeocoder.city = "北京";
		played.clear();
		mediaMillis = 2000;
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String path = ReflectionHelpers.<String>getField(source, "dataSource");
			if (!new File(path).exists())
				return null; // as on a phone, MediaPlayer.create gives null
			played.add(path);
			return new ShadowMediaPlayer.MediaInfo(mediaMillis, 0);
		});
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of the phone's time pass on the main thread. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main thread until done holds, while the app's own threads work. */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			idle();
			sleep(10);
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity an intent of the app names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app asked for, started; fails when it asked for none. */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started");
		return start(intent);
	}

	/** Starts the app as the launcher does and follows it to the screen it rests on. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return follow(start(intent));
	}

	/** Lets time run and starts every activity of the app's that is asked for, until it rests. */
	public static Activity follow(Activity current) {
		for (int quiet = 0; quiet < 5;) {
			pass(1000);
			sleep(100);
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next == null) {
				quiet++;
			} else if (next.getComponent() != null
					&& app().getPackageName().equals(next.getComponent().getPackageName())) {
				current = start(next);
				quiet = 0;
			} else {
				System.out.println("asked the system for: " + next);
			}
		}
		return current;
	}

	/** A GPS fix, as the phone's location service delivers it. */
	public static void fix(double lat, double lng, float kmh, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setSpeed(kmh / 3.6f);
		location.setBearing(bearing);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
		idle();
	}

	/** What the screen shows: its texts, then those of a dialog and a toast on top. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("dialog:\n");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
