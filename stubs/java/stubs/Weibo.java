// Stand-in for Weibo's user API (2/users/show.json?uid=..&access_token=..), which the app calls after a
// Weibo sign-in. Written from InterFace.getSinaUserInfo. Known uid + token pairs come from weibo.tsv
// (uid, access_token, screen_name, name); the profile picture is a small PNG served here.
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.StubServer.Reply;

final class Weibo {
	private final File dir;
	private final List<String[]> accounts = new ArrayList<String[]>();

	Weibo(File dir) {
		this.dir = dir;
		load();
	}

	synchronized void load() {
		accounts.clear();
		accounts.addAll(StubServer.rows(new File(dir, "weibo.tsv")));
	}

	synchronized Reply handle(String path, Map<String, String> q, String base) {
		for (String[] a : accounts) {
			if (path.equals("/weibo/avatar/" + a[0] + ".png"))
				return new Reply(200, "image/png", WeatherService.png(0x3366CC));
			if (path.equals("/2/users/show.json") && a[0].equals(q.get("uid")) && a[1].equals(q.get("access_token")))
				return Reply.json(200, Json.obj("id", Long.valueOf(a[0]), "idstr", a[0], "screen_name", a[2], "name",
						a[3], "profile_image_url", base + "weibo/avatar/" + a[0] + ".png"));
		}
		if (path.equals("/2/users/show.json"))
			return Reply.json(400, Json.obj("error", "invalid_access_token", "error_code", 21332, "request",
					"/2/users/show.json"));
		return null;
	}
}
