/*
 * Collects a ticket claim: the user picks an alarm type, a speed and a road layout from popup
 * lists, attaches a ticket photo from the gallery and submits the claim to the server. Picks,
 * photo paths and progress flags live in SharedPreferences, so onResume rebuilds the screen from
 * them each time the activity returns or is recreated. Submitting starts uploadImgThread, whose
 * result message reaches myHandler on the main thread. The handler then starts
 * uploadVoilationThread, and that thread's message ends the flow with a toast or with a success
 * dialog that resets the stored claim.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.adapter.PopAdapter;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.bean.UserInfoBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.utils.BitmapUtils;
import com.rallevik.idog.utils.NetWorkUtil;
import com.rallevik.idog.utils.PopWindowUtils;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each click on the title back button, the commit button or either photo lands in onClick. The
 * three claim_*_click methods are bound by name from the layout, since initView sets no listener
 * on the text views.
 */
public class ClaimCenterActivity extends Activity implements View.OnClickListener {
	private Button titleBack, titleFinish;
	private TextView titleView;
	private SharedPreferences sp;
	private TextView claim_alarm, claim_speed, claim_roadinfo;
	private Button Claim;// 提交理赔
	private ImageView ticket, traffic_violation;
	private Context context = this;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Holds the alarmtypeCode entry for the chosen alarm type, or null when there is none. Only
	 * the violation-photo click reads it.
	 */
	private String AlarmStr;

	/**
	 * These are set when the matching popup is opened, not when an item is picked, and are never
	 * cleared in this class.
	 */
	private boolean isClickAlarm = false;
	private boolean isClickSpeed = false;
	private boolean isClickRoad = false;
	private PopupWindow ClaimOne, ClaimTwo, ClaimThree;

	/**
	 * Popup labels. The blank last entry lets the user pick an empty value.
	 */
	private String[] alarmtype = { "固定测速", "闯红灯照相", "交通监控", "区间测速起点",
			"区间测速终点", "禁止停车", "压线拍照", "高清抓拍", " " };
	/**
	 * Parallel to alarmtype by index, but shorter: alarmtype has nine entries and this has seven.
	 * The last two labels, the HD-capture entry and the blank, therefore map to null in onResume
	 * and in the alarm popup.
	 */
	private String[] alarmtypeCode= {"0x5","0x0","0xB0",
			"0x4","0xBD","禁止停车","0xDA"};
	private String[] speed = { "30", "40", "50", "60", "70", "80", "90", "100",
			"110", "120", " " };
	private String[] roadinfo = { "单向", "双向", "三岔路口", "十字路口", "五岔路口",
			"正反右", "正反左", "正左右", " " };
	
