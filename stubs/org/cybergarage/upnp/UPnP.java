/*
 * Part of a small replacement of CyberLink for Java (org.cybergarage.upnp, served by no registry):
 * the network and XML helpers the other classes share. The system property "upnp.bind.address"
 * names the local address every socket binds to (all interfaces when it is unset); then HTTP goes
 * only to hosts of that address's subnet.
 */
package org.cybergarage.upnp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.xml.Node;
import org.xml.sax.InputSource;

public class UPnP {
	public static final String BIND_ADDRESS = "upnp.bind.address";
	static final String SSDP_ADDRESS = "239.255.255.250";
	static final int SSDP_PORT = 1900;

	static class Response {
		int code;
		String reason;
		Map<String, String> headers = new HashMap<String, String>();
		String body;
	}

	static InetAddress getBindAddress() throws IOException {
		String address = System.getProperty(BIND_ADDRESS);
		return address == null || address.trim().length() == 0 ? null : InetAddress.getByName(address.trim());
	}

	/** One HTTP/1.1 exchange on its own connection; headers are "NAME: value" lines. */
	static Response http(String method, String url, String body, String... headers) throws IOException {
		URL u = new URL(url);
		int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
		byte[] content = body == null ? new byte[0] : body.getBytes("UTF-8");
		StringBuilder request = new StringBuilder(method).append(' ').append(u.getFile().length() == 0 ? "/" : u.getFile())
				.append(" HTTP/1.1\r\nHOST: ").append(u.getHost()).append(':').append(port).append("\r\nCONNECTION: close\r\n");
		for (String header : headers)
			request.append(header).append("\r\n");
		if (body != null)
			request.append("CONTENT-LENGTH: ").append(content.length).append("\r\n");
		InetAddress bind = getBindAddress();
		if (bind != null && !isOnNetworkOf(bind, InetAddress.getByName(u.getHost())))
			throw new IOException(u.getHost() + " is not on the network of " + bind);
		Socket socket = new Socket();
		try {
			if (bind != null)
				socket.bind(new InetSocketAddress(bind, 0));
			socket.connect(new InetSocketAddress(u.getHost(), port), 5000);
			socket.setSoTimeout(30000);
			OutputStream out = socket.getOutputStream();
			out.write(request.append("\r\n").toString().getBytes("UTF-8"));
			out.write(content);
			out.flush();
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			Response response = new Response();
			String[] status = readHeaders(in, response.headers).split(" ", 3);
			response.code = Integer.parseInt(status[1]);
			response.reason = status.length > 2 ? status[2] : "";
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			String length = response.headers.get("CONTENT-LENGTH");
			if ("chunked".equalsIgnoreCase(response.headers.get("TRANSFER-ENCODING"))) {
				for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
					data.write(readBytes(in, size));
			} else if (length != null) {
				data.write(readBytes(in, Integer.parseInt(length.trim())));
			} else {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					data.write(buffer, 0, n);
			}
			response.body = data.toString("UTF-8");
			return response;
		} finally {
			socket.close();
		}
	}

	/** Whether host is in the subnet of the local address bind, so that nothing goes beyond it. */
	static boolean isOnNetworkOf(InetAddress bind, InetAddress host) throws IOException {
		NetworkInterface nif = NetworkInterface.getByInetAddress(bind);
		for (InterfaceAddress address : nif == null ? new ArrayList<InterfaceAddress>() : nif.getInterfaceAddresses()) {
			byte[] mine = bind.getAddress();
			byte[] other = host.getAddress();
			if (!address.getAddress().equals(bind) || mine.length != other.length)
				continue;
			for (int bit = 0; bit < address.getNetworkPrefixLength(); bit++)
				if (((mine[bit / 8] ^ other[bit / 8]) & (0x80 >> (bit % 8))) != 0)
					return false;
			return true;
		}
		return false;
	}

	/** Reads the start line and the headers (names in upper case); returns the start line. */
	static String readHeaders(InputStream in, Map<String, String> headers) throws IOException {
		String start = readLine(in);
		for (String line; (line = readLine(in)).length() > 0; ) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
		}
		return start;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; )
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	private static byte[] readBytes(DataInputStream in, int size) throws IOException {
		byte[] bytes = new byte[size];
		in.readFully(bytes);
		return bytes;
	}

	static Node parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			factory.setExpandEntityReferences(false);
		}
		return new Node(factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	static Node get(String url) throws Exception {
		Response response = http("GET", url, null);
		if (response.code != 200)
			throw new IOException(url + ": HTTP " + response.code);
		return parse(response.body);
	}

	static String escapeXML(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	static void warn(String message, Exception e) {
		System.err.println("UPnP: " + message + ": " + e);
	}
}
