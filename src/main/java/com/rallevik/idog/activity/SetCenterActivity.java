package com.rallevik.idog.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.utils.SearchCamerUtils;
import com.rallevik.idog.welcome.SharedConfig;

public class SetCenterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton switch1;
	private ImageButton switch2;
	private ImageButton switch3;
	private ImageButton switch4;
	private ImageButton switch5;
	private ImageButton cs_jia_speedbtn;
	private ImageButton cs_jian_speedbtn;
	private ImageButton wc_jia_speedbtn;
	private ImageButton wc_jian_speedbtn;
	private TextView cs_textView;
	private TextView wc_textView;
	private int[] Switch;
	private String switchstr = "00011111";
	private int speed_set;
	private int speed_fine;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_set_center);
		MyApp.getmInstance().addActivity(this);
		initView();
		sp = new SharedConfig(this).GetConfig();
		switchstr = "00000000" + Integer.toBinaryString(sp.getInt("Switch", 0x1F));
		speed_set = sp.getInt("SpeedSet", 0);
		speed_fine = sp.getInt("SpeedFine", 0);
		String swt = switchstr.substring(switchstr.length()-8, switchstr.length());
		Switch = new int[swt.length()];
		for(int i=0;i<Switch.length;i++){
		Switch[i] = Integer.parseInt(swt.substring(i, i+1)) ;
		}
		Switch(Switch);
	}

	//根据开关状态刷新按钮背景和速度显示
	public void Switch(int[] sw) {
		
		if(Switch[7]==1){
			switch1.setBackgroundResource(R.drawable.swith_on);
		}
		else{
			switch1.setBackgroundResource(R.drawable.swith_off);	
		}
		
		if(Switch[6]==1){
			switch2.setBackgroundResource(R.drawable.swith_on);
		}
		else{
			switch2.setBackgroundResource(R.drawable.swith_off);	
		}
		
		if(Switch[4]==1){
			switch3.setBackgroundResource(R.drawable.swith_on);
		}
		else{
			switch3.setBackgroundResource(R.drawable.swith_off);	
		}
		
		if(Switch[3]==1){
			switch4.setBackgroundResource(R.drawable.swith_on);
		}
		else{
			switch4.setBackgroundResource(R.drawable.swith_off);	
		}
		
		if(Switch[5]==1){
			switch5.setBackgroundResource(R.drawable.swith_on);
		}
		else{
			switch5.setBackgroundResource(R.drawable.swith_off);	
		}
		cs_textView.setText(String.valueOf(speed_set));
		wc_textView.setText(String.valueOf(speed_fine));
	}

	public void initView() {
		setBack(null);
		setTitleStr("电子狗设置");
		switch1 = (ImageButton) findViewById(R.id.Switch1);
		switch2 = (ImageButton) findViewById(R.id.Switch2);
		switch3 = (ImageButton) findViewById(R.id.Switch3);
		switch4 = (ImageButton) findViewById(R.id.Switch4);
		switch5 = (ImageButton) findViewById(R.id.Switch5);
		cs_jia_speedbtn = (ImageButton) findViewById(R.id.speed_set_jia);
		cs_jian_speedbtn = (ImageButton) findViewById(R.id.speed_set_jian);
		wc_jia_speedbtn = (ImageButton) findViewById(R.id.speed_fine_jia);
		wc_jian_speedbtn = (ImageButton) findViewById(R.id.speed_fine_jian);
		cs_textView = (TextView) findViewById(R.id.speed_limit_set);
		wc_textView = (TextView) findViewById(R.id.speed_fine_textview);
		
		switch1.setOnClickListener(this);
		switch2.setOnClickListener(this);
		switch3.setOnClickListener(this);
		switch4.setOnClickListener(this);
		switch5.setOnClickListener(this);
		cs_jia_speedbtn.setOnClickListener(this);
		cs_jian_speedbtn.setOnClickListener(this);
		wc_jia_speedbtn.setOnClickListener(this);
		wc_jian_speedbtn.setOnClickListener(this);
		
	}


	// 把二进制位数组转换成整数
	private int bitsToInt(int[] bits) {

		int sum = 0;
		for (int i = 0; i < bits.length; i++) {
			sum += bits[bits.length - 1 - i] << i;
		}
		return sum;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.Switch1:
			if (Switch[7] == 1) {
				Switch[7] = 0;
				switch1.setBackgroundResource(R.drawable.swith_off);
			} else {
				Switch[7] = 1;
				switch1.setBackgroundResource(R.drawable.swith_on);
			}
			SearchCamerUtils.CameraSetSearchRange((char)bitsToInt(Switch),'\u0002');
			break;

		case R.id.Switch2:
			if (Switch[6] == 1) {
				switch2.setBackgroundResource(R.drawable.swith_off);
				Switch[6] = 0;
			} else {
				switch2.setBackgroundResource(R.drawable.swith_on);
				Switch[6] = 1;
			}
			SearchCamerUtils.CameraSetSearchRange((char)bitsToInt(Switch),'\u0002');
			break;

		case R.id.Switch3:
			if (Switch[4] == 1) {
				switch3.setBackgroundResource(R.drawable.swith_off);
				Switch[4] = 0;
			} else {
				switch3.setBackgroundResource(R.drawable.swith_on);
				Switch[4] = 1;
			}
			SearchCamerUtils.CameraSetSearchRange((char)bitsToInt(Switch),'\u0002');
			break;

		case R.id.Switch4:
			if (Switch[3] == 1) {
				switch4.setBackgroundResource(R.drawable.swith_off);
				Switch[3] = 0;
			} else {
				switch4.setBackgroundResource(R.drawable.swith_on);
				Switch[3] = 1;
			}
			SearchCamerUtils.CameraSetSearchRange((char)bitsToInt(Switch),'\u0002');
			break;

		case R.id.Switch5:
			if (Switch[5] == 1) {
				switch5.setBackgroundResource(R.drawable.swith_off);
				Switch[5] = 0;
			} else {
				switch5.setBackgroundResource(R.drawable.swith_on);
				Switch[5] = 1;
			}
			SearchCamerUtils.CameraSetSearchRange((char)bitsToInt(Switch),'\u0002');
			break;
		
		case R.id.speed_set_jian:
			speed_set -= 10;
			if (speed_set < 30&&speed_set >0) {
				speed_set = 0;
			}
			if (speed_set < 0) {
				speed_set = 160;
			}
			cs_textView.setText(String.valueOf(speed_set));
			break;

		case R.id.speed_set_jia:
			speed_set += 10;
			if (speed_set > 160) {
				speed_set = 0;
			}
			if(speed_set < 30&&speed_set >0){
				speed_set = 30;
			}
			cs_textView.setText(String.valueOf(speed_set));
			break;
		case R.id.speed_fine_jian:
			speed_fine -= 1;
			if (speed_fine <= -9 ) {
				speed_fine =-9;
			}
			wc_textView.setText(String.valueOf(speed_fine));
			break;

		case R.id.speed_fine_jia:
			speed_fine += 1;
			if (speed_fine >= 9) {
				speed_fine = 9;
			}
			wc_textView.setText(String.valueOf(speed_fine));
			break;

		default:
			break;
		}
		
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		speed_set = Integer.parseInt(cs_textView.getText().toString());
		speed_fine = Integer.parseInt(wc_textView.getText().toString());
		
		sp.edit().putInt("Switch",bitsToInt(Switch)) .commit();
		sp.edit().putInt("SpeedSet", speed_set).commit();
		sp.edit().putInt("SpeedFine",speed_fine).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
