/*
 * Robolectric tests of the home screen's keys, broadcasts and buttons, the settings and network
 * screens, and the simpler screens, judged by the intents they start, the dialogs and toasts they
 * show and the preferences they write. Calls to System.exit are caught by a temporary
 * SecurityManager that turns them into a SecurityException. tearDown removes that manager again
 * and restores the native camera search's full switch mask, which outlives any one test. Device
 * state such as GPS, connectivity, Wi-Fi and installed packages is set through Robolectric shadows
 * before the screen under test reads it.
 */
package com.rallevik.idog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.*;

import com.rallevik.idog.activity.*;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.utils.SearchCamerUtils;
import com.rallevik.idog.welcome.AppStartActivity;
import com.rallevik.idog.welcome.SharedConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's keys and buttons, the settings screens and the simple screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		AppHost.prepare();
		sp = new SharedConfig(AppHost.app()).GetConfig();
	}

	@After
	public void tearDown() {
		// A second removal after the one in exits()'s finally block.
		System.setSecurityManager(null);
		SearchCamerUtils.CameraSetSearchRange((char) 31, (char) 2); // the native search is shared by all tests
	}

	@Test
	public void backHintsThenExitsVolumeKeysStepMusic() {
		IdogHomeActivity home = AppHost.start(IdogHomeActivity.class);
		AudioManager audio = home.getSystemService(AudioManager.class);
		// Starting from 5, one volume-up and two volume-downs give 6 and then 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(home, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(home, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(home, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Set first so the exit can be seen clearing isLogin and resetting LAT_LNG to 0,0.
		sp.edit().putBoolean("isLogin", true).putString("LAT_LNG", "1.0,2.0").commit();
		key(home, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次就退出了哦~", ShadowToast.getTextOfLatestToast());
		// The first back only shows a toast; the second reaches System.exit after the preferences
		// were written, which is why the assertions below still hold.
		assertTrue(exits(() -> key(home, KeyEvent.KEYCODE_BACK)));
		assertFalse(sp.getBoolean("isLogin", true));
		assertEquals("0,0", sp.getString("LAT_LNG", null));
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeKeyExitsRecentAppsDoesNot() {
		AppHost.start(IdogHomeActivity.class);
		sp.edit().putBoolean("isLogin", true).commit();
		Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// putExtra replaces reason on the same intent. The receiver runs when the looper idles,
		// hence exits(AppHost::idle). Recent apps must leave the app running, while the home key
		// must end it.
		AppHost.app().sendBroadcast(close.putExtra("reason", "recentapps"));
		assertFalse(exits(AppHost::idle));
		AppHost.app().sendBroadcast(close.putExtra("reason", "homekey"));
		assertTrue(exits(AppHost::idle));
		assertFalse(sp.getBoolean("isLogin", true));
	}

	@Test
	public void powerKeyStopsSearchLoop() {
		AppHost.start(IdogHomeActivity.class);
		// each run of the 2.5 s loop clears RefreshWeather
		sp.edit().putBoolean("RefreshWeather", true).commit();
		// One loop period runs and clears the flag.
		AppHost.pass(2500);
		assertFalse(sp.getBoolean("RefreshWeather", true));
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.idle();
		sp.edit().putBoolean("RefreshWeather", true).commit();
		// Three loop periods after the screen-off broadcast leave the flag set, so the loop has
		// stopped.
		AppHost.pass(7500);
		assertTrue(sp.getBoolean("RefreshWeather", false));
	}

	@Test
	public void gpsOffOffersLocationSettings() {
		// GPS is off before the home screen starts, so the prompt appears as soon as it starts.
		shadowOf(AppHost.app().getSystemService(LocationManager.class))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppHost.start(IdogHomeActivity.class);
		assertEquals("GPS未开启，是否现在开启？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextIntent().getAction());
	}

	@Test
	public void shopButtonStartsShopOrInstallsIt() {
		IdogHomeActivity home = AppHost.start(IdogHomeActivity.class);
		home.findViewById(R.id.idoghome_shop_btn).performClick();
		// With no shop app installed, the button asks to install the APK from the SD card.
		Intent install = nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///mnt/sdcard/rallevik/app/lanvenex_eshop.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		ComponentName shop = new ComponentName("com.pelbetor.lanvenex", "com.pelbetor.lanvenex.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// An activity with a launcher filter for the shop package, so the second click starts it,
		// passing the user's name, id, token and session id as extras.
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(shop);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(shop, launcher);
		sp.edit().putString("USER_NAME", "driver").commit();
		MyApp.getmInstance().setUserToken("tok");
		MyApp.getmInstance().setUserid("1");
		MyApp.getmInstance().setSess_id("s1");
		home.findViewById(R.id.idoghome_shop_btn).performClick();
		Intent started = nextIntent();
		assertEquals(shop, started.getComponent());
		Bundle extras = started.getExtras();
		assertEquals("[driver, 1, tok, s1]", Arrays.asList(extras.get("username"), extras.get("userid"),
				extras.get("token"), extras.get("sess_id")).toString());
	}

	@Test
	public void loggedOutAskedToLogInOfflineSentToNetwork() {
		IdogHomeActivity home = AppHost.start(IdogHomeActivity.class);
		// Each of these buttons needs a login: it shows the prompt and starts nothing.
		for (int id : new int[] { R.id.idoghome_complain_button, R.id.idoghome_evi_button, R.id.info_button }) {
			home.findViewById(id).performClick();
			assertEquals("您还没有登录，快去登录吧！", message());
			assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		}
		// A null active network is offline; login and registration then offer the network screen
		// through the dialog's negative button.
		shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.click_login_btn, R.id.click_regist_btn }) {
			home.findViewById(id).performClick();
			press(DialogInterface.BUTTON_NEGATIVE);
			assertTrue(AppHost.next() instanceof NetWorkActivity);
		}
	}

	@Test
	public void homeButtonsOpenHudConvenienceAndQrCode() {
		IdogHomeActivity home = AppHost.start(IdogHomeActivity.class);
		home.findViewById(R.id.idoghome_hud_btn).performClick();
		assertTrue(AppHost.next() instanceof HudActivity);
		home.findViewById(R.id.idoghome_convenience_btn).performClick();
		Activity conve = AppHost.next();
		conve.findViewById(R.id.conve_ewmDl).performClick();
		ImageView code = (ImageView) AppHost.next().findViewById(R.id.imageView);
		assertEquals(R.drawable.two_dimension_code, shadowOf(code.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void userPanelOpensRankTable() {
		// Logs in through the screen. The new home screen loads the profile in the background,
		// hence the wait for 50 pay points.
		Activity login = AppHost.start(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_login_username)).setText("driver");
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		AppHost.waitFor("login", login::isFinishing);
		IdogHomeActivity home = AppHost.start(IdogHomeActivity.class);
		TextView pay = (TextView) home.findViewById(R.id.pay_points);
		AppHost.waitFor("user info", () -> "50".contentEquals(pay.getText()));
		home.findViewById(R.id.idoghome_lin_userInfo).performClick();
		Activity rank = AppHost.next();
		assertTrue(AppHost.screen(rank).contains("青铜会员：200-4999积分"));
		rank.findViewById(R.id.rank_imgbtn).performClick();
		assertTrue(rank.isFinishing());
	}

	@Test
	public void aboutShowsGuideOneWordALine() throws Exception {
		// Read from the project's res folder, relative to the working directory of the test run.
		String guide = Files.readString(Paths.get("res/raw/operator_guide.txt"));
		Activity about = AppHost.start(AboutActivity.class);
		String shown = ((TextView) about.findViewById(R.id.edit_readme)).getText().toString();
		// Compared as word lists: the screen puts each word of the guide on its own line, with any
		// indent.
		assertEquals(Arrays.asList(guide.trim().split("\\s+")), Arrays.asList(shown.trim().split("\n\\s*")));
	}

	@Test
	public void findPwdHandsTrimmedNameAndEmail() {
		Activity find = AppHost.start(FindPwdActivity.class);
		((TextView) find.findViewById(R.id.et_username)).setText("  driver ");
		find.findViewById(R.id.btn_next).performClick();
		Intent home = nextIntent();
		assertEquals(IdogHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("[driver, ]", Arrays.asList(home.getStringExtra("uname"), home.getStringExtra("uemail")).toString());
		assertTrue(find.isFinishing());
	}

	@Test
	public void settingsShowVersionsAndOpenTheirScreens() {
		sp.edit().putBoolean("First", false).commit();
		shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity home = AppHost.launch();
		home.findViewById(R.id.idoghome_set_btn).performClick();
		Activity set = AppHost.next();
		// The data version and the app version as the settings screen lists them.
		assertTrue(AppHost.screen(set).contains("当前数据版本 1001\n  无忧行版本 V1.0"));
		set.findViewById(R.id.set_updata_btn).performClick();
		assertEquals("当前数据已是最新版本！", message());
		set.findViewById(R.id.set_idogset_btn).performClick();
		assertTrue(AppHost.next() instanceof SetCenterActivity);
		set.findViewById(R.id.set_about_btn).performClick();
		assertTrue(AppHost.next() instanceof AboutActivity);
		set.findViewById(R.id.set_person_btn).performClick();
		assertTrue(AppHost.next() instanceof PersonCenterActivity);
		// By the end the settings screen has finished itself.
		assertTrue(set.isFinishing());
	}

	@Test
	public void setCenterSwitchesAndSpeedsSavedAndUsed() throws Exception {
		File data = new File(AppHost.SDCARD, "rallevik/data/GPSData.bin"); // copied as the start screen does
		data.getParentFile().mkdirs();
		Files.copy(Paths.get("assets/GPSData.bin"), data.toPath());
		// 0b10110 = 22, with bits 2, 4 and 16 set.
		sp.edit().putInt("Switch", 0b10110).commit();
		ActivityController<SetCenterActivity> controller = Robolectric.buildActivity(SetCenterActivity.class).setup();
		SetCenterActivity set = controller.get();
		int[] switches = { R.id.Switch1, R.id.Switch2, R.id.Switch3, R.id.Switch4, R.id.Switch5 };
		int[] bits = { 1, 2, 8, 16, 4 }; // the type bit each switch carries
		// With mask 22 and the bits 1, 2, 8, 16 and 4, Switch2, Switch4 and Switch5 show on, and
		// Switch1 and Switch3 show off.
		for (int i = 0; i < 5; i++)
			assertEquals((0b10110 & bits[i]) != 0 ? R.drawable.swith_on : R.drawable.swith_off,
					shadowOf(set.findViewById(switches[i]).getBackground()).getCreatedFromResId());
		set.findViewById(R.id.Switch1).performClick(); // type 0 on: the camera ahead is found
		assertEquals(1, searchAheadOfType0());
		// Switch1 back off hides the camera again; Switch4 then clears bit 16, leaving 0b00110 = 6
		// to be saved.
		set.findViewById(R.id.Switch1).performClick();
		assertEquals(0, searchAheadOfType0());
		set.findViewById(R.id.Switch4).performClick();

		TextView limit = (TextView) set.findViewById(R.id.speed_limit_set);
		// Each step clicks + or - and names the limit expected after it. From 0 the limit wraps
		// down to 160 and steps by 10 to 150, wraps from 160 up to 0, and moves between 0 and 30
		// in one step both ways.
		for (String step : "-160 -150 +160 +0 +30 -0 +30".split(" ")) {
			set.findViewById(step.charAt(0) == '+' ? R.id.speed_set_jia : R.id.speed_set_jian).performClick();
			assertEquals(step.substring(1), limit.getText().toString());
		}
		TextView fine = (TextView) set.findViewById(R.id.speed_fine_textview);
		// Twelve clicks down stop at -9 and twenty up stop at 9, so the fine-tune stays within
		// -9..9.
		for (int i = 0; i < 12; i++)
			set.findViewById(R.id.speed_fine_jian).performClick();
		assertEquals("-9", fine.getText().toString());
		for (int i = 0; i < 20; i++)
			set.findViewById(R.id.speed_fine_jia).performClick();
		assertEquals("9", fine.getText().toString());

		// Pausing saves Switch, SpeedSet and SpeedFine.
		controller.pause();
		assertEquals(0b00110, sp.getInt("Switch", 0));
		assertEquals(30, sp.getInt("SpeedSet", 0));
		assertEquals(9, sp.getInt("SpeedFine", 0));
		// 25 km/h fine-tuned by 9 is over the 30 set: the home screen plays the over-speed warning
		AppHost.start(AppStartActivity.class); // copies the voice clips
		AppHost.start(IdogHomeActivity.class);
		AppHost.fix(30.0, 120.0, 25, 0);
		// One loop tick plus the warning's 3 s delay fit within 5.5 s.
		AppHost.pass(5500);
		assertTrue(AppHost.played.toString(), AppHost.played.contains("/mnt/sdcard/rallevik/voice/chaosu.mp3"));
	}

	@Test
	public void personCenterWithoutUserOffersLogin() {
		AppHost.start(PersonCenterActivity.class);
		// With no user, the personal centre asks whether to log in: yes opens LoginActivity, and
		// no closes the screen.
		assertEquals("是否现在登录？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.next() instanceof LoginActivity);
		Activity person = AppHost.start(PersonCenterActivity.class);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(person.isFinishing());
	}

	@Test
	public void networkScreenShowsAndSwitches() {
		WifiManager wifi = AppHost.app().getSystemService(WifiManager.class);
		// With Wi-Fi off before the screen starts, the box is unchecked and wuxian1 is shown,
		// while mobile data counts as on.
		wifi.setWifiEnabled(false);
		Activity net = AppHost.start(NetWorkActivity.class);
		CheckBox wifiBox = (CheckBox) net.findViewById(R.id.switch_wifi);
		assertFalse(wifiBox.isChecked());
		assertEquals(R.drawable.wuxian1, imageOf(net, R.id.img_wifi));
		assertEquals(R.drawable.wuxianerlans, imageOf(net, R.id.img_gprs)); // mobile data is on
		wifiBox.performClick();
		assertTrue(wifi.isWifiEnabled() && wifiBox.isChecked());
		assertEquals(R.drawable.wuxianlanse, imageOf(net, R.id.img_wifi));
		net.findViewById(R.id.switch_liuliang).performClick();
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextIntent().getAction());
	}

	private static void key(Activity activity, int code) {
		// Only the key-down is sent; the screen is expected to act on it alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static int searchAheadOfType0() {
		// 556 m south of the first camera (type 0, watching north), heading north
		return SearchCamerUtils.CameraSearch((char) 1, (short) 50, (short) 0, 399050, 1164000, new char[6]).bfind;
	}

	private static int imageOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void press(int button) {
		// Idling after the click queues any screen the button starts, for nextIntent() or
		// AppHost.next().
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppHost.idle();
	}

	private static Intent nextIntent() {
		// Takes the next started intent off Robolectric's queue, so each call sees a later one.
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/** Runs what should end the app; true when it called System.exit. */
	private static boolean exits(Runnable run) {
		// checkPermission allows everything, so installing and removing the manager keeps working;
		// only checkExit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new SecurityException(); }
		});
		try {
			run.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(null);
		}
	}
}
