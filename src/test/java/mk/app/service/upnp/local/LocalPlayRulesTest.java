package mk.app.service.upnp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.appUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules local play rests on: play modes of the player and of its background agent, history trimming. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class LocalPlayRulesTest {
	private static final String DMS = "uuid:dms";
	private final List<MediaPlayer> players = new ArrayList<>();
	private AppHost host;

	@Before
	public void start() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		host = new AppHost();
		DataManager.instance().initialize(host.app);
		for (String title : new String[] { "a", "b", "c" }) {
			ContentValues item = new ContentValues();
			item.put("device_uuid", DMS);
			item.put("parent_container_id", "64");
			item.put("container_id", "64$" + title);
			item.put("media_type", "object.item.audioItem");
			item.put("title", title);
			item.put("url", url(title));
			DataManager.instance().insertItemData(item);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(title)), new ShadowMediaPlayer.MediaInfo(1500, 0));
		}
	}

	@After
	public void stop() {
		host.close();
	}

	@Test
	public void playModes() throws Exception {
		// from a folder of three, the last
		appUtil.setPrefBoolean("pref_tour_display", true, host.app);
		appUtil.setPrefBoolean("pref_diagnose", false, host.app);
		appUtil.openItemImplyRemotePlay(host.launch(), url("c"), "c", "object.item.audioItem", "", 2, DMS, null, 0, "64", null, "", "Folder");
		host.pump();
		assertTrue(host.waitFor(() -> playing("c"), 3000));
		click(R.id.control_next_container); // linear: the last track has no next
		assertEquals(DataSource.toDataSource(url("c")), shadowOf(player()).getDataSource());
		click(R.id.PlayModeContainer); // repeat
		click(R.id.control_next_container);
		assertTrue(host.waitFor(() -> playing("a"), 3000));
		click(R.id.PlayModeContainer); // shuffle
		Set<DataSource> played = new HashSet<>();
		for (int n = 0; n < 12; n++) {
			click(R.id.control_next_container);
			played.add(shadowOf(player()).getDataSource());
		}
		assertTrue(played.toString(), played.size() > 1);

		// linear again, on the last track, then home: the agent ends the list after it
		click(R.id.PlayModeContainer);
		while (!playing("c"))
			click(R.id.control_next_container);
		host.front.pause().stop();
		host.pump();
		assertTrue(host.waitFor(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED, 5000));
		host.waitFor(() -> false, 500);
		assertEquals(DataSource.toDataSource(url("c")), shadowOf(player()).getDataSource());
	}

	@Test
	public void historyKeepsTheNewest200() {
		for (int n = 0; n < 205; n++) {
			ContentValues played = new ContentValues();
			played.put("url", url("h" + n));
			played.put("title", "h" + n);
			played.put("updatetime", 1000L + n);
			DataManager.instance().insertItemPlayHistory(played);
		}
		DataManager.instance().cleanHistoryIfExceed();
		assertEquals(200, DataManager.instance().fetchCursorItemPlayHistoryInTimeOrder().getCount());
		assertNull(DataManager.instance().queryHistoryItemByUrl(url("h4")));
		assertEquals(1, DataManager.instance().queryHistoryItemByUrl(url("h5")).length);
	}

	@Test
	public void aPlayIsRecordedBesideOlderHistory() {
		ContentValues older = new ContentValues();
		older.put("url", url("older"));
		// the history row takes _id 1, as item "a" did
		DataManager.instance().insertItemPlayHistory(older);
		assertTrue(DataManager.instance().insertOrReplaceItemPlayHistory(url("a")) > 0);
		assertEquals(1, DataManager.instance().queryHistoryItemByUrl(url("a")).length);
	}

	@Test
	public void aFolderPastOneCursorWindowIsReadToItsEnd() {
		String text = new String(new char[20000]).replace('\0', 'w');
		for (int n = 0; n < 150; n++) { // 3 MB, past the 2 MB window
			ContentValues item = new ContentValues();
			item.put("device_uuid", DMS);
			item.put("parent_container_id", "65");
			item.put("title", "t" + n);
			item.put("description", text);
			DataManager.instance().insertItemData(item);
		}
		Cursor folder = DataManager.instance().fetchItemCursorFromParentContainer(DMS, "65", 0);
		assertTrue(folder.moveToLast());
		assertEquals("t149", folder.getString(folder.getColumnIndex("title")));
		folder.close();
	}

	private boolean playing(String title) {
		return DataSource.toDataSource(url(title)).equals(shadowOf(player()).getDataSource())
				&& shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED;
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	private void click(int id) throws Exception {
		assertTrue(host.front.get().findViewById(id).performClick());
		host.waitFor(() -> false, 100);
	}

	private static String url(String title) {
		return "http://127.0.0.1:9/" + title + ".wav";
	}
}
