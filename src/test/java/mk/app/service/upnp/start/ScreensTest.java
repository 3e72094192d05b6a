package mk.app.service.upnp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.SettingsActivity;
import mk.app.service.upnp.activity.AdvancedPictureViewerActivity;
import mk.app.service.upnp.activity.AudioPlayerActivity;
import mk.app.service.upnp.activity.DiagnosticActivity;
import mk.app.service.upnp.activity.DirectlyRemotePlayActivity;
import mk.app.service.upnp.activity.UsageTourActivity;
import mk.app.service.upnp.fragment.DigitalMediaServerFragment;
import mk.app.service.upnp.fragment.FavoriteFragment;
import mk.app.service.upnp.fragment.HistoryFragment;
import mk.app.service.upnp.fragment.MediaContentFragment;
import mk.app.service.upnp.fragment.RemoteMediaPlayFragment;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.upnp.widget.MessageBoardActivity;
import mk.app.service.upnp.widget.SimplePictureViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** Opens every screen of the app from where its code opens it; any missing view or resource fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class ScreensTest {
	private final AppHost host = new AppHost();

	@Test
	public void everyScreenOpensWithItsLayout() throws Exception {
		// No tour preference is set yet, so this first launch opens the usage tour.
		host.launch();
		assertTrue(check(host.front.get(), R.id.TourPagerFlipper, R.id.btn_next_tour_page) instanceof UsageTourActivity);
		// Destroying the tour stores pref_tour_display, as StartTest shows, so the next launch
		// opens MainActivity.
		host.front.destroy();
		MainActivity main = (MainActivity) check(host.launch(), R.id.fragment_container, R.id.wifi_status_info, R.id.receivingIndicator, R.id.device_audio_panel_shortcut, R.id.adView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView drawer = main.findViewById(R.id.left_drawer_menu);
		// Five drawer entries. The "leave" entry is a separate view outside the adapter and is
		// checked on its own below.
		assertEquals(5, drawer.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertTrue(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.sliding_menu_title)).length() > 0);
		assertEquals(main.getString(R.string.menu_leave), ((TextView) main.findViewById(R.id.left_drawer_menu_close).findViewById(R.id.sliding_menu_title)).getText().toString());
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_select_play));
		assertNotNull(menu.findItem(R.id.menu_sorting));

		// Listed in the order of switchMenuFunction's indexes 0 to 4.
		Class<?>[] fragments = { DigitalMediaServerFragment.class, MediaContentFragment.class, RemoteMediaPlayFragment.class,
				HistoryFragment.class, FavoriteFragment.class };
		Bundle args = new Bundle();
		args.putString("extra_media_server", "uuid:none");
		args.putString("extra_object_id", "0");
		for (int f = 0; f < fragments.length; f++) {
			// Only indexes 1 and 2 (content and remote play) are given a server uuid and an object
			// id. The rest take null.
			main.switchMenuFunction(f, f == 1 || f == 2 ? args : null, false);
			ShadowLooper.idleMainLooper();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			assertEquals(fragments[f], shown.getClass());
			check(shown, shown.getView());
		}

		// After three more seconds the diagnostic screen has been started, since this test never
		// turns pref_diagnose off.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(check(host.pump(), R.id.diagnostic_list, R.id.chkDiagnoseSwitch, R.id.diagnostic_message) instanceof DiagnosticActivity);
		// Drawer entry 3 opens the settings, whose screen holds 4 preferences.
		drawer.performItemClick(null, 3, 3);
		assertEquals(4, ((SettingsActivity) host.pump()).getPreferenceScreen().getPreferenceCount());
		// The media type picks the screen: an audio track opens the audio player and a photo opens
		// the picture viewer.
		appUtil.openItemOnDevice(main, "http://127.0.0.1:1/a.wav", "a", "object.item.audioItem.musicTrack", 0, "src", R.layout.history_list_item);
		assertTrue(check(host.pump(), R.id.play_list, R.id.control_play) instanceof AudioPlayerActivity);
		appUtil.openItemOnDevice(main, "http://127.0.0.1:1/a.jpg", "a", "object.item.imageItem.photo", 0, "src", R.layout.favorite_list_item);
		assertTrue(host.pump() instanceof AdvancedPictureViewerActivity);
		check(host.front.get(), R.id.PagerFlipper, R.id.btn_next_page);

		// A jpeg shared from another app is built straight into DirectlyRemotePlayActivity,
		// without going through MainActivity.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.jpg"));
		check(Robolectric.buildActivity(DirectlyRemotePlayActivity.class, share).setup().get(), R.id.fragment_container);

		Intent board = new Intent(host.app, MessageBoardActivity.class).putExtra(MessageBoardActivity.INTENT_TITLE, "t").putExtra(MessageBoardActivity.INTENT_TEXT, "x");
		check(Robolectric.buildActivity(MessageBoardActivity.class, board).setup().get(), R.id.message_title, R.id.message_confirm, R.id.message_cancel);
		Intent pictures = new Intent(host.app, SimplePictureViewer.class).putExtra("device_uuid", "uuid:x").putExtra("parent_container_id", "0");
		check(Robolectric.buildActivity(SimplePictureViewer.class, pictures).setup().get(), R.id.picture_gallery);
	}

	/** The given ids are in the screen, and no View field the code looked up is left null. */
	private Activity check(Activity activity, int... ids) throws Exception {
		// A null activity, or one without a window, is returned without any check.
		if (activity == null || activity.getWindow() == null)
			return activity;
		for (int id : ids)
			assertNotNull(activity.getClass().getSimpleName() + " lacks " + activity.getResources().getResourceName(id), activity.findViewById(id));
		check(activity, activity.getWindow().getDecorView());
		return activity;
	}

	/**
	 * getDeclaredFields sees only the class's own fields, not inherited ones. A View field still
	 * null after setup fails, and the message lists every such field by name.
	 */
	private void check(Object screen, View root) throws Exception {
		assertNotNull(screen.getClass().getSimpleName() + " has no view", root);
		List<String> missing = new ArrayList<String>();
		for (Field field : screen.getClass().getDeclaredFields())
			if (View.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				if (field.get(screen) == null)
					missing.add(field.getName());
			}
		assertTrue(screen.getClass().getSimpleName() + " views not found: " + missing, missing.isEmpty());
	}
}
