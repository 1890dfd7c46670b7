/*
 * Opens the app's private preferences file "config", shared by every screen that creates a
 * SharedConfig.
 */
package com.rallevik.idog.welcome;

import android.content.Context;
import android.content.SharedPreferences;

//应用配置文件
public class SharedConfig {
	private Context context;

	public SharedConfig(Context context) {
		this.context = context;
	}

	public SharedPreferences GetConfig() {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
