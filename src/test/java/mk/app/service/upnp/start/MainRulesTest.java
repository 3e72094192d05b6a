package mk.app.service.upnp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.AudioPlayerActivity;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.appUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The rules the start, leave and ads jobs rest on: Wi-Fi messages on the bus, history trimming, trial counting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class MainRulesTest {
	private final AppHost host = new AppHost();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	/** The ads dialog is kept in a static field that outlives each test's activities. */
	@Before
	public void forgetAdsDialog() {
		ReflectionHelpers.setStaticField(MainModel.class, "alertDialog", null);
	}

	/**
	 * Marks the tour as already shown so the launch lands on MainActivity, and turns off the
	 * diagnose preference. commit() writes synchronously, so the values are stored before the
	 * launch reads them. adsOption -1 leaves the ads choice open, as
	 * decideLaterHoldsOnlyDuringTheTrial relies on.
	 */
	private MainActivity start(int adsOption) throws Exception {
		prefs.edit().putBoolean("pref_tour_display", true).putBoolean("pref_diagnose", false).putInt("pref_ads_display", adsOption).commit();
		host.launch();
		return (MainActivity) host.front.get();
	}

	/** The platform's broadcasts when Wi-Fi comes up and when it drops: messages 9 and 8 on the bus. */
	@Test
	public void wifiChangesReadAsConnectedOrLost() throws Exception {
		// The SSID is set before the start so the Wi-Fi bar can show "HomeNet" once the connected
		// broadcast arrives.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		MainActivity main = start(1);
		TextView bar = main.findViewById(R.id.wifi_status_info);
		// Clearing the bar and the toasts means the asserts see only what the two broadcasts below
		// produce.
		bar.setText("");
		ShadowToast.reset();
		host.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		host.app.sendBroadcast(network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
		// The receivers' work is posted to the main looper and only runs once it is idled.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowToast.showedToast(main.getString(R.string.warning_lost_wifi_access)));
		assertTrue(bar.getText().toString().contains("HomeNet"));

		// Dropping the network must both warn with a toast and put the bar back to the wait text.
		host.app.sendBroadcast(network(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.warning_lost_wifi_access)));
		assertEquals(main.getString(R.string.wait_wifi_signal), bar.getText().toString());
	}

	/** Message 10 (an SSDP packet) shows the spinner; 11 (a server found) hides the bar and says so. */
	@Test
	public void discoveryMessagesDriveTheBar() throws Exception {
		MainActivity main = start(1);
		// Runs the work MainActivity posts during its first second, so that work cannot change the
		// bar after the messages below.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The bus is an ACTION_VIEW broadcast carrying a "RequestID" string and an int "Message"
		// extra.
		host.app.sendBroadcast(new Intent(Intent.ACTION_VIEW).putExtra("RequestID", "t").putExtra("Message", 10));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.receivingIndicator).getVisibility());
		host.app.sendBroadcast(new Intent(Intent.ACTION_VIEW).putExtra("RequestID", "t").putExtra("Message", 11)
				.putExtra("RequestContentType", "urn:schemas-upnp-org:device:MediaServer:1"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.findViewById(R.id.receivingIndicator).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.wifi_status_info).getVisibility());
		assertEquals(main.getString(R.string.message_server_found), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A Wi-Fi NetworkInfo with subtype 0 and marked available, wrapped in the platform's
	 * network-state broadcast.
	 */
	private Intent network(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
	}

	/**
	 * Rows get updatetime 1001 to 1205. Keeping the newest 200 drops rows 1 to 5, so row 5 is the
	 * newest row dropped and row 6 the oldest row kept.
	 */
	@Test
	public void leavingKeepsTheNewest200HistoryRows() throws Exception {
		start(1);
		for (int i = 1; i <= 205; i++) {
			ContentValues row = new ContentValues();
			row.put("url", "http://127.0.0.1:1/" + i + ".wav");
			row.put("updatetime", 1000 + i);
			DataManager.instance().insertItemPlayHistory(row);
		}
		// The activity is finished and then driven through pause, stop and destroy, so the leave
		// path runs as it does when the user leaves.
		host.front.get().finish();
		host.front.pause().stop().destroy();
		Cursor history = DataManager.instance().fetchCursorItemPlayHistoryInTimeOrder();
		assertEquals(200, history.getCount());
		history.close();
		assertEquals(null, DataManager.instance().queryHistoryItemByUrl("http://127.0.0.1:1/5.wav"));
		assertTrue(DataManager.instance().queryHistoryItemByUrl("http://127.0.0.1:1/6.wav") != null);
	}

	/** With silent loading off (the default) a full page of 50 tracks is the end: the player asks for no more. */
	@Test
	public void playerLoadsNoMoreWithoutSilentLoading() throws Exception {
		MainActivity main = start(1);
		// Exactly 50 rows, one full page. They all share the device uuid and parent id "0" passed
		// to openItemImplyRemotePlay below.
		for (int i = 0; i < 50; i++) {
			ContentValues row = new ContentValues();
			row.put("url", "http://127.0.0.1:1/" + i + ".wav");
			row.put("device_uuid", "uuid:none");
			row.put("parent_container_id", "0");
			row.put("media_type", "object.item.audioItem");
			DataManager.instance().insertItemData(row);
		}
		appUtil.openItemImplyRemotePlay(main, "http://127.0.0.1:1/0.wav", "0", "object.item.audioItem", "", 0, "uuid:none", null, 0, "0", null, null, "src");
		AudioPlayerActivity player = (AudioPlayerActivity) host.pump();
		// mFlags is read by reflection because the test has no other way to see it.
		assertTrue(((ControlFlag) ReflectionHelpers.getField(player, "mFlags")).isItemReachEnd());
	}

	/** Each start counts one use; "decide later" keeps the ads choice open until the count passes 10. */
	@Test
	public void decideLaterHoldsOnlyDuringTheTrial() throws Exception {
		// Starting at 9, the start below counts up to 10. That does not pass 10, so the trial
		// still holds.
		prefs.edit().putInt("pref_free_trial_count", 9).commit();
		start(-1);
		assertEquals(10, prefs.getInt("pref_free_trial_count", 0));
		decideLater();
		assertEquals(-1, prefs.getInt("pref_ads_display", 0));
		// Coming back to the front counts another use, 11. That is past 10, so "decide later" now
		// sets the ads option to 0.
		host.front.pause().stop().start().resume();
		assertEquals(11, prefs.getInt("pref_free_trial_count", 0));
		decideLater();
		assertEquals(0, prefs.getInt("pref_ads_display", -1));
	}

	/**
	 * The negative button is "decide later". Idling the looper runs what its click handler posts
	 * before the prefs are read.
	 */
	private void decideLater() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
