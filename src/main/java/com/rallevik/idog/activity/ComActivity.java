/*
 * Lets the user pick one alarm type, one speed and one road kind from three groups of buttons,
 * then upload those choices as a complaint. onCreate reads the stored "LAT_LNG" position, looks up
 * the views and builds a map from each option button to the layout that shows its selection.
 * onClick stores each choice in one of three string fields and highlights only the chosen layout
 * in that group. The upload button checks a stored flag and the network, then starts a background
 * thread. That thread builds a comma-joined message, calls the upload interface and reports each
 * stage through message codes to a main-thread Handler, which runs the loading dialog, the
 * confirmation dialog and the toasts.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.bean.UserInfoBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.utils.NetWorkUtil;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 用户投诉
 */
@SuppressLint("NewApi")
public class ComActivity extends Activity implements View.OnClickListener {

	/**
	 * Back closes the screen; upload starts the checks in onClick that lead to the upload thread.
	 */
	private Button back_button,finish_button;
	/**
	 * Position read once in onCreate from "LAT_LNG", so it keeps the value from when the screen
	 * opened. The upload message also reads "LAT_LNG" again at send time, so it carries both the
	 * opening and the current value. It is null if nothing was stored.
	 */
	private String startLat_Lng = null;
	/**
	 * Starts as the same string that alarm_btn_01 sets, so an upload made without touching the
	 * alarm group sends the first alarm choice.
	 */
	private String alarmtype = "0x5";
	/**
	 * Starts as "30", the value speed_btn_01 sets, so the first speed counts as chosen until
	 * another is tapped.
	 */
	private String speedInfo = "30";
	/**
	 * Starts as the value roadinfo_btn_01 sets, so the first road choice counts as chosen by
	 * default.
	 */
	private String roadInfo  = "单向";
	/**
	 * Option buttons in three groups of 7, 10 and 8. A tap changes only its own group's field and
	 * highlight, so one choice per group is kept at a time.
	 */
	private Button alarm_btn_01,alarm_btn_02,alarm_btn_03,alarm_btn_04,alarm_btn_05,alarm_btn_06,alarm_btn_07;
	private Button speed_btn_01,speed_btn_02,speed_btn_03,speed_btn_04,speed_btn_05,speed_btn_06,speed_btn_07,
						   speed_btn_08,speed_btn_09,speed_btn_10;
	private Button roadinfo_btn_01,roadinfo_btn_02,roadinfo_btn_03,roadinfo_btn_04,roadinfo_btn_05,
											 roadinfo_btn_06,roadinfo_btn_07,roadinfo_btn_08;
	
	/**
	 * Shown on THREAD_BEGIN and dismissed by each of the three outcome codes, but only while it is
	 * showing.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Preferences from SharedConfig, read in onCreate, in onClick for the "isUpload" flag, and by
	 * the upload thread for "NANGLE" and "LAT_LNG".
	 */
	private SharedPreferences sp = null;
	
	/**
	 * Layouts whose background marks the selected option; layout n of each group pairs with button
	 * n of the same group.
	 */
	private LinearLayout alarm_lay_01,alarm_lay_02,alarm_lay_03,alarm_lay_04,alarm_lay_05,alarm_lay_06,alarm_lay_07;
	private LinearLayout speed_lay_01,speed_lay_02,speed_lay_03,speed_lay_04,speed_lay_05,speed_lay_06,speed_lay_07,
						   speed_lay_08,speed_lay_09,speed_lay_10;
	private LinearLayout roadinfo_lay_01,roadinfo_lay_02,roadinfo_lay_03,roadinfo_lay_04,roadinfo_lay_05,
	                     roadinfo_lay_06,roadinfo_lay_07,roadinfo_lay_08;
	
