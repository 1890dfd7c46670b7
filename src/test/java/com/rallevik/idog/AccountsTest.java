/*
 * Robolectric tests that drive the account screens (login, registration, password change, personal
 * centre and messages) and the InterFace calls behind them against the StubServer on 127.0.0.1.
 * Each test starts from AppHost.prepare(), which resets the server, points InterFace at it and
 * clears the app's folder on the SD card, so a serverhead changed inside a test lasts only until
 * the next setUp. The helpers at the end click views, fill fields and read texts, toasts and
 * InfoDialog messages. tap() and toast() idle the main looper once, while info() and
 * AppHost.waitFor poll it for up to 15 s, because requests finish on the app's own threads.
 */
package com.rallevik.idog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevik.idog.activity.IdogHomeActivity;
import com.rallevik.idog.activity.LoginActivity;
import com.rallevik.idog.activity.PersonCenterActivity;
import com.rallevik.idog.activity.R;
import com.rallevik.idog.activity.RegistActivity;
import com.rallevik.idog.bean.InfoBean;
import com.rallevik.idog.bean.LoginUserBean;
import com.rallevik.idog.bean.ResultBean;
import com.rallevik.idog.bean.UserInfoBean;
import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.inter.InterFace;
import com.rallevik.idog.inter.ParasJson;
import com.rallevik.idog.welcome.SharedConfig;
import com.rallevik.idog.widget.InfoDialog;

