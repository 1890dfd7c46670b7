/*
 * A dialog without a title that shows a message and an OK button. By default OK just dismisses the
 * dialog.
 */
package com.rallevik.idog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallevik.idog.activity.R;

//提示信息对话框
public class InfoDialog extends Dialog {
	private TextView tvInfo;
	private View.OnClickListener okListener;

	public InfoDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		// A listener set with setOkClickListenr replaces the default dismiss, so that listener
		// must close the dialog itself if needed.
		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 没有设置监听时只关闭对话框
				if (okListener != null)
					okListener.onClick(v);
				else
					dismiss();
			}
		});
	}

	/**
	 * Sets the text before showing, so a reused dialog shows the new message.
	 */
	public void showText(String text) {
		tvInfo.setText(text);
		show();
	}

	public void setOkClickListenr(View.OnClickListener listener) {
		okListener = listener;
	}
}
