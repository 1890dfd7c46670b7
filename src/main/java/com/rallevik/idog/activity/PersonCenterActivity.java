/*
 * Shows the logged-in user's profile from the app-wide UserInfoBean and derives two figures:
 * invitation points at 10 per recommendation, and the points still needed for the next member
 * tier. With no user info, it asks whether to log in, then either starts LoginActivity or closes
 * itself. The logout button runs a request on a background thread that reports through a Handler
 * using the Config thread codes. On success the token and user id are blanked, "isLogin" and
 * "ISCHECK" are cleared, and MyApp.loginOut is called before the screen finishes.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.bean.UserInfoBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.InfoDialog;
import com.rallevik.idog.widget.LoadingDialog;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton changePw;
	private ImageButton exitLogin;
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	private TextView per_userName,per_userPhone,per_userEmail,recommend_num,recommend_rank_points,points_;
	private UserInfoBean userinfo;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_personcenter);
		MyApp.getmInstance().addActivity(this);
		sp = new SharedConfig(this).GetConfig();
		// userinfo is read only once, here in onCreate.
		userinfo=MyApp.getmInstance().getUserInfoBean();
		// initView must run before setUserInfo, because setUserInfo writes to the views that
		// initView looks up.
		initView();
		if (userinfo!=null) {
			setUserInfo();
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否现在登录？");
			builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This screen stays open underneath the login screen; only the Cancel button
					// finishes it.
					Intent intent = new Intent(PersonCenterActivity.this, LoginActivity.class);
					startActivity(intent);
					
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		
		}
		
	}
	
	public void initView() {
		setBack(null);
		setTitleStr("个人中心");

		infoDialog =new InfoDialog(this);
		loadingDialog = new LoadingDialog(this);
		per_userName=(TextView) findViewById(R.id.person_uName);
		per_userPhone=(TextView) findViewById(R.id.person_phone);
		per_userEmail=(TextView) findViewById(R.id.person_email);
		recommend_num=(TextView) findViewById(R.id.person_tuiJian);
		recommend_rank_points=(TextView) findViewById(R.id.person_yaoQing);
		points_=(TextView) findViewById(R.id.person_shenJi);
		changePw=(ImageButton) findViewById(R.id.person_ChangePaw);
		exitLogin=(ImageButton) findViewById(R.id.person_ExitLogin);

		changePw.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
	}
	@SuppressLint("SimpleDateFormat")
	public void setUserInfo(){
		if(userinfo!=null){
			per_userName.setText(userinfo.getUser_name());
			per_userPhone.setText(userinfo.getMobile_phone());
			per_userEmail.setText(userinfo.getEmail());
			recommend_num.setText(userinfo.getRecommend_num());
			/**会员邀请积分：每推荐一人 10 积分*/
			String numP=userinfo.getRecommend_num();
			// getRecommend_num must hold decimal digits, because Integer.valueOf throws on null or
			// non-numeric text. For example, "3" gives 3*10 = 30 points.
			int recommendCount=Integer.valueOf(numP);
			int recommendPoints=recommendCount*10;
			recommend_rank_points.setText(String.valueOf(recommendPoints));
			/**升级积分
			 * 会员等级：
			 * 1.铜牌会员 = 200 积分
			 * 2.银牌会员 = 5000 积分
			 * 3.金牌会员 = 10000 积分
			 * 4.黄金贵宾 = 20000 积分
			 * */
			points_.setText(Points());
		}
	}
	
	/**
	 * Finds the band the rank points fall in and returns the distance to that band's upper
	 * threshold (200, 5000, 10000 or 20000) as a string. For example, 4800 falls in 200..4999, so
	 * 5000-4800 = 200 is shown.
	 */
	public String Points(){
		String Strrank_Points=userinfo.getRank_points();
		int pointsToUpgrade=0;
		// Null or empty rank points, or a negative value, match no band and leave the result at 0.
		if(Strrank_Points!=null&&!Strrank_Points.equals("")){
			int rank_points=Integer.valueOf(Strrank_Points);
			if(rank_points>=0&&rank_points<200){
//				普通会员到铜牌会员
			pointsToUpgrade=200-rank_points;
			Log.e("升级积分——注册", String.valueOf(200-rank_points));
			}
			if(rank_points>=200&&rank_points<5000){
				//铜牌会员到银牌会员
				pointsToUpgrade=5000-rank_points;
				Log.e("升级积分——铜", String.valueOf(5000-rank_points));
			}
			if(rank_points>=5000&&rank_points<10000){
				//银牌会员到金牌会员
				pointsToUpgrade=10000-rank_points;
				Log.e("升级积分——银", String.valueOf(10000-rank_points));
			}
			if(rank_points>=10000&&rank_points<20000){
				//金牌会员到黄金贵宾
				pointsToUpgrade=20000-rank_points;
				Log.e("升级积分——金", String.valueOf(20000-rank_points));
			}
			// At 20000 or more there is no higher tier, so nothing remains to earn.
			if(rank_points>=20000){
				//黄金贵宾
				pointsToUpgrade=0;
			}
		}
		return String.valueOf(pointsToUpgrade);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_ChangePaw:
			Intent intent = new Intent(this, ChangePWActivity.class);
			startActivity(intent);
			break;
		case R.id.person_ExitLogin:
			// Local logout state changes only after the server confirms; a failure leaves it as it
			// is.
			new loginOutThread().start();
			break;

		}

	}
	@SuppressLint("HandlerLeak") private Handler UIHandle = new Handler(){
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case Config.THREAD_NODATA:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// The server message in msg.obj is not shown; a fixed text is used instead.
					infoDialog.showText("注销失败");

					break;
					
				case Config.THREAD_FAILE:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					infoDialog.showText("注销失败，无法访问服务器");
					break;
					
				case Config.THREAD_BEGIN:
					loadingDialog.showStr(getResources().getString(R.string.loginout));
					break;
				case Config.THREAD_OK:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					 //注销登录状态
					 MyApp.getmInstance().setUserToken(" ");
					 MyApp.getmInstance().setUserid(" ");
		             sp.edit().putBoolean("isLogin", false).commit();
		             // Clearing ISCHECK stops LoginActivity from logging in automatically on its
		             // next start, but any saved user name and password stay stored and still fill
		             // the fields.
		             sp.edit().putBoolean("ISCHECK", false).commit();
					 MyApp.getmInstance().loginOut();
					 finish();
				
					
					break;

				}
	        }
		};
	/**
	 * Posts THREAD_BEGIN before the blocking call so the loading dialog appears while the request
	 * runs.
	 */
	private class loginOutThread extends Thread {
		@Override
		public void run() {
			UIHandle.sendEmptyMessage(Config.THREAD_BEGIN);
			ResultBean result = InterFace.loginOut();

			if (result != null) {
				
				if (result.code == 1) {
						UIHandle.sendEmptyMessage(Config.THREAD_OK);
					
				} else {
					Message msg =new Message();
					msg.what=Config.THREAD_NODATA;
					msg.obj=result.msg;
					UIHandle.sendMessage(msg);
				}
			} else {
				UIHandle.sendEmptyMessage(Config.THREAD_FAILE);
			}
		}
	}
}
