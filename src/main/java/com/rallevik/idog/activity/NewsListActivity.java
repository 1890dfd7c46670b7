/*
 * Loads a list of info items on a background thread, shows them in a ListView, and lets the user
 * mark an unclaimed item as read. Two worker threads share one Handler: getDataThread posts the
 * THREAD_* codes and setStatusThread posts the THREAD2_* codes, so a single switch can tell them
 * apart. A failed or empty list load shows an alert whose button closes the activity, while
 * failures when marking an item only show a toast. A successful mark sets the item's status to "1"
 * in mList and sets "isRefresh" in shared preferences.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.adapter.InfoAdapter;
import com.rallevik.idog.bean.InfoBean;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.config.Config;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.LoadingDialog;

import java.util.ArrayList;

public class NewsListActivity extends Activity implements AdapterView.OnItemClickListener{
	private Button exit_btn;
	private ListView lvInfo;
	private InfoAdapter mAdapter;
	private ArrayList<InfoBean> mList;
	private LoadingDialog loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infolist);
		MyApp.getmInstance().addActivity(this);
		// sp is set before any worker starts, since the THREAD2_OK branch writes "isRefresh"
		// through it.
		sp = new SharedConfig(this).GetConfig();
		init();
		// The list is fetched once per creation; marking an item updates the row locally and does
		// not reload.
		new getDataThread().start();
	}
	
	private SharedPreferences sp;
	private void init()
	{
		
		loading=new LoadingDialog(this);
		lvInfo=(ListView) findViewById(R.id.lv_info);
		exit_btn=(Button) findViewById(R.id.news_exit_btn);
		lvInfo.setOnItemClickListener(this);
		exit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@SuppressLint("HandlerLeak") private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.THREAD_FAILE:
				if(loading.isShowing())
					loading.dismiss();
				dialog("链接服务器失败！");
				break;
			case Config.THREAD_NODATA:
				if(loading.isShowing())
					loading.dismiss();
				dialog("没有最新消息！");
				break;
			case Config.THREAD_BEGIN:
				loading.showStr("消息获取中...");
				break;
			case Config.THREAD_OK:
				if(loading.isShowing())
					loading.dismiss();
				// mList and mAdapter are set only here, and both onItemClick and the THREAD2_OK
				// branch read them.
				mList= (ArrayList<InfoBean>) msg.obj;
				mAdapter=new InfoAdapter(getApplicationContext(), mList);
				lvInfo.setAdapter(mAdapter);
				break;
			case Config.THREAD2_BEGIN:
				// The mark-as-read request shows the loading dialog with empty text.
				loading.showStr("");
				break;
			case Config.THREAD2_OK:
				if(loading.isShowing())
					loading.dismiss();
				
				sp.edit().putBoolean("isRefresh", true).commit();
				MyApp.getmInstance().ShowToast((String)msg.obj);
				// arg1 carries the position that setStatusThread was given. For example, tapping
				// the third row sends position 2, so mList.get(2) becomes status "1" and the list
				// redraws without a reload.
				int position=msg.arg1;
				mList.get(position).setStatus("1");
				mAdapter.notifyDataSetChanged();
				break;
			case Config.THREAD2_NODATA:
				if(loading.isShowing())
					loading.dismiss();
				MyApp.getmInstance().ShowToast((String)msg.obj);

				break;
			case Config.THREAD2_FAILE:
				if(loading.isShowing())
					loading.dismiss();
				MyApp.getmInstance().ShowToast("链接服务器失败！");
				break;
			}
		}
	};

	private class getDataThread extends Thread{
		@Override
		public void run() {
			myHandler.sendEmptyMessage(Config.THREAD_BEGIN);
			ResultBean result=InterFace.getInfoList();
	          if(result!=null){
	        	  if(result.code==1){
	        		  ArrayList<InfoBean> infoList=ParasJson.getListByJson(result.data, InfoBean.class);
	        		  Message msg=new Message();
	        		  msg.what=Config.THREAD_OK;
	        		  msg.obj=infoList;
	        		  myHandler.sendMessage(msg);
	        	  }else{
	        		  Message msg=new Message();
	        		  msg.what=Config.THREAD_NODATA;
	        		  // The server message is attached, but the THREAD_NODATA branch shows its own
	        		  // fixed text instead.
	        		  msg.obj=result.msg;
	        		  myHandler.sendMessage(msg);
	        	  }
	          }else{
	        	  myHandler.sendEmptyMessage(Config.THREAD_FAILE);
	          }
		}
	}
	
	/**
	 * The alert's only button closes the activity, so every failed or empty load leaves this
	 * screen.
	 */
	public void dialog(String str){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(str);
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InfoBean item=(InfoBean) mAdapter.getItem(position);
		// Only items whose is_cate is "2" respond to taps. Status "0" sends the mark request, and
		// any other status shows the already-claimed notice.
		if(item.getIs_cate().equals("2")){
			if(item.getStatus().equals("0")){
				//设置消息阅读
				new setStatusThread(position,item.getUser_id(), item.getId(), item.getInter(), item.getExp()).start();
			}else{
				// This dialog's button only dismisses the notice, unlike dialog(), which finishes
				// the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您已领取！");
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
			
		}
		
	}
	
	
	/**
	 * Stores the ids and values at construction; position ties the reply back to the tapped row.
	 */
	private class setStatusThread extends Thread{
		private String userId,infoId,inter,exp;
		private int position;
		public setStatusThread(int position,String userId,String infoId,String inter,String exp){
			this.position=position;
			this.userId=userId;
			this.infoId=infoId;
			this.inter=inter;
			this.exp=exp;
		}
			
		@Override
		public void run() {
			myHandler.sendEmptyMessage(Config.THREAD2_BEGIN);
			ResultBean result=InterFace.setInfoReaded(userId, infoId, inter, exp);
			// One Message object is filled with either the success code or the error code before
			// it is sent.
			Message msg =new Message();
			if(result!=null){
				if(result.code==1){
				msg.what=Config.THREAD2_OK;
				msg.arg1=position;
				msg.obj=result.msg;
				myHandler.sendMessage(msg);
				}else{
					msg.what=Config.THREAD2_NODATA;
					msg.obj=result.msg;
					myHandler.sendMessage(msg);
				}
			}else{
				myHandler.sendEmptyMessage(Config.THREAD2_FAILE);
			}
		}
		
	}
}
