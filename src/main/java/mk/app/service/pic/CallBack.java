/*
 * Receives a bitmap to place in an ImageView, plus a per-task job hook.
 */
package mk.app.service.pic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface CallBack {

	public void setBitmap(final ImageView image, final Bitmap bitmap, int taskCount, int requestType);
	public void doJob(int taskCount);
}