	/**
	 * Maps each of the 25 option buttons to its layout. It is filled by viewMap() after
	 * initview(), and onClick reads it for every option tap, so both must have run before any
	 * click arrives.
	 */
	private HashMap<Button,LinearLayout> viewMap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complain);
		MyApp.getmInstance().addActivity(this);
		
		sp  = new SharedConfig(this).GetConfig();
		// Captures the position only once here; later changes to "LAT_LNG" reach the message only
		// through the second read in the upload thread.
		this.startLat_Lng = sp.getString("LAT_LNG", null);
		loadingDialog = new LoadingDialog(ComActivity.this);
		// initview must run first, because viewMap() reads the button and layout fields it fills.
		// Reversing the calls would store null keys and values, and onClick would then fail on its
		// lookups.
		initview();
		viewMap();
	}

	/**
	 * Finds 25 option buttons, their 25 layouts, and the back and upload buttons, then makes this
	 * activity the click listener for all 27 buttons. Each ID must exist in activity_complain, or
	 * the setOnClickListener call on a null button throws.
	 */
	public void initview() {
		alarm_btn_01 = (Button) findViewById(R.id.fixed_speed_btn);
		alarm_btn_02 = (Button) findViewById(R.id.red_light_btn);
		alarm_btn_03 = (Button) findViewById(R.id.traffic_monitor_btn);
		alarm_btn_04 = (Button) findViewById(R.id.range_start_btn);
		alarm_btn_05 = (Button) findViewById(R.id.range_end_btn);
		alarm_btn_06 = (Button) findViewById(R.id.no_parking_btn);
		alarm_btn_07 = (Button) findViewById(R.id.line_pre_btn);
		
		// Ordered to match the values onClick assigns: speed_btn_01 to speed_btn_10 give "30" to
		// "120" in steps of 10.
		speed_btn_01 = (Button) findViewById(R.id.btn_30);
		speed_btn_02 = (Button) findViewById(R.id.btn_40);
		speed_btn_03 = (Button) findViewById(R.id.btn_50);
		speed_btn_04 = (Button) findViewById(R.id.btn_60);
		speed_btn_05 = (Button) findViewById(R.id.btn_70);
		speed_btn_06 = (Button) findViewById(R.id.btn_80);
		speed_btn_07 = (Button) findViewById(R.id.btn_90);
		speed_btn_08 = (Button) findViewById(R.id.btn_100);
		speed_btn_09 = (Button) findViewById(R.id.btn_110);
		speed_btn_10 = (Button) findViewById(R.id.btn_120);
		
		roadinfo_btn_01 = (Button) findViewById(R.id.one_way_btn);
		roadinfo_btn_02 = (Button) findViewById(R.id.two_way_btn);
		roadinfo_btn_03 = (Button) findViewById(R.id.three_way_btn);
		roadinfo_btn_04 = (Button) findViewById(R.id.four_way_btn);
		roadinfo_btn_05 = (Button) findViewById(R.id.five_way_btn);
		roadinfo_btn_06 = (Button) findViewById(R.id.anti_right_btn);
		roadinfo_btn_07 = (Button) findViewById(R.id.anti_left_btn);
		roadinfo_btn_08 = (Button) findViewById(R.id.anti_left_right_btn);
		
		// Looked up in the same order as the buttons, so each index pairs with the matching button
		// in viewMap().
		alarm_lay_01 = (LinearLayout) findViewById(R.id.alarm_01);
		alarm_lay_02 = (LinearLayout) findViewById(R.id.alarm_02);
		alarm_lay_03 = (LinearLayout) findViewById(R.id.alarm_03);
		alarm_lay_04 = (LinearLayout) findViewById(R.id.alarm_04);
		alarm_lay_05 = (LinearLayout) findViewById(R.id.alarm_05);
		alarm_lay_06 = (LinearLayout) findViewById(R.id.alarm_06);
		alarm_lay_07 = (LinearLayout) findViewById(R.id.alarm_07);
		
		speed_lay_01 = (LinearLayout) findViewById(R.id.speed_01);
		speed_lay_02 = (LinearLayout) findViewById(R.id.speed_02);
		speed_lay_03 = (LinearLayout) findViewById(R.id.speed_03);
		speed_lay_04 = (LinearLayout) findViewById(R.id.speed_04);
		speed_lay_05 = (LinearLayout) findViewById(R.id.speed_05);
		speed_lay_06 = (LinearLayout) findViewById(R.id.speed_06);
		speed_lay_07 = (LinearLayout) findViewById(R.id.speed_07);
		speed_lay_08 = (LinearLayout) findViewById(R.id.speed_08);
		speed_lay_09 = (LinearLayout) findViewById(R.id.speed_09);
		speed_lay_10 = (LinearLayout) findViewById(R.id.speed_10);
		
		roadinfo_lay_01 = (LinearLayout) findViewById(R.id.roadInfo_01);
		roadinfo_lay_02 = (LinearLayout) findViewById(R.id.roadInfo_02);
		roadinfo_lay_03 = (LinearLayout) findViewById(R.id.roadInfo_03);
		roadinfo_lay_04 = (LinearLayout) findViewById(R.id.roadInfo_04);
		roadinfo_lay_05 = (LinearLayout) findViewById(R.id.roadInfo_05);
		roadinfo_lay_06 = (LinearLayout) findViewById(R.id.roadInfo_06);
		roadinfo_lay_07 = (LinearLayout) findViewById(R.id.roadInfo_07);
		roadinfo_lay_08 = (LinearLayout) findViewById(R.id.roadInfo_08);
		
		// Every button sends its clicks to onClick, which tells them apart by comparing the view
		// with each field and then by ID.
		alarm_btn_01.setOnClickListener(this);
		alarm_btn_02.setOnClickListener(this);
		alarm_btn_03.setOnClickListener(this);
		alarm_btn_04.setOnClickListener(this);
		alarm_btn_05.setOnClickListener(this);
		alarm_btn_06.setOnClickListener(this);
		alarm_btn_07.setOnClickListener(this);
		
		speed_btn_01.setOnClickListener(this);
		speed_btn_02.setOnClickListener(this);
		speed_btn_03.setOnClickListener(this);
		speed_btn_04.setOnClickListener(this);
		speed_btn_05.setOnClickListener(this);
		speed_btn_06.setOnClickListener(this);
		speed_btn_07.setOnClickListener(this);
		speed_btn_08.setOnClickListener(this);
		speed_btn_09.setOnClickListener(this);
		speed_btn_10.setOnClickListener(this);
		
		roadinfo_btn_01.setOnClickListener(this);
		roadinfo_btn_02.setOnClickListener(this);
		roadinfo_btn_03.setOnClickListener(this);
		roadinfo_btn_04.setOnClickListener(this);
		roadinfo_btn_05.setOnClickListener(this);
		roadinfo_btn_06.setOnClickListener(this);
		roadinfo_btn_07.setOnClickListener(this);
		roadinfo_btn_08.setOnClickListener(this);
		
		this.back_button = (Button) findViewById(R.id.com_btn_back);
		this.finish_button = (Button) findViewById(R.id.com_btn_upload);
		back_button.setOnClickListener(this);
		finish_button.setOnClickListener(this);
	}
	
	/**
	 * Pairs each option button with the layout of the same group and index, 25 entries in all.
	 * onClick highlights by looking up the layout through the button fields, not through the
	 * tapped view's parent.
	 */
	public void viewMap(){
		viewMap = new HashMap<Button, LinearLayout>();
		viewMap.put(alarm_btn_01, alarm_lay_01);
		viewMap.put(alarm_btn_02, alarm_lay_02);
		viewMap.put(alarm_btn_03, alarm_lay_03);
		viewMap.put(alarm_btn_04, alarm_lay_04);
		viewMap.put(alarm_btn_05, alarm_lay_05);
		viewMap.put(alarm_btn_06, alarm_lay_06);
		viewMap.put(alarm_btn_07, alarm_lay_07);
		
		viewMap.put(speed_btn_01, speed_lay_01);
		viewMap.put(speed_btn_02, speed_lay_02);
		viewMap.put(speed_btn_03, speed_lay_03);
		viewMap.put(speed_btn_04, speed_lay_04);
		viewMap.put(speed_btn_05, speed_lay_05);
		viewMap.put(speed_btn_06, speed_lay_06);
		viewMap.put(speed_btn_07, speed_lay_07);
		viewMap.put(speed_btn_08, speed_lay_08);
		viewMap.put(speed_btn_09, speed_lay_09);
		viewMap.put(speed_btn_10, speed_lay_10);
		
		viewMap.put(roadinfo_btn_01, roadinfo_lay_01);
		viewMap.put(roadinfo_btn_02, roadinfo_lay_02);
		viewMap.put(roadinfo_btn_03, roadinfo_lay_03);
		viewMap.put(roadinfo_btn_04, roadinfo_lay_04);
		viewMap.put(roadinfo_btn_05, roadinfo_lay_05);
		viewMap.put(roadinfo_btn_06, roadinfo_lay_06);
		viewMap.put(roadinfo_btn_07, roadinfo_lay_07);
		viewMap.put(roadinfo_btn_08, roadinfo_lay_08);
	}
	
	/**
	 * Handles the 25 option blocks as separate if statements rather than else-if, so each is
	 * tested, but only the one whose button equals v runs. The switch that follows handles back
	 * and upload by ID; option buttons match no case there and do nothing more.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		
		// For example, tapping the red light button (alarm_btn_02) sets alarmtype to "0x0", gives
		// alarm_lay_02 select_bg and clears the other six alarm layouts.
		if(v.equals(this.alarm_btn_01)){
			this.alarmtype = "0x5";
			viewMap.get(alarm_btn_01).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(alarm_btn_02).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_03).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_04).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_05).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_06).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_07).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.alarm_btn_02)){
			this.alarmtype = "0x0";
			viewMap.get(alarm_btn_01).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_02).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(alarm_btn_03).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_04).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_05).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_06).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_07).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.alarm_btn_03)){
			this.alarmtype = "0xB0";
			// Writes the first alarm layout's toString to standard output; it changes no state.
			System.out.println("lay=="+viewMap.get(alarm_btn_01).toString());
			
			viewMap.get(alarm_btn_01).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_02).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_03).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(alarm_btn_04).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_05).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_06).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_07).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.alarm_btn_04)){
			this.alarmtype = "0x4";
			viewMap.get(alarm_btn_01).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_02).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_03).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_04).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(alarm_btn_05).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_06).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_07).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.alarm_btn_05)){
			this.alarmtype = "0xBD";
			viewMap.get(alarm_btn_01).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_02).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_03).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_04).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_05).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(alarm_btn_06).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_07).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.alarm_btn_06)){
			// Unlike the other alarm choices, this value is Chinese text, and it goes into the
			// upload message unchanged.
			this.alarmtype = "禁止停车";
			viewMap.get(alarm_btn_01).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_02).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_03).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_04).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_05).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_06).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(alarm_btn_07).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.alarm_btn_07)){
			this.alarmtype = "0xDA";
			viewMap.get(alarm_btn_01).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_02).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_03).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_04).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_05).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_06).setBackgroundDrawable(null);
			viewMap.get(alarm_btn_07).setBackgroundResource(R.drawable.select_bg);
		}
		//speed
		
		if(v.equals(this.speed_btn_01)){
			// The speed group highlights with select_speed_bg rather than select_bg. For example,
			// speed_btn_05 sets speedInfo to "70" and highlights only speed_lay_05.
			this.speedInfo = "30";
			viewMap.get(speed_btn_01).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_02)){
			this.speedInfo = "40";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_03)){
			this.speedInfo = "50";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_04)){
			this.speedInfo = "60";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_05)){
			this.speedInfo = "70";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_06)){
			this.speedInfo = "80";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_07)){
			this.speedInfo = "90";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_08)){
			this.speedInfo = "100";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_09)){
			this.speedInfo = "110";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundResource(R.drawable.select_speed_bg);
			viewMap.get(speed_btn_10).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.speed_btn_10)){
			this.speedInfo = "120";
			viewMap.get(speed_btn_01).setBackgroundDrawable(null);
			viewMap.get(speed_btn_02).setBackgroundDrawable(null);
			viewMap.get(speed_btn_03).setBackgroundDrawable(null);
			viewMap.get(speed_btn_04).setBackgroundDrawable(null);
			viewMap.get(speed_btn_05).setBackgroundDrawable(null);
			viewMap.get(speed_btn_06).setBackgroundDrawable(null);
			viewMap.get(speed_btn_07).setBackgroundDrawable(null);
			viewMap.get(speed_btn_08).setBackgroundDrawable(null);
			viewMap.get(speed_btn_09).setBackgroundDrawable(null);
			viewMap.get(speed_btn_10).setBackgroundResource(R.drawable.select_speed_bg);
		}
		//roadinfo
		
		if(v.equals(this.roadinfo_btn_01)){
			// The road group uses select_bg like the alarm group, and its Chinese values are sent
			// as the last field of the message.
			this.roadInfo = "单向";
			viewMap.get(roadinfo_btn_01).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_02)){
			this.roadInfo = "双向";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_03)){
			this.roadInfo = "三岔路口";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_04)){
			this.roadInfo = "十字路口";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_05)){
			this.roadInfo = "五岔路口";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_06)){
			this.roadInfo = "正反右";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_07)){
			this.roadInfo = "正反左";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundResource(R.drawable.select_bg);
			viewMap.get(roadinfo_btn_08).setBackgroundDrawable(null);
		}
		
		if(v.equals(this.roadinfo_btn_08)){
			this.roadInfo = "正左右";
			viewMap.get(roadinfo_btn_01).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_02).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_03).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_04).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_05).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_06).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_07).setBackgroundDrawable(null);
			viewMap.get(roadinfo_btn_08).setBackgroundResource(R.drawable.select_bg);
		}
		
		// Runs after the option blocks for every click, but only back and upload have cases here.
		switch(v.getId()){
		 
 		//返回
	 	case R.id.com_btn_back:
			// Closes the screen without uploading, so the current choices are dropped.
			finish();
		break;
	 	
	 	//上传
	 	case R.id.com_btn_upload:
	 		 // Defaults to false when the flag was never written, so the first branch runs only
	 		 // after "isUpload" has been stored as true.
	 		 boolean isCom = sp.getBoolean("isUpload", false);
	 		if(isCom){
				 // The upload runs on a new thread, not on the main thread, and reports back only
				 // through myHandler. The network is checked only at the moment of the tap.
				 if (NetWorkUtil.isNetworkConnected(this)) {
		 				new uploadDataThread().start();
				 }else{
					 AlertDialog.Builder builder = new AlertDialog.Builder(this);
					 builder.setTitle("提示");
					 builder.setMessage("您的网络未开启，请设置网络连接！");
					 builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
							 // Opens NetWorkActivity and leaves this screen open underneath,
							 // keeping its choices.
							 Intent intent = new Intent().setClass(ComActivity.this, NetWorkActivity.class);
							 startActivity(intent);
						 }
					 });
					 builder.create().show();
				 }
			 
	 		}else{
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				 builder.setTitle("提示");
				 builder.setMessage("当前GPS未定位，不能投诉！");
				 builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 // Without the flag, confirming the dialog closes the screen, so nothing
						 // is uploaded.
						 finish();
					 }
				 });
				 builder.create().show();
	 		}
		 	break;
	 	}
	}
	@Override
	protected void onResume() {
		// Adds nothing to the base behavior; the choices survive a pause only because they live in
		// fields.
		super.onResume();
	}
	
	/**
	 * 投诉上传
	 */
	@SuppressLint("SimpleDateFormat")
	private class uploadDataThread extends Thread{
		/**
		 * Builds a message of nine comma-separated fields: user name, the fixed marker "投诉",
		 * mobile phone, "NANGLE", the opening position, the current "LAT_LNG", alarm type, speed
		 * and road kind. String concatenation turns null values into the text "null". With the
		 * default choices the message ends in "0x5,30,单向".
		 */
		public void run(){
			final UserInfoBean userinfo = MyApp.getmInstance().getUserInfoBean();
		 	 	String mes = userinfo.getUser_name()+",投诉,"
		 	 			+ userinfo.getMobile_phone()+","
		 	 			+ sp.getString("NANGLE", null)+","
		 	 			+ startLat_Lng+","
		 	 			+ sp.getString("LAT_LNG", null)+","
		 	 			+ alarmtype+","+speedInfo+","+roadInfo;
	 
				// Sent before the request, so the loading dialog is showing while
				// InterFace.uploadComData blocks this thread.
				myHandler.sendEmptyMessage(Config.THREAD_BEGIN);
				// A null result posts THREAD_FAILE, meaning no usable response. Any code other than 1
				// posts THREAD_NODATA with the ResultBean so its message can be shown.
				ResultBean result = InterFace.uploadComData(userinfo.getUser_id(),userinfo.getMobile_phone(), mes);
				if(result!=null){
					if (result.code == 1) {
						// On code 1, result.data is parsed into a UserInfoBean that replaces the
						// application's stored user info before THREAD_OK is posted.
						UserInfoBean userInfo = ParasJson.getObjectByJson(result.data,UserInfoBean.class);
						MyApp.getmInstance().setUserInfoBean(userInfo);
						Message msg = new Message();
						msg.what = Config.THREAD_OK;
						myHandler.sendMessage(msg);
					}else{
						Message msgf = new Message();
						msgf.what = Config.THREAD_NODATA;
						msgf.obj = result;
						myHandler.sendMessage(msgf);
					}
				}else{
					myHandler.sendEmptyMessage(Config.THREAD_FAILE);
				}
		}
	}
	
	/**
	 * Created as an instance field, so the no-argument Handler binds to the looper of the thread
	 * that constructs the activity, which is the main thread. handleMessage may therefore work
	 * with dialogs and views. Codes: THREAD_BEGIN shows loading, THREAD_OK means accepted,
	 * THREAD_NODATA is a server refusal carrying the ResultBean in obj, and THREAD_FAILE means no
	 * response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// Runs on the main thread for each code posted by uploadDataThread. Each of the three
		// outcome codes first dismisses the loading dialog if it is showing.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Config.THREAD_BEGIN:
				// Shows the loading text, then waits for one of the three outcome codes to dismiss
				// it.
				loadingDialog.showStr("正在上传...");
				break;
			case Config.THREAD_OK:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				AlertDialog.Builder builder = new AlertDialog.Builder(ComActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您的投诉我们已受理！");
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming closes the screen. On THREAD_NODATA or THREAD_FAILE the screen
						// stays open with its selections, so upload can be tapped again.
						finish();
					}
				});
				// The dialog only reports success; the new user info was already stored by the
				// upload thread.
				builder.create().show();
				 
				break;
			case Config.THREAD_NODATA:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				// For THREAD_NODATA obj is always the ResultBean posted by the upload thread.
				ResultBean result = (ResultBean) msg.obj;
 				// Shows the server's own message from the ResultBean as a toast, leaving the
 				// choices in place.
 				MyApp.getmInstance().ShowToast(result.msg);
				break;
			case Config.THREAD_FAILE:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				// Shown when uploadComData returned null, meaning no usable response came back.
				MyApp.getmInstance().ShowToast("连接服务器失败！");
				break;
			}

		}
	};

}
