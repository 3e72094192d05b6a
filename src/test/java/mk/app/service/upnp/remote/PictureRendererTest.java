package mk.app.service.upnp.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.UPnP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The picture viewer's last menu entry: each page the picture viewer shows goes to the renderer chosen from its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class PictureRendererTest {
	private MediaServers mServers;
	private AppHost mHost;
	/**
	 * A control point separate from the app's, used only to ask the renderer what it plays.
	 */
	private final ControlPoint mProbe = new ControlPoint();

	@After
	public void tearDown() throws Exception {
		// The probe and the app stop before the servers close, so no search or control request of
		// theirs meets a closed server.
		mProbe.stop();
		if (mHost != null)
			mHost.close();
		// The UPnP library reads this property process-wide; clearing it keeps the address out of
		// later tests.
		System.clearProperty(UPnP.BIND_ADDRESS);
		if (mServers != null)
			mServers.close();
	}

	@Test
	public void sendsEachShownPageToTheRenderer() throws Exception {
		mServers = MediaServers.withRenderer();
		AppHost host = mHost = AppHost.boundTo(mServers.address);
		host.launch();
		assertTrue(host.waitFor(() -> DataManager.instance().queryDeviceByUUID(mServers.rendererUdn) != null
				&& row(host, R.id.dms_lister, mServers.serverUdn) != null, 15000));
		// The server row is matched by its uuid and changes no path. Each folder name must then
		// show as the current path before the next tap.
		for (String name : new String[] { mServers.serverUdn, "Browse Folders", "Pictures" }) {
			tap(host, name);
			TextView path = host.front.get().findViewById(R.id.current_content_path);
			assertTrue(name, name.startsWith("uuid:") || host.waitFor(() -> name.equals(path.getText().toString()), 15000));
		}
		assertTrue(host.waitFor(() -> row(host, 0, "sunset") != null, 15000));
		// Both urls are read while the grid rows are shown, before dawn opens. They are the
		// current URIs the renderer must report.
		String dawn = text(row(host, 0, "dawn"), R.id.item_url), sunset = text(row(host, 0, "sunset"), R.id.item_url);
		tap(host, "dawn");

		Activity viewer = host.front.get();
		shadowOf(viewer).clickMenuItem(R.id.menu_remoteplayer);
		ListView renderers = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView();
		for (int n = 0; n < renderers.getAdapter().getCount(); n++) {
			View row = renderers.getAdapter().getView(n, null, renderers);
			if (mServers.rendererUdn.equals(text(row, R.id.dmr_uuid)))
				row.performClick();
		}
		// playing() returns null until this control point has found the renderer, so the waits
		// below keep retrying until then.
		mProbe.start();
		assertTrue(host.waitFor(() -> dawn.equals(playing()), 15000));
		// The next page must be sunset, the item after dawn in the folder.
		viewer.findViewById(R.id.btn_next_page).performClick();
		assertTrue(host.waitFor(() -> sunset.equals(playing()), 15000));
	}

	/** The renderer's current URI, asked through the UPnP replacement as any control point asks. */
	private String playing() {
		if (mProbe.getDevice(mServers.rendererUdn) == null)
			return null;
		Action info = mProbe.getDevice(mServers.rendererUdn).getService("urn:schemas-upnp-org:service:AVTransport:1").getAction("GetMediaInfo");
		// Instance 0 is the AVTransport instance a renderer serves by default.
		info.getArgumentList().getArgument("InstanceID").setValue(0);
		// A failed post gives null, and the wait then retries.
		return info.postControlAction() ? info.getOutputArgumentList().getArgument("CurrentURI").getValue() : null;
	}

	/** Waits for the row, and taps it. */
	private static void tap(AppHost host, String name) throws Exception {
		assertTrue(name, host.waitFor(() -> row(host, 0, name) != null, 15000));
		View row = row(host, 0, name);
		AbsListView list = (AbsListView) row.getParent();
		// The adapter position is the first visible position plus the child's index; the id is not
		// checked here.
		list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
		host.pump();
	}

	/** The shown list row whose text (of the id, or any title) is the name. */
	private static View row(AppHost host, int list, String name) {
		// A list id of 0 searches all three lists. Only shown AbsListViews count, and only their
		// attached children, so a row scrolled out of view is not found.
		for (int id : list != 0 ? new int[] { list } : new int[] { R.id.dms_lister, R.id.content_gridview, R.id.content_listview }) {
			View view = host.front.get().findViewById(id);
			if (!(view instanceof AbsListView) || !view.isShown())
				continue;
			for (int n = 0; n < ((AbsListView) view).getChildCount(); n++) {
				View row = ((AbsListView) view).getChildAt(n);
				if (name.equals(text(row, R.id.dms_uuid)) || name.equals(text(row, R.id.item_title)))
					return row;
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		View view = row.findViewById(id);
		// Null when the row lacks the view or it is not a TextView, so rows of either list layout
		// can be compared.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}
}
