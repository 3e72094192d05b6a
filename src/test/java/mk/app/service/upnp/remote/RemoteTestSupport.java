package mk.app.service.upnp.remote;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.arch.lifecycle.Lifecycle;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;

import org.robolectric.android.controller.ServiceController;

/** Browses the test server through the app, as its folder list does, down to the item of a title. */
class RemoteTestSupport {
	/**
	 * Returns an open cursor on the title's row, and the caller must close it.
	 */
	static Cursor browseTo(AppHost host, String dms, String title) throws Exception {
		String folder = "0";
		for (String name : new String[] { "Browse Folders", title }) {
			// The current time cast to int gives each browse a fresh id, possibly negative, so its
			// replies carry the latest id.
			UpnpHelper.launchBrowseAction(host.app, dms, folder, 0, 50, String.valueOf((int) System.currentTimeMillis()));
			// An effectively final copy for the lambda, since folder changes on each round.
			String parent = folder;
			// The cursor found inside the wait is closed there; a fresh one is fetched below.
			assertTrue(host.waitFor(() -> {
				Cursor found = find(dms, parent, name);
				if (found != null)
					found.close();
				return found != null;
			}, 10000));
			Cursor cursor = find(dms, parent, name);
			if (name.equals(title))
				return cursor;
			folder = cursor.getString(cursor.getColumnIndex("container_id"));
			cursor.close();
		}
		return null;
	}

	/** Leaves the app as a user does (its clean-up on destroy), then ends its services, so no poll outlives a test. */
	static void leave(AppHost host) throws Exception {
		// Nothing to leave when no activity was ever launched.
		if (host == null || host.front == null)
			return;
		// Only a resumed activity is paused and stopped first; destroy runs in either case.
		if (((FragmentActivity) host.front.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
			host.front.pause().stop();
		host.front.destroy();
		host.pump();
		for (ServiceController<? extends Service> service : host.services.values())
			service.destroy();
	}

	/** The cursor of the folder, on the row of the title, or null. */
	static Cursor find(String dms, String parent, String title) {
		// On a match the cursor stays open on that row; otherwise it is closed here.
		Cursor cursor = DataManager.instance().fetchItemCursorFromParentContainer(dms, parent, 99);
		for (boolean row = cursor != null; row; row = cursor.moveToNext())
			if (title.equals(cursor.getString(cursor.getColumnIndex("title"))))
				return cursor;
		if (cursor != null)
			cursor.close();
		return null;
	}
}
