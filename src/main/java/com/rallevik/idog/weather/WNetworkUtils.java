/*
 * Offers two static helpers: one checks for an active, available network through the connectivity
 * service, and one makes a blocking HTTP GET that returns the response body as text.
 */
package com.rallevik.idog.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//网络工具类
public class WNetworkUtils {

	/**
	 * 判断当前是否有网络连接
	 * 
	 * @param context
	 * @return true 代表有网， false 代表无网
	 */
	public static Boolean DetectNetwork(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no connectivity service, no active network, or the active
		// network reports itself unavailable.
		if (conn == null) {
			return false;
		} else {
			// 获取网络状态
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	public static String HttpGet(String url) throws ClientProtocolException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response = httpClient.execute(get);
		// A body comes back only for status 200; any other status returns null, while network and
		// protocol errors go to the caller.
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			byte[] data = new byte[1024];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			while (true) {
				int length = in.read(data);
				if (length == -1)
					break;
				bout.write(data, 0, length);
			}
			// The chunks of up to 1024 bytes are decoded as UTF-8 only after the stream ends, so a
			// multibyte character split across two chunks still decodes whole.
			return new String(bout.toByteArray(), "UTF-8");
		}
		return null;
	}
}
