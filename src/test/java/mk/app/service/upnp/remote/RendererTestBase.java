package mk.app.service.upnp.remote;

import mk.app.service.upnp.AppHost;
import mk.app.service.upnp.MediaServers;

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

	@After
	public void tearDown() throws Exception {
		RemoteTestSupport.leave(mHost);
		System.clearProperty(UPnP.BIND_ADDRESS);
		if (mServers != null)
			mServers.close();
	}
}
