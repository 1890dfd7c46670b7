/*
 * Answers connectivity questions: any network, through WNetworkUtils, or WiFi specifically.
 */
package com.rallevik.idog.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallevik.idog.weather.WNetworkUtils;

//网络状态
public class NetWorkUtil {

	public static boolean isNetworkConnected(Context context) {
		return WNetworkUtils.DetectNetwork(context);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// True only when the active network is WiFi and connected. No active network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.isConnected();
	}
}
