// Stand-in for the app's three outside hosts, app-server.example, subway-notice.example and
// bus.go.kr, which cannot be had here (README). One HTTPS server on port 443, JDK only, with the
// key and certificate of stubs/standin.p12; it works from a folder of data:
//   GET /notice/NAME                 the file NAME of the folder (notice, data and timetable files)
//   /subway.jsp?command=1&Access=T   hands out the next id in a table cell, kept in users.txt
//   /subway.jsp?command=2&ID=N&Access=T   records that id's access in accesses.txt
//   /sbus/bus/selectArvlAll.do?subwayId=L&statnId=S   arrivals from arrivals.txt, one line an
//       arrival: statnId, subwayId, slot (l1, l2, r1 or r2), trainLineNm, arvlMsg2, tab-separated;
//       a subwayId with no line at all answers 500.
// Run: java stubs/server/StandInServer.java FOLDER (as root, for port 443).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final char[] PASSWORD = "standin".toCharArray();

	final Path folder;

	StandInServer(Path folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		start(Path.of(args[0]), Path.of(System.getProperty("standin.keystore", "stubs/standin.p12")));
		System.out.println("stand-in server on https://127.0.0.1:443, data in " + args[0]);
	}

	public static HttpsServer start(Path folder, Path keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		StandInServer standIn = new StandInServer(folder);
		server.createContext("/", standIn::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		try {
			if (path.startsWith("/notice/")) {
				Path file = folder.resolve(path.substring("/notice/".length()));
				if (!Files.isRegularFile(file)) {
					reply(ex, 404, "text/plain", "not found");
				} else {
					reply(ex, 200, "text/plain", Files.readAllBytes(file));
				}
			} else if (path.equals("/subway.jsp")) {
				subway(ex, query);
			} else if (path.equals("/sbus/bus/selectArvlAll.do")) {
				arrivals(ex, query.get("subwayId"), query.get("statnId"));
			} else {
				reply(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	synchronized void subway(HttpExchange ex, Map<String, String> query) throws IOException {
		String command = query.get("command");
		if ("1".equals(command)) {
			Path users = folder.resolve("users.txt");
			int id = Files.exists(users) ? Files.readAllLines(users).size() + 1 : 1;
			append(users, id + "\t" + query.get("Access"));
			reply(ex, 200, "text/html", "<html><body><table><tr><td>" + id + "</td></tr></table></body></html>");
		} else if ("2".equals(command)) {
			append(folder.resolve("accesses.txt"), query.get("ID") + "\t" + query.get("Access"));
			reply(ex, 200, "text/html", "<html><body>OK</body></html>");
		} else {
			reply(ex, 400, "text/plain", "unknown command");
		}
	}

	void arrivals(HttpExchange ex, String subwayId, String statnId) throws IOException {
		Path file = folder.resolve("arrivals.txt");
		List<String> lines = Files.exists(file) ? Files.readAllLines(file) : new ArrayList<>();
		boolean lineKnown = false;
		Map<String, String> fields = new LinkedHashMap<>();
		for (String line : lines) {
			String[] f = line.split("\t");
			if (f.length < 5 || !f[1].equals(subwayId)) {
				continue;
			}
			lineKnown = true;
			if (f[0].equals(statnId)) {
				fields.put(f[2] + "TrainLineNm", f[3]);
				fields.put(f[2] + "ArvlMsg2", f[4]);
			}
		}
		if (!lineKnown) {
			reply(ex, 500, "application/json", "{\"error\":\"no service for subwayId\"}");
			return;
		}
		StringBuilder json = new StringBuilder("{\"ResponseVO\":{\"data\":{\"resultListArvl\":[");
		if (!fields.isEmpty()) {
			json.append("{\"statnId\":").append(quote(statnId));
			for (Map.Entry<String, String> e : fields.entrySet()) {
				json.append(',').append(quote(e.getKey())).append(':').append(quote(e.getValue()));
			}
			json.append('}');
		}
		json.append("]}}}");
		reply(ex, 200, "application/json;charset=UTF-8", json.toString());
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void append(Path file, String line) throws IOException {
		Files.writeString(file, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
