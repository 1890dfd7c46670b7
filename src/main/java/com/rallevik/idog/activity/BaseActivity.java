/*
 * Gives screens a common frame: a top bar with back, title and two right-hand buttons, plus a
 * content frame that subclasses fill with their own layout. A subclass calls super.onCreate first,
 * which sets the base layout and binds every view, and only then uses the protected helpers to add
 * its body, set the title and show buttons.
 */
package com.rallevik.idog.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity{

	private View topView;
	private FrameLayout fLayout;
	
	private Button btnBack;
	private Button btnRight1,btnRightCollect;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// initView must run before initListener and before any helper, since they all use the
		// fields it assigns.
		initView();
		initListener();
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		topView = findViewById(R.id.top_bar);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRight1 = (Button) findViewById(R.id.btn_right01);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		fLayout = (FrameLayout) findViewById(R.id.fl_content);
		
		btnRightCollect = (Button) findViewById(R.id.btn_right);
	}
	
	protected void  showCollect(View.OnClickListener click){
		btnRightCollect.setVisibility(View.VISIBLE);
		btnRightCollect.setOnClickListener(click);
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener(){
		// The default back action closes the current activity; setBack can replace it.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	
	/**
	 * 隐藏头部
	 */
	protected void dismissTop(){
		topView.setVisibility(View.GONE);
	}
	
	 /**
	  * 设置标题
	  * @param resid
	  */
	protected void setTitleRid(int resid){
		tvTitle.setText(resid);
	}
	
	
	/**
	 * 设置布局显示的View
	 * @param layout
	 */
	protected void setbodyView(int layout){
		// Inflated with no parent, so the root's own layout params are not applied; the
		// fill-parent params below make the body fill the content frame.
		View view = LayoutInflater.from(getApplicationContext()).inflate(layout, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		fLayout.addView(view, layoutParams);
	}
	
	
	/**
	 * 设置标题
	 * @param title
	 */
	protected void setTitleStr(String title){
		tvTitle.setText(title);
	}
	
	
	/**
	 * 显示返回按钮，onBack不为空时替换默认的点击事件（结束当前的Activity）
	 * @param onBack
	 */
	protected void setBack(View.OnClickListener onBack){
		// Passing null keeps the listener already on the button, at first the finish handler from
		// initListener, and only makes the button visible.
		if(onBack != null){
			btnBack.setOnClickListener(onBack);
		}
		btnBack.setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * 初始化第一个右边的按钮(右上角的按钮)
	 * @param right01Click
	 * @param resid
	 */
	protected void showRight01(View.OnClickListener right01Click,int resid){
		btnRight1.setVisibility(View.VISIBLE);
		btnRight1.setBackgroundResource(resid);
		btnRight1.setOnClickListener(right01Click);
	}

	
}
