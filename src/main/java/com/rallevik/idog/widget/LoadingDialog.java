/*
 * A dialog without a title that shows a loading message. showStr can be called again to change the
 * text.
 */
package com.rallevik.idog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.rallevik.idog.activity.R;

//加载中对话框
public class LoadingDialog extends Dialog {
	private TextView tvLoad;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_loading);
		tvLoad = (TextView) findViewById(R.id.tv_load);
	}

	/**
	 * The caller must dismiss the dialog.
	 */
	public void showStr(String str) {
		tvLoad.setText(str);
		show();
	}
}
