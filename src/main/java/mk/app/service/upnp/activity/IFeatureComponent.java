package mk.app.service.upnp.activity;

import android.os.Bundle;
import android.view.View;

/**
 * Three-step setup contract for a feature: data from arguments, then views, then controllers.
 */
public interface IFeatureComponent {

    void initData(Bundle argument); // init Data member from the given arguments

    void initView(View containerView); // setupViews when view needed

    void initController(); // listener, callback interface etc
}
