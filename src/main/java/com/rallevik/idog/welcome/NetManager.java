/*
 * Handles server and version housekeeping for the rallevik data folder. doDownLoadWork passes a
 * file under the server's appbox path to DownLoaderTask. VersionInfo reads Version.bin through
 * readSDFile and compares it with the local data version and the installed app version. It records
 * the results as preference flags and then deletes the file. ExitApp clears login-related settings
 * before the app exits, and getNetWork labels the current connection.
 */
package com.rallevik.idog.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.utils.DownLoaderTask;
import com.rallevik.idog.utils.NetWorkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NetManager {
	Context context;
	private SharedPreferences sp;
	private String URL = InterFace.serverhead + "appbox/";
	private String FristFolder = Environment.getExternalStorageDirectory()
			+ File.separator + "rallevik" + File.separator;
	private String Second_PATH_Data = FristFolder + "data" + File.separator;// 数据存放位置
	private String fileNameVer = "Version.bin";
	private String fileNameGps = "GPSData.bin";

	public NetManager(Context context) {
		this.context = context;
	}

	public byte[] readSDFile(int offset, int length, String rfileName,
			String dirPath) {
		// Stays null when storage is not mounted, the file is missing or an I/O error occurs.
		byte[] rbytes = null;
		File rfile = new File(dirPath + "/" + rfileName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (rfile.exists()) {
				try {
					RandomAccessFile randomFile = new RandomAccessFile(rfile,
							"rw");
					long fileLength = randomFile.length();
					randomFile.seek(fileLength > offset ? offset
							: 0);
					int count;
					// A length of 0 means read to the end: a 10-byte file with offset 4 gives
					// count 6, and an offset past the end gives a negative count, which is clamped
					// to an empty array.
					if (length != 0)
						count = length;
					else
						count = (int) fileLength - offset;
					if (count < 0)
						count = 0;
					rbytes = new byte[count];
					randomFile.read(rbytes);
					randomFile.close();
					// Reading Version.bin to its end deletes it, which is why VersionInfo reads
					// its first four bytes before the rest.
					if (length == 0 && rfileName.equals("Version.bin"))
						rfile.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return rbytes;

	}

	public void VersionInfo() {
		sp = new SharedConfig(context).GetConfig();
		String clientVer;
		String serverVer;
		String appVer;
		int verC;
		int verS;
		int verApp;
		File rfile = new File(Second_PATH_Data + fileNameVer);
		int size = (int) rfile.length();
		byte[] clientByte = readSDFile(0, 4, fileNameGps, Second_PATH_Data);
		byte[] serverByte = readSDFile(0, 4, fileNameVer, Second_PATH_Data);
		// size is the length of Version.bin, so the app version is everything after its first four
		// bytes; a 4-byte file gives length 0, which reads to the end and deletes the file.
		byte[] appVerByte = readSDFile(4, size - 4, fileNameVer,
				Second_PATH_Data);
		// The first four bytes of GPSData.bin and of Version.bin are parsed as decimal integers;
		// isVersion is true only when the local value is smaller, and text that does not parse
		// leaves the flag as it was.
		if (clientByte != null && serverByte != null && serverByte.length > 0) {
			clientVer = new String(clientByte);
			serverVer = new String(serverByte);
			try {
				verC = Integer.valueOf(clientVer);
				verS = Integer.valueOf(serverVer);
				if (verC < verS) {
					sp.edit().putBoolean("isVersion", true).commit();
				} else {
					sp.edit().putBoolean("isVersion", false).commit();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (appVerByte != null && appVerByte.length > 0) {
			appVer = new String(appVerByte);
			try {
				verApp = Integer.valueOf(appVer);
				// getVersionCode yields 0 when the package is not found, so any positive server
				// value then sets AppUpdata.
				int vCode = getVersionCode(context);
				System.out.println("SAPP == " + verApp + ",Code== " + vCode);
				if (vCode < verApp) {
					sp.edit().putBoolean("AppUpdata", true).commit();
				} else {
					sp.edit().putBoolean("AppUpdata", false).commit();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Version.bin is removed either way, so each check needs a new download.
		File f = new File(Second_PATH_Data + fileNameVer);
		if (f.exists()) {
			f.delete();
		}
	}

	public void doDownLoadWork(String fileName, String downDir, boolean unZip) {
		DownLoaderTask downloadTask = new DownLoaderTask(URL + fileName, downDir,
				this.context, unZip);
		downloadTask.execute();
	}

	private int getVersionCode(Context context) {

		int versionCode = 0;

		try {

			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode

			versionCode = context.getPackageManager().getPackageInfo(
					"com.rallevik.idog.activity", 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		return versionCode;

	}

	public void ExitApp() {
		sp = new SharedConfig(this.context).GetConfig();
		// The user token and id are set to a single space, and each setting is committed in its
		// own edit before the app-wide exit.
		MyApp.getmInstance().setUserToken(" ");
		MyApp.getmInstance().setUserid(" ");
		sp.edit().putBoolean("isRefresh", false).commit();
		sp.edit().putBoolean("isLogin", false).commit();
		sp.edit().putBoolean("isVersion", false).commit();
		sp.edit().putString("NANGLE", "0").commit();
		sp.edit().putString("LAT_LNG", "0,0").commit();
		sp.edit().putBoolean("UpdataIsClick", false).commit();
		MyApp.getmInstance().exit();

	}

	public String getNetWork() {
		String msg = null;
		if (NetWorkUtil.isNetworkConnected(context)) {
			msg = "2G/3G环境";
		}
		// The Wi-Fi check runs last and overrides the mobile label; null means neither is
		// connected.
		if (NetWorkUtil.isWifiConnected(context)) {
			msg = "WIFI环境";
		}
		return msg;
	}

}
