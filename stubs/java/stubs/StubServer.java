// Stand-in for the servers the app talks to: its own server (plugins/appapi/*.php and appbox/),
// the weather service and Weibo's user API. Written from the app's calls (InterFace, NetManager,
// WeatherSource and the screens that parse the answers). One HTTP server on 127.0.0.1, state in memory
// seeded from stubs/data/.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer implements HttpHandler {
	private static StubServer instance;

	private final HttpServer server;
	private final AppServer app;
	private final WeatherService weather;
	private final Weibo weibo;

	/** Starts the stand-in once (free port on 127.0.0.1) and hands back the running one afterwards. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	private StubServer() throws IOException {
		File dir = new File("stubs/data");
		app = new AppServer(dir);
		weather = new WeatherService(dir);
		weibo = new Weibo(dir);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
	}

	/** "http://127.0.0.1:PORT/" */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Forgets everything done since the start and reloads the seed files. */
	public void reset() {
		app.load();
		weather.load();
		weibo.load();
	}

	/** Texts of the complaints reported with send_way=1, in arrival order. */
	public List<String> complaints() {
		return app.complaints();
	}

	/** Files stored from the "uploadinfo" part of send_way=2 uploads, in arrival order. */
	public List<File> uploads() {
		return app.uploads();
	}

	/** pay_points of the user with this user_name, -1 when there is none. */
	public int payPoints(String userName) {
		return app.payPoints(userName);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// from the raw text: URI would read "//plugins/..." as a host name
			String uri = ex.getRequestURI().toString();
			int qi = uri.indexOf('?');
			String path = (qi < 0 ? uri : uri.substring(0, qi)).replaceAll("/+", "/");
			Map<String, String> q = query(qi < 0 ? null : uri.substring(qi + 1));
			byte[] body = ex.getRequestBody().readAllBytes();
			Reply r = null;
			if (path.startsWith("/plugins/appapi/") || path.startsWith("/appbox/")) {
				r = app.handle(path, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
			} else if (path.equals("/2/users/show.json") || path.startsWith("/weibo/")) {
				r = weibo.handle(path, q, base());
			} else if (path.startsWith("/weather")) {
				r = weather.handle(path, q, base());
			}
			if (r == null)
				r = new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream os = ex.getResponseBody();
			os.write(r.body);
			os.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Query parameters, URL-decoded as UTF-8; raw (unencoded) text passes through as it is. */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String p : raw.split("&")) {
			if (p.isEmpty())
				continue;
			int i = p.indexOf('=');
			m.put(decode(i < 0 ? p : p.substring(0, i)), decode(i < 0 ? "" : p.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		// the JDK server reads the request line byte by byte (Latin-1); wider chars came as real text
		boolean latin1 = true;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) > 0xFF)
				latin1 = false;
		byte[] in = s.getBytes(latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
				out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
				i += 2;
			} else if (in[i] == '+') {
				out.write(' ');
			} else {
				out.write(in[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		return Character.digit((char) b, 16);
	}

	/** Rows of a tab-separated seed file (UTF-8); blank lines and lines starting with '#' are skipped. */
	static List<String[]> rows(File f) {
		List<String[]> list = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					list.add(line.split("\t", -1));
		} catch (IOException e) {
			throw new IllegalStateException("stub seed " + f, e);
		}
		return list;
	}

	/** One answer: HTTP status, Content-Type and body. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, String json) {
			return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		/** {"code":..,"msg":"..","data":..} as the app's ParasJson reads it; data is JSON text or null. */
		static Reply result(int code, String msg, String data) {
			return json(200, "{\"code\":" + code + ",\"msg\":" + Json.str(msg) + ",\"data\":"
					+ (data == null ? "null" : data) + "}");
		}
	}
}
