/*
 * Collects a user name and password, runs the login request on a background thread, and handles
 * the outcome on the main thread through a Handler keyed by Config thread codes. onCreate restores
 * saved credentials from shared preferences and, when the remember flag "ISCHECK" is set, starts a
 * login at once. The worker posts THREAD_BEGIN, then one of THREAD_OK, THREAD_NODATA or
 * THREAD_FAILE. The handler closes the loading dialog, saves or clears the stored credentials,
 * sets "isLogin" and "isRefresh", and may open IdogHomeActivity when "startToLogin" is set.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.bean.LoginUserBean;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.InfoDialog;
import com.rallevik.idog.widget.LoadingDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName;
	private EditText etPwd;
	private ImageButton login; 
	private CheckBox remember_pw;
	private SharedPreferences sp;
	private String username,pwd;
	private InfoDialog infoDialog ;
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_login);
		MyApp.getmInstance().addActivity(this);
		initView();
		// sp is assigned before the setChecked calls below, because setChecked fires the listener
		// registered in initView and that listener writes to sp.
		sp = new SharedConfig(this).GetConfig();
		 if(sp.getBoolean("ISCHECK", false))
         {
                 //设置默认是记录密码状态
				 remember_pw.setChecked(true);
				 etUserName.setText(sp.getString("USER_NAME", ""));
				 etPwd.setText(sp.getString("PASSWORD", ""));
				 // Auto-login only sends a request when both restored fields are non-empty;
				 // otherwise login() just shows a toast.
				 login(); //自动登录方法
          }else{
        	     remember_pw.setChecked(false);
				 // The fields are filled even when remember is off. A successful login with
				 // remember off stores null under these keys, which removes them, so getString
				 // falls back to "" here.
				 etUserName.setText(sp.getString("USER_NAME", ""));
				 etPwd.setText(sp.getString("PASSWORD", ""));
             }
	}

	private void initView() {
		setTitleStr("登录");
		loadingDialog = new LoadingDialog(this);
		infoDialog =new InfoDialog(this);
		etUserName = (EditText) findViewById(R.id.et_login_username);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);
		login = (ImageButton) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		remember_pw = (CheckBox) findViewById(R.id.jizhu_pwd);
		remember_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//保存是否记住密码的选择
		        if(remember_pw.isChecked())
		        {
		            // The choice is saved immediately, whatever any login result turns out to be,
		            // so unchecking the box also stops auto-login on the next launch.
		            sp.edit().putBoolean("ISCHECK", true).commit();
		        }
		        else
		        {
		            sp.edit().putBoolean("ISCHECK", false).commit();
		        }
			}
		});
		
	}
	private void login(){
		// Kept in fields so the THREAD_OK branch of the handler can save exactly what was
		// submitted; each new attempt overwrites them.
		username = etUserName.getText().toString();
		pwd = etPwd.getText().toString();
		if (TextUtils.isEmpty(username)) {
			MyApp.getmInstance().ShowToast("请输入用户名");
		} else if (TextUtils.isEmpty(pwd)) {
			MyApp.getmInstance().ShowToast("请输入密码");
		} else {
			// The network call runs off the main thread, and its outcome comes back only as
			// Handler messages.
			new LoginThread(username, pwd).start();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler UIHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.THREAD_NODATA:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				infoDialog.showText((String) msg.obj);
				// When the flag "startToLogin" is set, even a rejected login continues to the home
				// screen, and the flag is cleared so later visits stay here.
				if(sp.getBoolean("startToLogin", false)){
					Intent intent = new Intent(LoginActivity.this,IdogHomeActivity.class);
					startActivity(intent);
					sp.edit().putBoolean("startToLogin", false).commit();
					finish();
				}
				break;
				
			case Config.THREAD_FAILE:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				infoDialog.showText("登陆失败，连接服务器异常");
				break;
				
			case Config.THREAD_BEGIN:
				if(!loadingDialog.isShowing())
					loadingDialog.showStr("登录中...");
				break;
			case Config.THREAD_OK:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}

				 // Storing null removes the keys, so the next launch shows empty fields.
				 if(remember_pw.isChecked()){//记住用户名、密码、
	                    SharedPreferences.Editor editor = sp.edit();
	                    editor.putString("USER_NAME", username);
	                    editor.putString("PASSWORD", pwd);
	                    editor.commit();
	                    }else{
	                    	SharedPreferences.Editor editor = sp.edit();
		                    editor.putString("USER_NAME", null);
		                    editor.putString("PASSWORD", null);
		                    editor.commit();
	                    }  
				 sp.edit().putBoolean("isLogin", true).commit();
				 sp.edit().putBoolean("isRefresh", true).commit();
				 MyApp.getmInstance().setisLoginOut(false);

				 // Unlike the failure branch, success always finishes this screen; the flag only
				 // decides whether the home screen is opened first.
				 if(sp.getBoolean("startToLogin", false)){
						Intent intent = new Intent(LoginActivity.this,IdogHomeActivity.class);
						startActivity(intent);
						sp.edit().putBoolean("startToLogin", false).commit();
					}
				 finish();
				break;

			}
		}
	};
	/**
	 * Holds its own copies of the credentials taken when the thread is created, so later edits to
	 * the text fields do not change a running request.
	 */
	private class LoginThread extends Thread {
		String username, pwd;

		public LoginThread(String pUsername, String pPwd) {
			username = pUsername;
			pwd = pPwd;
		}

		@Override
		public void run() {
			UIHandle.sendEmptyMessage(Config.THREAD_BEGIN);
			// A null result counts as a connection failure. Success needs code 1 and data that
			// parses into a LoginUserBean.
			ResultBean result = InterFace.login(username, pwd);

			if (result != null) {
				
				if (result.code == 1) {
					// If the code is 1 but the data does not parse, the attempt is still reported
					// as a failure.
					LoginUserBean loginBean = ParasJson.getObjectByJson(
							result.data, LoginUserBean.class);
					
					if (loginBean != null) {
						// The user bean is stored app-wide before THREAD_OK is posted, so it is
						// already set when the handler runs.
						MyApp.getmInstance().setLoginUserBean(loginBean);
						UIHandle.sendEmptyMessage(Config.THREAD_OK);
					} 
					else {
						Message msg =new Message();
						msg.what=Config.THREAD_NODATA;
						msg.obj="登陆失败";
						UIHandle.sendMessage(msg);
					}
				} else {
					Message msg =new Message();
					msg.what=Config.THREAD_NODATA;
					msg.obj=new String("登录失败");
					UIHandle.sendMessage(msg);
				}
			} else {
				UIHandle.sendEmptyMessage(Config.THREAD_FAILE);
			}
		}
	}
}
