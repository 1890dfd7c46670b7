/*
 * Lets a user register an account. On the UI thread it checks the form fields one after another.
 * It then sends them to the registration interface on a background thread, and that thread reports
 * each stage to the UI Handler as a message code. The Handler swaps the loading dialog for an info
 * dialog. Only on success does it make this activity the dialog's OK listener, so the tv_ok case
 * in onClick runs the next step. The "from" intent extra chooses between finishing this screen and
 * asking the parent activity to switch tabs through a pending result.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rallevik.idog.bean.LoginUserBean;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.utils.NetWorkUtil;
import com.rallevik.idog.widget.InfoDialog;
import com.rallevik.idog.widget.LoadingDialog;

/**注册页面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText  etUsername,etPwd,etPwdAgain,etEmail,etPhone,etTemail;
	private CheckBox registChB;
	private ImageButton registP;
	
	private InfoDialog infoDialog;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setbodyView(R.layout.activity_regist);
		MyApp.getmInstance().addActivity(this);
		initView();
		// The agreement box starts unchecked. Tapping the readme button is what checks it (see the
		// regist_readme case).
		registChB.setChecked(false);
	}

	private void initView() {
		setTitleStr("注册");
		setBack(this);
		loadingDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		etUsername = (EditText)findViewById(R.id.et_regist_username);
		etPwd = (EditText)findViewById(R.id.et_regist_pwd);
		etPwdAgain = (EditText)findViewById(R.id.et_regist_pwdagain);
		etEmail = (EditText)findViewById(R.id.et_regist_email);
		etPhone = (EditText)findViewById(R.id.et_regist_tel);
		etTemail = (EditText)findViewById(R.id.et_regist_tuijian);
		registChB = (CheckBox)findViewById(R.id.regist_check);
		registP = (ImageButton)findViewById(R.id.regist_readme);
		registP.setOnClickListener(this);
		findViewById(R.id.btn_regiest).setOnClickListener(this);
	}
	
	/**
	 * The checks run in a fixed order, and the first one that fails shows a toast and stops. The
	 * fields are only tested for being empty, and the two passwords must match exactly, so "abc "
	 * and "abc" count as different. The referral email is optional and may be sent empty.
	 */
	private void regiest(){
		// 检测数据的合法性
		String username = etUsername.getText().toString();
		if (TextUtils.isEmpty(username)) {
			MyApp.getmInstance().ShowToast("请输入用户名");
			return;
		}
		String pwd = etPwd.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			MyApp.getmInstance().ShowToast("请输入密码");
			return;
		}
		String pwdagain = etPwdAgain.getText().toString();
		if (TextUtils.isEmpty(pwdagain)) {
			MyApp.getmInstance().ShowToast("请确认密码");
			return;
		}
		if (!pwdagain.equals(pwd)) {
			MyApp.getmInstance().ShowToast("两次密码输入不一致");
			return;
		}
		String email = etEmail.getText().toString();
		if (TextUtils.isEmpty(email)) {
			MyApp.getmInstance().ShowToast("请输入邮箱");
			return;
		}
		String phone = etPhone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			MyApp.getmInstance().ShowToast("请输入手机号码");
			return;
		}
		if (!registChB.isChecked()) {
			MyApp.getmInstance().ShowToast("请阅读用户协议");
			return;
		}
		String temail = etTemail.getText().toString();
		
		// Each valid submit starts its own thread. The constructor takes phone before email, which
		// matches the argument order of InterFace.regiest.
		new regiestThread(username,pwd,phone,email,temail).start();
	}
	
	

	/**
	 * Message codes: THREAD_BEGIN shows the loading dialog, THREAD_OK means success, THREAD_NODATA
	 * means the server refused (msg.obj holds its text), and THREAD_FAILE means no result came back.
	 */
	@SuppressLint("HandlerLeak")
	private Handler UIHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler was built with no Looper argument while the activity was being
			// constructed, so it handles messages on the main thread. That is why the dialogs can
			// be touched here.
			switch (msg.what) {
			case Config.THREAD_FAILE:
				// when connect the server error
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				infoDialog.showText("注册失败，连接服务器异常");
				infoDialog.setOkClickListenr(null);
				break;
			case Config.THREAD_NODATA:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The text shown is the server's own msg string, taken straight from the
				// ResultBean.
				infoDialog.showText((String) msg.obj);
				infoDialog.setOkClickListenr(null);
				break;
			case Config.THREAD_BEGIN:
				if(!loadingDialog.isShowing()){
					loadingDialog.show();
				}
				break;
			case Config.THREAD_OK:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				infoDialog.showText("注册成功");
				// The two failure branches pass null. Here the activity itself becomes the
				// listener, so pressing OK reaches the tv_ok case, which dismisses the dialog and
				// calls regiestSucessGoto.
				infoDialog.setOkClickListenr(RegistActivity.this);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_readme:
			// Opening the protocol page also ticks the agreement box, so viewing the agreement
			// counts as accepting it.
			registChB.setChecked(true);
			Intent intentRead = new Intent(this,RProtocolActivity.class);
			startActivity(intentRead);
			break;
		case R.id.btn_regiest:
			// The network check comes before any field check. With no connection the user gets
			// this dialog even if the form is empty, and its only button opens NetWorkActivity.
			if(NetWorkUtil.isNetworkConnected(this)){
				regiest();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("提示");
		        builder.setMessage("您的网络未开启，请设置网络连接！");
		        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton){
		            	 Intent intent = new Intent().setClass(RegistActivity.this, NetWorkActivity.class);
							startActivity(intent);}});
		        builder.create().show();
			}
			break;
		case R.id.tv_ok:
			if(infoDialog.isShowing()){
				infoDialog.dismiss();
			}
			regiestSucessGoto();
			break;
		case R.id.btn_back:
			gotoback();
			break;
		default:
			break;
		}
	}
	
	
	private void gotoback() {
		// A missing "from" extra defaults to 0, which simply finishes. Any other value asks the
		// parent to show tab 4 with page 0.
		if(getIntent().getIntExtra("from",0)==0){
			finish();
		}else{
			gotoTab(0,4);
		}
	}

	private void regiestSucessGoto(){
		// When "from" is 0, RESULT_OK tells the calling activity that registration succeeded
		// before this one closes. Otherwise the parent is sent to tab 4 with page 2.
		if(getIntent().getIntExtra("from",0)==0){
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			gotoTab(2, 4);
		}
		
	}
	
	
	/**
	 * This only does something when the activity has a parent. The parent's pending result uses
	 * request code 0, and send passes tabNum as the result code plus an "activity" extra. For
	 * example, gotoTab(2, 4) reaches the parent's onActivityResult with requestCode 0, resultCode
	 * 4 and activity=2. Any exception from send is caught and ignored.
	 */
	private void gotoTab(int gotoActivity,int tabNum){
		// 通过父页面切换到指定的tab和页面
		if (getParent() != null) {
			PendingIntent intent = getParent().createPendingResult(
					0, new Intent(this, LoginActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				Intent temp = new Intent();
				temp.putExtra("activity", gotoActivity);
				intent.send(getParent(), tabNum, temp);

			} catch (Exception e) {
			}
		}
	
	}
	
	
	
	/**
	 * Keeps the form values as they were when submit was pressed, so later edits to the fields do
	 * not change this request.
	 */
	private class regiestThread extends Thread {
		
		String mUserName,mPwd,mTelPhone,mEmail,tEmail;

		public regiestThread(String pUsername,String pPwd,String pTelPhone,String pEmail,String pTemail) {
			this.mUserName = pUsername;
			this.mPwd = pPwd;
			this.mTelPhone = pTelPhone;
			this.mEmail = pEmail;
			this.tEmail = pTemail;
		}
	

		public void run() {

			// THREAD_BEGIN goes out before the blocking call, so the loading dialog can appear
			// while the request runs.
			UIHandle.sendEmptyMessage(Config.THREAD_BEGIN);
			// A null result means no response came back and leads to THREAD_FAILE. A code of 1
			// counts as success, and any other code leads to THREAD_NODATA.
			ResultBean result = InterFace.regiest(mUserName,mPwd,mTelPhone,mEmail,tEmail);
			if (result != null) {
				// 判断此请求在逻辑上是否成功

				if (result.code != 1) {
					// 逻辑失败
					Message msg = new Message();
					msg.what = Config.THREAD_NODATA;
					msg.obj = result.msg;
					UIHandle.sendMessage(msg);
					// Returning here keeps THREAD_OK from also being sent after a refusal.
					return;
				}else{
					 // On success data is parsed as the user and stored before THREAD_OK is sent,
					 // so the user is already set when the success dialog appears.
					 MyApp.getmInstance().setLoginUserBean(ParasJson.getObjectByJson(result.data, LoginUserBean.class));
				}

				// 逻辑成功
				// 获取登录用户信息

				UIHandle.sendEmptyMessage(Config.THREAD_OK);
			} else {
				UIHandle.sendEmptyMessage(Config.THREAD_FAILE);
			}
		};
	};

}
