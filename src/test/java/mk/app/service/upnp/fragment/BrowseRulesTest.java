package mk.app.service.upnp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.util.UpnpHelper;

import org.cybergarage.upnp.UPnP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules browse rests on: a failed browse maps its code to the app's message; only the latest request id is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class BrowseRulesTest {

    @After
    public void stop() {
        // boundTo sets the bind property, so it is cleared for the next test.
        System.clearProperty(UPnP.BIND_ADDRESS);
    }

    @Test
    public void browseErrorCodeBecomesTheAppsMessageAndStaleRepliesAreDropped() throws Exception {
        AppHost host = AppHost.boundTo("127.0.0.1");
        MainActivity main = (MainActivity) host.launch();
        // Lets the launch settle for a second before browsing.
        host.waitFor(() -> false, 1000);
        Bundle args = new Bundle();
        // A UDN that was never discovered, so the browse must fail.
        args.putString("extra_media_server", "uuid:gone");
        args.putString("extra_object_id", "0");
        main.switchMenuFunction(1, args, true);
        // no such device: 901
        assertTrue(host.waitFor(() -> main.getString(R.string.warning_lost_device).equals(reply(host)), 10000));

        int shown = ShadowToast.shownToastCount();
        Intent stale = new Intent(Intent.ACTION_VIEW).putExtra("Message", 13).putExtra("ProgressPercentage", 100)
                .putExtra("RecordsRetrieved", 3).putExtra("device_uuid", "uuid:gone").putExtra("container_id", "7")
                .putExtra("RequestID", UpnpHelper.getLatestRequestID() + "0");
        main.sendBroadcast(stale);
        host.waitFor(() -> false, 300);
        assertEquals(shown, ShadowToast.shownToastCount());
        // The same reply carrying the latest id has to show a toast.
        main.sendBroadcast(stale.putExtra("RequestID", UpnpHelper.getLatestRequestID()));
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() > shown, 2000));
        UpnpHelper.requestDLNAServiceTerminate(host.app);
        host.pump();
    }

    /**
     * request_errors of the last final (100 %) browse reply, or null if there is none.
     */
    private static String reply(AppHost host) {
        String errors = null;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents().toArray(new Intent[0]))
            if (intent.getIntExtra("Message", -1) == 13 && intent.getIntExtra("ProgressPercentage", 0) == 100)
                errors = intent.getStringExtra("request_errors");
        return errors;
    }
}
