/*
 * Each test gets the StubServer from AppHost.prepare() and checks the complaints and file uploads
 * it recorded. Tests drive the screens through the helpers at the bottom: each click, dialog
 * button or popup pick is followed by AppHost.idle(), so work posted to the main thread has run
 * before the next assertion. Background requests are awaited with AppHost.waitFor, mostly by
 * polling message() for the latest showing dialog. Logged-in tests go through loggedIn(). Some
 * tests overwrite user_id on the loaded profile by reflection, so that the server refuses the
 * upload and the failure path runs.
 */
package com.rallevik.idog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.idog.activity.ClaimCenterActivity;
import com.rallevik.idog.activity.ComActivity;
import com.rallevik.idog.activity.ConveServiceActivity;
import com.rallevik.idog.activity.EviActivity;
import com.rallevik.idog.activity.NetWorkActivity;
import com.rallevik.idog.activity.PhotoSetActivity;
import com.rallevik.idog.activity.R;
import com.rallevik.idog.activity.SettingActivity;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.welcome.SharedConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Complaint, evidence photo, claim centre, updates, and the weather of the home and convenience screens. */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
	private StubServer server;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		sp = new SharedConfig(AppHost.app()).GetConfig();
		// With First false, AppHost.launch() passes the welcome guide and opens the home screen
		// directly.
		sp.edit().putBoolean("First", false).commit();
	}

	@Test
	public void complaintSendsOnePickPerGroupWithBothPositions() {
		Activity home = loggedIn();
		// The fix when the complaint screen opens is the first position in the sent record
		// (39.9,116.4). The fix taken after 3 s is the second one (39.91,116.41).
		AppHost.fix(39.9, 116.4, 40, 90);
		click(home, R.id.idoghome_complain_button);
		ComActivity com = (ComActivity) AppHost.next();
		AppHost.pass(3000);
		AppHost.fix(39.91, 116.41, 40, 90);
		// Two picks in the alarm group and two in the speed group: the checks below expect just
		// one highlighted background per group, and the sent record carries 60, the later speed
		// pick.
		click(com, R.id.red_light_btn);
		click(com, R.id.line_pre_btn);
		click(com, R.id.btn_100);
		click(com, R.id.btn_60);
		click(com, R.id.two_way_btn);
		assertEquals(R.drawable.select_bg, resOf(com, R.id.alarm_07));
		assertNull(com.findViewById(R.id.alarm_02).getBackground());
		assertEquals(R.drawable.select_speed_bg, resOf(com, R.id.speed_04));
		assertNull(com.findViewById(R.id.speed_08).getBackground());
		assertEquals(R.drawable.select_bg, resOf(com, R.id.roadInfo_02));
		click(com, R.id.com_btn_upload);
		AppHost.waitFor("accepted", () -> "您的投诉我们已受理！".equals(message()));
		// Fields in order: user name, the complaint type, the phone number, 90 (the last argument
		// given to AppHost.fix), both positions, the alarm code, the speed and the road choice.
		assertEquals(Arrays.asList("driver,投诉,13800138000,90,39.9,116.4,39.91,116.41,0xDA,60,双向"),
				server.complaints());
		// Pressing the negative button of the acceptance dialog closes the complaint screen.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(com.isFinishing());
	}

	@Test
	public void evidencePhotoIsSavedThenUploadedWithItsPicks() throws Exception {
		Activity home = loggedIn();
		AppHost.fix(39.9, 116.4, 40, 90);
		click(home, R.id.idoghome_evi_button);
		Activity evi = AppHost.next();
		// The camera needs a surface before a photo can be taken.
		surfaceCreated(evi, R.id.surfaceView);
		// the image folder gone: the shot is not saved, and the camera is ready for another
		File dir = new File(AppHost.SDCARD, "rallevik/image");
		// File.delete() only removes an empty directory, so this also shows that no shot has been
		// saved yet.
		assertTrue(dir.delete());
		click(evi, R.id.takePhoto_btn);
		assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, evi.findViewById(R.id.takephoto_lay).getVisibility());
		dir.mkdir();
		click(evi, R.id.takePhoto_btn);
		File[] shots = new File(AppHost.SDCARD, "rallevik/image").listFiles();
		// Exactly one file: the failed first shot left nothing behind.
		assertEquals(1, shots.length);
		click(evi, R.id.pic_ms_btn);
		Activity set = AppHost.next();
		assertEquals(shots[0].getPath(), set.getIntent().getStringExtra("filePath"));
		// Position 7 and then position 2 on the same row: the label shown is the later pick.
		pick(set, R.id.rl_alarmmode, 7);
		pick(set, R.id.rl_alarmmode, 2);
		pick(set, R.id.rl_speedlimt, 3);
		pick(set, R.id.rl_roadinfo, 1);
		assertEquals("交通监控 60 双向", text(set, R.id.alarmtextView) + " " + text(set, R.id.speedtextView) + " "
				+ text(set, R.id.roadtextView));
		click(set, R.id.photo_title_upload_btn);
		AppHost.waitFor("accepted", () -> "您的照片我们已受理！".equals(message()));
		assertEquals(1, server.uploads().size());
		// The server parsed the multipart body; its saved copy must equal the photo byte for byte.
		assertArrayEquals(Files.readAllBytes(shots[0].toPath()), Files.readAllBytes(server.uploads().get(0).toPath()));
		// an account the server no longer knows: its refusal is shown, not an acceptance
		ReflectionHelpers.setField(MyApp.getmInstance().getUserInfoBean(), "user_id", "99");
		set = AppHost.start(PhotoSetActivity.class, new Intent().putExtra("filePath", shots[0].getPath()));
		click(set, R.id.photo_title_upload_btn);
		AppHost.waitFor("refused", () -> "用户不存在".equals(message()));
		assertEquals(1, server.uploads().size());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void evidenceScreenStaysUpWhenTheCameraIsBusy() {
		EviActivity evi = AppHost.start(EviActivity.class);
		surfaceCreated(evi, R.id.surfaceView);
		click(evi, R.id.takePhoto_btn);
		// A failed camera open neither closes the screen nor hides the shooting controls.
		assertFalse(evi.isFinishing());
		assertEquals(View.VISIBLE, evi.findViewById(R.id.takephoto_lay).getVisibility());
	}

	/** Another app holds the camera: opening it fails, as on a phone. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	public void claimCentreUploadsTicketAndViolationPhotos() throws Exception {
		loggedIn();
		ConveServiceActivity conve = AppHost.start(ConveServiceActivity.class);
		click(conve, R.id.conve_Claim_center);
		ClaimCenterActivity claim = (ClaimCenterActivity) AppHost.next();
		pick(claim, R.id.claim_alarm_type, 7);
		pick(claim, R.id.claim_alarm_type, 1);
		pick(claim, R.id.claim_speed_value, 3);
		pick(claim, R.id.claim_road_info, 1);
		// Violation becomes true once the alarm, speed and road rows have all been picked.
		assertTrue(sp.getBoolean("Violation", false));
		// the ticket: a picture of the phone's media store, picked in the gallery
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "ticket.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting into the media store gives a row whose DATA column is a file path. The test
		// writes that file, so that a gallery pick of this uri has bytes to upload.
		Uri uri = claim.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor c = claim.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File ticket = new File(c.getString(0));
		ticket.getParentFile().mkdirs();
		Files.write(ticket.toPath(), "ticket".getBytes());
		click(claim, R.id.claim_ticket);
		// The ticket button starts a GET_CONTENT picker for a result; the same intent is used
		// below to hand results back.
		Intent get = shadowOf(claim).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		// a document provider's picture has no file path to upload
		shadowOf(claim).receiveResult(get, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.documents/document/7")));
		AppHost.idle();
		assertEquals("无法读取该图片", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getBoolean("AddPicTicket", false));
		// This time the media-store uri, which resolves to the ticket file written above.
		shadowOf(claim).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
		// the violation spot, shot on its own screen
		click(claim, R.id.claim_violation);
		Activity photo = AppHost.next();
		assertEquals("0x0,60,双向", text(photo, R.id.traffic_text));
		surfaceCreated(photo, R.id.Traffic_surfaceView);
		click(photo, R.id.traffic_takePhoto_btn);
		// Taking the violation photo opens a new claim screen.
		claim = (ClaimCenterActivity) AppHost.next();
		// this new claim screen still knows the alarm code when the spot is shot again
		click(claim, R.id.claim_violation);
		photo = AppHost.next();
		assertEquals("0x0,60,双向", text(photo, R.id.traffic_text));
		surfaceCreated(photo, R.id.Traffic_surfaceView);
		click(photo, R.id.traffic_takePhoto_btn);
		claim = (ClaimCenterActivity) AppHost.next();
		// VPicture holds the path of the latest violation shot.
		File spot = new File(sp.getString("VPicture", null));
		// refused by the server: the claim is not reported received, and the form is kept
		ReflectionHelpers.setField(MyApp.getmInstance().getUserInfoBean(), "user_id", "99");
		click(claim, R.id.Claim_Commit);
		// After the refusal the claim screen closes. Once idle, a 上传失败 toast is shown, and CAlarm,
		// AddPicTicket and AddPic keep the form in preferences.
		AppHost.waitFor("refused", claim::isFinishing);
		AppHost.idle();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals("闯红灯照相 true true", sp.getString("CAlarm", null) + " " + sp.getBoolean("AddPicTicket", false) + " "
				+ sp.getBoolean("AddPic", false));
		// Id 1 is the user the server accepts. The fresh claim screen rebuilds the form from the
		// kept preferences.
		ReflectionHelpers.setField(MyApp.getmInstance().getUserInfoBean(), "user_id", "1");
		claim = AppHost.start(ClaimCenterActivity.class);
		assertEquals(new File(AppHost.SDCARD, "rallevik/image"), spot.getParentFile());
		click(claim, R.id.Claim_Commit);
		AppHost.waitFor("received", () -> "您的理赔申请我们已收到！".equals(message()));
		// Two uploads, in order: the ticket first, then the violation spot.
		assertEquals(2, server.uploads().size());
		assertArrayEquals(Files.readAllBytes(ticket.toPath()), Files.readAllBytes(server.uploads().get(0).toPath()));
		assertArrayEquals(Files.readAllBytes(spot.toPath()), Files.readAllBytes(server.uploads().get(1).toPath()));
		button(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(claim.isFinishing());
		// A default of true is passed, so false here proves that the success path stored false
		// rather than leaving the keys unset.
		assertEquals("请选择 false false", sp.getString("CAlarm", null) + " " + sp.getBoolean("AddPicTicket", true) + " "
				+ sp.getBoolean("AddPic", true));
	}

	@Test
	public void versionBinPromptsAppUpdateAndSettingsRenewsTheData() {
		// At launch the app sets isVersion and shows the 版本更新 dialog.
		Activity home = AppHost.launch();
		assertTrue(sp.getBoolean("isVersion", false));
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(AppHost.SDCARD, "rallevik/app/wuyouxing_update.apk");
		// Accepting downloads the update package into rallevik/app; the wait ends once the file is
		// non-empty.
		AppHost.waitFor("apk", () -> apk.length() > 0);

		click(home, R.id.idoghome_set_btn);
		// Built from the intent the home screen started, so the test keeps the controller and can
		// pause and resume the screen later.
		ActivityController<SettingActivity> set = Robolectric
				.buildActivity(SettingActivity.class, shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		assertEquals("当前数据版本 1001", text(set.get(), R.id.set_Data_Version));
		click(set.get(), R.id.set_updata_btn);
		button(DialogInterface.BUTTON_POSITIVE);
		File gps = new File(AppHost.SDCARD, "rallevik/data/GPSData.bin");
		// head() reads the first four bytes of GPSData.bin; the wait ends once the downloaded data
		// reads 1002.
		AppHost.waitFor("data.zip", () -> head(gps).equals("1002"));
		// The version label is checked after a pause and resume, which is when the screen shows
		// the new version.
		set.pause().resume();
		assertEquals("当前数据版本 1002", text(set.get(), R.id.set_Data_Version));

		offline();
		click(set.get(), R.id.set_updata_btn);
		// With no network, the update button opens the network settings screen instead.
		assertEquals(NetWorkActivity.class.getName(), nextStarted());
	}

	@Test
	public void complaintNeedsAFixAndTheNetwork() {
		ComActivity com = AppHost.start(ComActivity.class);
		click(com, R.id.com_btn_upload);
		// No fix has been taken yet, so the complaint is refused before anything is sent.
		assertEquals("当前GPS未定位，不能投诉！", message());
		button(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(com.isFinishing());

		offline();
		sp.edit().putBoolean("isUpload", true).commit();
		com = AppHost.start(ComActivity.class);
		click(com, R.id.com_btn_upload);
		assertEquals("您的网络未开启，请设置网络连接！", message());
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(NetWorkActivity.class.getName(), nextStarted());
		// Neither attempt reached the server.
		assertTrue(server.complaints().isEmpty());
	}

	@Test
	public void startFixGivesTheHomeWeatherLine() {
		Activity home = AppHost.launch();
		// ShadowCityGeocoder names 北京 unless a test sets another city, and the app stores that
		// name as BDCity.
		AppHost.fix(39.9, 116.4, 0, 0);
		assertEquals("北京", sp.getString("BDCity", null));
		TextView line = (TextView) home.findViewById(R.id.idog_weatherinfo);
		// Each poll moves the clock on 500 ms, so work scheduled for later can run.
		AppHost.waitFor("weather line", () -> {
			AppHost.pass(500);
			return line.getText().length() > 0;
		});
		// City, weather, temperature range, wind, and today's date as LocalDate prints it.
		assertEquals("北京  晴  5 ~ -3℃  北风3-4级  " + LocalDate.now(), line.getText().toString());
	}

	@Test
	public void unknownCityLeavesTheHomeWeatherLine() {
		// A city for which the server gives no weather.
		ShadowCityGeocoder.city = "火星";
		Activity home = AppHost.launch();
		AppHost.fix(39.9, 116.4, 0, 0);
		assertEquals("火星", sp.getString("BDCity", null));
		AppHost.waitFor("weather asked", () -> {
			AppHost.pass(500);
			// RefreshWeather turning false shows that the weather request has been made.
			return !sp.getBoolean("RefreshWeather", true);
		});
		AppHost.sleep(1000); // the stand-in's answer comes back
		AppHost.idle();
		// The unanswered city leaves the weather line empty.
		assertEquals("", text(home, R.id.idog_weatherinfo));
	}

	@Test
	public void convenienceScreenShowsTheWeatherAndRelocatesOnTap() {
		ConveServiceActivity conve = AppHost.start(ConveServiceActivity.class);
		AppHost.fix(39.9, 116.4, 0, 0);
		assertEquals("北京", text(conve, R.id.conve_City));
		ImageView icon = (ImageView) conve.findViewById(R.id.conve_weatherImage);
		// The wait ends once a bitmap has been set on the icon.
		AppHost.waitFor("icon", () -> {
			Drawable d = icon.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
		});
		LocalDate today = LocalDate.now();
		// Weather, wind, date, short Chinese weekday and temperature, read from their separate
		// views.
		assertEquals("晴 北风3-4级 " + today + " " + today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA)
				+ " 5 ~ -3℃", text(conve, R.id.conve_WeatherInfo) + " " + text(conve, R.id.conve_Wind) + " "
						+ text(conve, R.id.conve_Date) + " " + text(conve, R.id.conve_Week) + " "
						+ text(conve, R.id.conve_Temp));

		ShadowCityGeocoder.city = "上海";
		// Tapping the icon starts a new location; the next fix is geocoded to 上海.
		click(conve, R.id.conve_weatherImage);
		AppHost.fix(31.2, 121.5, 0, 0);
		assertEquals("上海", text(conve, R.id.conve_City));
		AppHost.waitFor("Shanghai weather", () -> text(conve, R.id.conve_WeatherInfo).equals("小雨"));
	}

	/** Starts as a returning user whose password is remembered: auto-login, then the home screen loads the profile. */
	private Activity loggedIn() {
		sp.edit().putBoolean("ISCHECK", true).putString("USER_NAME", "driver").putString("PASSWORD", "123456").commit();
		Activity home = AppHost.launch();
		// The remembered-password login is complete once the profile bean is loaded.
		AppHost.waitFor("profile", () -> MyApp.getmInstance().getUserInfoBean() != null);
		return home;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resOf(Activity a, int id) {
		// Gives the drawable resource the background was created from; an unset background is
		// checked with assertNull instead.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Opens a row's popup list and taps the item at position. */
	private static void pick(Activity a, int row, int position) {
		click(a, row);
		ListView list = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_pop_list);
		// The position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle();
	}

	/** The system creating a SurfaceView's surface and giving its size. */
	private static void surfaceCreated(Activity a, int id) {
		// Every registered callback receives the surface creation and then its 480×800 size, in
		// the order the system would send them.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(id)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		}
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there has been no dialog or the latest one is dismissed, so a waitFor on the
		// text ends only while the dialog is showing.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void button(int which) {
		// Assumes a dialog has been shown; clicks the given button of the most recent one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppHost.idle();
	}

	private static void offline() {
		shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String nextStarted() {
		return shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static String head(File f) {
		try {
			// A missing file or one shorter than four bytes throws, and the catch turns that into
			// "".
			return new String(Files.readAllBytes(f.toPath()), 0, 4);
		} catch (Exception e) {
			return "";
		}
	}
}
