/*
 * Shows a captured photo turned a quarter turn and lets the user tag it with an alarm type, a
 * speed and a road layout picked from three popup lists, then uploads it. The three click handlers
 * fill the text views and, for the alarm list, also set AlarmStr. The upload button checks login,
 * the stored isUpload flag and network state before starting uploadImgThread. That thread joins
 * user details, stored position data and the three picks into one comma-separated message and
 * sends it with the file, reporting each stage through myHandler, which drives the loading dialog
 * and result dialogs on the main thread.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import java.util.List;

/**
 * 拍摄设置界面
 * 
 */
public class PhotoSetActivity extends Activity {
	/**
	 * Preferences from SharedConfig, read for LAT_LNG, NANGLE and isUpload.
	 */
	private SharedPreferences sp;
	String RequestURL;
	private TextView p_text;
	private Button p_btn_back, p_btn_upload;
	private String filePath;
	private ImageView showpic;
	/**
	 * Labels for the alarm popup; the picked position also indexes alarmtypeCode, so order must
	 * match between the two arrays.
	 */
	private String[] alarmtype = { "固定测速", "闯红灯照相", "交通监控", "区间测速起点",
			"区间测速终点", "禁止停车","压线拍照"," " };
	/**
	 * Matched to alarmtype by position only; with seven entries against eight labels, position 7
	 * falls outside this array.
	 */
	private String[] alarmtypeCode = { "0x5", "0x0", "0xB0", "0x4", "0xBD",
			"禁止停车","0xDA"};
	/**
	 * The trailing blank entry lets the user clear the speed; trim() at upload turns it into an
	 * empty field.
	 */
	private String[] speed = { "30", "40", "50", "60", "70", "80", "90", "100",
			"110", "120"," " };
	private String[] roadinfo = { "单向", "双向", "三岔路口", "十字路口", "五岔路口",
			"正反右", "正反左", "正左右"," " };
	private TextView photo_alarmText;
	private TextView photo_speedText;
	private TextView photo_roadText;
	private Context context = this;
	private PopupWindow mPopupWindowOne;
	private PopupWindow mPopupWindowTwo;
	private PopupWindow mPopupWindowThree;
	private String mesg;
	Intent intent;
	Bundle bundle;
	private LoadingDialog loadingDialog;
	/**
	 * Position saved when the screen opens; LAT_LNG is read again at upload, so the message
	 * carries both the opening and the current position.
	 */
	private String startLat_Lng;
	/**
	 * Stays null until an alarm item is picked or when the blank one is; a null value is joined
	 * into the message as the text "null".
	 */
	private String AlarmStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_set);
		MyApp.getmInstance().addActivity(this);
		sp = new SharedConfig(this).GetConfig();
		startLat_Lng = sp.getString("LAT_LNG", null);
		intent = this.getIntent();
		bundle = intent.getExtras();
		loadingDialog = new LoadingDialog(this);
		initView();
		// The launching Intent must carry filePath; the same key is read again when uploading.
		String fPath = bundle.getString("filePath");
		showpic = (ImageView) findViewById(R.id.eviPic_show);
		Bitmap bitmap = BitmapUtils.fitSizeImg(fPath);

		Matrix matrix = new Matrix();
		// A quarter-turn rotation swaps width and height, e.g. an 800x600 bitmap becomes 600x800;
		// the final true argument filters the result.
		matrix.setRotate(90);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		showpic.setImageBitmap(bitmap);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint({ "CutPasteId", "SimpleDateFormat" })
	public void initView() {
		this.photo_alarmText = (TextView) this.findViewById(R.id.alarmtextView);
		this.photo_speedText = (TextView) this.findViewById(R.id.speedtextView);
		this.photo_roadText = (TextView) this.findViewById(R.id.roadtextView);
		this.p_text = (TextView) this.findViewById(R.id.photo_title_view);
		this.p_btn_back = (Button) this.findViewById(R.id.photo_title_back_btn);
		this.p_btn_upload = (Button) this
				.findViewById(R.id.photo_title_upload_btn);
		p_text.setText("照片设置");
		p_btn_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoSetActivity.this.finish();
			}
		});
		p_btn_upload
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 上传
						if (MyApp.getmInstance().getUserInfoBean() != null) {
							filePath = bundle.getString("filePath");
							// isUpload is the stored flag gating uploads; when false the user is
							// told GPS is not located and the screen closes.
							boolean isCom = sp.getBoolean("isUpload", false);// 判断是否定位
							if (isCom) {
								if (NetWorkUtil
										.isNetworkConnected(PhotoSetActivity.this)) {
									// The upload runs on its own thread so the network call stays
									// off the main thread.
									new uploadImgThread().start();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											PhotoSetActivity.this);
									builder.setTitle("提示");
									builder.setMessage("您的网络未开启，请设置网络连接！");
									builder.setNegativeButton(
											"知道了",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Opens NetWorkActivity while leaving this screen on
													// the back stack, so the user can return and retry.
													Intent intent = new Intent()
															.setClass(PhotoSetActivity.this,
																	NetWorkActivity.class);
													PhotoSetActivity.this
															.startActivity(intent);
												}
											});
									builder.create().show();
								}
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										PhotoSetActivity.this);
								builder.setTitle("提示");
								builder.setMessage("当前GPS未定位，不能上传照片！");
								builder.setNegativeButton(
										"知道了",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												PhotoSetActivity.this.finish();
											}
										});
								builder.create().show();
							}
						} else {
							// Without a logged-in user nothing is sent and the screen closes.
							MyApp.getmInstance().ShowToast("你还没有登录！");
							PhotoSetActivity.this.finish();
						}
					}
				});
	}

	public void btn_one_click(View v) {
		// The list, adapter, listener and popup are built anew on every open.
		final List<String> localList = new ArrayList();
		for (int i = 0; i < alarmtype.length; i++)
			localList.add(alarmtype[i]);// 将alarmtype数组中的数据add进localList中。
		PopAdapter localAdapter = new PopAdapter(this.context, localList, null);
		AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				photo_alarmText.setText(localList.get(position));// 把文本显示为选择的文本
				// 空白选项没有对应的代码
				AlarmStr = position < alarmtypeCode.length ? alarmtypeCode[position] : null;
				// The listener reads the field assigned by the showListPopWindow call below, which
				// is set before any item click can arrive.
				if ((PhotoSetActivity.this.mPopupWindowOne != null)
						&& (PhotoSetActivity.this.mPopupWindowOne.isShowing()))
					PhotoSetActivity.this.mPopupWindowOne.dismiss();// 点击后
																	// 讲PopupWindow窗口关闭
				return;
			}
		};
		this.mPopupWindowOne = PopWindowUtils.showListPopWindow(this.context,
				R.layout.pop_list, v, localOnItemClickListener, localAdapter, 4,
				0);
		return;
	}

	public void btn_two_click(View v) {
		final List<String> localList = new ArrayList();
		for (int i = 0; i < speed.length; i++)
			localList.add(speed[i]);// 将speed数组中的数据add进localList中。
		PopAdapter localAdapter = new PopAdapter(this.context, localList, null);
		AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Speed keeps no separate field; the worker thread reads this text view directly
				// when building the message.
				photo_speedText.setText(localList.get(position));// 把文本显示为选择的文本
				if ((PhotoSetActivity.this.mPopupWindowTwo != null)
						&& (PhotoSetActivity.this.mPopupWindowTwo.isShowing()))
					PhotoSetActivity.this.mPopupWindowTwo.dismiss();// 点击后
																	// 讲PopupWindow窗口关闭
				return;
			}
		};
		this.mPopupWindowTwo = PopWindowUtils.showListPopWindow(this.context,
				R.layout.pop_list, v, localOnItemClickListener, localAdapter, 4,
				0);
		return;
	}

	public void btn_three_click(View v) {
		final List<String> localList = new ArrayList();
		for (int i = 0; i < roadinfo.length; i++)
			localList.add(roadinfo[i]);// 将roadinfo数组中的数据add进localList中。
		PopAdapter localAdapter = new PopAdapter(this.context, localList, null);
		AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// As with speed, the road choice lives only in this text view until upload.
				photo_roadText.setText(localList.get(position));// 把文本显示为选择的文本
				if ((PhotoSetActivity.this.mPopupWindowThree != null)
						&& (PhotoSetActivity.this.mPopupWindowThree.isShowing()))
					PhotoSetActivity.this.mPopupWindowThree.dismiss();// 点击后
																		// 讲PopupWindow窗口关闭
				return;
			}
		};
		this.mPopupWindowThree = PopWindowUtils.showListPopWindow(this.context,
				R.layout.pop_list, v, localOnItemClickListener, localAdapter, 4,
				0);
		return;
	}

	private class uploadImgThread extends Thread {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			// The click handler checked this is non-null before starting the thread.
			UserInfoBean userinfo = MyApp.getmInstance().getUserInfoBean();
			// Posted to the handler so the loading dialog is shown on the main thread.
			myHandler.sendEmptyMessage(Config.THREAD_BEGIN);// 开启对话框
			// Field order is user name, the fixed tag 取证, phone, NANGLE, start position, current
			// position, alarm code, speed, road; any missing preference becomes the text "null".
			mesg = userinfo.getUser_name() + "," + "取证" + ","
					+ userinfo.getMobile_phone() + ","
					+ sp.getString("NANGLE", null) + "," + startLat_Lng + ","
					+ sp.getString("LAT_LNG", null) + "," + AlarmStr+","+photo_speedText.getText().toString().trim()+","+photo_roadText.getText().toString().trim();
			// A null result posts THREAD_FAILE. Code 1 posts THREAD_OK, and any other code posts
			// THREAD_NODATA with result.msg attached.
			ResultBean result = InterFace.uploadFile(userinfo.getUser_id(),
					userinfo.getMobile_phone(), mesg, filePath);
			if (result != null) {
				if (result.code == 1) {
					// On success the response data is parsed as a UserInfoBean and replaces the
					// app's stored user.
					UserInfoBean userInfo = ParasJson.getObjectByJson(
							result.data, UserInfoBean.class);
					MyApp.getmInstance().setUserInfoBean(userInfo);
					Message msg = new Message();
					msg.what = Config.THREAD_OK;
					myHandler.sendMessage(msg);
				} else {
					Message msgf = new Message();
					msgf.what = Config.THREAD_NODATA;
					msgf.obj = result.msg;
					myHandler.sendMessage(msgf);
				}
			} else {
				myHandler.sendEmptyMessage(Config.THREAD_FAILE);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// Every outcome case first dismisses the loading dialog if it is showing, then tells the
		// user the result.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.THREAD_BEGIN:
				loadingDialog.showStr("正在上传...");
				break;
			case Config.THREAD_NODATA:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				AlertDialog.Builder builderss = new AlertDialog.Builder(
						PhotoSetActivity.this);
				builderss.setTitle("提示");
				// Shows the server's own msg text, attached by the worker thread for a non-success
				// code.
				builderss.setMessage((String) msg.obj);
				builderss.setNegativeButton("知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								PhotoSetActivity.this.finish();
							}
						});
				builderss.create().show();
				break;
			case Config.THREAD_FAILE:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The screen stays open after a connection failure, so the upload button can be
				// pressed again.
				MyApp.getmInstance().ShowToast("链接服务器失败");
				break;
			case Config.THREAD_OK:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PhotoSetActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您的照片我们已受理！");
				builder.setNegativeButton("知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming either result dialog closes the screen.
								PhotoSetActivity.this.finish();
							}
						});
				builder.create().show();
				break;
			}
		}
	};
}
