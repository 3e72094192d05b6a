/*
 * Accepts image-load requests, either as a LoadRequest or as a URI with its target ImageView, list
 * count and offset, optionally with a layout ID.
 */
package mk.app.service.pic;

import android.net.Uri;
import android.widget.ImageView;

import mk.app.service.util.LoadRequest;

public interface ImageLoadHandler
{
	abstract public void setLoad(LoadRequest loader);

	abstract public void setLoad(Uri uri, ImageView ivImage, int listCount, int offset);

	abstract public void setLoad(Uri uri, ImageView ivImage, int listCount, int offset, int layoutID);
}
