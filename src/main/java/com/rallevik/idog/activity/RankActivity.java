/*
 * Shows a fixed table of member ranks and their point ranges, with a button that closes the
 * screen.
 */
package com.rallevik.idog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallevik.idog.config.MyApp;

/**
 * 会员等级说明
 */
public class RankActivity extends Activity {

	private TextView rankText;
	private ImageButton closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_dialog);
		MyApp.getmInstance().addActivity(this);
		rankText = (TextView) findViewById(R.id.textView1);
		closeBtn = (ImageButton) findViewById(R.id.rank_imgbtn);
		// 等级与首页积分条、个人中心升级积分一致
		rankText.setText("会员等级\n"
				+ "普通会员：0-199积分\n"
				+ "青铜会员：200-4999积分\n"
				+ "白银会员：5000-9999积分\n"
				+ "黄金会员：10000-19999积分\n"
				+ "钻石会员：20000积分以上");
		// Closing only finishes this activity, which returns to whichever screen opened it.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
