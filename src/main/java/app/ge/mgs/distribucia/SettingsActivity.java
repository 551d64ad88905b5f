package app.ge.mgs.distribucia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Edits the "My_settings" values that the card and the SQL Server tasks read. */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("My_settings");
        addPreferencesFromResource(R.xml.settings);
    }
}
