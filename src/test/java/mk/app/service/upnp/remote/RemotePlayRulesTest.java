package mk.app.service.upnp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import mk.app.service.upnp.conn.DLNABroadcastReceiver;
import mk.app.service.upnp.conn.IDLNAServiceActionObserver;
import mk.app.service.upnp.util.MediaHelper;
import mk.app.service.upnp.util.UpnpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules remote play rests on: next index by play mode, request ids, message codes of the bus. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayRulesTest {

	@Test
	public void nextIndexFollowsThePlayMode() {
		// linear runs past the end (callers stop there), repeat wraps, shuffle stays in the list
		assertEquals(4, MediaHelper.getNextPlayPosition(MediaHelper.MODE_LINEAR, 3, 4));
		// Repeat from the last index 3 of 4 wraps to 0.
		assertEquals(0, MediaHelper.getNextPlayPosition(MediaHelper.MODE_REPEAT, 3, 4));
		// Shuffle is random, so twenty draws check only that the index stays in 0..2.
		for (int n = 0; n < 20; n++) {
			int next = MediaHelper.getNextPlayPosition(MediaHelper.MODE_SHUFFLE, 1, 3);
			assertTrue(next >= 0 && next < 3);
		}
	}

	@Test
	public void theLatestRequestIdIsTheLastBrowseOrCancel() {
		Application app = RuntimeEnvironment.getApplication();
		// The request id is passed with spaces around it; both the service intent and the
		// broadcast carry it trimmed.
		UpnpHelper.launchBrowseAction(app, "uuid:dms", "0", 0, 50, " -1234 ");
		Intent browse = shadowOf(app).getNextStartedService();
		assertEquals("-1234", browse.getStringExtra("request_id"));
		assertEquals("0", browse.getStringExtra("start_index"));
		// Starting a browse broadcasts message 15 carrying the same request id.
		Intent started = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(15, started.getIntExtra("Message", 0));
		assertEquals("-1234", started.getStringExtra("RequestID"));
		assertEquals("-1234", UpnpHelper.getLatestRequestID());
		// Cancel starts the service with command 4 and makes "77" the latest id in place of the
		// browse's.
		UpnpHelper.cancelActions(app, "77");
		assertEquals(4, shadowOf(app).getNextStartedService().getIntExtra("intent_cmd", 0));
		assertEquals("77", UpnpHelper.getLatestRequestID());
	}

	@Test
	public void messageCodesReachTheirCallbacks() {
		List<String> calls = new ArrayList<String>();
		IDLNAServiceActionObserver observer = (IDLNAServiceActionObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDLNAServiceActionObserver.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
					return null;
				});
		DLNABroadcastReceiver receiver = new DLNABroadcastReceiver(observer);
		Application app = RuntimeEnvironment.getApplication();
		// This intent has no RequestID extra and raises no callback: five intents give four calls.
		receiver.onReceive(app, new Intent(Intent.ACTION_VIEW).putExtra("Message", 22));
		receiver.onReceive(app, bus(22));
		receiver.onReceive(app, bus(23));
		receiver.onReceive(app, bus(24).putExtra("render_volume", 41));
		receiver.onReceive(app, bus(12).putExtra("device_uuid", "uuid:dms").putExtra("render_uuid", "uuid:dmr"));
		// Message 22 maps to playing, 23 to paused, 24 to volume with render_volume, and 12 to
		// device match with both uuids.
		assertEquals("[onAVPlaying, onAVPaused, onAVPlayVolumeUpdate[41], onDeviceMatch[uuid:dms, uuid:dmr]]", calls.toString());
	}

	private static Intent bus(int message) {
		// The RequestID key is present even with a null value; without the key the receiver drops
		// the message.
		return new Intent(Intent.ACTION_VIEW).putExtra("RequestID", (String) null).putExtra("Message", message);
	}
}
