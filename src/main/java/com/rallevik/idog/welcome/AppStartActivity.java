/*
 * Runs the start screen. Each resume prepares a rallevik folder tree on external storage, copies
 * bundled assets into it and sets the camera search range from saved settings; when a network is
 * connected, it also starts a download of Version.bin into the data folder. After the start
 * animation ends and TIME more milliseconds pass, it opens the welcome screen on first run, the
 * login screen when ISCHECK is set and a network is up, or the home screen otherwise, then
 * finishes. Location updates store the city in the same preferences.
 */
package com.rallevik.idog.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rallevik.idog.activity.IdogHomeActivity;
import com.rallevik.idog.activity.LoginActivity;
import com.rallevik.idog.activity.R;
import com.rallevik.idog.bdlocation.BDLocationClient;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.utils.NetWorkUtil;
import com.rallevik.idog.utils.SearchCamerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppStartActivity extends Activity {

	private SharedPreferences sp;
	private Context context;
	private View view;
	private Animation animation;
	private boolean first;
	private static int TIME = 1000;
	private String fileName = "lanvenex_eshop.apk";
	private BDLocationClient mLocationClient;
	private String[] dataName = { "GPSData.bin", "MySelfData.bin",
			"TempData.bin", "AddData.bin" };
	private String[] voiceName = { "bmjuli.mp3", "pass.mp3", "chaosu.mp3" };
	/**
	 * Root folder on external storage; the four subfolder paths below are built from it when the
	 * class loads.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "rallevik"
			+ File.separator;
	private static final String Second_PATH_App = ALBUM_PATH + "app"
			+ File.separator;// app存放位置
	private static final String Second_PATH_Data = ALBUM_PATH + "data"
			+ File.separator;// 数据存放位置
	private static final String Second_PATH_Img = ALBUM_PATH + "image"
			+ File.separator;// 图片存放位置
	private static final String Second_PATH_Voice = ALBUM_PATH + "voice"
			+ File.separator;// 声音存放位置

	File f = new File(ALBUM_PATH);
	File fApp = new File(Second_PATH_App);
	File fData = new File(Second_PATH_Data);
	File fImg = new File(Second_PATH_Img);
	File fVoice = new File(Second_PATH_Voice);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.start_app, null);
		setContentView(view);
		MyApp.getmInstance().addActivity(this);
		this.context = this;
		// The preferences fetched here are shared by into(), the delayed route choice and the
		// location listener.
		this.sp = new SharedConfig(this.context).GetConfig();
		mLocationClient = new BDLocationClient(getApplicationContext());
		mLocationClient.setOnLocationListener(new LocationListener());

	}

	@Override
	protected void onResume() {
		// into() runs first, so newFolder() has already tried to create the data folder that
		// Version.bin is downloaded into.
		into();
		if (NetWorkUtil.isNetworkConnected(this)) {
			NetManager netManager = new NetManager(this);
			netManager.doDownLoadWork("Version.bin", Second_PATH_Data, false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void newFolder() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Without mounted storage, nothing is created or copied; only a toast is shown.
		if (!sdCardExist) {
			MyApp.getmInstance().ShowToast("SD卡未插入！");
		} else {
			// mkdir creates one level only, so the root must exist before any subfolder under it
			// can be made.
			if (!f.exists()) {
				f.mkdir();
			}
			// The app file and the voice files are copied whether or not their folder is new, and
			// files already present are skipped; the data files are copied only when the data
			// folder itself is created.
			if (!fApp.exists()) {
				fApp.mkdir();
				CopyAssets();
			} else
				CopyAssets();
			if (!fData.exists()) {
				fData.mkdir();
				CopyDataBinAssets(Second_PATH_Data, dataName);
			}
			if (!fImg.exists()) {
				fImg.mkdir();
			}
			if (!fVoice.exists()) {
				fVoice.mkdir();
				CopyDataBinAssets(Second_PATH_Voice, voiceName);
			} else
				CopyDataBinAssets(Second_PATH_Voice, voiceName);
		}
	}

	/**
	 * 进入系统
	 */
	private void into() {
		newFolder();
		// Switch falls back to 31 when it was never saved, and the int is narrowed to a char.
		SearchCamerUtils.CameraSetSearchRange(
				(char) (this.sp.getInt("Switch", 31)), (char) 2);
		first = this.sp.getBoolean("First", true);
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						// a pause and resume queue a second launch; the first one already finished
						if (isFinishing())
							return;
						Intent intent;
						// For example, with First false, ISCHECK true and no network, the home
						// screen opens; with a network, startToLogin is saved first and the login
						// screen opens.
						if (first) {
							intent = new Intent(AppStartActivity.this,
									WelcomeActivity.class);
						} else if (sp.getBoolean("ISCHECK", false)
								&& NetWorkUtil.isNetworkConnected(context)) {
							sp.edit().putBoolean("startToLogin", true).commit();
							intent = new Intent(AppStartActivity.this,
									LoginActivity.class);
						} else {
							intent = new Intent(AppStartActivity.this,
									IdogHomeActivity.class);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						// finish() after starting the next screen takes this one off the back
						// stack and makes isFinishing() true for any launch queued later.
						finish();
					}
				}, TIME);

			}
		});
	}

	/*
	 * 
	 * 复制单个文件
	 * 
	 */
	public void CopyAssets() {
		AssetManager assetManager = getAssets();
		File outFile = new File(Second_PATH_App + fileName);
		try {
			// An existing copy is kept as it is, so the asset is written only on a start that
			// finds it missing.
			if (new File(Second_PATH_App + fileName).exists());
			else {
				InputStream in = assetManager.open(fileName);
				OutputStream out = new FileOutputStream(outFile);
				copyFile(in, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a copy cut short is not kept, so the next start copies it again
			outFile.delete();
		}
	}

	public void CopyDataBinAssets(String filePath, String[] fileNames) {
		AssetManager assetManager = getAssets();
		// Each file has its own try, so a missing asset or a failed write does not stop the rest
		// of the list.
		for (String dataName : fileNames) {
			File outFile = new File(filePath + dataName);
			try {
				if (new File(filePath + dataName).exists());
				else {
					InputStream in = assetManager.open(dataName);
					OutputStream out = new FileOutputStream(outFile);
					copyFile(in, out);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// a copy cut short is not kept, so the next start copies it again
				outFile.delete();
			}
		}
	}

	/** Copies in to out and closes both, also when the copy fails partway. */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * 定位回调类，定位之后将位置信息传回此类，然后更新位置信息
	 * 
	 */
	private class LocationListener implements BDLocationClient.OnLocationListener {

		// 回调
		@Override
		public void OnUpdateLocation(float speed, float directionAngle,
				double latitude, double longitude, String localTime,
				String cityName, int satelliteNumber) {
			// 定位成功
			SharedPreferences.Editor editor = sp.edit();
			// Only the city is kept from each fix; RefreshWeather is set alongside it.
			editor.putString("BDCity", cityName);
			editor.putBoolean("RefreshWeather", true);
			editor.commit();
		}

	}

}
