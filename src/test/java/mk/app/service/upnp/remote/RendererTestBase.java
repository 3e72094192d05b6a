package mk.app.service.upnp.remote;

import static org.junit.Assert.assertTrue;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.data.DataManager;

import org.cybergarage.upnp.UPnP;
import org.junit.After;

/** Real servers with a renderer and a host bound to them, ended after each test with the app left as a user leaves it. */
abstract class RendererTestBase {
	protected MediaServers mServers;
	protected AppHost mHost;

	/** Starts the servers and a host on their address, with the tour seen and the diagnostic screen off. */
	protected AppHost startHost() throws Exception {
		mServers = MediaServers.withRenderer();
		return mHost = AppHost.boundTo(mServers.address);
	}

	/** Launches the app and waits for its first screen and for the server and the renderer to be known. */
	protected MainActivity launchUntilDevicesKnown() throws Exception {
		MainActivity main = (MainActivity) mHost.launch();
		assertTrue(mHost.waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty(), 5000));
		assertTrue(mHost.waitFor(() -> DataManager.instance().queryDeviceByUUID(mServers.rendererUdn) != null
				&& DataManager.instance().queryDeviceByUUID(mServers.serverUdn) != null, 15000));
		return main;
	}

	@After
	public void tearDown() throws Exception {
		// The app leaves before the servers close, so none of its polls runs against a closed
		// renderer.
		RemoteTestSupport.leave(mHost);
		// The bind address is process-wide and must not reach the next test.
		System.clearProperty(UPnP.BIND_ADDRESS);
		if (mServers != null)
			mServers.close();
	}
}
