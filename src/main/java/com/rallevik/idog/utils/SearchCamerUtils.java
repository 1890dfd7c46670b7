/*
 * Static front to a native camera search library. Loading the class loads search_camera, and calls
 * for the version, the search range and GPS-based searches are forwarded to one shared
 * SearchCamera instance. The other methods do no native work and return null or their own
 * argument.
 */
package com.rallevik.idog.utils;

import com.rallevik.idog.activity.SearchCamera;
import com.rallevik.idog.activity.SearchStatus;

/**
 * 类说明
 * 搜索摄像头的so文件
 */
public class SearchCamerUtils {
	static {
		// Runs once when the class is first initialized, before the static fields below are
		// created, so every forwarded call has the library loaded. If the library cannot be found,
		// class initialization fails with an error.
		System.loadLibrary("search_camera");
	}
	
	/**
	 * One instance shared by every caller; every forwarding method goes through it.
	 */
	public static SearchCamera search = new SearchCamera();
	public static SearchStatus searchStatus = new SearchStatus();

	// 获取版本
	public static String CameraGetVersion() {
		return search.CameraGetVersion();
	}
	
	//设置搜索方式及搜索模式
	public static void CameraSetSearchRange(char switchValue, char mode)
	{
		search.CameraSetSearchRange(switchValue, mode);
	}
	
	// 根据当前GPS数据搜索摄像头
		public static SearchStatus CameraSearch(char gpsFlag, short gSpeed, short direction, int latitude, int longitude, char[] time)
		{
			// The arguments are passed through unchanged, and the SearchStatus from the native
			// search is returned directly instead of being stored in searchStatus.
			return search.CameraSearch(gpsFlag, gSpeed, direction, latitude, longitude, time);
		}
		 //获取用户摄像头编号
		public static String CameraGetUserCameraCount()
		{
			return null;
		}

		//获取用户摄像头数据
		public static String CameraGetUserCameraData(short num)
		{
			return null;
		}
		
		//add 用户数据
		public static String CameraAddUserData(char gpsFlag, short gSpeed, short direction, int latitude, int longitude, char[] time)
		{
			return null;
		}
		
		public static String CameraSetUserDataType(String dataType){
			
			return dataType;
			
		}
		
		public static String CameraDeleteCurrUserData(){
			
			return null;
		}
		
		public static String CameraDeleteALLUserData(){
			
			return null;
		}
		
		//读取SD卡内容
		public static byte[] DSASDcardRead()
		{
			return null;
		}
		//写入SD卡内容
		public static String  DSASDcardWrite(byte[] writeData)
		{
			return null;
		}
		public static int  DSAFileGetSize(int length)
		{
			return length;
		}
		
}
