/*
 * Shows whether WiFi is on and whether mobile data is connected, and lets the user change them.
 * The WiFi checkbox toggles WiFi directly, or falls back to the system WiFi settings. The mobile
 * checkbox only opens the system data settings. refresh resets both checkboxes and icons from the
 * real system state, and onResume calls it again when the user comes back from a settings screen.
 */
package com.rallevik.idog.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.rallevik.idog.config.MyApp;

/**
 * 网络设置：显示并切换WiFi，移动数据跳到系统设置
 */
public class NetWorkActivity extends Activity implements View.OnClickListener {

	private CheckBox switchWifi, switchGprs;
	private ImageView imgWifi, imgGprs;
	private WifiManager wifiManager;
	private ConnectivityManager connManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		MyApp.getmInstance().addActivity(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);
		connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		switchWifi = (CheckBox) findViewById(R.id.switch_wifi);
		switchGprs = (CheckBox) findViewById(R.id.switch_liuliang);
		imgWifi = (ImageView) findViewById(R.id.img_wifi);
		imgGprs = (ImageView) findViewById(R.id.img_gprs);
		switchWifi.setOnClickListener(this);
		switchGprs.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_wifi:
			// 系统不允许应用切换WiFi时打开WiFi设置
			if (!wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled())) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
			refresh();
			break;
		case R.id.switch_liuliang:
			// Mobile data is not switched here. The checkbox state this click produced is
			// overwritten by refresh, and onResume picks up any change made in settings.
			startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
			refresh();
			break;
		default:
			break;
		}
	}

	// 按实际状态刷新开关和图标
	private void refresh() {
		boolean wifiOn = wifiManager.isWifiEnabled();
		// "On" means the mobile network is connected, not just enabled. A null NetworkInfo, on a
		// device without that network type, counts as off.
		NetworkInfo mobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean gprsOn = mobile != null && mobile.isConnected();
		switchWifi.setChecked(wifiOn);
		switchGprs.setChecked(gprsOn);
		imgWifi.setImageResource(wifiOn ? R.drawable.wuxianlanse
				: R.drawable.wuxian1);
		imgGprs.setImageResource(gprsOn ? R.drawable.wuxianerlans
				: R.drawable.wuxianer);
	}

}
