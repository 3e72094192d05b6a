package mk.app.service.upnp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Runs the Debian servers the UPnP tests talk to, and stops what it started (by process, then the
 * namespace and the files). {@link #onLoopback()}: minidlna on lo. {@link #withRenderer()}: a
 * network namespace joined by a veth pair (10.77.N.1 here, 10.77.N.2 inside), gmediarender inside
 * and minidlna on the near end, so the renderer can fetch what the server serves. Bind the control
 * point to {@link #address} (system property upnp.bind.address). {@link #rygel()}: rygel (ContentDirectory:3) in
 * place of minidlna, on the near end of such a veth. The media folder holds
 * tone.wav (30 s of silence), chime.wav (1 s) and Pictures/ with sunset.jpg, dawn.jpg and bell.wav (1 s).
 */
public class MediaServers implements Closeable {
	private static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public final String address;
	public final String serverUdn;
	public final String rendererUdn;
	private final File mDir = Files.createTempDirectory("upnp-servers").toFile();
	private final List<Process> mProcesses = new ArrayList<Process>();
	private final Thread mCleanUp = new Thread(this::close);
	private String mNamespace;
	private String mNearVeth;
	private String mFarVeth;
	private String mFarAddress;

	public static MediaServers onLoopback() throws Exception {
		return new MediaServers(false, false, 0);
	}

	public static MediaServers rygel() throws Exception {
		return new MediaServers(true, false, 0);
	}

	/** minidlna on lo with that many more pictures (more-N.jpg) in Pictures, for paging. */
	public static MediaServers onLoopback(int pictures) throws Exception {
		return new MediaServers(false, false, pictures);
	}

	public static MediaServers withRenderer() throws Exception {
		return new MediaServers(false, true, 0);
	}

	private MediaServers(boolean rygel, boolean renderer, int pictures) throws Exception {
		Runtime.getRuntime().addShutdownHook(mCleanUp);
		try {
			File media = new File(mDir, "media/Pictures");
			media.mkdirs();
			new File(mDir, "media/Empty").mkdirs();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(media, "sunset.jpg"));
			for (int n = 0; n < pictures; n++)
				Files.copy(new File(media, "sunset.jpg").toPath(), new File(media, "more-" + n + ".jpg").toPath());
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(media, "dawn.jpg"));
			Files.write(new File(media, "bell.wav").toPath(), silentWav(1));
			Files.write(new File(mDir, "media/chime.wav").toPath(), silentWav(1));
			Files.write(new File(mDir, "media/tone.wav").toPath(), silentWav(30));
			Files.write(new File(mDir, "media/clip.avi").toPath(), motionJpeg(new File(media, "dawn.jpg")));
			String iface = "lo";
			address = renderer || rygel ? makeNamespace() : "127.0.0.1";
			if (renderer || rygel)
				iface = mNearVeth;
			int port = freePort();
			if (rygel) {
				Files.write(new File(mDir, "rygel.conf").toPath(), String.join("\n", "[general]", "interface=" + iface, "port=" + port,
						"ipv6=false", "enable-transcoding=false", "[MediaExport]", "enabled=true", "title=TestRygel", "uris=" + mDir
						+ "/media", "monitor-changes=false", "[Tracker]", "enabled=false", "[Tracker3]", "enabled=false", "[LMS]",
						"enabled=false", "[Playbin]", "enabled=false", "[GstLaunch]", "enabled=false", "[MPRIS]", "enabled=false",
						"[External]", "enabled=false", "").getBytes("UTF-8"));
				// rygel reads $XDG_CONFIG_HOME/rygel.conf and writes its device description, with its UDN, beside it
				start("rygel", "Harvesting of", "env", "HOME=" + mDir, "XDG_CACHE_HOME=" + mDir, "XDG_CONFIG_HOME=" + mDir, "rygel");
				String description = new String(Files.readAllBytes(new File(mDir, "Rygel/MediaExport.xml").toPath()), "UTF-8");
				serverUdn = description.replaceAll("(?s).*<UDN>(.*?)</UDN>.*", "$1");
				rendererUdn = null;
				return;
			}
			serverUdn = "uuid:" + UUID.randomUUID();
			File conf = new File(mDir, "minidlna.conf");
			Files.write(conf.toPath(), String.join("\n", "media_dir=" + mDir + "/media", "db_dir=" + mDir, "log_dir=" + mDir,
					"port=" + port, "network_interface=" + iface, "inotify=no", "friendly_name=TestDMS",
					"uuid=" + serverUdn.substring(5), "").getBytes("UTF-8"));
			start("minidlna", "Initial file scan completed", "minidlnad", "-f", conf.getPath(), "-d", "-P", mDir + "/minidlna.pid");
			// the first query after the scan fails ("SQL logic error", answered 708): spend it here
			waitForHttp("http://" + address + ":" + port + "/ctl/ContentDir", "<?xml version=\"1.0\"?><s:Envelope"
					+ " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:Search xmlns:u=\"" + CDS + "\">"
					+ "<ContainerID>0</ContainerID><SearchCriteria>dc:title contains \"tone\"</SearchCriteria><Filter>*</Filter>"
					+ "<StartingIndex>0</StartingIndex><RequestedCount>1</RequestedCount><SortCriteria></SortCriteria>"
					+ "</u:Search></s:Body></s:Envelope>");
			if (renderer) {
				rendererUdn = "uuid:" + UUID.randomUUID();
				start("gmediarender", "Ready for rendering", "ip", "netns", "exec", mNamespace, "gmediarender", "-I", mFarVeth,
						"-p", "49494", "-u", rendererUdn.substring(5), "-f", "TestDMR", "--gstout-videosink=fakesink");
				waitForHttp("http://" + mFarAddress + ":49494/description.xml", null);
			} else {
				rendererUdn = null;
			}
		} catch (Exception e) {
			close();
			throw e;
		}
	}

	/** The name of the namespace, or null for a loopback run. */
	public String namespace() {
		return mNamespace;
	}

	@Override
	public synchronized void close() {
		for (int n = mProcesses.size() - 1; n >= 0; n--) {
			Process process = mProcesses.remove(n);
			process.destroy();
			try {
				if (!process.waitFor(5, TimeUnit.SECONDS))
					process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				process.destroyForcibly();
			}
		}
		if (mNamespace != null) {
			runQuietly("ip", "netns", "del", mNamespace);
			runQuietly("ip", "link", "del", mNearVeth);
			mNamespace = null;
		}
		runQuietly("rm", "-rf", mDir.getPath());
		try {
			Runtime.getRuntime().removeShutdownHook(mCleanUp);
		} catch (IllegalStateException e) {
			// already shutting down: this is the hook
		}
	}

	private String makeNamespace() throws Exception {
		Random random = new Random();
		int net;
		do {
			net = 1 + random.nextInt(254);
		} while (new File("/sys/class/net/upt" + net + "a").exists() || new File("/var/run/netns/upt" + net).exists());
		mNamespace = "upt" + net;
		mNearVeth = "upt" + net + "a";
		String far = mFarVeth = "upt" + net + "b";
		String here = "10.77." + net + ".1";
		mFarAddress = "10.77." + net + ".2";
		run("ip", "netns", "add", mNamespace);
		run("ip", "link", "add", mNearVeth, "type", "veth", "peer", "name", far);
		run("ip", "link", "set", far, "netns", mNamespace);
		run("ip", "addr", "add", here + "/24", "dev", mNearVeth);
		run("ip", "link", "set", mNearVeth, "up");
		run("ip", "netns", "exec", mNamespace, "ip", "addr", "add", mFarAddress + "/24", "dev", far);
		run("ip", "netns", "exec", mNamespace, "ip", "link", "set", far, "up");
		run("ip", "netns", "exec", mNamespace, "ip", "link", "set", "lo", "up");
		// libupnp sends its NOTIFY by the route table: without this route they never leave
		run("ip", "netns", "exec", mNamespace, "ip", "route", "add", "224.0.0.0/4", "dev", far);
		return here;
	}

	private void start(String name, String readyLine, String... command) throws Exception {
		File log = new File(mDir, name + ".log");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		mProcesses.add(process);
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			if (new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(readyLine))
				return;
			if (!process.isAlive() || System.currentTimeMillis() > end)
				throw new IOException(name + " did not start: " + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		}
	}

	/** Until a GET, or a ContentDirectory SOAP POST when soap is given, is answered 200. */
	private static void waitForHttp(String url, String soap) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(100)) {
			int code = 0;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				if (soap != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("SOAPACTION", "\"" + CDS + "#Search\"");
					connection.getOutputStream().write(soap.getBytes("UTF-8"));
				}
				code = connection.getResponseCode();
				connection.disconnect();
			} catch (IOException e) {
				// not listening yet
			}
			if (code == 200)
				return;
			if (System.currentTimeMillis() > end)
				throw new IOException(url + " answers " + code);
		}
	}

	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		if (process.waitFor() != 0)
			throw new IOException(Arrays.toString(command) + ": " + output);
	}

	private static void runQuietly(String... command) {
		try {
			new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (Exception e) {
			// nothing left to clean
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** An AVI of one 8x8 Motion-JPEG frame. */
	private static byte[] motionJpeg(File jpeg) throws IOException {
		ByteBuffer avih = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN).putInt(1000000).putInt(0).putInt(0).putInt(0)
				.putInt(1).putInt(0).putInt(1).putInt(0).putInt(8).putInt(8);
		ByteBuffer strh = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN).put("vidsMJPG".getBytes("US-ASCII")).putInt(0)
				.putInt(0).putInt(0).putInt(1).putInt(1).putInt(0).putInt(1).putInt(0).putInt(-1).putInt(0).putShort((short) 0)
				.putShort((short) 0).putShort((short) 8).putShort((short) 8);
		ByteBuffer strf = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putInt(40).putInt(8).putInt(8).putShort((short) 1)
				.putShort((short) 24).put("MJPG".getBytes("US-ASCII")).putInt(192);
		byte[] hdrl = chunk("LIST", cat("hdrl".getBytes("US-ASCII"), chunk("avih", avih.array()),
				chunk("LIST", cat("strl".getBytes("US-ASCII"), chunk("strh", strh.array()), chunk("strf", strf.array())))));
		byte[] movi = chunk("LIST", cat("movi".getBytes("US-ASCII"), chunk("00dc", Files.readAllBytes(jpeg.toPath()))));
		return chunk("RIFF", cat("AVI ".getBytes("US-ASCII"), hdrl, movi));
	}

	private static byte[] chunk(String id, byte[] body) throws IOException {
		return cat(id.getBytes("US-ASCII"), le(body.length, 4), body, new byte[body.length % 2]);
	}

	private static byte[] cat(byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part);
		return out.toByteArray();
	}

	/** PCM, 8 kHz, 8 bit, mono. */
	private static byte[] silentWav(int seconds) throws IOException {
		int size = 8000 * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes("US-ASCII"));
		out.write(le(36 + size, 4));
		out.write("WAVEfmt ".getBytes("US-ASCII"));
		for (int[] field : new int[][] { { 16, 4 }, { 1, 2 }, { 1, 2 }, { 8000, 4 }, { 8000, 4 }, { 1, 2 }, { 8, 2 } })
			out.write(le(field[0], field[1]));
		out.write("data".getBytes("US-ASCII"));
		out.write(le(size, 4));
		byte[] samples = new byte[size];
		Arrays.fill(samples, (byte) 0x80);
		out.write(samples);
		return out.toByteArray();
	}

	private static byte[] le(int value, int bytes) {
		byte[] out = new byte[bytes];
		for (int n = 0; n < bytes; n++)
			out[n] = (byte) (value >> (8 * n));
		return out;
	}
}
