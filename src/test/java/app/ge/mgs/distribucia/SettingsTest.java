/*
 * Clicks the launcher's settings menu item and checks that it started SettingsActivity. It then
 * builds that activity from the recorded intent, sets three preferences through the screen's
 * preference objects, and reads them back through the inherited pref.
 */
package app.ge.mgs.distribucia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screen, opened from the launcher's menu, stores values where the tasks read them. */
public class SettingsTest extends AppCase {
    @Test
    @SuppressWarnings("deprecation")
    public void settingsScreenWritesMySettings() throws Exception {
        start();
        menu(R.id.mn_settings, false);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here;
        // setup() runs it up to resumed, by which point findPreference can reach the preferences.
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ((EditTextPreference) set.findPreference("srv_IP")).setText("127.0.0.1");
        ((EditTextPreference) set.findPreference("key_rl")).setText("4");
        ((SwitchPreference) set.findPreference("serv")).setChecked(true);
        assertEquals("127.0.0.1", pref.getString("srv_IP", ""));
        assertEquals("4", pref.getString("key_rl", "2"));
        assertTrue(pref.getBoolean("serv", false));
    }
}
