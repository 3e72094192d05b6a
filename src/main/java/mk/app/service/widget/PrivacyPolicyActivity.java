/*
 * Displays a bundled HTML privacy policy in a WebView with an agree button. The caller passes a
 * preference key and value, and pressing agree stores that value under that key and closes the
 * screen.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mk.app.service.R;
import mk.app.service.util.SysUtil;

public class PrivacyPolicyActivity extends Activity {
	public static final String EXTRA_YES_KEY="extra_yes_key";
	public static final String EXTRA_YES_VALUE="extra_yes_value";
	
	private String yesPrefKey;
	private String yesPrefValue;
	
	private WebView webview;
	private final String TAG = PrivacyPolicyActivity.class.getSimpleName();
	
	public static void showPolicy(Context context, String yesPrefKey, String yesPrefValue) {
		Intent launch = new Intent(context, PrivacyPolicyActivity.class);
		launch.putExtra(EXTRA_YES_KEY, yesPrefKey);
		launch.putExtra(EXTRA_YES_VALUE, yesPrefValue);
		context.startActivity(launch);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_activity);
		
		init(getIntent());
		setView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart reloads the page each time the activity becomes visible again, not
		// only on creation.
		String location = "file:///android_res/raw/privacy_policy.html";
		webview.loadUrl(location);
	}

	private void init(Intent intent) {
		yesPrefKey   = intent.getStringExtra(EXTRA_YES_KEY);
		yesPrefValue = intent.getStringExtra(EXTRA_YES_VALUE);
		Log.d(TAG, "init Pref " +yesPrefKey + yesPrefValue);
	}
	
	private void setView() {
		webview = (WebView)findViewById(R.id.web_privacy_policy);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to an external browser.
		webview.setWebViewClient(new WebViewClient());
		WebSettings websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setUseWideViewPort(false);
		
		findViewById(R.id.btn_agree).setOnClickListener(yesListener);
	}
	
	View.OnClickListener yesListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Log.d(TAG, "set Pref " +yesPrefKey + yesPrefValue);
			// The value is stored under the key passed in at launch, so the caller decides what
			// counts as accepted. Back navigation skips this step and stores nothing.
			SysUtil.setPrefString(yesPrefKey, yesPrefValue, getApplicationContext());
			finish();
		}
	};
	

}
