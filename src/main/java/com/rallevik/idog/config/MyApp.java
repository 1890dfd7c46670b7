/*
 * Application subclass holding process-wide login state, app-private preferences, the image loader
 * and a toast helper. onCreate must run first: it sets the instance returned by getmInstance and
 * opens the preferences that every token, id and first-launch accessor uses. The login token lives
 * in preferences; getLoginUserBean refreshes the cached bean from it, setLoginUserBean writes
 * token, user id and session id back, and loginOut empties the token.
 */
package com.rallevik.idog.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.rallevik.idog.bean.LoginUserBean;
import com.rallevik.idog.bean.UserInfoBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends Application {

	private ExecutorService ImageLoadThreadPool;
	private static MyApp mInstance = null;

	// 用户信息bean
	private LoginUserBean loginUserBean = null;

	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	private UserInfoBean userInfoBean = null;

	// 用户是否已退出登录
	private boolean isLoginOut = false;

	// 用于退出应用的变量
	private List<Activity> activityList = new LinkedList<Activity>();

	public HashMap<String, SoftReference<Bitmap>> ImageCache = new HashMap<String, SoftReference<Bitmap>>();

	public LoginUserBean getLoginUserBean() {
		// The token is read from preferences on each call. When it is non-empty, the cached bean
		// is created if absent and its token overwritten, so the stored value wins. When it is
		// empty, the cached bean is returned unchanged, possibly null.
		if (!isLogin().equals("")) {
			if (loginUserBean != null) {
				loginUserBean.setToken(isLogin());
			} else {
				loginUserBean = new LoginUserBean();
				loginUserBean.setToken(isLogin());
			}
		}
		return loginUserBean;
	}

	/**
	 * A null bean skips the preference writes but still replaces the cached bean.
	 */
	public void setLoginUserBean(LoginUserBean loginUserBean) {
		if (loginUserBean != null) {
			String token = loginUserBean.getToken();
			String userid = String.valueOf(loginUserBean.getUserid());
			String sess_id = String.valueOf(loginUserBean.getSess_id());
			setUserToken(token);
			setUserid(userid);
			setSess_id(sess_id);
		}

		this.loginUserBean = loginUserBean;
	}

	/**
	 * Only the token key is emptied; user id and session id stay stored. Afterwards
	 * getLoginUserBean returns null.
	 */
	public void loginOut() {
		setUserToken("");
		setUserInfoBean(null);
		loginUserBean = null;
		this.isLoginOut = true;
	}

	public void setisLoginOut(boolean isLoginOut) {
		this.isLoginOut = isLoginOut;
	}

	public boolean isLoginOut() {
		return this.isLoginOut;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		isLoginOut = false;
		// Every preference accessor below depends on this store being opened here.
		sharePre = getSharedPreferences("andijiaconfig", Context.MODE_PRIVATE);
		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();
	}

	/* Login */
	private SharedPreferences sharePre;

	public String isLogin() {
		// A key that was never written reads as the empty string, the same as after loginOut.
		return sharePre.getString("loingstr", "");
	}

	public void setUserToken(String token) {
		sharePre.edit().putString("loingstr", token).commit();
	}

	public String getUserToken() {
		// Unlike isLogin, this falls back to a single space, so a token that was never written
		// reads as non-empty here.
		return sharePre.getString("loingstr", " ");
	}

	public void setUserid(String userid) {
		sharePre.edit().putString("userid", userid).commit();
	}

	public String getUserid() {
		return sharePre.getString("userid", " ");
	}
	
	public void setSess_id(String sess_id) {
		sharePre.edit().putString("sess_id", sess_id).commit();
	}

	public String getSess_id() {
		return sharePre.getString("sess_id", " ");
	}

	public boolean isFirst() {
		// Stays true until setAppOpen stores false, and that value persists across restarts.
		return sharePre.getBoolean("isFirst", true);

	}

	public void setAppOpen() {
		sharePre.edit().putBoolean("isFirst", false).commit();
	}

	public static MyApp getmInstance() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出整个应用
	 */
	public void exit() {

		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the process after each registered activity has been asked to finish.
		System.exit(0);
	}
	
	public ExecutorService getImageLoadThreadPool() {

		// The pool is created on the first call and reused after that, with five threads per
		// processor; for example, 4 cores give 20 threads.
		if (ImageLoadThreadPool == null) {
			ImageLoadThreadPool = Executors.newFixedThreadPool(Runtime
					.getRuntime().availableProcessors() * 5);
		}
		return ImageLoadThreadPool;
	}
	
	// 缓存文件夹
		public File ImageCache() {
			// The folder is created with any missing parents on first use, and the File is
			// returned whether or not mkdirs succeeds.
			File cache = new File(getCacheDir(), "/image");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			return cache;
		}
	
	
	/* Toast提示 */
	private Toast toast;
	private Handler handler = new Handler();

	public void ShowToast(String msg) {
		handler.post(new ToastRunnable(msg));
	}

	private class ToastRunnable implements Runnable {
		private String msg;

		private ToastRunnable(String msg) {
			this.msg = msg;
		}

		public void run() {
			// Runs on the thread that built the application object. One Toast is reused, so a new
			// message replaces the shown text instead of queuing another toast.
			if (toast == null)
				toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
			else
				toast.setText(msg);
			toast.show();
		}
	}
}
