/*
 * Holds the login response fields, filled by Gson from JSON keys of the same names. The token can
 * be replaced after login.
 */
package com.rallevik.idog.bean;

//登录返回的用户信息
public class LoginUserBean {
	private String token;
	private String userid;
	private String sess_id;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUserid() {
		return userid;
	}
	public String getSess_id() {
		return sess_id;
	}
}
