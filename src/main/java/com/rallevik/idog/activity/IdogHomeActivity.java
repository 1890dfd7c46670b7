/*
 * Drives a dashboard home screen. A GPS listener writes speed, bearing and position into shared
 * fields, and a self-reposting loop on the main thread reads them every 2.5 s. Each pass it asks
 * SearchCamerUtils what lies ahead, queues voice prompts and redraws DashBoardView. User details
 * are fetched on a worker thread and handed back through myHandler. Weather arrives as XML that a
 * SAX parser turns into the weather line. onCreate must set sp and netManager before initview
 * runs, and onResume starts the loop that onStop, onDestroy and most buttons remove.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.bean.UserInfoBean;
import com.rallevik.idog.config.HomeKeyObserver;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.config.PowerKeyObserver;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.manager.ManagerTools;
import com.rallevik.idog.manager.VoiceMap;
import com.rallevik.idog.utils.NetWorkUtil;
import com.rallevik.idog.utils.SearchCamerUtils;
import com.rallevik.idog.view.DashBoardView;
import com.rallevik.idog.weather.WeatherHandler;
import com.rallevik.idog.weather.WeatherInfo;
import com.rallevik.idog.weather.WeatherSource;
import com.rallevik.idog.weather.WeatherSource.OnFinishListener;
import com.rallevik.idog.welcome.NetManager;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("SimpleDateFormat")
public class IdogHomeActivity extends Activity implements OnClickListener {

	/**
	 * Built while the activity is being constructed on the main thread, so updateThread and every
	 * delayed prompt run on the UI thread.
	 */
	Handler handler = new Handler();

	DashBoardView myView;

	private LocationManager locationManager;
	/**
	 * Speed limit from the latest search result, copied each tick and handed to the dashboard.
	 */
	int mbspeedlim;
	/**
	 * Latest CameraSearch result, replaced on every tick of updateThread.
	 */
	SearchStatus rvalue;
	ManagerTools Magtools;
	VoiceMap voiceMap;

	/**
	 * Folder of prompt clips; cs, dis100 and pass are fixed clips in it, and VoiceName is the file
	 * that uniteAMRFile overwrites with each joined announcement.
	 */
	String path = "/mnt/sdcard/rallevik/voice/";
	String cs = "chaosu.mp3";
	String dis100 = "bmjuli.mp3";
	String pass = "pass.mp3";
	String VoiceName = "voice.mp3";

	MediaPlayer mPlayer;

	private WeatherSource mWeatherSource;

	private WeatherHandler weatherHandler = null;

	/**
	 * Passed unchanged to every CameraSearch call; nothing in this class changes it.
	 */
	char bvalid = 1;
	/**
	 * Speed in km/h and bearing in degrees, written by LocationListenerImpl and read on the next
	 * loop tick.
	 */
	short bspeed = 0;
	short nangle = 0;
	/**
	 * Distance from the search result multiplied by ten before the dashboard and playVM see it.
	 */
	short wdis;
	double lat = 0;
	double lng = 0;
	private String gpstime = null;
	private String lat_lng = null;

	/**
	 * True from a successful start in play until that clip completes; while true, new
	 * announcements are deferred by three seconds.
	 */
	private boolean isPlay = false;
	// one listener, so asking again replaces its registration instead of adding another
	private LocationListenerImpl locationListener = new LocationListenerImpl();
	/**
	 * Set by the first requestLocClick so the loop registers for GPS only once; nothing in this
	 * class sets it back to false.
	 */
	private boolean updateLoation = false;
	private String fileName = "lanvenex_eshop.apk";
	private String ALBUM_PATH = "/mnt/sdcard/rallevik/app/";
	private String Second_PATH_Data = "/mnt/sdcard/rallevik/data/";

	/**
	 * Six values for year, month, day, hour, minute and second, rebuilt by getTime before each
	 * search.
	 */
	char[] GpsTime;
	String[] Soundindex;

	private ProgressBar user_points_bar;
	private ImageView user_rank_img;
	private TextView points_Value;

	private Button hud_btn, conserver_btn, regist_btn, login_btn;
	private ImageButton set_btn, shop_btn, com_btn, evi_btn, info_btn;
	private ArrayList<WeatherInfo> weatherInfos;

	LoadingDialog loadingDialog;

	private TextView idog_weather;
	private LinearLayout userinfo;
	private LinearLayout userlogin;

	private HomeKeyObserver mHomeKeyObserver;
	private PowerKeyObserver mPowerKeyObserver;

	private TextView pay_points;

	private String mCity;

	short oldSpeed = 0;
	private NetManager netManager;

	/**
	 * One tick per 2.5 s. Coordinates are scaled to whole ten-thousandths and truncated, so a
	 * latitude of 31.23456 is sent as 312345. The result picks the prompt. bfirst 1 with a voice
	 * id list builds a spoken announcement, 2 and 3 play fixed clips three seconds later, and 0
	 * plays nothing.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			if (!updateLoation) {
				requestLocClick();
			}
			if (sp.getBoolean("RefreshWeather", false)) {
				BDWeather();
			}
			getTime();
			int latitude = (int) (lat * 10000);
			int longitude = (int) (lng * 10000);

			rvalue = SearchCamerUtils.CameraSearch(bvalid, bspeed, nangle,
					latitude, longitude, GpsTime);
			mbspeedlim = rvalue.bspeedlim;
			// For example, a result distance of 35 becomes 350.
			wdis = (short) (rvalue.wdis * 10);
			String VoideId = null;
			if (rvalue.bfirst != 0) {
				VoideId = Magtools.playVM(rvalue.bfind, rvalue.bfirst,
						rvalue.bspeedlim, rvalue.windex, wdis, rvalue.wvoice);
			}
			if (rvalue.bfirst == 1 && VoideId != null) {
				gotoSearchCamera(VoideId);
			}
			if (rvalue.bfirst == 2) {
				playLater(path + dis100);

			}
			if (rvalue.bfirst == 3) {
				playLater(path + pass);

			}
			// A SpeedSet of 0 turns the overspeed warning off. With a limit of 80 and a speed of
			// 85, the clip plays once and oldSpeed becomes 85. Later ticks at 85 stay silent, but
			// a change to 86 warns again. oldSpeed is updated even when a clip is already playing,
			// so that warning is skipped, not delayed.
			int speedSet = sp.getInt("SpeedSet", 0);
			if ((oldSpeed != bspeed) && bspeed > speedSet && speedSet != 0) {
				if (!isPlay) {
					playLater(path + cs);

				}
				oldSpeed = bspeed;
			}
			myView.setProgress(rvalue.bfirst, bspeed, speedSet, nangle,
					mbspeedlim, wdis, isPlay);
			// The tick reposts itself, so stopping it needs removeCallbacks; the loop has no flag
			// of its own.
			handler.postDelayed(updateThread, 2500);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.THREAD_FAILE:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast("\u94fe\u63a5\u670d\u52a1\u5668\u5931\u8d25");
				break;
			case Config.THREAD_NODATA:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Only the THREAD_NODATA sender puts a ResultBean in obj.
				ResultBean result = (ResultBean) msg.obj;
				MyApp.getmInstance().ShowToast(result.msg);
				break;
			case Config.THREAD_BEGIN:
				loadingDialog.showStr("\u83b7\u53d6\u8d44\u6599\u4e2d...");
				break;
			case Config.THREAD_OK:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Reads the bean the worker stored in MyApp before it sent THREAD_OK.
				initUserInfo();
				userinfo.setVisibility(View.VISIBLE);
				userlogin.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idog_main);

		MyApp.getmInstance().addActivity(this);

		// Must come before initview, which reads the AppUpdata flag and calls netManager.
		sp = new SharedConfig(this).GetConfig();
		netManager = new NetManager(IdogHomeActivity.this);
		openGPSSettings();

		locationManager = ((LocationManager) super
				.getSystemService(LOCATION_SERVICE));

		// The loop only starts in onResume, which runs after onCreate, so Magtools and voiceMap
		// exist by the first tick even though they are created last.
		initview();
		init();
		Magtools = new ManagerTools();
		voiceMap = new VoiceMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing first keeps exactly one pending tick when onResume follows a pause that was
		// never followed by a stop.
		handler.removeCallbacks(updateThread); // a pause without a stop left the loop posted
		handler.post(updateThread);
		// Keeps the display on while this screen is in front; onPause clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (!sp.getBoolean("isLogin", false)) {
			userinfo.setVisibility(View.INVISIBLE);
			userlogin.setVisibility(View.VISIBLE);
		} else {
			// User details are fetched only when isRefresh is set. A pending logout flag is
			// consumed instead of triggering a fetch.
			if (sp.getBoolean("isRefresh", false)) {
				if (!MyApp.getmInstance().isLoginOut()) {
					new getUserInfoThread().start();
				} else {
					MyApp.getmInstance().setisLoginOut(false);
				}
			}

		}
	}

	/**
	 * Runs the blocking request off the main thread and talks to the UI only through myHandler
	 * messages.
	 */
	private class getUserInfoThread extends Thread {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(Config.THREAD_BEGIN);
			ResultBean result = InterFace.getLoginUseInfo();
			if (result != null) {
				// Code 1 means success. The JSON data is parsed and stored in MyApp before
				// THREAD_OK is sent, so the handler finds it there.
				if (result.code == 1) {
					UserInfoBean userInfo = ParasJson
							.getObjectByJson(result.data, UserInfoBean.class);
					MyApp.getmInstance().setUserInfoBean(userInfo);
					Message msg = new Message();
					msg.what = Config.THREAD_OK;
					myHandler.sendMessage(msg);
				} else {
					Message msgf = new Message();
					msgf.what = Config.THREAD_NODATA;
					msgf.obj = result;
					myHandler.sendMessage(msgf);
				}
			} else {
				myHandler.sendEmptyMessage(Config.THREAD_FAILE);
			}
		}
	}

	/**
	 * True only when Version.bin exists and is not empty; any exception while checking counts as
	 * absent.
	 */
	public boolean fileIsExists() {
		try {
			File f = new File(Second_PATH_Data + "Version.bin");
			if (!f.exists() || f.length() == 0) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 初始化控件
	 */
	public void initview() {
		loadingDialog = new LoadingDialog(this);
		myView = (DashBoardView) findViewById(R.id.dashView_set);
		idog_weather = (TextView) findViewById(R.id.idog_weatherinfo);
		hud_btn = (Button) findViewById(R.id.idoghome_hud_btn);
		conserver_btn = (Button) findViewById(R.id.idoghome_convenience_btn);
		set_btn = (ImageButton) findViewById(R.id.idoghome_set_btn);
		shop_btn = (ImageButton) findViewById(R.id.idoghome_shop_btn);
		com_btn = (ImageButton) findViewById(R.id.idoghome_complain_button);
		evi_btn = (ImageButton) findViewById(R.id.idoghome_evi_button);
		info_btn = (ImageButton) findViewById(R.id.info_button);
		login_btn = (Button) findViewById(R.id.click_login_btn);
		regist_btn = (Button) findViewById(R.id.click_regist_btn);
		userinfo = (LinearLayout) findViewById(R.id.idoghome_lin_userInfo);
		userlogin = (LinearLayout) findViewById(R.id.idoghome_lin_login);
		hud_btn.setOnClickListener(this);
		conserver_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		shop_btn.setOnClickListener(this);
		com_btn.setOnClickListener(this);
		evi_btn.setOnClickListener(this);
		info_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		userinfo.setOnClickListener(this);
		if (fileIsExists()) {
			netManager.VersionInfo();
		}
		// When the update flag is set, the current prompt and the loop are stopped before the
		// dialog appears. Both buttons clear the flag, so the dialog is shown once per flag. The
		// positive button downloads the update into ALBUM_PATH.
		if (sp.getBoolean("AppUpdata", false)) {
			if (mPlayer != null) {
				Stop();
			}
			handler.removeCallbacks(updateThread);
			AlertDialog.Builder builder = new Builder(this);
			builder.setTitle("\u7248\u672c\u66f4\u65b0");
			builder.setMessage("\u53d1\u73b0\u6709\u53ef\u7528\u7684\u65b0\u7248\u672c\uff0c\u662f\u5426\u73b0\u5728\u66f4\u65b0\uff1f(\u63d0\u793a\uff1a\u5f53\u524d" + netManager.getNetWork()
					+ ")");
			builder.setPositiveButton("\u7acb\u5373\u66f4\u65b0",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sp.edit().putBoolean("AppUpdata", false).commit();
							netManager.doDownLoadWork("wuyouxing_update.apk",
									ALBUM_PATH, true);
						}
					});
			builder.setNegativeButton("\u4ee5\u540e\u518d\u8bf4",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sp.edit().putBoolean("AppUpdata", false).commit();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Most cases that open another screen remove the loop first, and onResume restarts it on
	 * return. The convenience, complaint and evidence cases also call requestLocClick, so GPS
	 * fixes keep flowing while the other screen is in use.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// hud
		case R.id.idoghome_hud_btn:
			Intent intent = new Intent(IdogHomeActivity.this, HudActivity.class);
			startActivity(intent);
			break;
		// 便民服务
		case R.id.idoghome_convenience_btn:
			handler.removeCallbacks(updateThread);
			requestLocClick();
			startActivity(new Intent(IdogHomeActivity.this,
					ConveServiceActivity.class));
			break;
		// 举报
		case R.id.idoghome_complain_button:
			handler.removeCallbacks(updateThread);
			requestLocClick();
			if (sp.getBoolean("isLogin", false)) {
				startActivity(new Intent(IdogHomeActivity.this,
						ComActivity.class));
			} else {
				dialog("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u5feb\u53bb\u767b\u5f55\u5427\uff01");
			}
			break;
		// 证据
		case R.id.idoghome_evi_button:
			handler.removeCallbacks(updateThread);
			requestLocClick();
			if (sp.getBoolean("isLogin", false)) {
				startActivity(new Intent(IdogHomeActivity.this,
						EviActivity.class));
			} else {
				dialog("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u5feb\u53bb\u767b\u5f55\u5427\uff01");
			}
			break;
		// 资料
		case R.id.info_button:
			// Unlike most buttons, this one leaves the loop running; onStop will remove it once
			// the next screen covers this one.
			if (sp.getBoolean("isLogin", false)) {
				startActivity(new Intent(IdogHomeActivity.this,
						NewsListActivity.class));
			} else {
				dialog("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u5feb\u53bb\u767b\u5f55\u5427\uff01");
			}
			break;
		// 设置
		case R.id.idoghome_set_btn:
			handler.removeCallbacks(updateThread);
			startActivity(new Intent(IdogHomeActivity.this,
					SettingActivity.class));
			break;
		// 排行榜
		case R.id.idoghome_lin_userInfo:
			startActivity(new Intent(IdogHomeActivity.this,
					RankActivity.class));
			break;
		// 点击登录
		case R.id.click_login_btn:
			handler.removeCallbacks(updateThread);
			// Login and registration need a network. Without one, the dialog's only button opens
			// NetWorkActivity.
			if (NetWorkUtil.isNetworkConnected(IdogHomeActivity.this)) {
				startActivity(new Intent(IdogHomeActivity.this,
						LoginActivity.class));
			} else {
				AlertDialog.Builder builder = new Builder(this);
				builder.setTitle("\u63d0\u793a");
				builder.setMessage("\u60a8\u7684\u7f51\u7edc\u672a\u5f00\u542f\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u8fde\u63a5\uff01");
				builder.setNegativeButton("\u77e5\u9053\u4e86",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent()
										.setClass(IdogHomeActivity.this,
												NetWorkActivity.class);
								startActivity(intent);
							}
						});
				builder.create().show();
			}
			break;
		case R.id.click_regist_btn:
			handler.removeCallbacks(updateThread);
			if (NetWorkUtil.isNetworkConnected(IdogHomeActivity.this)) {
				startActivity(new Intent(IdogHomeActivity.this,
						RegistActivity.class));
			} else {

				AlertDialog.Builder builder = new Builder(this);
				builder.setTitle("\u63d0\u793a");
				builder.setMessage("\u60a8\u7684\u7f51\u7edc\u672a\u5f00\u542f\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u8fde\u63a5\uff01");
				builder.setNegativeButton("\u77e5\u9053\u4e86",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent()
										.setClass(IdogHomeActivity.this,
												NetWorkActivity.class);
								startActivity(intent);
							}
						});
				builder.create().show();

			}
			break;
		case R.id.idoghome_shop_btn:
			// getPackageInfo throws when the shop package is not installed, so packageInfo stays
			// null. In that case the local apk is opened with the installer MIME type. Otherwise
			// the shop is launched with the user name, id, token and session id as extras.
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						"com.pelbetor.lanvenex", 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			if (packageInfo == null) {
				Intent shopIntent = new Intent(Intent.ACTION_VIEW);
				shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shopIntent.setDataAndType(
						Uri.parse("file://" + ALBUM_PATH + fileName),
						"application/vnd.android.package-archive");
				startActivity(shopIntent);
			} else {
				String userName = sp.getString("USER_NAME", "");
				String Token = MyApp.getmInstance().getUserToken();
				String userId = MyApp.getmInstance().getUserid();
				String sessId = MyApp.getmInstance().getSess_id();
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage("com.pelbetor.lanvenex");
				launchIntent.putExtra("username", userName);
				launchIntent.putExtra("userid", userId);
				launchIntent.putExtra("token", Token);
				launchIntent.putExtra("sess_id", sessId);
				startActivity(launchIntent);
			}
			break;
		}
	}

	/**
	 * Shows str in a notice dialog whose one button just dismisses it.
	 */
	public void dialog(String str) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle("\u63d0\u793a");

		builder.setMessage(str);
		builder.setNegativeButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Parses the XML text from WeatherSource into a fresh WeatherHandler and then updates the
	 * weather line. Any parse or lookup exception is printed and leaves the old text.
	 */
	private class FinishListener implements OnFinishListener {

		@Override
		public void OnFinish(String result) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();

				XMLReader reader = factory.newSAXParser().getXMLReader();

				weatherHandler = new WeatherHandler();
				reader.setContentHandler(weatherHandler);

				reader.parse(new InputSource(new StringReader(result)));

				parseWeather();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Splits a comma list of voice ids; for example, "3,15,7" gives three parts, joined in that
	 * order into voice.mp3.
	 */
	public void gotoSearchCamera(String voideId) {

		System.out.println("voideId==" + voideId);
	    if(voideId!=null){
	    	String filePath = path+VoiceName;
			Soundindex = voideId.split(",");
			uniteAMRFile(Soundindex, filePath);
	    }

	}

	/**
	 * Each part is parsed as an int and mapped through voiceMap.soundPlay() to a raw resource, and
	 * all parts are appended to one output file. A non-numeric id or a missing resource throws,
	 * and the catch then returns without playing. When a clip is already playing, the new file
	 * waits three seconds instead of cutting in.
	 */
	public void uniteAMRFile(String[] partsPaths, String unitedFilePath) {
		File unitedFile = new File(unitedFilePath);
		InputStream in = null;

		try {
			FileOutputStream fos = new FileOutputStream(unitedFile);
			for (int i = 0; i < partsPaths.length; i++) {
				in = getResources().openRawResource(
						voiceMap.soundPlay().get(Integer
								.parseInt(partsPaths[i])));
				// every part after the first has its 128-byte header skipped
				if (i != 0)
					in.skip(128);
				// Copies in 1 KB chunks, writing only the len bytes each read returns.
				byte[] bufferra = new byte[1024];
				int len = -1;
				while ((len = in.read(bufferra)) != -1) {
					fos.write(bufferra, 0, len);
				}
				in.close();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return; // a part that is missing or unreadable leaves no announcement to play
		}
        if(isPlay){
        	playLater(unitedFilePath);
        }else{
        	play(unitedFilePath);
        }
	}

	/** Plays path three seconds from now, without holding up the main thread meanwhile. */
	private void playLater(final String path) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				play(path);
			}
		}, 3000);
	}

	/**
	 * MediaPlayer.create returns a player that is already prepared or null, so start can follow at
	 * once; the prepared listener set afterwards does nothing.
	 */
	private void play(String path) {

		Uri playUri = Uri.parse(path);
		if (mPlayer != null) // a prompt still playing is stopped and released first
			Stop();
		mPlayer = MediaPlayer.create(getApplicationContext(), playUri);
		if (mPlayer == null) // the clip is missing or unreadable
			return;

		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		mPlayer.start();
		// Set only after a successful start; the completion listener clears it and releases the
		// player.
		isPlay = true;
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Stop();
				isPlay = false;
			}
		});

	}

	/**
	 * If stop throws IllegalStateException, release is skipped as well; the exception is only
	 * printed.
	 */
	private void Stop() {
		try {
			mPlayer.stop();
			mPlayer.release();// 记得释放资源
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears RefreshWeather first, so the loop asks for weather at most once each time the flag is
	 * set. Without a saved BDCity nothing is requested. The XML reply reaches FinishListener.
	 */
	private void BDWeather() {
		sp.edit().putBoolean("RefreshWeather", false).commit();
		mCity = sp.getString("BDCity", null);
		if (mCity != null) {
			mWeatherSource = new WeatherSource(mCity);
			mWeatherSource.setOnFinishListener(new FinishListener());
		}
	}

	/**
	 * Converts speed from m/s to km/h and adds the SpeedFine offset. For example, 20 m/s with an
	 * offset of 2 gives 72 + 2 = 74. A speed of exactly 0 stays 0 without the offset. The cast to
	 * short truncates fractions.
	 */
	private class LocationListenerImpl implements LocationListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onLocationChanged(Location location) {

			if (location.getSpeed() != 0) {
				bspeed = (short) ((location.getSpeed() * 3.6) + sp.getInt(
						"SpeedFine", 0));

			} else {
				bspeed = 0;
			}
			nangle = (short) location.getBearing();
			lat = location.getLatitude();// 纬度
			lng = location.getLongitude();// 经度
			// A zero latitude or longitude is treated as no fix. In that case isUpload is false
			// and LAT_LNG is stored as the text "null", since String.valueOf on a null reference
			// returns that word.
			if ((lat != 0) && (lng != 0)) {
				sp.edit().putBoolean("isUpload", true).commit();
				lat_lng = lat + "," + lng;
			} else {
				sp.edit().putBoolean("isUpload", false).commit();
				lat_lng = null;
			}
			sp.edit().putString("NANGLE", String.valueOf(nangle)).commit();
			sp.edit().putString("LAT_LNG", String.valueOf(lat_lng)).commit();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	/**
	 * Shows only the first forecast entry, as city, weather, temperature, wind and date separated
	 * by two spaces. An empty list throws inside the caller's try block, so the line is left
	 * unchanged.
	 */
	private void parseWeather() {
		weatherInfos = weatherHandler.getWeathers();
		WeatherInfo weather = weatherInfos.get(0);
		idog_weather.setText(mCity + "  " + weather.getWeather() + "  "
				+ weather.getTemperature() + "  " + weather.getWind() + "  "
				+ weatherHandler.getDate());
	}

	// 创建位置监听器
	public void requestLocClick() {
		// Without a network the saved login is cleared, so the login-only buttons fall back to the
		// notice dialog. GPS updates are asked for at most every 2500 ms and every 10 m, matching
		// the loop period.
		updateLoation = true;
		if (!NetWorkUtil.isNetworkConnected(IdogHomeActivity.this)) {
			sp.edit().putBoolean("isLogin", false).commit();
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				2*1000+500, 10, locationListener);
	}

	/**
	 * Each two-digit pair of the yyMMddHHmmss text becomes one char; for example, the pair "07"
	 * becomes the char with value 7, so every value lies between 0 and 99.
	 */
	public void getTime() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		gpstime = formatter.format(curDate);
		System.out.println("\u5f53\u524d\u65f6\u95f4\uff1a" + gpstime);
		GpsTime = new char[6];
		for (int t = 0; t < 6; t++) {
			int start = t * 2;
			int end = t * 2 + 2;
			GpsTime[t] = (char) Integer.parseInt(gpstime.substring(start, end));
		}
	}

	/**
	 * Picks the tier from rank points and shows progress toward that tier's top. For example, 150
	 * points give 150*100/199 = 75 and the text "150/199", and 6000 points give 600000/9999 = 60.
	 * A null, empty or negative value leaves the bar at 0, the text null and the medal unchanged.
	 */
	private void initUserInfo() {
		UserInfoBean userinfo = MyApp.getmInstance().getUserInfoBean();
		user_rank_img = (ImageView) findViewById(R.id.user_rank_image);
		user_points_bar = (ProgressBar) findViewById(R.id.user_points_pBar1);
		pay_points = (TextView) findViewById(R.id.pay_points);
		points_Value = (TextView) findViewById(R.id.idog_pionts_value);
		int pValue = 0;
		String pointsValue = null;
		String Strrank_Points = userinfo.getRank_points();
		int rank_points = 0;

		if (Strrank_Points != null && !Strrank_Points.equals("")) {
			rank_points = Integer.valueOf(Strrank_Points);
			// 普通会员
			if (rank_points >= 0 && rank_points < 200) {
				pValue = rank_points * 100 / 199;
				pointsValue = rank_points + "/" + "199";
				user_rank_img.setBackgroundResource(R.drawable.common_membership);
			}
			// 青铜会员
			if (rank_points >= 200 && rank_points < 5000) {
				pValue = rank_points * 100 / 4999;
				pointsValue = rank_points + "/" + "4999";
				user_rank_img.setBackgroundResource(R.drawable.bronze_medal);
			}
			// 白银会员
			if (rank_points >= 5000 && rank_points < 10000) {
				pValue = rank_points * 100 / 9999;
				pointsValue = rank_points + "/" + "9999";
				user_rank_img.setBackgroundResource(R.drawable.silver_medal);
			}
			// 黄金会员
			if (rank_points >= 10000 && rank_points < 20000) {
				pValue = rank_points * 100 / 19999;
				pointsValue = rank_points + "/" + "19999";
				user_rank_img.setBackgroundResource(R.drawable.gold_medal);
			}
			// 钻石会员
			if (rank_points >= 20000) {
				pValue = 100;
				pointsValue = Strrank_Points;
				user_rank_img.setBackgroundResource(R.drawable.diamond_member);
			}

		}
		user_points_bar.setProgress(pValue);
		pay_points.setText(userinfo.getPay_points());
		points_Value.setText(pointsValue);
	}

	/**
	 * Stops any prompt and releases the screen-on flag; the loop keeps running until onStop.
	 */
	@Override
	protected void onPause() { // 转移到后台时候
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mPlayer != null) {
			Stop();
		}

	}

	/**
	 * Removes the pending tick so no searches or prompts run while the screen is hidden; onResume
	 * restarts it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (handler != null) {
			handler.removeCallbacks(updateThread);
		}
		if (mPlayer != null) {
			Stop();
		}
	}

	/**
	 * Stops the key observers started in init and the loop, then System.exit(0) ends the whole
	 * process.
	 */
	@Override
	protected void onDestroy() {// 析构
		super.onDestroy();

		mHomeKeyObserver.stopListen();
		mPowerKeyObserver.stopListen();
		
		if (mPlayer != null) {
			Stop();
		}
		if (handler != null) {
			handler.removeCallbacks(updateThread);
		}

		System.exit(0);

	}

	/**
	 * Returns at once when GPS is already on. Otherwise the yes button opens the system location
	 * settings and the no button just closes the dialog.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return;
		}

		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle("\u63d0\u793a");

		builder.setMessage("GPS\u672a\u5f00\u542f\uff0c\u662f\u5426\u73b0\u5728\u5f00\u542f\uff1f");
		builder.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});
		builder.setNegativeButton("\u5426", null);
		builder.create().show();
	}

	/**
	 * Two back presses within 2000 ms exit the app. A press 1500 ms after the first exits, while
	 * one 2500 ms after only shows the toast again and resets the timer. The volume keys step the
	 * music stream by one and show the system volume panel. All three keys are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u5c31\u9000\u51fa\u4e86\u54e6~",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				new NetManager(IdogHomeActivity.this).ExitApp();

			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long exitTime = 0l;

	/**
	 * A Home press exits the app, while a Power press only removes the loop, which onResume
	 * restarts. Both observers run from here until onDestroy stops them.
	 */
	private void init() {
		// 监听Home键
		mHomeKeyObserver = new HomeKeyObserver(IdogHomeActivity.this);
		mHomeKeyObserver.setHomeKeyListener(new HomeKeyObserver.OnHomeKeyListener() {
			@Override
			public void onHomeKeyPressed() {
				new NetManager(IdogHomeActivity.this).ExitApp();
			}

			@Override
			public void onHomeKeyLongPressed() {
			}
		});
		mHomeKeyObserver.startListen();
		mPowerKeyObserver = new PowerKeyObserver(IdogHomeActivity.this);
		mPowerKeyObserver.setPowerKeyListener(new PowerKeyObserver.OnPowerKeyListener() {
			@Override
			public void onPowerKeyPressed() {
				handler.removeCallbacks(updateThread);
			}
		});
		mPowerKeyObserver.startListen();
	}
}
