package mk.app.service.upnp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.R;
import mk.app.service.upnp.SettingsActivity;
import mk.app.service.upnp.activity.AudioPlayerActivity;
import mk.app.service.upnp.activity.DiagnosticActivity;
import mk.app.service.upnp.activity.UsageTourActivity;
import mk.app.service.upnp.conn.DlnaService;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;

import org.cybergarage.upnp.UPnP;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Diagnostics, settings, the options menu and the ads choice, run from the program's start as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class MainJobsTest {
	private final AppHost host = new AppHost();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	private final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);

	/** The ads dialog is kept in a static field that outlives each test's activities. */
	@Before
	public void forgetAdsDialog() {
		// Cleared before each test so start does not reuse a dialog from an activity that is gone.
		ReflectionHelpers.setStaticField(MainModel.class, "alertDialog", null);
	}

	private ActivityController<? extends Activity> main;

	/** Starts past the tour and the ads choice, and closes the diagnostic screen that opens on its own. */
	private MainActivity start() throws Exception {
		// Tour seen and an ads choice stored before launch, so neither screen shows.
		prefs.edit().putBoolean("pref_tour_display", true).putInt("pref_ads_display", 1).commit();
		host.launch();
		main = host.front;
		// The diagnostic screen opens after a delay; idling 3 s lets it come up before pump
		// reports the front activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		if (host.pump() instanceof DiagnosticActivity)
			host.front.pause().stop().destroy();
		// Kept in a field because later steps pause and resume main after other activities.
		return (MainActivity) main.get();
	}

	@Test
	public void diagnosticsShowEachCheckAndActOnIt() throws Exception {
		try (MediaServers servers = MediaServers.onLoopback()) {
			// The app binds to the loopback servers' address so that it finds the server.
			System.setProperty(UPnP.BIND_ADDRESS, servers.address);
			prefs.edit().putBoolean("pref_tour_display", true).putInt("pref_ads_display", 1).commit();
			host.launch();
			// The server must be known before the diagnostic screen opens, or its row would not
			// show online.
			assertTrue(host.waitFor(() -> DataManager.instance().queryDeviceByUUID(servers.serverUdn) != null, 10000));
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			DiagnosticActivity diagnostic = (DiagnosticActivity) host.pump();
			ListView rows = diagnostic.findViewById(R.id.diagnostic_list);
			// Only the second check is online in this setup; clicks below show the first opens
			// wifi settings.
			int[] expected = { R.drawable.offline, R.drawable.online, R.drawable.offline, R.drawable.offline };
			for (int i = 0; i < 4; i++) {
				ImageView indicator = rows.getAdapter().getView(i, null, rows).findViewById(R.id.diagnostic_item_indicator);
				assertEquals(expected[i], shadowOf(indicator.getDrawable()).getCreatedFromResId());
			}
			assertEquals(diagnostic.getString(R.string.description_diagnostic_result_wifi_need),
					((TextView) diagnostic.findViewById(R.id.diagnostic_message)).getText().toString());
			rows.performItemClick(null, 0, 0);
			assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(diagnostic).getNextStartedActivity().getAction());
			rows.performItemClick(null, 1, 1);
			assertFalse(ShadowToast.showedToast(diagnostic.getString(R.string.description_diagnostic_result_wifi_only)));
			// Each getNextStartedActivity consumes one intent, so each click is read before the
			// next.
			rows.performItemClick(null, 3, 3);
			assertEquals("market://details?id=mk.app.service.dlna.services", shadowOf(diagnostic).getNextStartedActivity().getDataString());
			rows.performItemClick(null, 2, 2);
			Intent tour = shadowOf(diagnostic).getNextStartedActivity();
			assertEquals(UsageTourActivity.class.getName(), tour.getComponent().getClassName());
			assertEquals(3, tour.getIntExtra(UsageTourActivity.KEY_START_PAGE, 0));
			((CheckBox) diagnostic.findViewById(R.id.chkDiagnoseSwitch)).setChecked(true);
			// The switch's value is saved on destroy, as the assert after it shows.
			host.front.destroy();
			assertFalse(prefs.getBoolean("pref_diagnose", true));
		} finally {
			System.clearProperty(UPnP.BIND_ADDRESS);
		}
	}

	@Test
	public void settingsChangeWhatTheCodeReads() throws Exception {
		MainActivity activity = start();
		((ListView) activity.findViewById(R.id.left_drawer_menu)).performItemClick(null, 3, 3);
		main.pause().stop();
		SettingsActivity settings = (SettingsActivity) host.pump();
		// One click on each of the first four preferences; the asserts give each value after that
		// click.
		for (int i = 0; i < 4; i++)
			settings.getListView().performItemClick(null, i, i);
		assertFalse(prefs.getBoolean("pref_wifiauto", true));
		assertTrue(prefs.getBoolean("pref_autosilentload", false));
		assertFalse(prefs.getBoolean("pref_cleancache", true));
		assertFalse(prefs.getBoolean("pref_diagnose", true));
		host.front.pause().stop().destroy();

		// With wifi off, and pref_wifiauto and pref_diagnose now false, resuming turns wifi on
		// neither by itself nor opens diagnostics.
		wifi.setWifiEnabled(false);
		main.start().resume();
		assertFalse(wifi.isWifiEnabled());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(host.pump() instanceof DiagnosticActivity);
		String request = UpnpHelper.getLatestRequestID();
		appUtil.openItemImplyRemotePlay(activity, "http://127.0.0.1:1/a.wav", "a", "object.item.audioItem", "", 0, "uuid:none", null, 0, "0", null, null, "src");
		assertTrue(host.pump() instanceof AudioPlayerActivity);
		// Opening an item starts a new request, so the latest id changes.
		assertNotEquals(request, UpnpHelper.getLatestRequestID());
		ContentValues item = new ContentValues();
		item.put("url", "http://127.0.0.1:1/b.wav");
		DataManager.instance().insertItemData(item);
		main.pause().stop().destroy();
		// With pref_cleancache false, cached items survive the activity's destroy, unlike the next
		// test with defaults.
		assertTrue(DataManager.instance().queryItemByUrl("http://127.0.0.1:1/b.wav") != null);
	}

	@Test
	public void optionsMenuTogglesPlayAndSortingAndLeaveCleansUp() throws Exception {
		MainActivity activity = start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_select_play));
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_sorting));
		// Prepare refreshes the titles after both toggles, offering local play and sorting by
		// time.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(prefs.getBoolean("pref_remoteplay", false));
		assertEquals(activity.getString(R.string.local_play), menu.findItem(R.id.menu_select_play).getTitle().toString());
		assertEquals(1, prefs.getInt("pref_sorting_content_method", 0));
		assertEquals(activity.getString(R.string.caption_sort_by_time), menu.findItem(R.id.menu_sorting).getTitle().toString());

		ContentValues item = new ContentValues();
		item.put("url", "http://127.0.0.1:1/a.wav");
		DataManager.instance().insertItemData(item);
		// The service runs before leaving, to show that leaving ends it.
		assertTrue(host.service(DlnaService.class) != null);
		activity.findViewById(R.id.left_drawer_menu_close).performClick();
		assertTrue(activity.isFinishing());
		// Destroying with default preferences deletes the cached item and stops DlnaService.
		main.pause().stop().destroy();
		host.pump();
		assertNull(DataManager.instance().queryItemByUrl("http://127.0.0.1:1/a.wav"));
		assertNull(host.service(DlnaService.class));
	}

	@Test
	public void adsChoiceDecidesBannerAndInterstitialAndLicenceRefuses() throws Exception {
		// No ads choice is stored, so the dialog shows and the banner stays gone.
		prefs.edit().putBoolean("pref_tour_display", true).commit();
		host.launch();
		MainActivity activity = (MainActivity) host.front.get();
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.title_ads_daily_both), dialog.getItems()[2].toString());
		dialog.clickOnItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, prefs.getInt("pref_ads_display", -1));

		// The banner appears only after a restart following the choice.
		host.front.pause().stop().start().resume();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(0L, prefs.getLong("pref_last_ads_display", 0));
		// The private check runs by reflection; here it refuses, with a toast and the licensed
		// flag false.
		ReflectionHelpers.callInstanceMethod(activity, "checkLicense");
		ShadowLooper.idleMainLooper();
		assertEquals("Illegal license, not allowed", ShadowToast.getTextOfLatestToast());
		assertFalse(appUtil.isCopyLicensed());
	}
}
