/*
 * Holds the user profile returned by the server. All values, including point totals and counts,
 * stay strings as received. Callers must parse them before doing any arithmetic.
 */
package com.rallevik.idog.bean;

//用户资料
public class UserInfoBean {
	private String user_id;
	private String user_name;
	private String mobile_phone;
	private String email;
	private String rank_points;
	private String pay_points;
	private String recommend_num;

	public String getUser_id() {
		return user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getMobile_phone() {
		return mobile_phone;
	}
	public String getEmail() {
		return email;
	}
	public String getRank_points() {
		return rank_points;
	}
	public String getPay_points() {
		return pay_points;
	}
	public String getRecommend_num() {
		return recommend_num;
	}
}
