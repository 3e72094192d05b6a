package mk.app.service.upnp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework saves these preference values to the app's default shared preferences.
		addPreferencesFromResource(R.xml.preferences);
	}
}
