package mk.app.service.upnp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.ContentItemAdapter;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.fragment.RemoteMediaPlayFragment;
import mk.app.service.upnp.util.MediaPlayAgent;
import mk.app.service.upnp.util.appUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play on a renderer from the folder list, its controls, polling, and background play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class RemotePlayTest extends RendererTestBase {

	@Test
	public void playsAFolderOnTheRenderer() throws Exception {
		AppHost host = startHost();
		Context ctx = host.app;
		// Set before launch so the app reads sorting 1, the same order the cursor below is fetched
		// in.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("pref_sorting_content_method", 1).commit();
		MainActivity main = launchUntilDevicesKnown();
		String dms = mServers.serverUdn, dmr = mServers.rendererUdn;
		Cursor tone = RemoteTestSupport.browseTo(host, dms, "tone");
		String folder = tone.getString(tone.getColumnIndex("parent_container_id"));
		String url = tone.getString(tone.getColumnIndex("url"));
		tone.close();
		// the list as it shows it, sorted by title
		tone = DataManager.instance().fetchItemCursorFromParentContainer(dms, folder, 1);
		int position = DataManager.instance().moveCursorToPosByURL(tone, url);
		// The item just before tone, whose url prev must open; tone must not be the first row.
		tone.moveToPosition(position - 1);
		String before = tone.getString(tone.getColumnIndex("url"));
		tone.close();

		// the renderer chosen from the popup, then "Remote play" on the item, as the folder list does
		appUtil.sendDLNAServiceMatchProtocol(main, dms, dmr);
		Bundle args = new Bundle();
		args.putString("extra_media_server", dms);
		args.putString("extra_media_render", dmr);
		args.putInt("extra_play_source", 0);
		args.putString("extra_object_id", folder);
		args.putInt("extra_item_position", position);
		// Menu function 2 with these arguments shows the RemoteMediaPlayFragment looked up below.
		main.switchMenuFunction(2, args, true);
		host.pump();
		RemoteMediaPlayFragment player = null;
		for (Object shown : main.getSupportFragmentManager().getFragments())
			if (shown instanceof RemoteMediaPlayFragment)
				player = (RemoteMediaPlayFragment) shown;
		ProgressBar seek = (ProgressBar) player.getView().findViewById(R.id.seek_bar);
		TextView total = (TextView) player.getView().findViewById(R.id.play_total_time);
		assertTrue(host.waitFor(() -> seek.getMax() == 30 && seek.getProgress() >= 1, 20000));
		assertEquals(appUtil.getTimeInString(30), total.getText().toString());

		// pause and play: the state polled every 3 s comes back on the play button
		ImageView play = (ImageView) player.getView().findViewById(R.id.control_play);
		play.performClick();
		// The icon changes only after a poll, which comes every 3 s, so 10 s covers several polls.
		assertTrue(host.waitFor(() -> icon(play) == R.drawable.play, 10000));
		play.performClick();
		assertTrue(host.waitFor(() -> icon(play) == R.drawable.pause, 10000));

		// seek where the finger leaves the bar; the renderer's position comes back on it
		seek.setProgress(24);
		long now = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		// At least 25 rather than 24 shows the renderer playing on from the seek point, not just
		// the bar keeping its set value.
		assertTrue(host.waitFor(() -> seek.getProgress() >= 25, 10000));

		// volume: what the popup sets comes back in the next popup
		player.getView().findViewById(R.id.control_volume).performClick();
		SeekBar volume = (SeekBar) shadowOf(host.app).getLatestPopupWindow().getContentView();
		volume.setProgress(41);
		// setProgress does not end a touch, so the listener's stop call is made by hand.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// A fixed wait of one second lets the volume reach the renderer before the next popup
		// reads it; its result is ignored.
		host.waitFor(() -> false, 1000);
		player.getView().findViewById(R.id.control_volume).performClick();
		SeekBar again = (SeekBar) shadowOf(host.app).getLatestPopupWindow().getContentView();
		assertTrue(host.waitFor(() -> again.getProgress() == 41, 10000));

		// prev opens the short item before tone; at its end the list goes on to tone again
		ContentItemAdapter list = (ContentItemAdapter) ((ListView) player.getView().findViewById(R.id.play_gallery_list)).getAdapter();
		player.getView().findViewById(R.id.control_prev).performClick();
		// Prev switches the playing url at once, before any reply from the renderer.
		assertEquals(before, list.getPlayingItemUrl());
		// The short item must play to its end before the list moves on to tone, hence 30 s.
		assertTrue(host.waitFor(() -> url.equals(list.getPlayingItemUrl()), 30000));

		// background: the agent takes over the polling, with its notification
		host.front.pause().stop();
		assertTrue(host.waitFor(() -> MediaPlayAgent.getPlayFlags().isAgentAutoPilot(), 5000));
		NotificationManager notices = (NotificationManager) host.service(MediaPlayAgent.class).getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
