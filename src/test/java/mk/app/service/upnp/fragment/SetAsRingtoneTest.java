package mk.app.service.upnp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.R;
import mk.app.service.util.CacheManager;

import org.cybergarage.upnp.UPnP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "set as" of an audio item in its details: the file is downloaded, then set as the ringtone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class SetAsRingtoneTest {
	/** The system's media store, as far as setting a ringtone reads it: the rows inserted, typed by their mime type. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Rows in insertion order. A row's id is its index plus one, so the uri returned by insert
		 * resolves back to its row. The list is static and never cleared, so rows from earlier
		 * tests stay in it.
		 */
		static final List<ContentValues> ROWS = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			ROWS.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(ROWS.size()));
		}

		public String getType(Uri uri) {
			// The last path segment must be an id that insert handed out. Any other uri fails to
			// parse or falls outside the list.
			return ROWS.get(Integer.parseInt(uri.getLastPathSegment()) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	private MediaServers mServers;
	private AppHost mHost;
	private File mCopy;

	@After
	public void tearDown() {
		// Each field is checked for null because the test may fail before it was set.
		if (mCopy != null)
			mCopy.delete();
		if (mHost != null)
			mHost.close();
		// Cleared so no later test in this JVM binds to this run's loopback address.
		System.clearProperty(UPnP.BIND_ADDRESS);
		if (mServers != null)
			mServers.close();
	}

	@Test
	public void setsTheDownloadedFileAsRingtone() throws Exception {
		mServers = MediaServers.onLoopback();
		AppHost host = mHost = AppHost.boundTo(mServers.address);
		// Registered before launch, so the app reaches this provider under the media store's
		// authority.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		host.launch();
		for (String name : new String[] { mServers.serverUdn, "Browse Folders" }) {
			View row = row(host, name);
			((AbsListView) row.getParent()).performItemClick(row, ((AbsListView) row.getParent()).indexOfChild(row), 0);
		}
		View tone = row(host, "tone");
		// The server's Content-Length. The download counts as done once the copy reaches exactly
		// this size.
		long size = new URL(((TextView) tone.findViewById(R.id.item_url)).getText().toString()).openConnection().getContentLengthLong();
		AbsListView list = (AbsListView) tone.getParent();
		list.getOnItemLongClickListener().onItemLongClick(list, tone, list.indexOfChild(tone), 0);
		View setAs = ShadowDialog.getLatestDialog().findViewById(R.id.SetAsContainer);

		// the download folder is the app's own; no copy of an earlier run is left in it
		mCopy = new File(new File(CacheManager.instance().getNewFileDownloadLocation("", "x", "audio/*", null)).getParent(), "tone.wav");
		// With a copy of an earlier run left here, the first click would set the ringtone at once
		// and skip the download.
		mCopy.delete();
		setAs.performClick(); // no copy here yet: it is downloaded
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
		assertTrue(host.waitFor(() -> mCopy.length() == size, 10000));
		// The second click finds a complete copy and sets it.
		setAs.performClick();
		assertEquals(host.app.getString(R.string.setas_title) + " tone", ShadowToast.getTextOfLatestToast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE);
		// The ringtone uri ends in the provider's row id. That row's DATA must be the downloaded
		// file's path.
		assertEquals(mCopy.getAbsolutePath(), MediaStoreProvider.ROWS.get(Integer.parseInt(ringtone.getLastPathSegment()) - 1)
				.getAsString(MediaStore.MediaColumns.DATA));
	}

	/** Waits for the shown server or item row of that text. */
	private static View row(AppHost host, String name) throws Exception {
		// Holds the match, since a lambda can only capture an effectively final variable. When
		// several rows match, the last one wins.
		View[] found = new View[1];
		assertTrue(name, host.waitFor(() -> {
			for (int id : new int[] { R.id.dms_lister, R.id.content_gridview, R.id.content_listview }) {
				View list = host.front.get().findViewById(id);
				// Hidden lists are skipped, so a list left behind the current screen cannot match.
				for (int n = 0; list instanceof AbsListView && list.isShown() && n < ((AbsListView) list).getChildCount(); n++) {
					View row = ((AbsListView) list).getChildAt(n);
					for (int text : new int[] { R.id.dms_uuid, R.id.item_title })
						if (row.findViewById(text) instanceof TextView && name.equals(((TextView) row.findViewById(text)).getText().toString()))
							found[0] = row;
				}
			}
			return found[0] != null;
		}, 15000));
		return found[0];
	}
}
