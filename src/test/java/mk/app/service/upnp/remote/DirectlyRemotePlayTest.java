package mk.app.service.upnp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.DirectlyRemotePlayActivity;
import mk.app.service.upnp.conn.SharingMediaSender;
import mk.app.service.upnp.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A share from another app, served by the companion app, played on the renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class DirectlyRemotePlayTest extends RendererTestBase {

	@Test
	public void playsASharedFileOnTheRenderer() throws Exception {
		AppHost host = startHost();
		Context ctx = host.app;
		// the companion app is installed; its requests are kept to be answered
		PackageInfo companion = new PackageInfo();
		companion.packageName = "mk.app.service.dlna.services";
		shadowOf(ctx.getPackageManager()).installPackage(companion);
		// The waitFor lambda reads this list while the receiver adds to it.
		List<Intent> asked = new CopyOnWriteArrayList<Intent>();
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				asked.add(intent);
			}
		}, new IntentFilter(SharingMediaSender.ACTION_GET_URL));

		Intent share = new Intent(Intent.ACTION_SEND).setClass(ctx, DirectlyRemotePlayActivity.class).setType("audio/x-wav")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/audio/media/7"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(share);
		// pump returns the activity now at the front.
		DirectlyRemotePlayActivity activity = (DirectlyRemotePlayActivity) host.pump();
		String dms = mServers.serverUdn;
		// Exactly one request: the shared uri must not be asked for twice.
		assertTrue(host.waitFor(() -> asked.size() == 1, 15000));
		assertEquals("content://media/external/audio/media/7", asked.get(0).getStringExtra(SharingMediaSender.VALUE_CONTENTS_URI));
		assertEquals("audio", asked.get(0).getStringExtra(SharingMediaSender.VALUE_MEDIA_TYPE));

		// the companion answers with the DIDL-Lite of the file it serves (here minidlna's tone)
		assertTrue(host.waitFor(() -> DataManager.instance().queryDeviceByUUID(dms) != null, 15000));
		Cursor tone = RemoteTestSupport.browseTo(host, dms, "tone");
		String url = tone.getString(tone.getColumnIndex("url"));
		tone.close();
		Intent answer = new Intent(SharingMediaSender.ACTION_NOTIFY_GET_URL)
				.putExtra(SharingMediaSender.VALUE_DEVICE_UUID, dms)
				.putExtra(SharingMediaSender.VALUE_RESULT_URL, "&lt;DIDL-Lite&gt;&lt;item id=&quot;7&quot;&gt;&lt;dc:title&gt;tone"
						+ "&lt;/dc:title&gt;&lt;res protocolInfo=&quot;http-get:*:audio/x-wav:*&quot;&gt;" + url
						+ "&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;");
		ctx.sendBroadcast(answer);
		host.waitFor(() -> false, 500);

		// the user picks the renderer in the list (it may be the one already chosen)
		Spinner renders = (Spinner) activity.findViewById(R.id.dmr_lister);
		Cursor rows = (Cursor) renders.getAdapter().getItem(0);
		// Walks the renderer cursor to the renderer's row. That row's position is the spinner
		// position.
		for (rows.moveToFirst(); !mServers.rendererUdn.equals(rows.getString(rows.getColumnIndex("device_uuid"))); rows.moveToNext())
			;
		renders.setSelection(rows.getPosition());

		ProgressBar seek = (ProgressBar) activity.findViewById(R.id.seek_bar);
		// A max of 30 is the tone's length in seconds. Progress of at least 1 shows play has
		// advanced on the renderer.
		assertTrue(host.waitFor(() -> seek.getMax() == 30 && seek.getProgress() >= 1, 30000));
	}
}
