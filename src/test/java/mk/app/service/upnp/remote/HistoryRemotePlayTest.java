package mk.app.service.upnp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.fragment.HistoryFragment;
import mk.app.service.upnp.fragment.MediaContentFragment;
import mk.app.service.upnp.fragment.RemoteMediaPlayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tap on a history row, with remote play on and a renderer chosen in the folder list, plays it there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class HistoryRemotePlayTest extends RendererTestBase {

	@Test
	public void historyRowPlaysOnTheChosenRenderer() throws Exception {
		// startHost fills mServers and mHost, so the base class's tearDown ends both even when an
		// assertion below fails.
		AppHost host = startHost();
		MainActivity main = launchUntilDevicesKnown();
		String dms = mServers.serverUdn, dmr = mServers.rendererUdn;
		Cursor tone = RemoteTestSupport.browseTo(host, dms, "tone");
		// History is keyed by the item's url, so the url is read from the cursor before the cursor
		// is closed.
		DataManager.instance().insertOrReplaceItemPlayHistory(tone.getString(tone.getColumnIndex("url"))); // played earlier
		tone.close();

		// the folder list's renderer popup: the renderer is chosen there, which turns remote play on
		Bundle args = new Bundle();
		args.putString("extra_media_server", dms);
		args.putString("extra_object_id", "0");
		// Menu function 1 with a server and object id "0" opens the folder list whose renderer
		// popup is clicked next.
		main.switchMenuFunction(1, args, true);
		host.pump();
		shown(main, MediaContentFragment.class).getView().findViewById(R.id.RenderSelectionContainer).performClick();
		ListView renders = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView();
		// Counting starts after the header rows, which hold no renderer. Only the row whose uuid
		// text matches is clicked, so the chosen renderer can differ from the list's first.
		for (int pos = renders.getHeaderViewsCount(); pos < renders.getAdapter().getCount(); pos++) {
			View row = renders.getAdapter().getView(pos, null, renders);
			if (dmr.equals(((TextView) row.findViewById(R.id.dmr_uuid)).getText().toString()))
				row.performClick();
		}

		// then History, and a tap on its row
		main.switchMenuFunction(3, null, true);
		host.pump();
		ListView history = shown(main, HistoryFragment.class).getView().findViewById(R.id.history_lister);
		// Position 0 is the entry inserted above, the only play history this test creates.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, history.getAdapter().getItemId(0));
		host.pump();
		RemoteMediaPlayFragment player = shown(main, RemoteMediaPlayFragment.class);
		// The player gets its renderer from its arguments; the expected value is the one picked in
		// the popup.
		assertEquals(dmr, player.getArguments().getString("extra_media_render")); // the chosen one, not the list's first
		ProgressBar seek = player.getView().findViewById(R.id.seek_bar);
		// A max of 30 is the duration reported for tone. A progress of at least 1 shows that
		// polling has moved the bar within 20 s.
		assertTrue(host.waitFor(() -> seek.getMax() == 30 && seek.getProgress() >= 1, 20000));
	}

	/**
	 * Returns the first fragment of the class the manager holds. It throws instead of returning
	 * null, so callers can chain getView().
	 */
	private static <T extends Fragment> T shown(MainActivity main, Class<T> cls) {
		for (Fragment shown : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(shown))
				return cls.cast(shown);
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}
}
