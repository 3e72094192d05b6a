/*
 * Observer for updated data resources and for images downloaded to a target path.
 */
package mk.app.service.pic;

import android.net.Uri;

public interface DataProcessObserver {	
	public void onDataUpdated(int dataType, int requestCode, Uri dataResource, String bitmapResource);
	public void onImageDownloaded(String targetPath, int serverDataRequest, int targetProcess);

}
