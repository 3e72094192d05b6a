/*
 * A small working replacement of the account server that pic.BasicCloudServiceConnector talks to (the PHP/JSON
 * "api.php" service at its placeholder host cloud.example, served by nobody). It answers the paths the connector
 * uses: GET api.php/ping and POST api.php/1/registration/<e-mail> with the form fields phone, name, country, city,
 * address and pwd. Accounts are kept in memory. Replies are JSON objects.
 */
package example.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer implements HttpHandler {
	private static final String REGISTRATION = "/api.php/1/registration/";

	private final HttpServer mServer;
	private final Map<String, Map<String, String>> mAccounts = new ConcurrentHashMap<String, Map<String, String>>();

	/** Listens on the given address and port (0 picks a free port). */
	public AccountServer(String address, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(address, port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** The host the connector is pointed at, e.g. "http://127.0.0.1:8080/". */
	public String getHost() {
		return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/";
	}

	/** The stored fields of an account, or null. */
	public Map<String, String> getAccount(String email) {
		return mAccounts.get(email);
	}

	public void stop() {
		mServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		int status;
		String reply;
		if ("GET".equals(method) && "/api.php/ping".equals(path)) {
			status = 200;
			reply = "{\"status\":\"alive\",\"accounts\":" + mAccounts.size() + "}";
		} else if ("POST".equals(method) && path.startsWith(REGISTRATION) && path.length() > REGISTRATION.length()) {
			String email = path.substring(REGISTRATION.length());
			Map<String, String> fields = parseForm(read(exchange.getRequestBody()));
			if (!fields.containsKey("pwd") || fields.get("pwd").length() == 0) {
				status = 400;
				reply = "{\"error\":\"password missing\"}";
			} else if (mAccounts.putIfAbsent(email, fields) != null) {
				status = 409;
				reply = "{\"error\":\"account exists\"}";
			} else {
				status = 201;
				reply = "{\"status\":\"registered\",\"email\":\"" + email.replace("\"", "\\\"") + "\"}";
			}
		} else {
			status = 404;
			reply = "{\"error\":\"not found\"}";
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}
}
