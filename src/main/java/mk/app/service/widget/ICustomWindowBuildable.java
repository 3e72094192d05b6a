/*
 * Builder contract for a PopupWindow: callers set the anchor view with an alignment mask, the
 * layout, the size, the background and a click listener, then call create to get the window.
 */
package mk.app.service.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

public interface ICustomWindowBuildable {
    final int ANCHOR_LEFT = 0;
    final int ANCHOR_TOP = 1;
    final int ANCHOR_BOTTOM = 0;
    final int ANCHOR_MIDDLE = 2;
    final int ANCHOR_BOTTOM_TOWARD_MIDDLE = 4;
    final int ANCHOR_RIGHT = 256;
    final int ANCHOR_CENTER = 512;
    final int ANCHOR_LEFT_TOWARD_CENTER = 1024;

    /**
     * The values 256 and up lie above these eight bits.
     */
    final int BITMASK =    255;// bits for align anchor

    void setAnchor(View anchorView, int mask);
    void setWindowLayout(int layoutId);
    void setWindowDimension(int width, int height);
    void setWindowBackground(Drawable bg);
    void setWindowClickListener(View.OnClickListener l);
    PopupWindow create();
}
