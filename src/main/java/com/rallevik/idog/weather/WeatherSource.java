/*
 * Fetches the weather XML for a city on a new thread as soon as it is constructed. It delivers the
 * raw text to the listener on the main thread. A null result or an exception produces no callback
 * at all.
 */
package com.rallevik.idog.weather;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;

//获取天气数据(xml)
public class WeatherSource {
	public static String weatherHead = "http://api.map.baidu.com/telematics/v3/weather?output=xml&location=";

	private OnFinishListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The request starts right away, so setOnFinishListener must be called next. If the object is
	 * built on the main thread, the posted callback cannot run until the current main-thread task
	 * ends, so a listener set right after the constructor is in place in time.
	 */
	public WeatherSource(final String city) {
		new Thread() {
			@Override
			public void run() {
				try {
					final String result = WNetworkUtils.HttpGet(weatherHead
							+ URLEncoder.encode(city, "UTF-8"));
					if (result == null)
						return;
					// 回到主线程
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.OnFinish(result);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public interface OnFinishListener {
		void OnFinish(String result);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}
}
