/*
 * Interface of five no-argument setup hooks: view, data, config, resources and readiness.
 */
package mk.app.service.upnp.util;

public interface PrepareSequence {
	public void setView();
	
	public void setData();
	
	public void setConfig();
	
	public void onBindResources();
	
	public void setReadyToRun();
	
}
