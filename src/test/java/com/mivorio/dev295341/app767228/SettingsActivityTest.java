/*
 * Checks that the settings screen's analytics switch is on by default and that turning it off
 * stops both tracked events and screen starts from being recorded. It also checks that the choice
 * survives into a new settings activity. The analytics records are counted as log lines under the
 * "Analytics" tag.
 */
package com.mivorio.dev295341.app767228;

import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static int analyticsLogs() {
        // ShadowLog keeps every line logged during the test, so this count only grows and acts as
        // the running total of recorded analytics.
        return ShadowLog.getLogsForTag("Analytics").size();
    }

    private static SwitchPreferenceCompat analyticsSwitch(SettingsActivity activity) {
        // The preference fragment is placed in android.R.id.content; the switch is found by its
        // key "analytics".
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (SwitchPreferenceCompat) fragment.findPreference("analytics");
    }

    @Test
    public void analyticsSwitchOptsOutAndTheChoiceIsKept() {
        // One log line from this event shows that recording is on before any opt-out.
        Analytics.trackEvent("Test", "Before", "");
        assertEquals(1, analyticsLogs());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(analyticsSwitch(settings).isChecked());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.getListView();
        // Robolectric does not lay out the list on its own; without this measure and layout,
        // findViewHolderForAdapterPosition(0) has no holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Clicking the first row toggles the analytics switch, which is the first preference in
        // the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(analyticsSwitch(settings).isChecked());

        // opted out: neither events nor screens are recorded
        Analytics.trackEvent("Test", "After", "");
        // Starting another screen would normally add a screen record, so the count staying at 1
        // covers screens as well as events.
        Robolectric.buildActivity(Gallery136123.class).setup();
        assertEquals(1, analyticsLogs());

        // the next start shows the switch off and still records nothing
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(analyticsSwitch(again).isChecked());
        Analytics.trackAction("Test", "Again");
        assertEquals(1, analyticsLogs());
    }
}
