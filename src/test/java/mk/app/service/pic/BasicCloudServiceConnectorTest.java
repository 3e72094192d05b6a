package mk.app.service.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import example.cloud.AccountServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mk.app.service.network.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BasicCloudServiceConnectorTest {
    private final List<String> events = new ArrayList<String>();
    private AccountServer server;

    private final CloudConnectionListener listener = new CloudConnectionListener() {
        public void onProcessing(int requestCode, int progress) { }
        public void onDataIncoming(int requestCode, Object data) { events.add("data"); }
        public void onError(int error) { events.add("error " + error); }
        public void onConflict(int requestCode, int conflictType) { }
        public void onDisconnected() { }
        public void onConnected() { events.add("connected"); }
        public void onAuthenticated() { events.add("authenticated"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AccountServer("127.0.0.1", 0);
        System.setProperty("cloud.service.host", server.getHost());
        // Cleared so each test builds a fresh connector. The second test does the same after it
        // switches host.
        ReflectionHelpers.setStaticField(BasicCloudServiceConnector.class, "mInstance", null); // new process
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cloud.service.host");
    }

    private BasicCloudServiceConnector ping() throws InterruptedException {
        BasicCloudServiceConnector connector = BasicCloudServiceConnector.instance();
        connector.setDefaultConnectionListener(listener);
        connector.connect();
        // The connector works on its session thread; joining it means all events are recorded
        // before the test asserts.
        connector.mSession.join();
        return connector;
    }

    @Test
    public void pingsAndRegistersAnAccount() throws Exception {
        BasicCloudServiceConnector connector = ping();
        assertEquals("[connected]", events.toString());
        assertTrue(connector.isServiceAvailable());

        ContentValues account = new ContentValues();
        account.put("account_name", "amy@example.com");
        account.put("account_password", "s3cret");
        connector.register(account, listener);
        connector.mSession.join();
        assertEquals("[connected, authenticated]", events.toString());
        Map<String, String> stored = server.getAccount("amy@example.com");
        assertEquals("s3cret", stored.get("pwd"));
        // Registration stores the device's ISO3 country and a phone value made only of digits.
        assertEquals(Locale.getDefault().getISO3Country(), stored.get("country"));
        assertTrue(stored.get("phone").matches("\\d+"));
    }

    @Test
    public void deadOrWrongServerIsAnError() throws Exception {
        // With no server, connecting fails with -2. A server that answers with something other
        // than JSON gives -5.
        server.stop();
        assertFalse(ping().isServiceAvailable());
        // The events list is never reset, so the second check below expects both errors.
        assertEquals("[error -2]", events.toString());

        LoopbackServer notJson = new LoopbackServer();
        System.setProperty("cloud.service.host", notJson.url("/"));
        ReflectionHelpers.setStaticField(BasicCloudServiceConnector.class, "mInstance", null);
        assertFalse(ping().isServiceAvailable());
        // Stopped only after the ping, so the -5 comes from the reply itself, not from a refused
        // connection.
        notJson.stop();
        assertEquals("[error -2, error -5]", events.toString());
    }
}
