/*
 * Shows a mirrored head-up display of the current speed, plus the distance and speed limit of the
 * next camera found. The GPS listener writes the shared speed, bearing and position fields. A loop
 * started in onResume reruns every 2.5 seconds: it passes those fields and a fresh time stamp to
 * SearchCamerUtils.CameraSearch and writes the result to the three text views. onPause removes
 * both the GPS listener and the pending loop, so neither runs while the screen is hidden.
 */
package com.rallevik.idog.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.utils.SearchCamerUtils;
import com.rallevik.idog.welcome.SharedConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * HUD抬头显示：车速、前方摄像头距离和限速，整个界面左右镜像以便在挡风玻璃上读
 */
public class HudActivity extends Activity {

	/**
	 * Created on the thread that builds the activity (the main thread), so updateThread always
	 * touches the views on the UI thread.
	 */
	private Handler handler = new Handler();
	private LocationManager locationManager;
	private LocationListenerImpl locationListener = new LocationListenerImpl();
	private SharedPreferences sp;
	private TextView speedText, disText, limitText;

	/**
	 * Speed in km/h with the SpeedFine offset already added. The listener writes it and the update
	 * loop reads it.
	 */
	short bspeed = 0;
	short nangle = 0;
	/**
	 * Latitude and longitude in degrees. The loop scales them by 10000 and truncates to int, so
	 * 31.23456 is passed as 312345.
	 */
	double lat = 0;
	double lng = 0;
	/**
	 * Six chars, each holding the numeric value of one two-digit time field. getTime rebuilds it
	 * before every search.
	 */
	char[] GpsTime;

	/**
	 * Each run reschedules itself 2500 ms later, matching the GPS interval requested in onResume.
	 * Removing the callback in onPause ends the chain.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			getTime();
			SearchStatus rvalue = SearchCamerUtils.CameraSearch((char) 1,
					bspeed, nangle, (int) (lat * 10000), (int) (lng * 10000),
					GpsTime);
			speedText.setText(String.valueOf(bspeed));
			if (rvalue.bfind == 1) {
				// wdis is multiplied by 10 to get metres, so a wdis of 35 shows "350米".
				disText.setText((rvalue.wdis * 10) + "米");
				limitText.setText(String.valueOf(rvalue.bspeedlim));
			} else {
				// Both fields are cleared when bfind is not 1, so a camera from an earlier search
				// does not stay on screen.
				disText.setText("");
				limitText.setText("");
			}
			handler.postDelayed(updateThread, 2500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_hud, null);
		// 镜像显示
		view.setScaleX(-1f);
		setContentView(view);
		MyApp.getmInstance().addActivity(this);
		sp = new SharedConfig(this).GetConfig();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		speedText = (TextView) findViewById(R.id.textView1);
		disText = (TextView) findViewById(R.id.textView2);
		limitText = (TextView) findViewById(R.id.textView3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Asks for GPS fixes with a minimum interval of 2500 ms and a minimum movement of 10 m.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				2 * 1000 + 500, 10, locationListener);
		handler.post(updateThread);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		locationManager.removeUpdates(locationListener);
		handler.removeCallbacks(updateThread);
	}

	/**
	 * Splits the yyMMddHHmmss text into six two-digit fields and parses each one, so "09" is
	 * stored as char value 9, not the character '9'.
	 */
	public void getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		String gpstime = formatter.format(new Date(System.currentTimeMillis()));
		GpsTime = new char[6];
		for (int t = 0; t < 6; t++) {
			GpsTime[t] = (char) Integer.parseInt(gpstime.substring(t * 2,
					t * 2 + 2));
		}
	}

	private class LocationListenerImpl implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// A speed of exactly zero stays 0 rather than showing the offset alone. Otherwise m/s
			// is converted to km/h and the offset is added, so 10 m/s with SpeedFine 2 gives 38.
			// The short cast truncates.
			if (location.getSpeed() != 0) {
				bspeed = (short) ((location.getSpeed() * 3.6) + sp.getInt(
						"SpeedFine", 0));
			} else {
				bspeed = 0;
			}
			// The bearing is truncated to whole degrees.
			nangle = (short) location.getBearing();
			lat = location.getLatitude();
			lng = location.getLongitude();
			speedText.setText(String.valueOf(bspeed));
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

}
