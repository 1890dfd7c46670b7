/*
 * Reports Home presses by listening for the system broadcast sent when system dialogs close. The
 * "reason" extra tells a Home press from a request for recent apps. setHomeKeyListener must come
 * before startListen, because onReceive calls the listener without a null check. Each startListen
 * needs a matching stopListen on the same context.
 */
package com.rallevik.idog.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

//监听Home键
public class HomeKeyObserver {
	private Context context;
	private OnHomeKeyListener listener;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// The same broadcast is also sent for other reasons. Any reason other than these two
			// is ignored.
			if ("homekey".equals(reason)) {
				listener.onHomeKeyPressed();
			} else if ("recentapps".equals(reason)) {
				listener.onHomeKeyLongPressed();
			}
		}
	};

	public HomeKeyObserver(Context context) {
		this.context = context;
	}

	public interface OnHomeKeyListener {
		void onHomeKeyPressed();

		void onHomeKeyLongPressed();
	}

	public void setHomeKeyListener(OnHomeKeyListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopListen() {
		context.unregisterReceiver(receiver);
	}
}
