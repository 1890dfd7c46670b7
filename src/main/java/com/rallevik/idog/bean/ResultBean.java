/*
 * Reply holder with public fields for an integer code, a message and a data string.
 */
package com.rallevik.idog.bean;

//返回webservice
public class ResultBean {
	
	public int code;
	public String msg;
	public String data;
}
