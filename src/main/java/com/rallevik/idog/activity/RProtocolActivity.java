/*
 * Shows the registration agreement: onCreate sets up the title, a close button and a scrolling
 * text view, and RProtocol then fills that view from a raw text resource.
 */
package com.rallevik.idog.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.config.MyApp;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 注册协议界面
 * 
 */
public class RProtocolActivity extends BaseActivity {
	private Button reg_ok;
	private TextView readme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_protocol);
		MyApp.getmInstance().addActivity(this);	
		reg_ok = (Button) this.findViewById(R.id.RegistP_ok);
		reg_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RProtocolActivity.this.finish();
			}
		});
		readme = (TextView) this.findViewById(R.id.edit_reprotocol);
		readme.setMovementMethod(ScrollingMovementMethod.getInstance());
		setBack(null);
		setTitleStr("注册协议");
		RProtocol();
	}

	/**
	 * 用户协议
	 * */
	public void RProtocol(){
		try {
			InputStream is = super.getResources().openRawResource(
					R.raw.registration_protocol);
			StringBuffer sb = new StringBuffer();
			Scanner sc = new Scanner(is);
			while (sc.hasNext()) {
				// Scanner.next splits on any whitespace, so each word goes on its own line with
				// eight leading spaces; "a b" becomes two indented lines.
				sb.append("        " + sc.next() + "\n");
			}
			sc.close();
			is.close();
			readme.setTextSize(18);
			readme.setText(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
