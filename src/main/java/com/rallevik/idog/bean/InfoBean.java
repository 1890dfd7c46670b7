/*
 * Holds one server message for the message list. The field names match the JSON keys, which Gson
 * fills by reflection. status is the only value that can be changed locally, for example after
 * marking a message read.
 */
package com.rallevik.idog.bean;

//消息
public class InfoBean {
	private String id;
	private String user_id;
	private String is_cate;
	//1 已读, 0 未读
	private String status;
	private String inter;
	private String exp;
	private String title;
	private String content;
	private String add_time;

	public String getId() {
		return id;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getIs_cate() {
		return is_cate;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Lets the caller flip the read state locally without reparsing. InfoAdapter treats only "1"
	 * as read.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getInter() {
		return inter;
	}
	public String getExp() {
		return exp;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getAdd_time() {
		return add_time;
	}
}
