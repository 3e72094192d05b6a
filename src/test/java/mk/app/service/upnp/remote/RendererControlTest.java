package mk.app.service.upnp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The renderer-control commands of DlnaService against gmediarender, answered on the app's bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class RendererControlTest extends RendererTestBase {
	/**
	 * The receiver adds while waits iterate and clear, and a copy-on-write list never throws
	 * ConcurrentModificationException for that.
	 */
	private final List<Intent> mBus = new CopyOnWriteArrayList<Intent>();

	/** Starts the servers and the app, and waits until it has found both. */
	private AppHost start() throws Exception {
		AppHost host = startHost();
		host.launch();
		// Collects every ACTION_VIEW broadcast, the app's bus, from launch on.
		host.app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				mBus.add(intent);
			}
		}, new IntentFilter(Intent.ACTION_VIEW));
		assertTrue(host.waitFor(() -> DataManager.instance().queryDeviceByUUID(mServers.rendererUdn) != null
				&& DataManager.instance().queryDeviceByUUID(mServers.serverUdn) != null, 15000));
		return host;
	}

	@Test
	public void controlsTheRendererThroughDlnaService() throws Exception {
		AppHost host = start();
		Context ctx = host.app;
		String dms = mServers.serverUdn, dmr = mServers.rendererUdn;
		Cursor tone = RemoteTestSupport.browseTo(host, dms, "tone");

		appUtil.sendDLNAServiceMatchProtocol(ctx, dms, dmr);
		// Message 12 is the device match.
		assertTrue(host.waitFor(() -> last(12) != null, 10000));
		UpnpHelper.sendMediaRenderOPENfromCuror(ctx, dms, dmr, tone);
		// Message 22 reports playing.
		assertTrue(host.waitFor(() -> last(22) != null, 10000));
		Intent pos = poll(host, dmr, 2);
		assertEquals(30L, pos.getLongExtra("render_duration", 0));

		// Cleared so the 22 awaited next answers this info request, not the play above.
		mBus.clear();
		UpnpHelper.getAVTransportInfo(ctx, dmr);
		assertTrue(host.waitFor(() -> last(22) != null, 10000));
		UpnpHelper.sendAVPause(ctx, dms, dmr);
		// A fixed half second for the pause to reach the renderer; its result is ignored.
		host.waitFor(() -> false, 500);
		UpnpHelper.getAVTransportInfo(ctx, dmr);
		// Message 23 reports paused.
		assertTrue(host.waitFor(() -> last(23) != null, 10000));

		UpnpHelper.sendAVSeek(ctx, dms, dmr, "00:00:20");
		UpnpHelper.sendAVPlay(ctx, dms, dmr);
		// Play after the seek, so the position must reach 20 or more.
		assertTrue(poll(host, dmr, 20).getLongExtra("render_position", 0) >= 20);

		UpnpHelper.setAVVolume(ctx, dmr, 37);
		// Cleared after the set, so only the get's answer is read.
		mBus.clear();
		UpnpHelper.getAVVolume(ctx, dmr);
		assertTrue(host.waitFor(() -> last(24) != null, 10000));
		// A default of -2 tells a missing extra apart from the -1 a failure gives.
		assertEquals(37, last(24).getIntExtra("render_volume", -2));
		tone.close();
	}

	@Test
	public void aRendererGoneFromTheNetworkGivesNoVolume() throws Exception {
		AppHost host = start();
		// an answer first, so that a failed post can't pass its volume on
		UpnpHelper.getAVVolume(host.app, mServers.rendererUdn);
		assertTrue(host.waitFor(() -> last(24) != null && last(24).getIntExtra("render_volume", -1) >= 0, 15000));
		mBus.clear();
		// Takes the renderer's link down inside its network namespace. This needs the ip tool and
		// the rights to run it, and the test waits for the command to finish.
		Runtime.getRuntime().exec(new String[] { "ip", "netns", "exec", mServers.namespace(), "ip", "link", "set",
				mServers.namespace() + "b", "down" }).waitFor();
		UpnpHelper.getAVVolume(host.app, mServers.rendererUdn);
		assertTrue(host.waitFor(() -> last(24) != null, 15000));
		// A failed request still answers with message 24, with volume -1.
		assertEquals(-1, last(24).getIntExtra("render_volume", -2));
	}

	/**
	 * Repeats position requests until one reports at least atLeast, within 20 s. Each round clears
	 * the bus, so message 21 is that round's answer.
	 */
	private Intent poll(AppHost host, String dmr, long atLeast) throws Exception {
		Intent[] found = new Intent[1];
		assertTrue(host.waitFor(() -> {
			mBus.clear();
			UpnpHelper.getAVPosition(host.app, dmr);
			try {
				host.waitFor(() -> last(21) != null, 2000);
			} catch (Exception e) {
				// The inner wait throws checked exceptions, which the predicate cannot; they are
				// wrapped.
				throw new IllegalStateException(e);
			}
			found[0] = last(21);
			return found[0] != null && found[0].getLongExtra("render_position", 0) >= atLeast;
		}, 20000));
		return found[0];
	}

	/**
	 * The latest intent carrying the message, or null.
	 */
	private Intent last(int message) {
		Intent found = null;
		for (Intent intent : mBus)
			if (intent.getIntExtra("Message", -1) == message)
				found = intent;
		return found;
	}
}
