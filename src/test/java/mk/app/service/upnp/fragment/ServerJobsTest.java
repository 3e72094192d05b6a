package mk.app.service.upnp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.util.CacheManager;

import org.cybergarage.upnp.UPnP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Servers, browse, search and item details, run through the screens against minidlna (search: rygel). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class ServerJobsTest {
    private static final String PHONE = "356938035643809";
    private MediaServers servers;
    private AppHost host;
    private MainActivity main;

    private void start(MediaServers started) throws Exception {
        servers = started;
        host = AppHost.boundTo(servers.address);
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
        main = (MainActivity) host.launch();
        assertTrue(host.waitFor(() -> row(servers.serverUdn) != null, 10000));
    }

    @After
    public void stop() throws Exception {
        UpnpHelper.requestDLNAServiceTerminate(host.app);
        host.pump();
        servers.close();
        System.clearProperty(UPnP.BIND_ADDRESS);
    }

    @Test
    public void findServersRefreshAndClear() throws Exception {
        start(MediaServers.onLoopback(60));
        assertEquals("TestDMS", text(row(servers.serverUdn), R.id.dms_name));
        assertEquals(R.drawable.online, icon(row(servers.serverUdn), R.id.dms_indicator));
        assertEquals(View.VISIBLE, row(PHONE).findViewById(R.id.connection_indicator).getVisibility());
        assertEquals(View.GONE, row(servers.serverUdn).findViewById(R.id.connection_indicator).getVisibility());

        swipe(main.findViewById(R.id.swipe_refresh_layout));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.message_discovering_media_server)));

        long before = DataManager.instance().queryDeviceByUUID(servers.serverUdn)[0].getAsLong("_id");
        ListView drawer = main.findViewById(R.id.left_drawer_menu);
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        assertTrue(host.waitFor(() -> DataManager.instance().queryDeviceByUUID(servers.serverUdn) != null
                && row(servers.serverUdn) != null && row(PHONE) != null, 10000));
        assertTrue(DataManager.instance().queryDeviceByUUID(servers.serverUdn)[0].getAsLong("_id") > before);
    }

    @Test
    public void browseFoldersPagesViewsAndThumbnails() throws Exception {
        start(MediaServers.onLoopback(60));
        openServer("Browse Folders");
        open(item("Browse Folders"), "Browse Folders");
        open(item("Pictures"), "Pictures");
        AbsListView grid = main.findViewById(R.id.content_gridview);
        assertEquals(50, grid.getCount());
        ImageView thumbnail = picture().findViewById(R.id.item_thumbnail_view);
        assertTrue(host.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable, 10000));

        // a search that finds nothing (minidlna refuses the app's criteria) leaves the folder paging
        search("nowhere");
        assertTrue(host.waitFor(() -> main.getString(R.string.search_no_found).equals(ShadowToast.getTextOfLatestToast()), 10000));
        grid.setSelection(49);
        assertTrue(host.waitFor(() -> grid.getCount() > 60, 10000));

        main.findViewById(R.id.ContentViewTypeContainer).performClick();
        AbsListView list = main.findViewById(R.id.content_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getCount() > 60);

        main.onBackPressed();
        assertTrue(host.waitFor(() -> "Browse Folders".equals(path()) && item("Pictures") != null, 10000));
        // in again after a Back: Back still returns to the folder above
        open(item("Pictures"), "Pictures");
        main.onBackPressed();
        assertTrue(host.waitFor(() -> "Browse Folders".equals(path()) && item("Pictures") != null, 10000));
        // an empty folder shows no rows, not the last folder's
        open(item("Empty"), "Empty");
        assertEquals(0, shown().getCount());
        // back to the server list through the drawer, and into the server again: its root is shown
        ListView drawer = main.findViewById(R.id.left_drawer_menu);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> row(servers.serverUdn) != null, 10000));
        openServer("Browse Folders");
    }

    @Test
    public void searchByKeywords() throws Exception {
        // rygel offers ContentDirectory:3 and searches all six fields of the app's criteria (minidlna refuses them, 708)
        start(MediaServers.rygel());
        openServer("Music");
        search("sunset");
        assertTrue(host.waitFor(() -> main.getString(R.string.search_finish).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.waitFor(() -> titles().contains("sunset") && !titles().contains("Music"), 10000));
        search("nowhere");
        assertTrue(host.waitFor(() -> main.getString(R.string.search_no_found).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void itemDetails() throws Exception {
        start(MediaServers.onLoopback(60));
        openServer("Browse Folders");
        open(item("Browse Folders"), "Browse Folders");
        open(item("Pictures"), "Pictures");
        View sunset = picture();
        String title = text(sunset, R.id.item_title);
        ImageView thumbnail = sunset.findViewById(R.id.item_thumbnail_view);
        assertTrue(host.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable, 10000));
        String url = text(sunset, R.id.item_url);
        AbsListView grid = main.findViewById(R.id.content_gridview);
        grid.getOnItemLongClickListener().onItemLongClick(grid, sunset, grid.indexOfChild(sunset), 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(title, text(details.findViewById(R.id.detail_item1), R.id.detail_item1));
        assertEquals("image/jpeg", text(details.findViewById(R.id.detail_item2), R.id.detail_item2));
        assertEquals("TestDMS", text(details.findViewById(R.id.detail_item6), R.id.detail_item6));

        details.findViewById(R.id.detail_favorite_button).performClick();
        assertNotNull(DataManager.instance().queryFavoriteItemByUrl(url));
        details.findViewById(R.id.detail_favorite_button).performClick();
        assertNull(DataManager.instance().queryFavoriteItemByUrl(url));

        details.findViewById(R.id.SetAsContainer).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        details.findViewById(R.id.DownloadContainer).performClick();
        assertEquals(main.getString(R.string.download_start), ShadowToast.getTextOfLatestToast());
        File folder = new File(CacheManager.instance().getNewFileDownloadLocation(url, "x", "image/jpeg", null)).getParentFile();
        assertTrue(host.waitFor(() -> new File(folder, title + ".jpg").length() > 0, 10000));

        main.onBackPressed();
        assertTrue(host.waitFor(() -> item("tone") != null, 10000));
        grid.getOnItemLongClickListener().onItemLongClick(grid, item("tone"), grid.indexOfChild(item("tone")), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ShareContainer).performClick();
        chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private void openServer(String rootItem) throws Exception {
        View row = row(servers.serverUdn);
        ((AbsListView) row.getParent()).performItemClick(row, ((AbsListView) row.getParent()).indexOfChild(row), 0);
        assertTrue(host.waitFor(() -> item(rootItem) != null, 10000));
    }

    private void search(String keyword) {
        main.findViewById(R.id.SearchButtonContainer).performClick();
        PopupWindow window = ((AllPlayAppFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).mSearchInputWindow;
        ((EditText) window.getContentView().findViewById(R.id.search_keyword_input)).setText(keyword);
        window.getContentView().findViewById(R.id.search_button_container).performClick();
    }

    /** The titles of the rows shown, one string. */
    private String titles() {
        AbsListView list = shown();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.append(text(list.getChildAt(i), R.id.item_title)).append('|');
        return titles.toString();
    }

    private void open(View row, String title) throws Exception {
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        assertTrue(host.waitFor(() -> title.equals(path()), 10000));
    }

    /** The user's pull; the host draws no frames, so the spinner's end (which calls the listener) is played here. */
    private void swipe(View view) throws Exception {
        Field listener = view.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        host.pump();
    }

    private View picture() {
        AbsListView grid = main.findViewById(R.id.content_gridview);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i), R.id.item_mimetype).contains("imageItem"))
                return grid.getChildAt(i);
        return null;
    }

    private String path() {
        TextView path = main.findViewById(R.id.current_content_path);
        return path == null ? null : path.getText().toString();
    }

    private View row(String udn) {
        return child(main.findViewById(R.id.dms_lister), R.id.dms_uuid, udn);
    }

    private View item(String title) {
        return child(shown(), R.id.item_title, title);
    }

    private AbsListView shown() {
        View grid = main.findViewById(R.id.content_gridview);
        return grid != null && grid.getVisibility() == View.VISIBLE ? (AbsListView) grid : main.findViewById(R.id.content_listview);
    }

    private static View child(View parent, int id, String text) {
        AbsListView list = (AbsListView) parent;
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (text.equals(text(list.getChildAt(i), id)))
                return list.getChildAt(i);
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
