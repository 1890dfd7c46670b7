/*
 * Builds request URLs for the app's own server API and for the Sina Weibo user lookup, sends them
 * over HTTP and turns the replies into ResultBean objects. Each endpoint method appends its action
 * and query values to serverhead, URL-encoding free-text values through enc and taking the token
 * or device IMEI from MyApp. It then hands the URL to queryResultForget, which runs a GET through
 * queryStringForGet and passes the body to ParasJson.getResult. uploadFile instead goes through
 * eviResultForget and postFile, which sends the file as a multipart POST. Every request blocks the
 * calling thread until the reply arrives or the request fails.
 */
package com.rallevik.idog.inter;

import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.config.MyApp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class InterFace {
	public final static String Tag = "idog";// 工程名
	/**
	 * Public and mutable, so changing it redirects every later request; the endpoint paths are
	 * appended with no separator of their own, so the value ends with a slash.
	 */
	public static String serverhead = "http://203.0.113.10/";// 服务器头部
	public static String sinaHead = "https://api.weibo.com/2/users/show.json";// 新浪微博头部

	/**
	 * 获取新浪微博用户信息
	 */
	public static String getSinaUserInfo(String uid, String token) {
		// uid and token go in unencoded. The raw JSON text is returned, or null on a non-200 reply
		// or any failure, and is not passed through ParasJson.
		String url = sinaHead + "?" + "uid=" + uid + "&access_token=" + token;
		return queryStringForGet(url);
	}

	/**
	 * 登入第三方登入
	 */
	public static ResultBean loginOther(String username, String openid,
			String headImg) {
		String url = serverhead
				+ "plugins/appapi/apilogin.php?act=login&username=" + ""
				+ "&openid=" + enc(openid) + "&headimg=" + enc(headImg) + "&mbid="
				+ MyApp.getmInstance().getIMEI();
		return queryResultForget(url);
	}

	/**
	 * 修改密码
	 */
	public static ResultBean changePwd(String oldPwd, String newPwd) {
		// Needs a logged-in token from MyApp; both passwords travel URL-encoded in the query
		// string of a GET.
		String url = serverhead
				+ "plugins/appapi/user.php?act=act_edit_password&token="
				+ MyApp.getmInstance().getUserToken() + "&old_password="
				+ enc(oldPwd) + "&new_password=" + enc(newPwd);
		return queryResultForget(url);
	}

	/**
	 * 设置消息已读
	 */
	public static ResultBean setInfoReaded(String userId, String infoId,
			String inter, String exp) {
		// userId, infoId, inter and exp are inserted raw, so only the space stripping in
		// queryStringForGet touches them.
		String url = serverhead
				+ "plugins/appapi/user.php?act=up_msg_integ&token="
				+ MyApp.getmInstance().getUserToken() + "&user_id=" + userId
				+ "&id=" + infoId + "&is_cate=2" + "&inter=" + inter + "&exp="
				+ exp;
		return queryResultForget(url);
	}

	/**
	 * 获取信息列表
	 */
	public static ResultBean getInfoList() {
		String url = serverhead
				+ "/plugins/appapi/user.php?act=up_msg_integ&token="
				+ MyApp.getmInstance().getUserToken() + "&user_id="
				+ MyApp.getmInstance().getUserid();
		System.out.println("获取消息列表userid==" + MyApp.getmInstance().getUserid());
		return queryResultForget(url);
	}

	/**
	 * 获取登录用户的个人信息
	 */
	public static ResultBean getLoginUseInfo() {
		String url = serverhead
				+ "plugins/appapi/user.php?act=profile&token="
				+ MyApp.getmInstance().getUserToken();
		return queryResultForget(url);
	}

	/**
	 * 获取新闻列表
	 */
	public static ResultBean getNewsList(String categoryID, int pageSize,
			int pageIndex) {
		String url = serverhead
				+ "plugins/appapi/article.php?act=article_list&id="
				+ categoryID + "&page_size=" + pageSize + "&page=" + pageIndex;
		return queryResultForget(url);
	}

	/**
	 * 获取新闻内容
	 */
	public static ResultBean getNewsContent(String id) {
		String url = serverhead
				+ "plugins/appapi/article.php?act=info&id=" + id;
		return queryResultForget(url);
	}

	/**
	 * 城市选项列表
	 */
	public static ResultBean getCityList(String parent, String type) {
		String url = serverhead
				+ "plugins/appapi/user.php?act=get_regions&parent=" + parent
				+ "&type=" + type;
		return queryResultForget(url);
	}

	/**
	 * 上报的文字信息
	 */
	public static ResultBean uploadComData(String userName, String mobilePhone,
			String uploadContent) {
		// Text-only report using send_way=1; uploadFile uses the same action with send_way=2 and
		// adds a file body.
		String url = serverhead
				+ "plugins/appapi/user.php?act=act_upload_image&send_way=1"
				+ "&username=" + enc(userName) + "&mobile_phone=" + enc(mobilePhone)
				+ "&upload_content=" + enc(uploadContent);
		return queryResultForget(url);
	}

	/**
	 * 上报文件信息
	 */
	public static ResultBean uploadFile(String uname, String mphone,
			String msg, String filepath) {
		// The text fields ride in the query string of the POST URL; only the file goes into the
		// multipart body built by postFile.
		String RequestURL = serverhead +
				"plugins/appapi" + "/user.php?act=act_upload_image&send_way=2&"
				+ "username=" + enc(uname) + "&mobile_phone=" + enc(mphone)
				+ "&upload_content=" + enc(msg);
		return eviResultForget(RequestURL, filepath);
	}

	/**
	 * 注册
	 */
	public static ResultBean regiest(String username, String pwd,
			String telphone, String email, String tmail) {
		String url = serverhead
				+ "plugins/appapi/user.php?act=act_register&username="
				+ enc(username) + "&pwd=" + enc(pwd) + "&&mobile_phone=" + enc(telphone)
				+ "&email=" + enc(email) + "&mbid=" + MyApp.getmInstance().getIMEI()
				+ "&t_email=" + enc(tmail);

		return queryResultForget(url);
	}

	/**
	 * 登入
	 */
	public static ResultBean login(String username, String pwd) {
		String url = serverhead
				+ "plugins/appapi/user.php?act=login&username=" + enc(username)
				+ "&pwd=" + enc(pwd) + "&mbid=" + MyApp.getmInstance().getIMEI();
		return queryResultForget(url);
	}

	/**
	 * 退出登入
	 */
	public static ResultBean loginOut() {
		String url = serverhead + "plugins/appapi/user.php?act=logout&token="
				+ MyApp.getmInstance().getUserToken();
		return queryResultForget(url);
	}

	public static ResultBean queryResultForget(String url) {
		// queryStringForGet returns null on any failure, so in that case ParasJson.getResult
		// receives null.
		return ParasJson.getResult(queryStringForGet(url));
	}

	public static ResultBean eviResultForget(String url, String path) {
		// postFile returns null when the request throws or the reply has no body, and otherwise
		// returns the body whatever the HTTP status.
		return ParasJson.getResult(postFile(url, path));
	}

	/** A query value as UTF-8 URL encoding, so spaces, "&" and Chinese reach the server as typed. */
	private static String enc(String value) {
		try {
			// String.valueOf turns a null argument into the text null instead of throwing; every
			// Java platform must support UTF-8, so the fallback branch is not reached in practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public static String queryStringForGet(String url) {
		String result = null;
		// Both the connect timeout and the socket read timeout are 30 000 ms; a stalled server
		// ends in the catch block with a null result.
		int con_timeOut = 30 * 1000;
		int so_timeOut = 30 * 1000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, con_timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, so_timeOut);
		// A new client is built on each call and shut down in finally, so no connection is reused
		// between requests.
		HttpClient hc = new DefaultHttpClient(httpParameters);
		try {
			// Removing spaces stops the HttpGet constructor rejecting raw values that skipped enc;
			// enc already turns spaces into plus signs, so encoded values are unaffected.
			HttpGet hg = new HttpGet(url.replace(" ", ""));
			HttpResponse hr = hc.execute(hg);
			// Only status 200 yields a body; any other status returns null even if the server sent
			// text.
			if (hr.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(hr.getEntity());
			} else {
				result = null;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (hc != null)
				hc.getConnectionManager().shutdown();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static String postFile(String url, String filepath) {

		String str = null;
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				"http.protocol.version", HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(url);

		File file = new File(filepath);

		MultipartEntity mpEntity = new MultipartEntity();
		// The part is always labelled image/jpeg under the form field uploadinfo; a missing file
		// surfaces as an exception inside execute and yields null.
		ContentBody cbFile = new FileBody(file, "image/jpeg");
		mpEntity.addPart("uploadinfo", cbFile);

		httppost.setEntity(mpEntity);
		System.out.println("mpEntity==" + mpEntity.toString());
		System.out.println("executing request " + httppost.getRequestLine());
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			// The status code is not checked here, unlike in queryStringForGet.
			if (resEntity != null) {
				str = EntityUtils.toString(resEntity);
				resEntity.consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		httpclient.getConnectionManager().shutdown();
		return str;

	}

}
