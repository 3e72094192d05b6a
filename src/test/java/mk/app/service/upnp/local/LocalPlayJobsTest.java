package mk.app.service.upnp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.AudioPlayerActivity;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.AudioPlayerAgentService;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The local play jobs run as a user runs them: from the start, through minidlna's folders, to the item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class LocalPlayJobsTest {
	private MediaServers servers;
	private AppHost host;
	/**
	 * Every MediaPlayer the app creates, in creation order, so get(0) is the first one.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void start() throws Exception {
		servers = MediaServers.onLoopback();
		// Set before the host is created and launched, so UPnP binds to the servers' loopback
		// address.
		System.setProperty("upnp.bind.address", servers.address);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// a call in a state the platform refuses throws, as on a device
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(player);
		});
		host = new AppHost();
		// the user has seen the tour and ticked "don't show again" on the diagnostics on an earlier run
		appUtil.setPrefBoolean("pref_tour_display", true, host.app);
		appUtil.setPrefBoolean("pref_diagnose", false, host.app);
		host.launch();
	}

	@After
	public void stop() {
		host.close();
		servers.close();
	}

	@Test
	public void audio() throws Exception {
		// Kept so the test can return to Main after other activities have come to the front.
		ActivityController<? extends Activity> main = host.front;
		open("TestDMS", "Browse Folders");
		String tone = url(row("tone")), chime = url(row("chime"));
		tap("tone"); // the third row of a folder list, the second of its audio
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertTrue(host.waitFor(() -> playing(player, tone), 5000));
		assertEquals("tone", text(R.id.play_title));

		click(R.id.control_play_container);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		click(R.id.control_play_container);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		touch(host.front.get().findViewById(R.id.play_seek_bar), 0.5f);
		// The shadow's duration comes from url(). For tone this is 30000 ms, so half the bar is
		// 15000 ms, within one second.
		assertEquals(15000, players.get(0).getCurrentPosition(), 1000);
		click(R.id.control_volume_container);
		touch(shadowOf(host.app).getLatestPopupWindow().getContentView(), 0.7f);
		assertEquals(7, ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		click(R.id.play_favorite_button);
		assertNotNull(DataManager.instance().queryFavoriteItemByUrl(tone));

		click(R.id.PlayModeContainer); // repeat: after the last comes the first
		click(R.id.control_next_container);
		assertTrue(host.waitFor(() -> playing(player, chime), 5000));
		// Repeat mode: when chime, the last audio item, completes, play wraps to tone without a
		// click.
		assertTrue("next on completion", host.waitFor(() -> playing(player, tone), 5000));
		click(R.id.control_prev_container);
		assertTrue(host.waitFor(() -> playing(player, chime), 5000));

		// Home: the agent takes over, Main shows the mini-player, the notification stays
		ActivityController<? extends Activity> audio = host.front;
		audio.pause().stop();
		// Only the audio activity is paused and stopped, so the front is pointed back at Main by
		// hand.
		host.front = main;
		host.pump();
		assertNotNull(host.service(AudioPlayerAgentService.class));
		assertTrue(host.waitFor(() -> "chime".equals(text(R.id.play_title)), 3000));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.device_audio_panel_shortcut).getVisibility());
		// The agent keeps exactly one notification, not one per track.
		assertEquals(1, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue("next in background", host.waitFor(() -> playing(player, tone), 5000));
	}

	@Test
	public void pictures() throws Exception {
		open("TestDMS", "Browse Folders", "Pictures");
		String dawn = url(row("dawn")), sunset = url(row("sunset"));
		tap("dawn"); // the second row of a folder list, the first of its pictures
		Activity viewer = host.front.get();
		ViewPager pager = viewer.findViewById(R.id.PagerFlipper);
		assertEquals(dawn, pager.findViewById(pager.getCurrentItem()).getTag());
		assertTrue("large image", host.waitFor(() -> CacheManager.instance().getImageCachedUri(dawn) != null, 10000));
		ImageView picture = pager.findViewById(0).findViewById(R.id.picture_view);
		assertNotNull(picture.getDrawable());

		shadowOf(viewer).clickMenuItem(R.id.menu_setas);
		assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(viewer).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		shadowOf(viewer).clickMenuItem(R.id.menu_download);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" - dawn"));

		click(R.id.btn_next_page);
		assertEquals(sunset, pager.findViewById(pager.getCurrentItem()).getTag());
		click(R.id.btn_prev_page);
		assertEquals(0, pager.getCurrentItem());
		shadowOf(viewer).clickMenuItem(R.id.menu_slideshow);
		assertTrue("slideshow", host.waitFor(() -> pager.getCurrentItem() == 1, 9000));
		assertTrue("large image on the last page", host.waitFor(() -> CacheManager.instance().getImageCachedUri(sunset) != null, 5000));
	}

	@Test
	public void video() throws Exception {
		open("TestDMS", "Browse Folders");
		String clip = url(row("clip"));
		press("clip");
		Intent view = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(clip, view.getDataString());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void historyAndFavourites() throws Exception {
		ActivityController<? extends Activity> main = host.front;
		open("TestDMS", "Browse Folders");
		String tone = url(row("tone"));
		press("clip");
		// Gives the two plays distinct times, so the history order below is fixed.
		Thread.sleep(5); // played at another time
		tap("tone");
		drawer(main, "History");
		// By default the newest play comes first. The sorting menu reverses the order.
		assertEquals(Arrays.asList("tone", "clip"), titles(R.id.history_lister));
		shadowOf(main.get()).clickMenuItem(R.id.menu_sorting);
		assertEquals(Arrays.asList("clip", "tone"), titles(R.id.history_lister));

		View row = row("clip");
		// The tags were set by find(). After the sort, clip sits at position 0.
		AdapterView<?> list = (AdapterView<?>) row.getTag(0x7f7f0001);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("clip", ((TextView) details.findViewById(R.id.detail_item1)).getText().toString());
		details.findViewById(R.id.detail_favorite_button).performClick();
		tap("tone");
		assertTrue(host.waitFor(() -> host.front.get() instanceof AudioPlayerActivity && "tone".equals(text(R.id.play_title)), 5000));
		// The last player created is the one now playing.
		assertTrue(playing(shadowOf(players.get(players.size() - 1)), tone));

		drawer(main, "Favorites");
		assertEquals(Arrays.asList("clip"), titles(R.id.favorite_lister));
		press("clip");
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.app).getNextStartedActivity().getAction());
	}

	/** Back to Main, swipes its drawer open and taps the entry. */
	private void drawer(ActivityController<? extends Activity> main, String entry) throws Exception {
		host.front = main;
		((DrawerLayout) main.get().findViewById(R.id.drawer_container)).openDrawer(Gravity.START, false);
		tap(entry);
	}

	private List<String> titles(int id) throws Exception {
		AdapterView<?>[] list = new AdapterView<?>[1];
		// Waits until the list exists and has an adapter. The array lets the lambda store what it
		// found.
		assertTrue(host.waitFor(() -> (list[0] = host.front.get().findViewById(id)) != null && list[0].getAdapter() != null, 3000));
		List<String> titles = new ArrayList<>();
		for (int pos = 0; pos < list[0].getAdapter().getCount(); pos++)
			titles.add(((TextView) list[0].getAdapter().getView(pos, null, list[0]).findViewById(R.id.item_title)).getText().toString());
		return titles;
	}

	private void touch(View view, float at) throws Exception {
		float x = view.getWidth() * at;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
		// Returns false on purpose: this only pumps the app for 300 ms and waits for nothing.
		host.waitFor(() -> false, 300);
	}

	private static boolean playing(ShadowMediaPlayer player, String url) {
		// The right source alone is not enough: the player must also be started, not paused or
		// completed.
		return DataSource.toDataSource(url).equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED;
	}

	private void click(int id) throws Exception {
		assertTrue(host.front.get().findViewById(id).performClick());
		host.waitFor(() -> false, 300);
	}

	private String text(int id) {
		return ((TextView) host.front.get().findViewById(id)).getText().toString();
	}

	private static String url(View row) {
		String url = ((TextView) row.findViewById(R.id.item_url)).getText().toString();
		// the host's decoder: 8000 bytes a second after the 44 byte header
		try {
			long length = new URL(url).openConnection().getContentLengthLong();
			// At 8 bytes a millisecond, a 240044-byte file gives (240044 - 44) / 8 = 30000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo((int) ((length - 44) / 8), 0));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return url;
	}

	/** Taps each folder in turn as its list shows. */
	private void open(String... folders) throws Exception {
		for (String folder : folders) {
			tap(folder);
			// A folder counts as opened once its own name is nowhere on screen, because the new
			// list has replaced the one that showed it.
			assertTrue(folder, host.waitFor(() -> find(host.front.get().getWindow().getDecorView(), folder) == null, 20000));
		}
	}

	/** Waits for a visible list row showing the text, and taps it. */
	private void tap(String text) throws Exception {
		press(text);
		// Unlike press, this pumps afterwards so an activity the tap started comes to the front.
		// video() uses press because its item starts an outside viewer.
		host.pump();
	}

	private void press(String text) throws Exception {
		View row = row(text);
		AdapterView<?> list = (AdapterView<?>) row.getTag(0x7f7f0001);
		int pos = (Integer) row.getTag(0x7f7f0002);
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
	}

	private View row(String text) throws Exception {
		View[] found = new View[1];
		assertTrue(text, host.waitFor(() -> (found[0] = find(host.front.get().getWindow().getDecorView(), text)) != null, 20000));
		return found[0];
	}

	private static View find(View view, String text) {
		// An invisible view hides all of its children as well.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Rows are searched through the adapter, not the laid-out children, so items scrolled out
		// of view are found. The tags record the list and position for press().
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
				View row = list.getAdapter().getView(pos, null, (ViewGroup) list);
				if (shows(row, text)) {
					// These keys have a top byte of 0x7f, which View.setTag(int, Object) accepts
					// as an application id.
					row.setTag(0x7f7f0001, list);
					row.setTag(0x7f7f0002, pos);
					return row;
				}
			}
			// No match in an adapter ends the search of this branch. The adapter view's own
			// children are not searched.
			return null;
		}
		if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				View row = find(((ViewGroup) view).getChildAt(n), text);
				if (row != null)
					return row;
			}
		return null;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++)
				if (shows(((ViewGroup) view).getChildAt(n), text))
					return true;
		return false;
	}
}
