/*
 * Robolectric tests of what happens when the app starts. Each test first calls AppHost.prepare()
 * and then reads the app's shared preferences through SharedConfig, so a test can seed preferences
 * before AppHost.launch() and check them afterwards. The first-run test expects the welcome guide
 * and the storage files under SDCARD/rallevik. Later tests follow the guide to the home screen,
 * then a returning user with a remembered password, both online and with no network.
 */
package com.rallevik.idog;

import static com.rallevik.idog.AppHost.SDCARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.rallevik.idog.activity.IdogHomeActivity;
import com.rallevik.idog.activity.LoginActivity;
import com.rallevik.idog.activity.R;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.welcome.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// Runs before sp is read, because the preferences come from the app object that AppHost
		// sets up.
		AppHost.prepare();
		sp = new SharedConfig(AppHost.app()).GetConfig();
	}

	@Test
	public void firstRunSetsUpStorageAndShowsTheGuide() throws Exception {
		Activity screen = AppHost.launch();

		assertTrue(screen instanceof WelcomeActivity);
		// The folders and files that the first launch must leave on the SD card; Version.bin is
		// checked separately, by content.
		for (String name : new String[] { "data/GPSData.bin", "data/MySelfData.bin", "data/TempData.bin",
				"data/AddData.bin", "voice/bmjuli.mp3", "voice/pass.mp3", "voice/chaosu.mp3",
				"app/lanvenex_eshop.apk", "image" })
			assertTrue(name, new File(SDCARD, "rallevik/" + name).exists());
		assertEquals("10022", new String(Files.readAllBytes(new File(SDCARD, "rallevik/data/Version.bin").toPath())));
	}

	@Test
	public void theGuideLeadsHomeOnceAndTheNextStartGoesStraightOn() {
		Activity guide = AppHost.launch();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) guide.findViewById(R.id.indicator)).getChildCount());

		guide.findViewById(R.id.start_Button).performClick();

		// The start button opens the home screen and stores First as false, so a second launch
		// goes straight home.
		assertTrue(AppHost.next() instanceof IdogHomeActivity);
		assertFalse(sp.getBoolean("First", true));
		assertTrue(AppHost.launch() instanceof IdogHomeActivity);
	}

	@Test
	public void aRememberedPasswordLogsInOnTheWayHome() {
		// A returning user who ticked remember-password: First is false so the guide is skipped,
		// and the stored name and password are used to log in.
		sp.edit().putBoolean("First", false).putBoolean("ISCHECK", true).putString("USER_NAME", "driver")
				.putString("PASSWORD", "123456").commit();

		Activity screen = AppHost.launch();

		assertTrue(screen instanceof IdogHomeActivity);
		assertTrue(sp.getBoolean("isLogin", false));
	}

	@Test
	public void offlineTheRememberedPasswordWaitsAndHomeOpens() {
		sp.edit().putBoolean("First", false).putBoolean("ISCHECK", true).putString("USER_NAME", "driver")
				.putString("PASSWORD", "123456").commit();
		// A null active network makes the connectivity manager report that the phone is offline.
		shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		Activity screen = AppHost.launch();

		assertTrue(screen instanceof IdogHomeActivity);
		// Offline, neither the login nor the Version.bin download happens, yet the home screen
		// still opens.
		assertFalse(sp.getBoolean("isLogin", false));
		assertFalse(new File(SDCARD, "rallevik/data/Version.bin").exists());
	}
}
