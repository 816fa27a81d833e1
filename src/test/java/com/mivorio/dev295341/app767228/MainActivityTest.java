/*
 * Checks the launcher list that leads to every screen, and the up navigation back to it. The first
 * test reads the titles from the ListView that is the first child of the content frame. It then
 * clicks chosen titles and checks which activity class each click starts. One entry is a link that
 * opens its URL with ACTION_VIEW instead. The second test presses home on the gallery screen and
 * expects an intent back to MainActivity that clears the screens above it.
 */
package com.mivorio.dev295341.app767228;

import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsEveryScreenAndOpensTheChosenOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is the first child of android.R.id.content, so the activity's content view is
        // the ListView itself.
        ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        // 28 YouTube lists, 3 photo feeds, 5 websites, the custom page, the gallery, the link, settings
        assertEquals(40, titles.size());
        assertTrue(titles.contains(main.getString(R.string.Youtube167669_activity_title)));
        assertTrue(titles.contains(main.getString(R.string.Gallery136123_activity_title)));

        // Each title is found by its resource name, then by its text, to get its list position,
        // and the started class must be the package name plus the matching expected simple name.
        String[] expected = {"Flickr6685", "Website482121", "Gallery136123", "SettingsActivity"};
        String[] titleIds = {"Flickr6685_activity_title", "Website482121_activity_title", "Gallery136123_activity_title", "settings_title"};
        for (int i = 0; i < expected.length; i++) {
            int position = titles.indexOf(main.getString(main.getResources().getIdentifier(titleIds[i], "string", main.getPackageName())));
            // A null view is enough here: the click listener receives the position, with the id
            // set to the same index.
            list.performItemClick(null, position, position);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(main.getPackageName() + "." + expected[i], started.getComponent().getClassName());
        }

        int link = titles.indexOf(main.getString(R.string.Youtube167851_activity_title));
        list.performItemClick(null, link, link);
        // The link entry starts no screen of the app; it sends ACTION_VIEW with the URL taken from
        // its string resource.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.Youtube167851_url), view.getDataString());
    }

    @Test
    public void upFromAScreenReturnsToTheLauncher() {
        Gallery136123 gallery = Robolectric.buildActivity(Gallery136123.class).setup().get();
        // A RoboMenuItem with android.R.id.home stands for the toolbar's up button.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        gallery.onOptionsItemSelected(home);
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
