package mk.app.service.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP server on 127.0.0.1 for tests. It records each request as "METHOD uri content-type body" and answers
 * "/status/N" with status N, anything else with 200; the reply body is "METHOD uri body" (none for 204).
 */
public class LoopbackServer implements HttpHandler {
    /**
     * Synchronized because the server thread adds entries while the test thread reads them.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 takes any free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public void handle(HttpExchange x) throws IOException {
        String body = read(x.getRequestBody());
        String path = x.getRequestURI().getPath();
        // A request without a Content-Type is recorded with "null" in that place.
        requests.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Content-Type") + " " + body);
        byte[] reply = (x.getRequestMethod() + " " + x.getRequestURI() + " " + body).getBytes("UTF-8");
        // For example, "/status/404" gives 404 (the text after the 8-character prefix); a
        // non-numeric suffix throws.
        int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
        // A length of -1 sends no body, which a 204 requires. Other replies are sent with a fixed
        // length.
        x.sendResponseHeaders(status, status == 204 ? -1 : reply.length);
        if (status != 204)
            x.getResponseBody().write(reply);
        x.close();
    }
}
