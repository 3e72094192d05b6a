package mk.app.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import mk.app.service.R;
import mk.app.service.util.SysUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    @Test
    public void showsThePolicyPageAndAgreeStoresThePreference() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The version string passed here is what agreeing stores under the preference key.
        PrivacyPolicyActivity.showPolicy(caller, "privacy_agreed", "v1");
        Activity act = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) act.findViewById(R.id.web_privacy_policy)).getLastLoadedUrl();
        // The WebView loads the raw resource through the platform's android_res file URL.
        assertEquals("file:///android_res/raw/privacy_policy.html", url);
        int page = act.getResources().getIdentifier("privacy_policy", "raw", act.getPackageName());
        // Reading the raw resource directly shows that the page is packaged and is the policy
        // page.
        InputStream in = act.getResources().openRawResource(page);
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>Privacy Policy</title>"));

        // Nothing is stored until the agree button is pressed.
        assertNull(SysUtil.getPrefString("privacy_agreed", act));
        act.findViewById(R.id.btn_agree).performClick();
        assertEquals("v1", SysUtil.getPrefString("privacy_agreed", act));
        assertTrue(act.isFinishing());
    }
}
