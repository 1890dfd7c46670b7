/*
 * Shows a convenience-service screen: a location fix supplies a city, the city drives a weather
 * request whose XML reply is parsed into the weather views, and a one-shot background task loads
 * the day or night weather icon. Control runs from BDLocationClient through LocationListener,
 * WeatherSource and FinishListener to parseWeather, which share weatherHandler, weatherInfos and
 * mDownload through fields. Tapping the icon asks for a new fix and repeats the chain. The
 * claim-center entry depends on the stored login flag, and the QR entry opens its own screen.
 */
package com.rallevik.idog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.idog.bdlocation.BDLocationClient;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.weather.WeatherHandler;
import com.rallevik.idog.weather.WeatherInfo;
import com.rallevik.idog.weather.WeatherSource;
import com.rallevik.idog.welcome.SharedConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 便民服务界面：天气信息、理赔中心入口、二维码
 */

public class ConveServiceActivity extends BaseActivity implements View.OnClickListener{
	//bd定位
	private BDLocationClient mLocationClient = null;
	private TextView conve_winfo,conve_wWind
	,conve_Time,conve_wWeek,conve_wPM,conve_wCity,claim_center,conve_wtemp,ewmDL;
	private ImageView conve_wImg;
	
	/**
	 * Written on the download task's background thread and read in onPostExecute on the UI thread;
	 * it stays null until a download succeeds, and a failed download leaves the earlier bitmap in
	 * place.
	 */
	private Bitmap mBitmapIcon;// 网络图片
	private WeatherSource mWeatherSource;
	private WeatherHandler weatherHandler = null;
	private ArrayList<WeatherInfo> weatherInfos; // 天气属性
	/**
	 * Created once in initView; an AsyncTask instance can be executed only once, so _isExe lets
	 * parseWeather call execute at most once, and the icon is fetched only for the first parsed
	 * reply while later refreshes update just the text.
	 */
	private asyncDownload mDownload = null;
	private boolean _isExe = false;
	// 文件对象
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setbodyView(R.layout.activity_conve_service);
		//加入list
		MyApp.getmInstance().addActivity(this);
		//config文件
		sp = new SharedConfig(this).GetConfig();
		// 定位
		mLocationClient = new BDLocationClient(getApplicationContext());
		// Each fix reported to this listener builds a new WeatherSource for its city.
		mLocationClient.setOnLocationListener(new LocationListener());
		initView();
	
	}
	
	public void initView(){
		weatherInfos = new ArrayList<WeatherInfo>();
		mDownload = new asyncDownload();
		setBack(null);
		setTitleStr("便民服务");
		
		conve_wImg=(ImageView)findViewById(R.id.conve_weatherImage);
		conve_wCity=(TextView)findViewById(R.id.conve_City);
		conve_Time=(TextView)findViewById(R.id.conve_Date);//时间
		conve_wWeek=(TextView)findViewById(R.id.conve_Week);//周
		conve_wPM=(TextView)findViewById(R.id.conve_PmValue);//PM值
		conve_wWind=(TextView)findViewById(R.id.conve_Wind);//风
		conve_winfo=(TextView)findViewById(R.id.conve_WeatherInfo);//天气详情
		conve_wtemp=(TextView)findViewById(R.id.conve_Temp);//温度
		ewmDL=(TextView)findViewById(R.id.conve_ewmDl);//二维码
		claim_center=(TextView)findViewById(R.id.conve_Claim_center);//进入理赔界面
		claim_center.setOnClickListener(this);
		conve_wImg.setOnClickListener(this);
		ewmDL.setOnClickListener(this);
	}
	
	/**
	 * 解析天气信息
	 */
	private void parseWeather() {
		
		// Callers must parse first: OnFinish calls this only after reader.parse returns. An empty
		// list makes get(0) throw, as does a date shorter than two characters at substring;
		// OnFinish catches and logs both, leaving the views partly filled.
		weatherInfos = weatherHandler.getWeathers();
		WeatherInfo mWeatherInfo = weatherInfos.get(0);
		//调用并赋值
		conve_winfo.setText(mWeatherInfo.getWeather());
		
		//风向
		conve_wWind.setText(mWeatherInfo.getWind());
		//日期
		conve_Time.setText(weatherHandler.getDate());
		//周
		String date = mWeatherInfo.getDate();
		conve_wWeek.setText(date.substring(0, 2));
		//温度
		conve_wtemp.setText(mWeatherInfo.getTemperature());
		//PM值
		conve_wPM.setText("未知");
		
		
		if (_isExe == false) {
			//判断昼夜显示
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault()); 
			// Gives the current hour in 24-hour form, e.g. "07"; hours 6 through 18 inclusive pick
			// the day icon, so "18" is day while "19" or "05" is night.
			String hour = simpleDateFormat.format(new Date());
			
			Log.i("", "———>" + hour);
			//图标
			if (Integer.parseInt(hour) <= 18 && Integer.parseInt(hour) >= 6) {
				mDownload.execute(new String[] {mWeatherInfo.getDayPictureUrl() });//白天
			} else {
				mDownload.execute(new String[] {mWeatherInfo.getNightPictureUrl() });//晚上
			}	
			// Set right after execute so that later replies skip the download instead of executing
			// the same task again.
			_isExe = true;
		}
	}
	

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.conve_weatherImage:
			//重新定位并获取天气信息
			mLocationClient.requestLocation();
			break;
		
		case R.id.conve_Claim_center://进入理赔中心
			// The flag defaults to false, so a missing entry counts as logged out and only the
			// notice dialog is shown.
			if (sp.getBoolean("isLogin", false)== false ) {
				AlertDialog.Builder builder=new AlertDialog.Builder(this);  
				builder.setTitle("提示");//弹出提示框的标题  
		        builder.setMessage("您还没有登录，快去登录吧！");//提示框显示的内容  
		        builder.setNegativeButton("知道了",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}); //提示框显示的按钮及点击事件  
		        AlertDialog alertDialog=builder.create();  
		        alertDialog.show(); //显示提示框  
			}else {
				// Each key gets its own edit and synchronous commit, clearing photo, violation and
				// selection values so the claim screen starts blank. This screen is then finished,
				// unlike the QR entry, which keeps it on the back stack.
				sp.edit().putBoolean("AddPic", false).commit();
				sp.edit().putString("TicketPicture","").commit();
				sp.edit().putString("VPicture", "").commit();
				sp.edit().putBoolean("Violation", false).commit();
				sp.edit().putString("CAlarm", "请选择").commit();
				sp.edit().putString("CSpeed", "请选择").commit();
				sp.edit().putString("CRoad", "请选择").commit();
				intent=new Intent(ConveServiceActivity.this,ClaimCenterActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.conve_ewmDl://把二维码显示出来
			intent=new Intent(ConveServiceActivity.this,TwoDimensionCodeShow.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * bd定位接口
	 */
	private class LocationListener implements BDLocationClient.OnLocationListener {
		/**
		 * Of the fix data only the city is used: it is shown at once and passed to a fresh
		 * WeatherSource, which replaces the one in the field and gets a FinishListener that parses
		 * its reply.
		 */
		@Override
		public void OnUpdateLocation(float speed, float directionAngle,
				double latitude, double longitude, String localTime, String city,
				int satelliteNumber) {
			//传递参数
			conve_wCity.setText(city);
			// 获取天气数据位置
			mWeatherSource = new WeatherSource(city);
			// 设置监听器
			mWeatherSource.setOnFinishListener(new FinishListener());

		}

	}
	
	/**
	 * 天气解析，相当于获取xml数据；
	 */
	private class FinishListener implements WeatherSource.OnFinishListener{

		@Override
		public void OnFinish(String result) {
			//解析XML数据，也就是获取XML天气信息； 
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();//拿XMLReader实例,先拿工厂 
				SAXParser parser = factory.newSAXParser();//再拿解析器 
				XMLReader reader = parser.getXMLReader();//再拿XMLReader来解析，不能new 
				try {
					// 不解析外部实体
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// 解析器不支持时沿用默认设置
				}
				// A new handler for each reply, stored in the field that parseWeather reads.
				weatherHandler = new WeatherHandler();
				reader.setContentHandler(weatherHandler);
				reader.parse(new InputSource(new StringReader(result)));
			
				// Reached only when parsing completes; a parse failure goes to the catch below and
				// leaves the views unchanged.
				parseWeather();//开始解析
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 异步下载图片
	class asyncDownload extends AsyncTask<String, Integer, Boolean> {

		// 后台运行
		@Override
		protected Boolean doInBackground(String... params) {

			// 下载路径
			URL picUrl = null;
			try {
				// A malformed URL leaves picUrl null, so openConnection then throws and is caught
				// below like any network or decode failure.
				picUrl = new URL(params[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn = (HttpURLConnection) picUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				mBitmapIcon = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null)
					conn.disconnect();
			}

			// The result is true whatever happened; onPostExecute shows whatever mBitmapIcon
			// holds, which is null if no download has succeeded yet.
			return true;
		}

		// 运行之前
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 运行完成显示
		@Override
		protected void onPostExecute(Boolean result) {
			conve_wImg.setImageBitmap(mBitmapIcon);
			super.onPostExecute(result);
		}

		// 更新
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	
}
