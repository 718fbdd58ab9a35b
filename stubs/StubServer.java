/*
 * Stand-in for the app's servers, which cannot be had here: the login and upgrade server, the
 * configuration, page, picture and video host, the quiz, widget, notification and version
 * services, and the statistics upload host (reached through http.proxyHost, its URL being fixed in
 * the code). Every answer is computed from the request and from the files beside this one.
 * Run it alone with: java stubs/StubServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
	/** Where the stand-in's files are: config/, pages/, videos/, the apk, contents and questions. */
	public File dir;
	/** Where the client apk is looked for; its name client-VERSION.apk gives the newest version. */
	public File apkDir;
	/** Every statistics report received, gunzipped. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** Form fields of every login received. */
	public final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer server;
	/** The app opens a second request while the first is still open: each gets its own thread. */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	public final String base;

	public StubServer(File dir, int port) throws IOException {
		this.dir = dir;
		this.apkDir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port + "/";
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Serves the files in stubs/ on the port. */
	public static StubServer start(int port) throws IOException {
		StubServer stub = new StubServer(new File("stubs"), port);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.startsWith("upload.stats.example")) {
				statistics(ex);
			} else if (path.equals("/login")) {
				login(ex, form(ex));
			} else if (path.equals("/config.zip")) {
				send(ex, 200, "application/zip", configZip());
			} else if (path.equals("/answer")) {
				answer(ex, form(ex));
			} else if (path.equals("/widget") || path.equals("/notify")) {
				contentList(ex, path.equals("/widget") ? "widgetContentListResp" : "notifyContentListResp");
			} else if (path.equals("/version")) {
				String client = ex.getRequestHeaders().getFirst("ClientVersion");
				ex.getResponseHeaders().set("IsClientUpdate", String.valueOf(newer(apkVersion(), client)));
				send(ex, 200, "text/plain", new byte[0]);
			} else if (path.startsWith("/client-") && path.endsWith(".apk")) {
				file(ex, new File(apkDir, path.substring(1)), "application/vnd.android.package-archive");
			} else if (path.startsWith("/pages/") && path.endsWith(".html")) {
				page(ex, path.substring("/pages/".length()));
			} else {
				file(ex, new File(dir, path.substring(1)), null);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String text = new String(body(ex), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
		ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
		}
		ex.close();
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Compares dotted versions: true when a is newer than b. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private String apkVersion() {
		String best = "0";
		File[] files = apkDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			Matcher m = Pattern.compile("client-([\\d.]+)\\.apk").matcher(files[i].getName());
			if (m.matches() && newer(m.group(1), best)) {
				best = m.group(1);
			}
		}
		return best;
	}

	private String configVersion() throws IOException {
		Matcher m = Pattern.compile("ConfigVersion=\"([^\"]+)\"").matcher(text(new File(dir, "config/ClientConfigurationFile.xml")));
		return m.find() ? m.group(1) : "";
	}

	private void login(HttpExchange ex, Map<String, String> f) throws IOException {
		logins.add(f);
		String imsi = f.get("IMSIID");
		String result = !"Login".equals(f.get("Action")) ? "910" : imsi == null || imsi.isEmpty() || "null".equals(imsi) ? "911" : "0";
		String apk = apkVersion();
		boolean upgrade = newer(apk, f.get("ClientVersion"));
		boolean config = !configVersion().equals(f.get("ConfigVersion"));
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<LoginResp>\n");
		x.append("  <LoginResult>").append(result).append("</LoginResult>\n");
		if ("0".equals(result)) {
			x.append("  <UUID>").append(UUID.nameUUIDFromBytes(imsi.getBytes(StandardCharsets.UTF_8))).append("</UUID>\n");
			x.append("  <QAS>01</QAS>\n");
			x.append("  <IsConfigUpdate>").append(config ? "01" : "00").append("</IsConfigUpdate>\n");
			x.append("  <ConfigUpdateUri>").append(base).append("config.zip</ConfigUpdateUri>\n");
			// an optional upgrade (02): back goes on to the configuration
			x.append("  <UpgradeType>").append(upgrade ? "02" : "00").append("</UpgradeType>\n");
			x.append("  <ClientUpdateUri>").append(base).append("client-").append(apk).append(".apk</ClientUpdateUri>\n");
			x.append("  <ReleaseNote>Version ").append(apk).append("</ReleaseNote>\n");
			x.append("  <ExpTime>").append(yesterday).append("</ExpTime>\n");
			x.append("  <PicUrl>").append(base).append("splash.png</PicUrl>\n");
		}
		xml(ex, x.append("</LoginResp>\n").toString());
	}

	/** A flat zip: every file under config/ at the root, its path joined with "_". */
	private byte[] configZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File root = new File(dir, "config");
		List<File> files = new ArrayList<File>();
		collect(root, files);
		for (File file : files) {
			zip.putNextEntry(new ZipEntry(root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '_')));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void collect(File dir, List<File> files) {
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isDirectory()) {
				collect(list[i], files);
			} else {
				files.add(list[i]);
			}
		}
	}

	/** Checks the answer against the question list in questions.xml. */
	private void answer(HttpExchange ex, Map<String, String> f) throws IOException {
		String questions = text(new File(dir, "questions.xml"));
		Matcher q = Pattern.compile("<questionID>" + Pattern.quote(String.valueOf(f.get("questionID")))
				+ "</questionID>.*?<rightAnswer>(.*?)</rightAnswer>", Pattern.DOTALL).matcher(questions);
		String code, desc;
		if (!q.find()) {
			code = "2";
			desc = "No such question";
		} else if (q.group(1).equals(f.get("AnswerID"))) {
			code = "0";
			desc = "Correct";
		} else {
			code = "1";
			desc = "Wrong, the answer is " + q.group(1);
		}
		xml(ex, "<answerResp><resultCode>" + code + "</resultCode><resultDesc>" + desc + "</resultDesc></answerResp>");
	}

	/** contents.txt holds name|desc|url lines; the interval is 10 minutes for widgets, 30 for notifications. */
	private void contentList(HttpExchange ex, String root) throws IOException {
		StringBuilder x = new StringBuilder("<" + root + "><period>" + (root.startsWith("widget") ? 600000 : 1800000) + "</period><contentList>");
		for (String line : text(new File(dir, "contents.txt")).split("\n")) {
			String[] p = line.split("\\|");
			if (p.length == 3) {
				x.append("<content><name>").append(p[0]).append("</name><desc>").append(p[1]).append("</desc><url>")
						.append(base).append(p[2]).append("</url></content>");
			}
		}
		xml(ex, x.append("</contentList></").append(root).append(">").toString());
	}

	/** A page file when there is one, else a page built from its name. */
	private void page(HttpExchange ex, String name) throws IOException {
		File file = new File(dir, "pages/" + name);
		String html = file.isFile() ? text(file) : "<html><body><h2>" + name.replace(".html", "")
				+ "</h2><p><a href=\"index.html\">Home</a></p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Files with HEAD and Range support. */
	private void file(HttpExchange ex, File file, String type) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath()) && !file.getParentFile().equals(apkDir)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (type == null) {
			type = file.getName().endsWith(".png") ? "image/png" : file.getName().endsWith(".3gp") ? "video/3gpp" : "application/octet-stream";
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			byte[] part = new byte[Math.max(0, data.length - from)];
			System.arraycopy(data, Math.min(from, data.length), part, 0, part.length);
			send(ex, 206, type, part);
		} else {
			send(ex, 200, type, data);
		}
	}

	private void statistics(HttpExchange ex) throws IOException {
		byte[] data = body(ex);
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			data = new GZIPInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
		}
		String report = new String(data, StandardCharsets.UTF_8);
		reports.add(report);
		// a client that sent only events keeps sending at once; a batch gets a daily policy
		int records = report.split("\"(name|eventId|network)\"").length - 1;
		String reply = "{\"result\":\"success\",\"received\":" + records + ",\"reportPolicy\":" + (records > 1 ? 86400 : 0) + ",\"flowLimit\":2}";
		send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
	}
}
