/*
 * Shows a layout containing the app's QR code. The back key closes it.
 */
package com.rallevik.idog.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rallevik.idog.config.MyApp;

/**
 * 显示应用的二维码，返回键关闭
 */
public class TwoDimensionCodeShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimension_code);
		MyApp.getmInstance().addActivity(this);
	}

}
