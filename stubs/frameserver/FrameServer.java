// Stand-in for the app's frame server: serves a folder of frame images,
// the frame menu and lists, and download/like counters on a loopback port.
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameServer implements HttpHandler {
	private final File root;
	private final ConcurrentHashMap<String, AtomicInteger> downs = new ConcurrentHashMap<String, AtomicInteger>();
	private final ConcurrentHashMap<String, AtomicInteger> likes = new ConcurrentHashMap<String, AtomicInteger>();

	FrameServer(File root) {
		this.root = root;
	}

	public static HttpServer start(String folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new FrameServer(new File(folder)));
		// daemon workers, so a test JVM is not held open by them
		server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "frameserver");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: FrameServer <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(args[0], port);
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:"
				+ server.getAddress().getPort() + "/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.contains("..")) {
				send(ex, 400, "text/plain", bytes("bad path"));
			} else if (path.startsWith("/sd/") || path.startsWith("/online/")) {
				serveFile(ex, path);
			} else if (path.equals("/menu")) {
				send(ex, 200, "text/xml; charset=utf-8", bytes(menu()));
			} else if (path.equals("/list")) {
				String xml = list(q.get("action"), ex.getLocalAddress().getPort());
				if (xml == null) {
					notFound(ex);
				} else {
					send(ex, 200, "text/xml; charset=utf-8", bytes(xml));
				}
			} else if (path.equals("/down")) {
				count(ex, downs, q.get("id"));
			} else if (path.equals("/like")) {
				count(ex, likes, q.get("id"));
			} else {
				notFound(ex);
			}
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path.substring(1));
		if (!f.isFile()) {
			notFound(ex);
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
	}

	private String menu() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<menus>\n");
		for (String name : categories()) {
			String n = esc(name);
			sb.append("<menu><name>").append(n).append("</name><action>")
					.append(n).append("</action></menu>\n");
		}
		return sb.append("</menus>\n").toString();
	}

	// null when the action names no category
	private String list(String action, int port) {
		if (!Arrays.asList(categories()).contains(action)) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<frames>\n");
		sb.append("<path>").append(esc("http://127.0.0.1:" + port + "/online/" + action)).append("</path>\n");
		File large = new File(root, "online/" + action + "/large");
		for (String file : pngs(large)) {
			String id = file.substring(0, file.length() - 4);
			long kb = (new File(large, file).length() + 1023) / 1024;
			sb.append("<item><id>").append(esc(id)).append("</id><size>").append(kb)
					.append(" KB</size><down>").append(get(downs, id))
					.append("</down><like>").append(get(likes, id)).append("</like></item>\n");
		}
		return sb.append("</frames>\n").toString();
	}

	private void count(HttpExchange ex, ConcurrentHashMap<String, AtomicInteger> map, String id)
			throws IOException {
		if (!known(id)) {
			notFound(ex);
			return;
		}
		map.putIfAbsent(id, new AtomicInteger());
		AtomicInteger c = map.get(id);
		send(ex, 200, "text/plain; charset=utf-8", bytes(String.valueOf(c.incrementAndGet())));
	}

	private boolean known(String id) {
		if (id == null || id.isEmpty() || id.contains("/") || id.contains("\\") || id.contains("..")) {
			return false;
		}
		for (String cat : categories()) {
			if (new File(root, "online/" + cat + "/large/" + id + ".png").isFile()) {
				return true;
			}
		}
		return false;
	}

	private static int get(Map<String, AtomicInteger> map, String id) {
		AtomicInteger c = map.get(id);
		return c == null ? 0 : c.get();
	}

	private String[] categories() {
		return names(new File(root, "online"), "");
	}

	private static String[] pngs(File dir) {
		return names(dir, ".png");
	}

	// sorted names in dir: of the subfolders when suffix is "", else of the files ending in suffix
	private static String[] names(File dir, String suffix) {
		File[] all = dir.listFiles();
		if (all == null) {
			return new String[0];
		}
		int n = 0;
		String[] names = new String[all.length];
		for (File f : all) {
			if (suffix.isEmpty() ? f.isDirectory() : f.isFile() && f.getName().endsWith(suffix)) {
				names[n++] = f.getName();
			}
		}
		names = Arrays.copyOf(names, n);
		Arrays.sort(names);
		return names;
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// malformed escape: skip this parameter
			}
		}
		return q;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", bytes("not found"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// -1: no body; 0 would mean chunked
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
