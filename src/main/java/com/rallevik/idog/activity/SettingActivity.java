/*
 * Settings hub screen. onCreate loads the shared preferences and a NetManager. Each resume shows
 * or hides the update marker based on the "isVersion" preference and refreshes both version
 * labels. The data version comes from bytes of GPSData.bin under the data folder, and the app
 * version comes from the package manager. Clicks open the person center (closing this screen), the
 * device settings, the about page, or the update path. The update path downloads data.zip after an
 * online check and a confirmation.
 */
package com.rallevik.idog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.utils.NetWorkUtil;
import com.rallevik.idog.welcome.NetManager;
import com.rallevik.idog.welcome.SharedConfig;

import java.io.File;

public class SettingActivity extends BaseActivity  implements View.OnClickListener{

	private ImageView person_cen_btn;
	private ImageView idog_set_btn;
	private ImageView updata_btn;
	private ImageView about_btn;
	private TextView dataVersion;
	private TextView idogVersion;
	private TextView SetUpdata;
	/**
	 * Built once when the class loads, giving <external storage>/rallevik/ and <external
	 * storage>/rallevik/data/.
	 */
	private static String Frist_PATH = Environment.getExternalStorageDirectory() + File.separator + "rallevik" + File.separator;
	private static String Second_PATH_Data = Frist_PATH+"data"+File.separator;	
	private SharedPreferences sp;
	private NetManager netManager;
	/**
	 * The data file whose leading bytes getVersionCode shows as the data version.
	 */
	private String fileName = "GPSData.bin";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_idog_set);
		MyApp.getmInstance().addActivity(this);
		sp = new SharedConfig(this).GetConfig();
		netManager = new NetManager(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The "isVersion" flag marks an available data update and also gates the download dialog.
		// View.INVISIBLE keeps the layout space. Version text refreshes on every resume either way.
		if(sp.getBoolean("isVersion", false)){
			SetUpdata.setVisibility(View.VISIBLE);	
			// Both branches refresh the version labels, so they stay current after an update done
			// on another screen.
			getVersionCode();
		}else{
			SetUpdata.setVisibility(View.INVISIBLE);
			getVersionCode();
		}
	}

	public void initView() {
		setTitleStr("设置");
		setBack(null);
		person_cen_btn = (ImageView) findViewById(R.id.set_person_btn);
		idog_set_btn = (ImageView)findViewById(R.id.set_idogset_btn);
		updata_btn =  (ImageView)findViewById(R.id.set_updata_btn);
		about_btn =  (ImageView)findViewById(R.id.set_about_btn);
		dataVersion = (TextView)findViewById(R.id.set_Data_Version);
		idogVersion = (TextView)findViewById(R.id.set_app_Version);
		SetUpdata = (TextView)findViewById(R.id.set_updataTextView);
		person_cen_btn.setOnClickListener(this);
		idog_set_btn.setOnClickListener(this);
		updata_btn.setOnClickListener(this);
		about_btn.setOnClickListener(this);
	}
    
	public void getVersionCode(){
		// Whatever bytes readSDFile returns for 0 and 4 are turned into text with the platform
		// default charset, then put after the label.
		byte[] dVer = netManager.readSDFile(0,4,fileName,Second_PATH_Data);
		dataVersion.setText("当前数据版本 "+new String(dVer));
		// getVersionName throws if the package is not found. The exception is printed and the app
		// version label keeps its previous text.
		try {
			idogVersion.setText("无忧行版本 V"+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.set_person_btn:
			Intent intent = new Intent(this,PersonCenterActivity.class);
			startActivity(intent);
			// Unlike the other buttons, this one finishes the settings screen, so going back from
			// the person center does not return here.
			finish();
			break;
		case R.id.set_idogset_btn:
			startActivity(new Intent(this,SetCenterActivity.class));
			break;
		case R.id.set_updata_btn:
			// This reads the same flag that onResume uses for the marker. When it is false, the
			// dialog's button does nothing except close it.
			if(sp.getBoolean("isVersion", false)){
				showDownLoadDialog();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("提示");
		        builder.setMessage("当前数据已是最新版本！");
		        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) { } });
		        builder.create().show();
			}
			break;
		case R.id.set_about_btn:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		default:
			break;
		}
		
	}
	//下载数据包的确认对话框
	private void showDownLoadDialog() {
		// The network check comes before the prompt. When offline, the user gets a toast and is
		// sent to NetWorkActivity instead.
		if(NetWorkUtil.isNetworkConnected(this)){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("提示");
	        builder.setMessage("无忧行数据包有更新，是否现在下载？");
	        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// data.zip is downloaded into Frist_PATH, the parent of the data folder that
	            	// getVersionCode reads from.
	            	netManager.doDownLoadWork("data.zip", Frist_PATH,true);
	            }});
	        // A null listener means "取消" only closes the dialog, and nothing is downloaded.
	        builder.setNegativeButton("取消", null);
	        builder.create().show();
	        	
		}else{
			Toast.makeText(this, "网络未连接，请先连接网络...",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent().setClass(this, NetWorkActivity.class);
			startActivity(intent);
			
		}
	}
	
	private String getVersionName() throws Exception
	    {
	        // 获取packagemanager的实例
	 PackageManager packageManager = getPackageManager();
	        // getPackageName()是当前应用的包名
	 PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
	        return packInfo.versionName;
	    }

}
