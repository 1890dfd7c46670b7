/*
 * Lets the user change their password: the submit button checks three input fields, then a worker
 * thread sends the change request and reports progress to the UI through a handler. Message codes
 * from Config carry the state: begin shows a loading dialog, failure and rejection dismiss it with
 * a toast, and success shows an info dialog. That dialog's OK listener is this activity, so its
 * click reaches onClick and closes the screen.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.widget.InfoDialog;
import com.rallevik.idog.widget.LoadingDialog;

/**
 * 修改密码的页面
 */
public class ChangePWActivity extends BaseActivity implements View.OnClickListener {
	private EditText etOldPwd;
	private EditText etNewPwd;

	private LoadingDialog loading;
	private InfoDialog infoDialog;
	private EditText etNewPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_changepwd);
		MyApp.getmInstance().addActivity(this);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setBack(null);
		setTitleStr("修改密码");
		loading = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);

		etOldPwd = (EditText) this.findViewById(R.id.edit_oldpwd);
		etNewPwd = (EditText) this.findViewById(R.id.edit_newpwd);
		etNewPwdAgain=(EditText)this.findViewById(R.id.edit_newpwd_);
		this.findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	/**
	 * 提交修改密码请求
	 */
	private void commit() {
		// Each field is trimmed, so input of only spaces counts as empty, and each empty check
		// stops the submit with its own toast.
		String oldpwd = etOldPwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldpwd)) {
			MyApp.getmInstance().ShowToast("请填写原始密码！");
			return;
		}

		String newPwd = etNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			MyApp.getmInstance().ShowToast("请输入密码");
			return;
		}
		
		 String newPwdagain=etNewPwdAgain.getText().toString().trim();
		 if (TextUtils.isEmpty(newPwdagain)) {
				MyApp.getmInstance().ShowToast("请确认密码");
				return;
			}	
		 // Mismatched entries clear both new-password fields and send nothing; for example, new
		 // "abc" with confirm "abd" leaves only the old password filled in.
		 if (!newPwdagain.equals(newPwd)) {
				MyApp.getmInstance().ShowToast("请填写新密码！");
				etNewPwd.setText("");
				etNewPwdAgain.setText("");
				return;
			}
		
		

		// The request runs off the main thread, and every click that passes the checks starts a
		// new thread.
		new commitThread(oldpwd, newPwd).start();
		return;
	}

	/**
	 * 提交的线程
	 */
	private class commitThread extends Thread {
		String oldpwd;
		String newPwd;

		public commitThread(String oldpwd, String newPwd) {
			super();
			this.oldpwd = oldpwd;
			this.newPwd = newPwd;
		}

		@Override
		public void run() {
			// Message codes: THREAD_BEGIN shows the loading dialog, THREAD_OK is success, THREAD_NODATA is
			// a rejection whose obj holds the server text, and THREAD_FAILE means no result at all.
			myHandle.sendEmptyMessage(Config.THREAD_BEGIN);
			ResultBean result = InterFace.changePwd(oldpwd, newPwd);

			if (result != null) {
				// Only a code of exactly 1 counts as success; any other code goes to the rejection
				// branch.
				if (result.code == 1) {
					myHandle.sendEmptyMessage(Config.THREAD_OK);
				} else {
					Message msg = new Message();
					msg.what = Config.THREAD_NODATA;
					msg.obj = result.msg;
					myHandle.sendMessage(msg);
				}
			} else {

				myHandle.sendEmptyMessage(Config.THREAD_FAILE);

			}
		}
	}

	/**
	 * 更新UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandle = new Handler() {
		// The handler is built with the no-argument constructor during field setup, so it binds to
		// the main thread's looper and these dialog and toast updates run there, not on the worker
		// thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.THREAD_FAILE:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				MyApp.getmInstance().ShowToast("密码修改失败：链接服务器失败");
				break;
			case Config.THREAD_NODATA:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String err = (String) msg.obj;
				MyApp.getmInstance().ShowToast("密码修改失败:" + err);
				break;
			case Config.THREAD_BEGIN:
				loading.showStr("提交中...");
				break;
			case Config.THREAD_OK:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				infoDialog.showText("密码修改成功！");
				// Registers this activity as the dialog's OK listener.
				infoDialog.setOkClickListenr(ChangePWActivity.this);
				break;
			}
		}

	};

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit://提交修改
			commit();
			break;
		default:
			// Any view id other than btn_commit dismisses the info dialog if it is showing and
			// finishes the activity.
			if(infoDialog.isShowing()){
				infoDialog.dismiss();
			}
			ChangePWActivity.this.finish();
			break;
		}
	}
}