	/**
	 * Both are loaded once in onCreate; the ticket path is later overwritten by the gallery
	 * result.
	 */
	private String picPath_ticket;
	private String picPath_voilation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claimcenter);
		MyApp.getmInstance().addActivity(this);
		loadingDialog = new LoadingDialog(this);
		sp = new SharedConfig(this).GetConfig();
		// A null default means no photo was stored yet; onResume only uses these once the matching
		// Add flag is true.
		picPath_ticket = sp.getString("TicketPicture", null);
		picPath_voilation = sp.getString("VPicture",null);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored flag, not the path, decides whether a thumbnail is shown. A null bitmap
		// leaves the layout's default image in place.
		if (sp.getBoolean("AddPicTicket", false)) {
			Bitmap tbitmap = BitmapUtils.fitSizeImg(picPath_ticket);
			if (tbitmap != null) {
				// Scaled to a fixed 150 by 150 thumbnail without keeping the aspect ratio.
				tbitmap = Bitmap.createScaledBitmap(tbitmap, 150, 150, false);
				ticket.setImageBitmap(tbitmap);
			}
		}
		if (sp.getBoolean("AddPic", false)) {
			Bitmap vbitmap = BitmapUtils.fitSizeImg(picPath_voilation);
			if (vbitmap != null) {
				vbitmap = Bitmap.createScaledBitmap(vbitmap, 150, 150, false);
				traffic_violation.setImageBitmap(vbitmap);
			}
		}

		// Missing keys fall back to the "please choose" prompt, which is also the value written
		// whenever the picks are reset.
		String textalarm = sp.getString("CAlarm", "请选择");
		String textspeed = sp.getString("CSpeed", "请选择");
		String textroad = sp.getString("CRoad", "请选择");

		claim_alarm.setText(textalarm);
		// The code is found again from the stored label, so a pick survives recreation. For
		// example, "闯红灯照相" sits at index 1 and yields "0x0"; a label not in the list gives -1 and
		// so null.
		int alarm = Arrays.asList(alarmtype).indexOf(textalarm);
		AlarmStr = alarm >= 0 && alarm < alarmtypeCode.length ? alarmtypeCode[alarm] : null;
		claim_speed.setText(textspeed);
		claim_roadinfo.setText(textroad);
	}

	public void initView() {
		titleBack = (Button) findViewById(R.id.title_back_btn);
		titleFinish = (Button) findViewById(R.id.title_finish_btn);
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("理赔中心");
		titleFinish.setVisibility(View.INVISIBLE);
		titleBack.setOnClickListener(this);

		claim_alarm = (TextView) findViewById(R.id.Claim_alarmtextView);
		claim_speed = (TextView) findViewById(R.id.Claim_speedtextView);
		claim_roadinfo = (TextView) findViewById(R.id.Claim_roadtextView);
		Claim = (Button) findViewById(R.id.Claim_Commit);
		ticket = (ImageView) findViewById(R.id.claim_ticket);
		traffic_violation = (ImageView) findViewById(R.id.claim_violation);

		Claim.setOnClickListener(this);
		ticket.setOnClickListener(this);
		traffic_violation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			// Clears the three picks before leaving, so the next visit starts from the prompt
			// again. Photo flags and paths are kept.
			sp.edit().putString("CAlarm", "请选择").commit();
			sp.edit().putString("CSpeed", "请选择").commit();
			sp.edit().putString("CRoad", "请选择").commit();
			Intent intent = new Intent(this, ConveServiceActivity.class); // 返回便民服务
			startActivity(intent);
			finish();
			break;
		case R.id.Claim_Commit:
			// Checks run in this order: ticket photo, violation photo, network. Only when all
			// three pass does the upload start, and only one alert is shown per click.
			if (!sp.getBoolean("AddPicTicket",false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClaimCenterActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请添加罚单照片！");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			} else if(!sp.getBoolean("AddPic", false)){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClaimCenterActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请添加违章点照片！");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}else if (NetWorkUtil.isNetworkConnected(ClaimCenterActivity.this)) {
				// The upload runs off the main thread. All UI updates go back through myHandler.
				new uploadImgThread().start();
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClaimCenterActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您的网络未开启，请设置网络连接！");
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent().setClass(ClaimCenterActivity.this, NetWorkActivity.class);
						startActivity(intent);
					}
				});
				builder.create().show();
			}

			break;
		case R.id.claim_ticket:
			setImage();
			break;
		case R.id.claim_violation:		
			// For example, picking the red-light label, 60 and 单向 gives "0x0,60,单向". Views still
			// showing the prompt send the prompt text itself.
			String msg = AlarmStr+","+claim_speed.getText().toString()+","+claim_roadinfo.getText().toString();
			// Violation is written by claim_roadinfo_click. Without it the photo screen is not
			// opened, and this activity stays open.
			if (sp.getBoolean("Violation", false)) {
				Intent it = new Intent(ClaimCenterActivity.this,
						TrafficViolationPhoto.class);
				it.putExtra("MSG", msg);
				startActivity(it);
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClaimCenterActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请先设置违章点属性！");
				builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
					}
				});
				builder.create().show();
			}
			break;
		}
			
	}

	/* ********************************选择相册照片*********************************** */
	// 调用系统相册
	private void setImage() {
		// Opens any app that can return an image. The result comes back through onActivityResult
		// with request code 0.
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, 0);
	}

	// 回调系统相册
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns another result code and changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				Uri originalUri = data.getData(); // 获得图片的uri
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询媒体库中该图片的文件路径
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				// a provider with no file path for it gives no ticket photo that can be uploaded
				if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0
						|| !cursor.moveToFirst()
						|| cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) == null) {
					MyApp.getmInstance().ShowToast("无法读取该图片");
					break;
				}
				// 获得图片路径所在列的索引值
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径									
				String path = cursor.getString(column_index);
				// Stored in memory and in preferences: uploadImgThread reads the field, and
				// onResume reads the preference after recreation.
				picPath_ticket = path;
				//选择照片上传标记
				sp.edit().putBoolean("AddPicTicket", true).commit();
				sp.edit().putString("TicketPicture", path).commit();
				// Reads the path back from preferences rather than using path. Both hold the same
				// value after the commit above.
				Bitmap tbitmap = BitmapUtils.fitSizeImg(sp.getString(
						"TicketPicture", ""));
				if (tbitmap != null) {
					tbitmap = Bitmap
							.createScaledBitmap(tbitmap, 150, 150, false);
					ticket.setImageBitmap(tbitmap);				
				}
				break;
			}
		}
	}
	/* ********************************选择分割线************************************* */

	// 报警类型
	public void claim_alarm_click(View v) {
		final List<String> localList = new ArrayList<String>();
		for (int m = 0; m < alarmtype.length; m++)
			localList.add(alarmtype[m]);
		// A fresh list and adapter are built on each tap. The popup returned below is kept, so the
		// item listener can dismiss it.
		PopAdapter localAdapter = new PopAdapter(context, localList, null);
		AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position,
					long id) {

			
				claim_alarm.setText(localList.get(position));
				// AlarmStr takes the entry at the same index in alarmtypeCode. Only the CAlarm label
				// is stored, and onResume takes the code from it again in a new instance.
				AlarmStr = position < alarmtypeCode.length ? alarmtypeCode[position] : null;
				sp.edit()
						.putString("CAlarm", localList.get(position))
						.commit();
				if ((ClaimOne != null) && (ClaimOne.isShowing())) {
					ClaimOne.dismiss();
				}
			}
		};
		ClaimOne = PopWindowUtils.showListPopWindow(context, R.layout.pop_list,
				v, localOnItemClickListener, localAdapter, 4, 0);
		// The alarm flag alone sets nothing; only claim_roadinfo_click checks all three flags.
		isClickAlarm = true;
	}

	// 速度信息
	public void claim_speed_click(View v) {
		final List<String> localList = new ArrayList<String>();
		for (int m = 0; m < speed.length; m++)
			localList.add(speed[m]);
		PopAdapter localAdapter = new PopAdapter(context, localList, null);
		AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position,
					long id) {

				claim_speed.setText(localList.get(position));
				sp.edit()
						.putString("CSpeed", localList.get(position))
						.commit();
				if ((ClaimTwo != null) && (ClaimTwo.isShowing())) {
					ClaimTwo.dismiss();
				}
			}
		};
		// The returned window replaces any earlier one in ClaimTwo, so the listener dismisses the
		// newest speed popup.
		ClaimTwo = PopWindowUtils.showListPopWindow(context, R.layout.pop_list,
				v, localOnItemClickListener, localAdapter, 4, 0);
		isClickSpeed = true;
	}

	// 道路信息
	public void claim_roadinfo_click(View v) {
		final List<String> localList = new ArrayList<String>();
		for (int m = 0; m < roadinfo.length; m++)
			localList.add(roadinfo[m]);
		PopAdapter localAdapter = new PopAdapter(context, localList, null);
		AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position,
					long id) {

				claim_roadinfo.setText(localList.get(position));
				sp.edit()
						.putString("CRoad", localList.get(position))
						.commit();
				if ((ClaimThree != null) && (ClaimThree.isShowing())) {
					ClaimThree.dismiss();
				}
			}
		};
		ClaimThree = PopWindowUtils.showListPopWindow(context,
				R.layout.pop_list, v, localOnItemClickListener, localAdapter,
				4, 0);
		isClickRoad = true;
		// The check runs only in the road popup. Opening the alarm and speed popups before this
		// one is what marks the violation attributes as set; opening the road popup first writes
		// nothing until it is opened again.
		if (isClickAlarm && isClickSpeed && isClickRoad) {
			sp.edit().putBoolean("Violation", true).commit();
		}
	}

	/**
	 * Built as a field, so it binds to the main thread's looper. The upload threads post here to
	 * touch the UI. Codes: THREAD_BEGIN shows the loading text, THREAD_OK,
	 * THREAD_NODATA and THREAD_FAILE close it, THREAD2_OK and THREAD2_NODATA end the flow.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.THREAD_BEGIN:// 显示提示消息
				// Both threads send THREAD_BEGIN, so the loading text shows again for the second
				// upload.
				loadingDialog.showStr("正在上传...");
				break;
			// The ticket thread sends THREAD_OK when the server accepts the ticket and THREAD_NODATA
			// when it answers with another code. Both start the violation-photo upload, so the two
			// uploads always run one after the other.
			case Config.THREAD_OK:
			case Config.THREAD_NODATA:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				new uploadVoilationThread().start();
				
				break;
			// Either thread sends THREAD_FAILE when InterFace.uploadFile returns null. The flow
			// stops here, and the activity stays open with all stored values kept.
			case Config.THREAD_FAILE:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast("链接服务器失败");
				break;
			// A refused violation photo finishes without clearing the stored picks or photo flags,
			// so they are shown again on the next visit.
			case Config.THREAD2_NODATA:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast("上传失败");
				finish();
				break;
			case Config.THREAD2_OK:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClaimCenterActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您的理赔申请我们已收到！");
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only when the user dismisses the dialog. It clears the flags, sets
						// both photo paths to a single space and restores the prompts before
						// closing the screen.
						sp.edit().putBoolean("Violation", false).commit();
						sp.edit().putString("TicketPicture"," ").commit();
						sp.edit().putString("VPicture"," ").commit();
						sp.edit().putString("CAlarm", "请选择").commit();
						sp.edit().putString("CSpeed", "请选择").commit();
						sp.edit().putString("CRoad", "请选择").commit();
						sp.edit().putBoolean("AddPicTicket",false).commit();
						sp.edit().putBoolean("AddPic",false).commit();
						finish();
					}
				});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 上传罚单照片的线程
	 */
	@SuppressLint("SimpleDateFormat")
	private class uploadImgThread extends Thread {
		@Override
		public void run() {
			// Reads the logged-in user from the app singleton; its id and phone number go with the
			// upload, and its name prefixes the description text.
			UserInfoBean userinfo = MyApp.getmInstance().getUserInfoBean();
			myHandler.sendEmptyMessage(Config.THREAD_BEGIN);
			String mesg = userinfo.getUser_name()+"我的罚单";
			// Blocking network call on this worker thread. A null result is treated as a server
			// connection failure, and a result with code 1 as acceptance.
			ResultBean result = InterFace.uploadFile(userinfo.getUser_id(),userinfo.getMobile_phone(),mesg, picPath_ticket);
			Log.e("罚单路径",picPath_ticket);
			if (result != null) {
				if (result.code == 1) {
					// On acceptance the server's data is parsed into a new UserInfoBean, which
					// replaces the one held by the app.
					UserInfoBean userInfo = ParasJson.getObjectByJson(
							result.data, UserInfoBean.class);

					MyApp.getmInstance().setUserInfoBean(userInfo);

					Message msg = new Message();
					msg.what = Config.THREAD_OK;
					myHandler.sendMessage(msg);
				}else {
					Message msgf= new Message();
					msgf.what = Config.THREAD_NODATA;
					myHandler.sendMessage(msgf);
				}
			} else {
				myHandler.sendEmptyMessage(Config.THREAD_FAILE);
			}
		}
	}
	/**
	 * 上传违章点照片
	 */
	@SuppressLint("SimpleDateFormat")
	private class uploadVoilationThread extends Thread{
		@Override
		public void run() {
			// Same steps as uploadImgThread, but it sends the violation photo path and reports
			// with the THREAD2 codes, except on a null result.
			UserInfoBean userinfo = MyApp.getmInstance().getUserInfoBean();
			myHandler.sendEmptyMessage(Config.THREAD_BEGIN);
			String mesg = userinfo.getUser_name()+"违章点照片";
			ResultBean result = InterFace.uploadFile(userinfo.getUser_id(),userinfo.getMobile_phone(),mesg, picPath_voilation);
			Log.e("违章点照片",picPath_voilation);
			if (result != null) {
				if (result.code == 1) {
					UserInfoBean userInfo = ParasJson.getObjectByJson(result.data, UserInfoBean.class);

					MyApp.getmInstance().setUserInfoBean(userInfo);
					Message msg = new Message();
					msg.what = Config.THREAD2_OK;
					myHandler.sendMessage(msg);
				}else {
					Message msgf= new Message();
					msgf.what = Config.THREAD2_NODATA;
					myHandler.sendMessage(msgf);
				}
			} else {
				// Shares the THREAD_FAILE code with the ticket upload, so the handler cannot tell
				// which of the two uploads failed to connect.
				myHandler.sendEmptyMessage(Config.THREAD_FAILE);
			}
		}		
	}
}
