/*
 * Reports screen-off events, which is how this code detects the power key. Every ACTION_SCREEN_OFF
 * broadcast reaches the listener, whatever turned the screen off. setPowerKeyListener must come
 * before startListen, because onReceive does not check for null. Each startListen must be paired
 * with stopListen on the same context.
 */
package com.rallevik.idog.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

//监听电源键(锁屏)
public class PowerKeyObserver {
	private Context context;
	private OnPowerKeyListener listener;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			listener.onPowerKeyPressed();
		}
	};

	public PowerKeyObserver(Context context) {
		this.context = context;
	}

	public interface OnPowerKeyListener {
		void onPowerKeyPressed();
	}

	public void setPowerKeyListener(OnPowerKeyListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	public void stopListen() {
		context.unregisterReceiver(receiver);
	}
}
