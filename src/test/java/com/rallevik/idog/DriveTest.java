/*
 * Robolectric tests of the driving features. Positions fed through AppHost move the home screen's
 * dashboard dial, trigger the voice prompts for the cameras in GPSData.bin and update the HUD
 * screen, while the switches and speed settings of SetCenterActivity change what is found and
 * warned about. The main thread advances in simulated time with AppHost.pass, 2.5 s per tick, and
 * the dial's state is read from its private fields by reflection. AppHost.played records each clip
 * the media player accepted, so the order of prompts is checked as a list of paths.
 */
package com.rallevik.idog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevik.idog.activity.HudActivity;
import com.rallevik.idog.activity.R;
import com.rallevik.idog.activity.SearchStatus;
import com.rallevik.idog.activity.SetCenterActivity;
import com.rallevik.idog.manager.ManagerTools;
import com.rallevik.idog.utils.SearchCamerUtils;
import com.rallevik.idog.view.DashBoardView;
import com.rallevik.idog.welcome.AppStartActivity;
import com.rallevik.idog.welcome.SharedConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Live dashboard, camera alerts and HUD; camera row 0: 39.9100N 116.4000E, northbound, kind 0, limit 60. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
	/**
	 * Where the voice clips are expected on the SD card; AppHost's media provider accepts only
	 * paths that exist.
	 */
	static final String VOICE = "/mnt/sdcard/rallevik/voice/";
	SharedPreferences sp;
	/**
	 * Longest wall-clock time in ms that one simulated 2.5 s tick took during drive().
	 */
	long longestTick;

	@Before
	public void setUp() {
		AppHost.prepare();
		sp = new SharedConfig(AppHost.app()).GetConfig();
		sp.edit().putBoolean("First", false).commit();
	}

	/** Starts the app to its home screen, with nothing played yet. */
	private Activity home() {
		Activity home = AppHost.launch();
		assertEquals("IdogHomeActivity", home.getClass().getSimpleName());
		// Clears what launching played, so the lists hold only prompts from the drive.
		AppHost.played.clear();
		return home;
	}

	/** Drives north along 116.4000 past the camera at 72 km/h; returns what the dial showed each tick. */
	private List<String> drive(Activity home) {
		View dial = home.findViewById(R.id.dashView_set);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 28; i++) {
			// Each step is 0.00045 degrees of latitude, about 50 m, and each tick lasts 2.5 s: 50
			// m / 2.5 s = 20 m/s = 72 km/h, matching the reported speed. The 28 positions run from
			// 39.9000 to 39.91215, past the camera at 39.9100.
			AppHost.fix(39.9000 + i * 0.00045, 116.4000, 72, 0);
			long start = System.nanoTime();
			AppHost.pass(2500);
			// Wall time of pass(): a prompt that sleeps on the main thread shows up here, because
			// simulated time itself does not sleep.
			longestTick = Math.max(longestTick, (System.nanoTime() - start) / 1000000);
			shown.add(ReflectionHelpers.getField(dial, "SpeedLimt") + " " + ReflectionHelpers.getField(dial, "text"));
		}
		return shown;
	}

	/** SetCenterActivity: clicks the given views, then leaves it (it saves on pause). */
	private void setCenter(int... clicks) {
		ActivityController<SetCenterActivity> c = Robolectric.buildActivity(SetCenterActivity.class).setup();
		for (int id : clicks)
			c.get().findViewById(id).performClick();
		// The settings are saved on pause, so the activity must reach pause before the test reads
		// them.
		c.pause().stop();
	}

	@Test
	public void cameraAheadIsAnnouncedThenNearAndPassedPrompts() {
		List<String> shown = drive(home());
		// At some tick the dial shows the camera's limit of 60 and 970 m to go.
		assertTrue(shown.toString(), shown.contains("60 970米"));
		assertTrue(new File(VOICE + "voice.mp3").exists());
		// Announcement, near prompt and passed prompt, each once and in that order.
		assertEquals(Arrays.asList(VOICE + "voice.mp3", VOICE + "bmjuli.mp3", VOICE + "pass.mp3"), AppHost.played);
		assertTrue("the prompts' 3 s wait held up the main thread " + longestTick + " ms", longestTick < 3000);
	}

	@Test
	public void aNewPromptReleasesTheOneStillPlayingAndAMissingClipIsSkipped() {
		// Each clip lasts a minute, so the earlier prompt is still playing when the next one
		// starts.
		AppHost.mediaMillis = 60000;
		Activity home = home();
		// Without pass.mp3 the passed prompt gets no player, because media creation yields null
		// for a missing file.
		new File(VOICE + "pass.mp3").delete();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		for (int i = 0; i < 28; i++) {
			AppHost.fix(39.9000 + i * 0.00045, 116.4000, 72, 0);
			AppHost.pass(2500);
			MediaPlayer p = ReflectionHelpers.getField(home, "mPlayer");
			if (p != null && !players.contains(p))
				players.add(p);
		}
		assertEquals(Arrays.asList(VOICE + "voice.mp3", VOICE + "bmjuli.mp3"), AppHost.played);
		// Two distinct players, the first in state END: it was released when the second prompt
		// began.
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void theDialDrawsBeforeTheFirstFixAndRestoresOnlyWhatItSaved() {
		DashBoardView dial = new DashBoardView(Robolectric.buildActivity(Activity.class).setup().get());
		int[] depth = { 0, 0 }; // saves not yet restored, restores past them
		dial.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public int save() {
				depth[0]++;
				return super.save();
			}

			@Override
			public void restore() {
				// A restore with no save outstanding counts as excess.
				if (--depth[0] < 0)
					depth[1]++;
				super.restore();
			}
		});
		// Drawing before any position has arrived must not restore more than it saved.
		assertEquals(0, depth[1]);
	}

	@Test
	public void cameraKindSwitchedOffIsSilent() {
		setCenter(R.id.Switch1);
		// Switch defaults to 31, all five kinds; Switch1 clears bit 1, giving 30.
		assertEquals(30, sp.getInt("Switch", 31));
		List<String> shown = drive(home());
		assertEquals(new ArrayList<String>(), AppHost.played);
		// A limit of 0 on every tick means the camera was never reported.
		for (String s : shown)
			assertTrue(s, s.startsWith("0 "));
	}

	@Test
	public void searchSwitchMaskAndAlertSequence() {
		AppHost.start(AppStartActivity.class); // copies GPSData.bin, hands Switch 31 to the search
		char[] time = new char[6];
		search(0, 0, 0, time); // forget a camera tracked before
		// switch bits: kind 0 (row 0) off leaves kind 1 (row 2, limit 80)
		SearchCamerUtils.CameraSetSearchRange((char) 30, (char) 2);
		// At 39.9050 only the masked kind-0 camera is ahead, so nothing is found; at 39.9350 the
		// kind-1 camera of row 2 is found.
		assertEquals(0, search(39.9050, 116.4, 0, time).bfind);
		SearchStatus st = search(39.9350, 116.4, 0, time);
		assertEquals("1 2 80", st.bfind + " " + st.windex + " " + st.bspeedlim);
		SearchCamerUtils.CameraSetSearchRange((char) 29, (char) 2);
		// 29 is 31 without bit 2. Masking the tracked camera's kind reports it as passed, bfirst
		// 3.
		assertEquals(3, search(39.9350, 116.4, 0, time).bfirst);
		SearchCamerUtils.CameraSetSearchRange((char) 31, (char) 2);
		// heading against the camera's direction: none
		assertEquals(0, search(39.9050, 116.4, 180, time).bfind);
		// bfirst along the drive: found, near (within 100 m), passed
		StringBuilder seq = new StringBuilder();
		// time carries the search state between calls, so each bfirst code appears once, on the
		// call where the state changes, with 0 in between.
		for (double lat : new double[] { 39.9000, 39.9020, 39.9050, 39.9092, 39.9095, 39.9105, 39.9110 })
			seq.append(search(lat, 116.4, 0, time).bfirst);
		assertEquals("0102030", seq.toString());
		// the announcement joined for bfirst 1: "ahead 970 m ... limit 60"; none once passed
		ManagerTools tools = new ManagerTools();
		assertEquals("82,204,139,112,137,111,116,292,1,16,26", tools.playVM(1, 1, 60, (short) 0, (short) 970, 0));
		assertNull(tools.playVM(0, 3, 0, (short) 0, (short) 0, 0));
		// a camera with no limit: no limit words, and nothing kept from the call before
		assertEquals("82,204,139,112,137,111,116,292", tools.playVM(1, 1, 0, (short) 0, (short) 970, 0));
	}

	/**
	 * Degrees go to the native search as ten-thousandths, truncated to int, with 72 km/h as the
	 * speed.
	 */
	private static SearchStatus search(double lat, double lng, int heading, char[] time) {
		return SearchCamerUtils.CameraSearch((char) 1, (short) 72, (short) heading, (int) (lat * 10000),
				(int) (lng * 10000), time);
	}

	@Test
	public void dashboardShowsSpeedHeadingAndWarnsOverSpeed() {
		// speed fine-tune +3, over-speed at 60 (0 -> 30 -> 40 -> 50 -> 60)
		setCenter(R.id.speed_fine_jia, R.id.speed_fine_jia, R.id.speed_fine_jia, R.id.speed_set_jia,
				R.id.speed_set_jia, R.id.speed_set_jia, R.id.speed_set_jia);
		Activity home = home();
		View dial = home.findViewById(R.id.dashView_set);
		AppHost.fix(39.8000, 116.3000, 72, 90);
		// A position is saved to preferences at once: heading, coordinates and the upload flag.
		assertEquals("90", sp.getString("NANGLE", null));
		assertEquals("39.8,116.3", sp.getString("LAT_LNG", null));
		assertTrue(sp.getBoolean("isUpload", false));
		AppHost.pass(2500);
		// 72 km/h plus the +3 fine-tune shows as the digits 0, 7 and 5; the limit is 0 with no
		// camera near; heading 90 shows as east.
		assertEquals("0 7 5 0 正东", digits(dial));
		AppHost.pass(3000); // the warning comes 3 s after the tick that saw the speed
		assertEquals(Arrays.asList(VOICE + "chaosu.mp3"), AppHost.played);
		AppHost.fix(39.8100, 116.3000, 36, 0);
		AppHost.pass(5000); // past the warning's 2 s
		// 36 + 3 = 39 is under 60, so no second warning follows.
		assertEquals("0 3 9 0 正北", digits(dial));
		assertEquals(1, AppHost.played.size());
	}

	private static String digits(View dial) {
		String s = "";
		for (String f : new String[] { "speedHundreds", "speedTens", "speedUnits", "SpeedLimt", "text" })
			s += (s.isEmpty() ? "" : " ") + ReflectionHelpers.getField(dial, f);
		return s;
	}

	@Test
	public void hudFromHomeShowsSpeedAndCameraMirrored() {
		home().findViewById(R.id.idoghome_hud_btn).performClick();
		Activity hud = AppHost.next();
		assertTrue(hud instanceof HudActivity);
		assertEquals(-1f, ((ViewGroup) hud.findViewById(android.R.id.content)).getChildAt(0).getScaleX(), 0);
		AppHost.fix(39.9050, 116.4000, 72, 0);
		AppHost.pass(2500);
		// About 556 m south of the camera the HUD shows the speed, 560 m and the limit of 60; at
		// 39.8000 no camera is near, and both fields are empty.
		assertEquals("72 560米 60", texts(hud));
		AppHost.fix(39.8000, 116.4000, 36, 0);
		AppHost.pass(2500);
		assertEquals("36  ", texts(hud));
	}

	private static String texts(Activity hud) {
		return ((TextView) hud.findViewById(R.id.textView1)).getText() + " "
				+ ((TextView) hud.findViewById(R.id.textView2)).getText() + " "
				+ ((TextView) hud.findViewById(R.id.textView3)).getText();
	}
}
