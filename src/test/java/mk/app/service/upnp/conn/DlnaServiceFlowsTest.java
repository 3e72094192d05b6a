package mk.app.service.upnp.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;

import org.cybergarage.upnp.UPnP;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Discovery, browse and search through DlnaService as the app starts it, against minidlna. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class DlnaServiceFlowsTest {
    private MediaServers servers;
    private AppHost host;

    @Before
    public void start() throws Exception {
        servers = MediaServers.onLoopback();
        // Binds the app's control point to the server's address. stop() clears the bind property
        // again.
        host = AppHost.boundTo(servers.address);
        host.launch();
        // Every test needs the server already discovered and stored.
        assertTrue(host.waitFor(() -> DataManager.instance().queryDeviceByUUID(servers.serverUdn) != null, 10000));
    }

    @After
    public void stop() throws Exception {
        // The pump lets the service stop before its server goes away.
        UpnpHelper.requestDLNAServiceTerminate(host.app);
        host.pump();
        servers.close();
        // Cleared so the next test does not inherit this run's bind address.
        System.clearProperty(UPnP.BIND_ADDRESS);
    }

    @Test
    public void discoveryStoresTheServerAndTellsTheApp() {
        ContentValues server = DataManager.instance().queryDeviceByUUID(servers.serverUdn)[0];
        assertEquals("DMS", server.getAsString("device_type"));
        assertEquals("TestDMS", server.getAsString("device_name"));
        assertEquals(3, (int) server.getAsInteger("device_status"));
        assertNotNull(last(10));
        assertEquals("urn:schemas-upnp-org:device:MediaServer:1", last(11).getStringExtra("RequestContentType"));
    }

    @Test
    public void browseOfTheRootAndOfAFolderStoresTheItems() throws Exception {
        // Each browse uses its own request id, so browse() cannot take an earlier reply for this
        // one.
        browse("0", "1");
        assertEquals("object.container", child("0", "Browse Folders").getAsString("media_type"));
        browse(child("0", "Browse Folders").getAsString("container_id"), "2");
        ContentValues tone = child(child("0", "Browse Folders").getAsString("container_id"), "tone");
        assertEquals("object.item.audioItem", tone.getAsString("media_type"));
        // minidlna runs on loopback here, so item URLs point at 127.0.0.1.
        assertTrue(tone.getAsString("url").startsWith("http://127.0.0.1:"));
        assertTrue(tone.getAsString("protocol_name").startsWith("http-get:*:audio/x-wav"));
    }

    @Test
    public void searchWithTheAppsCriteriaGetsTheServersRefusal() throws Exception {
        UpnpHelper.launchSearchAction(host.app, servers.serverUdn, "0", "sunset", 0, 40, "3");
        assertTrue(host.waitFor(() -> last(14) != null, 10000));
        Intent reply = last(14);
        // minidlna answers 708 to criteria on dc:description / upnp:author, which the app always sends
        assertTrue(reply.getStringExtra("search_criteria").contains("dc:description contains \"sunset\""));
        // The default is 0, so -1 shows the reply set the extra explicitly.
        assertEquals(-1, reply.getIntExtra("RecordsRetrieved", 0));
        assertNull(DataManager.instance().fetchItemCursorFromSearchFound(servers.serverUdn, reply.getStringExtra("search_criteria"), 0));
    }

    private void browse(String container, String requestId) throws Exception {
        UpnpHelper.launchBrowseAction(host.app, servers.serverUdn, container, 0, 50, requestId);
        // Only the final (100 %) reply carrying this request id counts. Progress and older replies
        // are ignored.
        assertTrue(host.waitFor(() -> last(13) != null && requestId.equals(last(13).getStringExtra("RequestID"))
                && last(13).getIntExtra("ProgressPercentage", 0) == 100, 10000));
        // The default of -1 makes a missing extra fail.
        assertTrue(last(13).getIntExtra("RecordsRetrieved", -1) > 0);
    }

    private ContentValues child(String parent, String title) {
        Cursor cursor = DataManager.instance().fetchItemCursorFromParentContainer(servers.serverUdn, parent, 0);
        // A null or empty cursor falls through to the AssertionError.
        for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext())
            if (title.equals(cursor.getString(cursor.getColumnIndex("title")))) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                cursor.close();
                return row;
            }
        throw new AssertionError(title + " not stored under " + parent);
    }

    /**
     * The latest broadcast whose Message extra equals message, or null. The -1 default keeps
     * intents without one from matching.
     */
    private Intent last(int message) {
        Intent found = null;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents().toArray(new Intent[0]))
            if (intent.getIntExtra("Message", -1) == message)
                found = intent;
        return found;
    }
}
