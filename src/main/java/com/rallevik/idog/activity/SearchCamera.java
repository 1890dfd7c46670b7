/*
 * Declares native methods whose bodies are in a JNI library. Calling one before that library is
 * loaded throws UnsatisfiedLinkError. The methods set the search data type and a bitwise search
 * range, search from a GPS fix (speed, direction, latitude, longitude, time) and return a
 * SearchStatus, manage user camera entries, and read and write raw SD card data.
 */
package com.rallevik.idog.activity;

public class SearchCamera {

	/**
	 * 设置要计算的数据类型
	 */
    public native String CameraSetUserDataType(String dataType);

	/**
	 * 设置当前运行模式的搜索数据范围
	 * @param switchValue 模式设置，按位表示模式开关
	 * @param mode 运行模式
	 */
    public native void CameraSetSearchRange(char switchValue,char mode);

	/**
	 * 搜索相机
	 * 
	 * 返回值类型为 SearchStatus
	 */
    public native SearchStatus CameraSearch(char gpsFlag, short gSpeed, short direction, int latitude, int longitude, char[] time);

	/**
	 * 获取版本信息
	 */
    public native String CameraGetVersion();

	/**
	 * 增加用户数据
	 */
    public native String CameraAddUserData(char year, short ntime,
			short stime, int etime, int ctype, char[] new_version_data);

	/**
	 * 删除全部用户数据
	 */
    public native String CameraDeleteALLUserData();

	/**
	 * 删除当前用户数据
	 */
    public native String CameraDeleteCurrUserData();

	/**
	 * 获取用户Camera数据的个数
	 */
    public native String CameraGetUserCameraCount();

	/**
	 * 获取指定序号的用户Camera数据
	 */
    public native String CameraGetUserCameraData(short index);

    public native int DSAFileGetSize(int fileType);

    public native byte[] DSASDcardRead();

    public native String DSASDcardWrite(byte[] data);
}