import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Returned by AppHost.prepare(); read for a user's pay points, to see on the server side what
	 * a reward claim changed.
	 */
	private StubServer server;
	/**
	 * The app's preferences as SharedConfig opens them; the tests read login flags and saved
	 * credentials here and set flags the screens read.
	 */
	private SharedPreferences sp;
	private MyApp app;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		sp = new SharedConfig(AppHost.app()).GetConfig();
		// Written with commit() so the value is stored before any activity of the test starts and
		// reads it.
		sp.edit().putBoolean("First", false).commit();
		// The application singleton holding the user, token and session id; UI logins fill it, and
		// so does logIn().
		app = MyApp.getmInstance();
	}

	@Test
	public void loginFromHomeChecksFieldsRefusesAWrongPasswordAndRemembers() {
		assertNull(app.getLoginUserBean()); // a fresh install holds no token
		tap(AppHost.start(IdogHomeActivity.class), R.id.click_login_btn);
		Activity login = AppHost.next();

		// Each tap returns the latest toast, so the missing-field checks are read one by one: the
		// name is checked before the password.
		assertEquals("请输入用户名", tap(login, R.id.btn_login));
		type(login, R.id.et_login_username, "driver");
		assertEquals("请输入密码", tap(login, R.id.btn_login));
		type(login, R.id.et_login_pwd, "654321");
		// The return is not used: a wrong password is answered in an InfoDialog, which info()
		// reads.
		tap(login, R.id.btn_login);
		assertEquals("登录失败", info());

		type(login, R.id.et_login_pwd, "123456");
		// With the remember box ticked, the login is expected to leave ISCHECK true and to save
		// the name and password.
		tap(login, R.id.jizhu_pwd);
		tap(login, R.id.btn_login);
		// The login completes off the main thread; waitFor idles the main looper until
		// LoginActivity finishes itself.
		AppHost.waitFor("login", login::isFinishing);

		assertEquals("1", app.getUserid());
		assertFalse(app.getUserToken().trim().isEmpty() || app.getSess_id().trim().isEmpty());
		assertTrue(sp.getBoolean("isLogin", false) && sp.getBoolean("isRefresh", false) && sp.getBoolean("ISCHECK", false));
		assertEquals("driver 123456", sp.getString("USER_NAME", null) + " " + sp.getString("PASSWORD", null));
	}

	@Test
	public void aLoginThatCannotReachTheServerSaysSoAndOkCloses() {
		// Port 1 on the loopback address refuses the connection, so the request fails; the next
		// setUp points serverhead back at the server.
		InterFace.serverhead = "http://127.0.0.1:1/";
		LoginActivity login = AppHost.start(LoginActivity.class);
		type(login, R.id.et_login_username, "driver", R.id.et_login_pwd, "123456");
		tap(login, R.id.btn_login);
		assertEquals("登陆失败，连接服务器异常", info());

		ok();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sp.getBoolean("isLogin", false));
	}

	@Test
	public void registrationChecksInOrderThenTheServerRefusesATakenName() {
		tap(AppHost.start(IdogHomeActivity.class), R.id.click_regist_btn);
		Activity reg = AppHost.next();
		// Parallel arrays: before each tap the form lacks fields[i], so the tap must toast
		// toasts[i], and then values[i] is typed. pwdagain appears twice: abd first, which the
		// next tap reports as not matching abc, then abc.
		int[] fields = { R.id.et_regist_username, R.id.et_regist_pwd, R.id.et_regist_pwdagain, R.id.et_regist_pwdagain,
				R.id.et_regist_email, R.id.et_regist_tel };
		String[] values = { "driver", "abc", "abd", "abc", "d@example.com", "13600000000" };
		String[] toasts = { "请输入用户名", "请输入密码", "请确认密码", "两次密码输入不一致", "请输入邮箱", "请输入手机号码" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(toasts[i], tap(reg, R.id.btn_regiest));
			type(reg, fields[i], values[i]);
		}
		// With every field valid, only the unticked agreement box still blocks the request.
		assertEquals("请阅读用户协议", tap(reg, R.id.btn_regiest));

		tap(reg, R.id.regist_check);
		tap(reg, R.id.btn_regiest);
		// driver already exists on the server, so the request is refused in an InfoDialog and the
		// screen stays open.
		assertEquals("用户名已存在", info());
		ok();
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registrationAfterReadingTheAgreement() {
		RegistActivity reg = AppHost.start(RegistActivity.class);
		type(reg, R.id.et_regist_username, "zhaoliu", R.id.et_regist_pwd, "pw1", R.id.et_regist_pwdagain, "pw1",
				R.id.et_regist_email, "zl@example.com", R.id.et_regist_tel, "13600000000");

		// The agreement link both ticks regist_check and starts the agreement screen, which
		// AppHost.next() then opens.
		tap(reg, R.id.regist_readme);
		assertTrue(((CheckBox) reg.findViewById(R.id.regist_check)).isChecked());
		Activity protocol = AppHost.next();
		// Expected text: each whitespace-separated word of the raw resource on its own line, after
		// eight spaces.
		StringBuilder words = new StringBuilder();
		Scanner sc = new Scanner(protocol.getResources().openRawResource(R.raw.registration_protocol));
		while (sc.hasNext())
			words.append("        ").append(sc.next()).append('\n');
		assertEquals(words.toString(), text(protocol, R.id.edit_reprotocol));
		tap(protocol, R.id.RegistP_ok);
		assertTrue(protocol.isFinishing());

		tap(reg, R.id.btn_regiest);
		assertEquals("注册成功", info());
		ok();
		assertTrue(reg.isFinishing());
		// RESULT_OK reports success to the screen that started registration. The new account gets
		// userid 5, and its password logs in with code 1 straight through InterFace.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("5", app.getUserid());
		assertEquals(1, InterFace.login("zhaoliu", "pw1").code);
	}

	@Test
	public void backHomeAfterLoginThePanelShowsTheProfileEvenAfterALogout() {
		app.loginOut(); // as the personal centre's logout leaves it
		// A controller rather than AppHost.start, so that home can be paused while login runs and
		// resumed afterwards; the profile panel is expected to appear on that resume.
		ActivityController<IdogHomeActivity> c = Robolectric.buildActivity(IdogHomeActivity.class).setup();
		IdogHomeActivity home = c.get();
		assertFalse(home.findViewById(R.id.idoghome_lin_userInfo).isShown());
		tap(home, R.id.click_login_btn);
		c.pause();
		Activity login = AppHost.next();
		type(login, R.id.et_login_username, "driver", R.id.et_login_pwd, "123456");
		tap(login, R.id.btn_login);
		AppHost.waitFor("login", login::isFinishing);
		c.resume();
		AppHost.waitFor("profile", () -> home.findViewById(R.id.idoghome_lin_userInfo).isShown());

		assertEquals(R.drawable.common_membership,
				shadowOf(home.findViewById(R.id.user_rank_image).getBackground()).getCreatedFromResId());
		// Points as a percent of the rank's 199: 120 * 100 / 199 = 12000 / 199 = 60 in integer
		// division.
		assertEquals(120 * 100 / 199, ((ProgressBar) home.findViewById(R.id.user_points_pBar1)).getProgress());
		assertEquals("120/199 50", text(home, R.id.idog_pionts_value) + " " + text(home, R.id.pay_points));
	}

	@Test
	public void changePasswordChecksThenTheServerAcceptsTheNewOne() {
		logIn();
		PersonCenterActivity person = AppHost.start(PersonCenterActivity.class);
		tap(person, R.id.person_ChangePaw);
		Activity change = AppHost.next();

		assertEquals("请填写原始密码！", tap(change, R.id.btn_commit));
		type(change, R.id.edit_oldpwd, "000000");
		assertEquals("请输入密码", tap(change, R.id.btn_commit));
		type(change, R.id.edit_newpwd, "abcdef");
		assertEquals("请确认密码", tap(change, R.id.btn_commit));
		type(change, R.id.edit_newpwd_, "abcdeg");
		assertEquals("请填写新密码！", tap(change, R.id.btn_commit));
		// After the mismatch the old password stays and both new fields are emptied, so the three
		// texts join to 000000.
		assertEquals("000000", text(change, R.id.edit_oldpwd) + text(change, R.id.edit_newpwd) + text(change, R.id.edit_newpwd_));

		// The space and the ampersand test whether the new password reaches the server unchanged;
		// the InterFace.login checks at the end show it did.
		type(change, R.id.edit_newpwd, "ab c&d", R.id.edit_newpwd_, "ab c&d");
		tap(change, R.id.btn_commit);
		// The refusal comes as a toast once a background call returns, so the test polls for it.
		AppHost.waitFor("refusal", () -> "密码修改失败:原密码错误".equals(toast()));

		type(change, R.id.edit_oldpwd, "123456");
		tap(change, R.id.btn_commit);
		assertEquals("密码修改成功！", info());
		ok();
		assertTrue(change.isFinishing());
		// Code 0 is a refusal and 1 an acceptance: the old password and abc no longer log in, and
		// the new one does.
		assertEquals(0, InterFace.login("driver", "123456").code);
		assertEquals(0, InterFace.login("driver", "abc").code);
		assertEquals(1, InterFace.login("driver", "ab c&d").code);
	}

	@Test
	public void thePersonalCentreShowsTheUserAndLogsOut() {
		logIn();
		String token = app.getUserToken();
		// Set beforehand so the logout can be seen clearing it.
		sp.edit().putBoolean("ISCHECK", true).commit();
		PersonCenterActivity person = AppHost.start(PersonCenterActivity.class);

		assertEquals("driver 13800138000 driver@example.com 2 20 80",
				String.join(" ", text(person, R.id.person_uName), text(person, R.id.person_phone),
						text(person, R.id.person_email), text(person, R.id.person_tuiJian),
						text(person, R.id.person_yaoQing), text(person, R.id.person_shenJi)));

		tap(person, R.id.person_ExitLogin);
		AppHost.waitFor("logout", person::isFinishing);
		assertFalse(sp.getBoolean("isLogin", true) || sp.getBoolean("ISCHECK", true));
		assertEquals("", app.getUserToken());
		// The token taken before logout must now be refused (code 0), so the logout also ended the
		// session on the server.
		assertEquals(0, InterFace.queryResultForget(
				InterFace.serverhead + "plugins/appapi/user.php?act=profile&token=" + token).code);
	}

	@Test
	public void aRewardMessageIsClaimedOnce() {
		logIn();
		// Cleared so that a successful claim can be seen setting it back to true.
		sp.edit().putBoolean("isRefresh", false).commit();
		tap(AppHost.start(IdogHomeActivity.class), R.id.info_button);
		Activity news = AppHost.next();
		ListView list = (ListView) news.findViewById(R.id.lv_info);
		AppHost.waitFor("messages", () -> list.getAdapter() != null);
		assertEquals("欢迎使用无忧行 未读|上报奖励 未读|签到奖励 已读", rows(list));
		// The screen's loading dialog, read by reflection; it must be dismissed after each failed
		// claim.
		Dialog loading = ReflectionHelpers.getField(news, "loading");

		String head = InterFace.serverhead;
		InterFace.serverhead = "http://127.0.0.1:1/";
		// Position 1 is the second row, the unread report reward.
		list.performItemClick(null, 1, 1);
		AppHost.waitFor("no server", () -> "链接服务器失败！".equals(toast()));
		assertFalse(loading.isShowing());
		InterFace.serverhead = head;
		InterFace.loginOut(); // the session ended on the server
		list.performItemClick(null, 1, 1);
		AppHost.waitFor("refused", () -> "请先登录".equals(toast()));
		assertFalse(loading.isShowing());
		// Neither failure may credit points; driver starts with 50.
		assertEquals(50, server.payPoints("driver"));

		logIn();
		sp.edit().putBoolean("isRefresh", false).commit();
		list.performItemClick(null, 1, 1);
		AppHost.waitFor("claim", () -> rows(list).contains("上报奖励 已读"));
		// The claim adds 20, so 50 becomes 70, and the row turns read.
		assertEquals(70, server.payPoints("driver"));
		assertTrue(sp.getBoolean("isRefresh", false));

		// A read row gives an AlertDialog, and the points stay at 70.
		list.performItemClick(null, 1, 1);
		AppHost.idle();
		assertEquals("您已领取！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(70, server.payPoints("driver"));
	}

	@Test
	public void serverCallsNoScreenMakes() {
		assertTrue(InterFace.loginOther("", "5512345678", "").data.contains("\"userid\":\"4\""));
		assertTrue(InterFace.loginOther("", "9900", "").data.contains("\"userid\":\"5\""));

		assertTrue(InterFace.getSinaUserInfo("5512345678", "2.00StubWeiboToken123").contains("路上的司机"));
		assertNull(InterFace.getSinaUserInfo("5512345678", "wrong"));

		// The same news query with third argument 1, then 2, yields two rows and then one.
		assertEquals(2, ParasJson.getListByJson(InterFace.getNewsList("1", 2, 1).data, Object.class).size());
		assertEquals(1, ParasJson.getListByJson(InterFace.getNewsList("1", 2, 2).data, Object.class).size());
		assertTrue(InterFace.getNewsContent("2").data.contains("雨天行车注意事项"));
		String cities = InterFace.getCityList("1", "1").data;
		assertTrue(cities.contains("浙江") && ParasJson.getListByJson(cities, Object.class).size() == 4);
	}

	@Test
	public void parasJsonReadsResultsNullAndText() {
		// Quotes are swapped only to keep the JSON readable in Java source.
		ResultBean obj = ParasJson.getResult("{'code':1,'msg':'ok','data':{'userid':'7'}}".replace('\'', '"'));
		assertEquals("1 ok 7", obj.code + " " + obj.msg + " " + ParasJson.getObjectByJson(obj.data, LoginUserBean.class).getUserid());
		ResultBean arr = ParasJson.getResult("{'code':1,'data':[{'id':'2'}]}".replace('\'', '"'));
		assertEquals("2", ParasJson.getListByJson(arr.data, InfoBean.class).get(0).getId());
		// null gives null, and a line that is not JSON gives a ResultBean with code 0 and no data
		// rather than an exception.
		assertNull(ParasJson.getResult(null));
		ResultBean line = ParasJson.getResult("HTTP/1.1 200 OK");
		assertTrue(line.code == 0 && line.data == null);
	}

	/** driver logged in, as LoginActivity and the home screen leave it */
	private void logIn() {
		// Builds the logged-in state from the server's answers without the login screen; isLogin
		// and isRefresh are set as a UI login leaves them.
		app.setLoginUserBean(ParasJson.getObjectByJson(InterFace.login("driver", "123456").data, LoginUserBean.class));
		app.setUserInfoBean(ParasJson.getObjectByJson(InterFace.getLoginUseInfo().data, UserInfoBean.class));
		sp.edit().putBoolean("isLogin", true).putBoolean("isRefresh", true).commit();
	}

	/**
	 * Joins every row as name and status, separated by |; each row is inflated fresh by getView
	 * with no recycled view.
	 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i > 0 ? "|" : "").append(text(row, R.id.tv_info_name)).append(' ')
					.append(text(row, R.id.tv_info_status));
		}
		return sb.toString();
	}

	/** Clicks, lets the main thread run and hands back the latest toast. */
	private static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return toast();
	}

	/** Types into fields: id, text, id, text... */
	private static void type(Activity a, Object... idText) {
		// Arguments come in id, text pairs, so an odd count fails on the last id.
		for (int i = 0; i < idText.length; i += 2)
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a View (list row, dialog decor view); anything else fails the
		// cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	private static String toast() {
		// Idling first lets toasts posted by the last click show.
		AppHost.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the InfoDialog and hands back its text. */
	private static String info() {
		// The latest dialog stays reachable after it is dismissed, so both its type and isShowing
		// are checked.
		AppHost.waitFor("info dialog", () -> ShadowDialog.getLatestDialog() instanceof InfoDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_info);
	}
}
