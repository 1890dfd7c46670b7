// Stand-in for the app's own server: plugins/appapi/user.php, apilogin.php and article.php, and the
// appbox/ downloads (Version.bin, data.zip, wuyouxing_update.apk). Written from the app's calls in
// InterFace and NetManager and from what the screens read out of the answers.
// Seed: users.tsv, messages.tsv, regions.tsv, articles.tsv, app_version.txt, appbox/GPSData.bin.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StubServer.Reply;

final class AppServer {
	private final File dir;
	private final List<User> users = new ArrayList<User>();
	private final List<String[]> msgs = new ArrayList<String[]>(); // id user_id is_cate status inter exp add_time title content
	private final List<String[]> regions = new ArrayList<String[]>(); // region_id parent_id region_type region_name
	private final List<String[]> articles = new ArrayList<String[]>(); // article_id cat_id add_time title content
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> user_id
	private final List<String> complaints = new ArrayList<String>();
	private final List<File> uploads = new ArrayList<File>();
	private byte[] gpsData;
	private String appVersion;
	private File uploadDir;

	private static final class User {
		String id, name, pwd, phone, email, tEmail, openid;
		int rank, pay;
	}

	AppServer(File dir) {
		this.dir = dir;
		load();
	}

	synchronized void load() {
		users.clear();
		// user_id user_name pwd mobile_phone email t_email rank_points pay_points openid
		for (String[] r : StubServer.rows(new File(dir, "users.tsv"))) {
			User u = new User();
			u.id = r[0];
			u.name = r[1];
			u.pwd = r[2];
			u.phone = r[3];
			u.email = r[4];
			u.tEmail = r[5];
			u.rank = Integer.parseInt(r[6]);
			u.pay = Integer.parseInt(r[7]);
			u.openid = r[8];
			users.add(u);
		}
		msgs.clear();
		msgs.addAll(StubServer.rows(new File(dir, "messages.tsv")));
		regions.clear();
		regions.addAll(StubServer.rows(new File(dir, "regions.tsv")));
		articles.clear();
		articles.addAll(StubServer.rows(new File(dir, "articles.tsv")));
		tokens.clear();
		complaints.clear();
		for (File f : uploads)
			f.delete();
		uploads.clear();
		try {
			gpsData = Files.readAllBytes(new File(dir, "appbox/GPSData.bin").toPath());
			appVersion = new String(Files.readAllBytes(new File(dir, "app_version.txt").toPath()),
					StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized List<String> complaints() {
		return new ArrayList<String>(complaints);
	}

	synchronized List<File> uploads() {
		return new ArrayList<File>(uploads);
	}

	synchronized int payPoints(String userName) {
		User u = byName(userName);
		return u == null ? -1 : u.pay;
	}

	synchronized Reply handle(String path, Map<String, String> q, byte[] body, String contentType) {
		String act = v(q, "act");
		if (path.equals("/plugins/appapi/user.php")) {
			if (act.equals("act_register"))
				return register(q);
			if (act.equals("login"))
				return login(q);
			if (act.equals("profile")) {
				User u = byToken(q);
				return u == null ? Reply.result(0, "请先登录", null) : Reply.result(1, "获取成功", profile(u));
			}
			if (act.equals("act_edit_password"))
				return editPassword(q);
			if (act.equals("logout")) {
				tokens.remove(v(q, "token"));
				return Reply.result(1, "退出成功", null);
			}
			if (act.equals("up_msg_integ"))
				return messages(q);
			if (act.equals("get_regions"))
				return regions(q);
			if (act.equals("act_upload_image"))
				return upload(q, body, contentType);
			return Reply.result(0, "未知操作", null);
		}
		if (path.equals("/plugins/appapi/apilogin.php")) {
			if (act.equals("login"))
				return apiLogin(q);
			return Reply.result(0, "未知操作", null);
		}
		if (path.equals("/plugins/appapi/article.php")) {
			if (act.equals("article_list"))
				return articleList(q);
			if (act.equals("info")) {
				for (String[] a : articles)
					if (a[0].equals(v(q, "id")))
						return Reply.result(1, "获取成功",
								Json.obj("article_id", a[0], "title", a[3], "content", a[4], "add_time", a[2]));
				return Reply.result(0, "文章不存在", null);
			}
			return Reply.result(0, "未知操作", null);
		}
		if (path.equals("/appbox/Version.bin")) {
			byte[] ver = appVersion.getBytes(StandardCharsets.UTF_8);
			byte[] b = Arrays.copyOf(gpsData, 4 + ver.length);
			System.arraycopy(ver, 0, b, 4, ver.length);
			return new Reply(200, "application/octet-stream", b);
		}
		if (path.equals("/appbox/data.zip"))
			return new Reply(200, "application/zip", zip("data/GPSData.bin", gpsData));
		if (path.equals("/appbox/wuyouxing_update.apk"))
			return new Reply(200, "application/vnd.android.package-archive",
					zip("README.txt", "stand-in update package\n".getBytes(StandardCharsets.UTF_8)));
		return null;
	}

	private Reply register(Map<String, String> q) {
		String name = v(q, "username");
		if (name.isEmpty() || v(q, "pwd").isEmpty())
			return Reply.result(0, "用户名和密码不能为空", null);
		if (byName(name) != null)
			return Reply.result(0, "用户名已存在", null);
		User u = newUser(name);
		u.pwd = v(q, "pwd");
		u.phone = v(q, "mobile_phone");
		u.email = v(q, "email");
		u.tEmail = v(q, "t_email");
		return Reply.result(1, "注册成功", session(u));
	}

	private Reply login(Map<String, String> q) {
		User u = byName(v(q, "username"));
		if (u == null || u.pwd.isEmpty() || !u.pwd.equals(v(q, "pwd")))
			return Reply.result(0, "用户名或密码错误", null);
		return Reply.result(1, "登录成功", session(u));
	}

	private Reply apiLogin(Map<String, String> q) {
		String openid = v(q, "openid");
		if (openid.isEmpty())
			return Reply.result(0, "缺少openid", null);
		User u = null;
		for (User x : users)
			if (x.openid.equals(openid))
				u = x;
		if (u == null) {
			String name = v(q, "username");
			u = newUser(name.isEmpty() || byName(name) != null ? "wb_" + openid : name);
			u.openid = openid;
		}
		return Reply.result(1, "登录成功", session(u));
	}

	private Reply editPassword(Map<String, String> q) {
		User u = byToken(q);
		if (u == null)
			return Reply.result(0, "请先登录", null);
		if (!u.pwd.equals(v(q, "old_password")))
			return Reply.result(0, "原密码错误", null);
		if (v(q, "new_password").isEmpty())
			return Reply.result(0, "新密码不能为空", null);
		u.pwd = v(q, "new_password");
		return Reply.result(1, "密码修改成功", null);
	}

	private Reply messages(Map<String, String> q) {
		User u = byToken(q);
		if (u == null)
			return Reply.result(0, "请先登录", null);
		String id = v(q, "id");
		if (id.isEmpty()) {
			List<String> list = new ArrayList<String>();
			for (String[] m : msgs)
				if (m[1].equals(u.id))
					list.add(Json.obj("id", m[0], "user_id", m[1], "is_cate", m[2], "status", m[3], "inter", m[4],
							"exp", m[5], "title", m[7], "content", m[8], "add_time", m[6]));
			return list.isEmpty() ? Reply.result(0, "暂无消息", null) : Reply.result(1, "获取成功", Json.arr(list));
		}
		for (String[] m : msgs) {
			if (!m[0].equals(id) || !m[1].equals(u.id))
				continue;
			if (m[3].equals("1"))
				return Reply.result(0, "已领取", null);
			m[3] = "1";
			if (!m[2].equals("2"))
				return Reply.result(1, "已读", null);
			u.pay += Integer.parseInt(m[4]);
			u.rank += Integer.parseInt(m[5]);
			return Reply.result(1, "领取成功，获得" + m[4] + "积分", null);
		}
		return Reply.result(0, "消息不存在", null);
	}

	private Reply regions(Map<String, String> q) {
		List<String> list = new ArrayList<String>();
		for (String[] r : regions)
			if (r[1].equals(v(q, "parent")) && (v(q, "type").isEmpty() || r[2].equals(v(q, "type"))))
				list.add(Json.obj("region_id", r[0], "region_name", r[3], "parent_id", r[1], "region_type", r[2]));
		return Reply.result(1, "获取成功", Json.arr(list));
	}

	private Reply articleList(Map<String, String> q) {
		int size = num(v(q, "page_size"), 10), page = num(v(q, "page"), 1);
		List<String> list = new ArrayList<String>();
		int n = 0;
		for (String[] a : articles)
			if (a[1].equals(v(q, "id")) && n++ >= (page - 1) * size && list.size() < size)
				list.add(Json.obj("article_id", a[0], "title", a[3], "add_time", a[2]));
		return list.isEmpty() ? Reply.result(0, "没有更多", null) : Reply.result(1, "获取成功", Json.arr(list));
	}

	// the app puts the user_id into "username"
	private Reply upload(Map<String, String> q, byte[] body, String contentType) {
		User u = null;
		for (User x : users)
			if (x.id.equals(v(q, "username")))
				u = x;
		if (u == null)
			return Reply.result(0, "用户不存在", null);
		if (v(q, "send_way").equals("2")) {
			Object[] part = part(body, contentType, "uploadinfo");
			if (part == null)
				return Reply.result(0, "没有收到文件", null);
			try {
				if (uploadDir == null) {
					uploadDir = Files.createTempDirectory("stub-uploads").toFile();
					uploadDir.deleteOnExit();
				}
				File f = new File(uploadDir, (uploads.size() + 1) + "-" + new File((String) part[0]).getName());
				Files.write(f.toPath(), (byte[]) part[1]);
				f.deleteOnExit();
				uploads.add(f);
			} catch (IOException e) {
				return Reply.result(0, "保存失败", null);
			}
			return Reply.result(1, "上传成功", profile(u));
		}
		if (v(q, "upload_content").isEmpty())
			return Reply.result(0, "上报内容为空", null);
		complaints.add(v(q, "upload_content"));
		return Reply.result(1, "上报成功", profile(u));
	}

	/** {file name, bytes} of the multipart/form-data part with this name, or null. */
	private static Object[] part(byte[] body, String contentType, String name) {
		if (contentType == null || !contentType.contains("boundary="))
			return null;
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length; // past "--boundary" and its CRLF
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (end < 0)
				return null;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			if (headers.contains("name=\"" + name + "\"")) {
				int i = headers.indexOf("filename=\"");
				String file = i < 0 ? name : headers.substring(i + 10, headers.indexOf('"', i + 10));
				return new Object[] { file, Arrays.copyOfRange(body, head + 4, end) };
			}
			pos = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (b[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] zip(String entry, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream z = new ZipOutputStream(out);
			z.putNextEntry(new ZipEntry(entry));
			z.write(data);
			z.closeEntry();
			z.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private User newUser(String name) {
		int max = 0;
		for (User x : users)
			max = Math.max(max, Integer.parseInt(x.id));
		User u = new User();
		u.id = String.valueOf(max + 1);
		u.name = name;
		u.pwd = u.phone = u.email = u.tEmail = u.openid = "";
		users.add(u);
		return u;
	}

	/** logs the user in: a new token and sess_id as LoginUserBean */
	private String session(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return Json.obj("token", token, "userid", u.id, "sess_id", UUID.randomUUID().toString().replace("-", ""));
	}

	/** UserInfoBean; recommend_num = users that named this user's email as t_email */
	private String profile(User u) {
		int rec = 0;
		for (User x : users)
			if (!u.email.isEmpty() && x.tEmail.equalsIgnoreCase(u.email))
				rec++;
		return Json.obj("user_id", u.id, "user_name", u.name, "mobile_phone", u.phone, "email", u.email,
				"rank_points", String.valueOf(u.rank), "pay_points", String.valueOf(u.pay), "recommend_num",
				String.valueOf(rec));
	}

	private User byName(String name) {
		for (User u : users)
			if (u.name.equals(name))
				return u;
		return null;
	}

	private User byToken(Map<String, String> q) {
		String id = tokens.get(v(q, "token"));
		for (User u : users)
			if (u.id.equals(id))
				return u;
		return null;
	}

	private static String v(Map<String, String> q, String key) {
		String s = q.get(key);
		return s == null ? "" : s.trim();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
