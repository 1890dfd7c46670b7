/*
 * Collects a user name and email. On Next it starts IdogHomeActivity with both values as the
 * extras uname and uemail, then closes itself, while the back button closes it without sending
 * anything.
 */
package com.rallevik.idog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallevik.idog.config.MyApp;

/**
 * 找回密码activity
 */

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText etUsername,etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_findpwd);
		//添加到任务站
		MyApp.getmInstance().addActivity(this);
		initView();
		
	}

	/**
	 * 初始化
	 */
	private void initView() {
		setTitleStr("找回密码");
		setBack(this);
		etUsername = (EditText) findViewById(R.id.et_username);
		etEmail = (EditText) findViewById(R.id.et_email);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			Toast.makeText(this, "下一步", Toast.LENGTH_SHORT).show();
			findPassWord();
			finish();
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}

	public void findPassWord(){
		// Both values are trimmed, e.g. " bob " becomes "bob"; empty fields are passed on as empty
		// strings without any check.
		String uname = etUsername.getText().toString().trim();
		String uemail = etEmail.getText().toString().trim();
		Intent findpwd = new Intent(FindPwdActivity.this, IdogHomeActivity.class);
		findpwd.putExtra("uname", uname);
		findpwd.putExtra("uemail", uemail);
		startActivity(findpwd);	
	}
	
}
