/*
 * Callback through which a fragment reports which way a view scrolls, coded by the three SCROLL
 * constants.
 */
package mk.app.service.upnp.activity;

import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentViewOperationListener {
    public static final int SCROLL_NONE = 0;
    public static final int SCROLL_UP = -1;
    public static final int SCROLL_DOWN = 1;

    void onScrollDirection(Fragment fragment, View targetView, int direction); // -1 : up, 0 : stay, 1 : down

}
