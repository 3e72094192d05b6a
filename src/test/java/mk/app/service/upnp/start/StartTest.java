package mk.app.service.upnp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.SplashActivity;
import mk.app.service.upnp.activity.UsageTourActivity;
import mk.app.service.upnp.fragment.DigitalMediaServerFragment;
import mk.app.service.upnp.util.UpnpHelper;

import org.cybergarage.upnp.UPnP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The start: Splash, Wi-Fi, Main with the server list, or the usage tour on the first run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class StartTest {
	private final AppHost host = new AppHost();
	private final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);

	@Test
	public void firstRunFadesInSwitchesWifiOnAndOpensTheTour() throws Exception {
		// Wi-Fi starts off so that the splash screen has to switch it on and show the connect
		// warning.
		wifi.setWifiEnabled(false);
		host.front = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = (SplashActivity) host.front.get();
		ImageView logo = splash.findViewById(R.id.opening_icon);
		// The logo starts almost transparent and fades to fully opaque within the 3 seconds idled
		// below.
		assertTrue(logo.getAlpha() < 0.2f);
		assertEquals(host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName,
				((TextView) splash.findViewById(R.id.opening_app_version)).getText().toString());
		assertTrue(wifi.isWifiEnabled());
		assertEquals(splash.getString(R.string.warning_please_connect_wifi), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1f, logo.getAlpha(), 0f);
		assertTrue(splash.isFinishing());
		// The splash finishes by starting MainActivity. On a first run MainActivity then opens the
		// tour.
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(host.pump() instanceof UsageTourActivity);
		host.front.destroy();
		// Destroying the tour records that it has been shown, so later starts skip it.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("pref_tour_display", false));
	}

	@Test
	public void startShowsTheServerListWithWifiNameAndDiscovery() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_tour_display", true)
				.putBoolean("pref_diagnose", false).commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(info);
		try (MediaServers servers = MediaServers.onLoopback()) {
			// UPnP.BIND_ADDRESS is a system property read by the UPnP library. The finally block
			// clears it so other tests bind as usual.
			System.setProperty(UPnP.BIND_ADDRESS, servers.address);
			host.launch();
			MainActivity main = (MainActivity) host.front.get();
			TextView ssid = main.findViewById(R.id.wifi_status_info);
			View spinner = main.findViewById(R.id.receivingIndicator);
			assertTrue(ssid.getText().toString().contains("HomeNet"));
			boolean[] spun = new boolean[1];
			// Records whether the spinner was visible when a message 10 arrived. The |= keeps it
			// true once seen.
			host.app.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					spun[0] |= intent.getIntExtra("Message", 0) == 10 && spinner.getVisibility() == View.VISIBLE;
				}
			}, new IntentFilter(Intent.ACTION_VIEW));
			// Waits up to 15 seconds for the server list to hold at least 2 rows.
			assertTrue(host.waitFor(() -> main.findViewById(R.id.dms_lister) != null
					&& ((ListView) main.findViewById(R.id.dms_lister)).getCount() >= 2, 15000));
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DigitalMediaServerFragment);
			// A fresh search produces the message 10 that the receiver above waits for.
			UpnpHelper.requestDevicesSearch(main);
			assertTrue(host.waitFor(() -> spun[0], 5000));
		} finally {
			System.clearProperty(UPnP.BIND_ADDRESS);
		}
	}
}
